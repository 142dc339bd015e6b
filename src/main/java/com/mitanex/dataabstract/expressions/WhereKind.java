/*
 * Tags each where-node class; WhereVisitor.visit switches on it to dispatch.
 */
package com.mitanex.dataabstract.expressions;

public enum WhereKind {
    Binary, Unary, List, Parameter, Constant, Field, Null, Macro, Between
}
