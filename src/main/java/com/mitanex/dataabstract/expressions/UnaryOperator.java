package com.mitanex.dataabstract.expressions;

/**
 * Unary operators
 */
public enum UnaryOperator {
    Not,  // unary operator NOT
    Minus // unary operator minus
}
