/*
 * Lists the operators a BinaryExpression can join; their names are stored verbatim in XML.
 */
package com.mitanex.dataabstract.expressions;

public enum BinaryOperator {

    And,
    Or,
    Xor,
    Less,
    LessOrEqual,
    Greater,
    GreaterOrEqual,
    NotEqual,
    Equal,
    Like,
    In,
    Addition,
    Subtraction,
    Multiply,
    Divide,
    NotIn
}
