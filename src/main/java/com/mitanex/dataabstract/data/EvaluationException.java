package com.mitanex.dataabstract.data;

/**
 * This exception is thrown when an error occurs during evaluation of
 * the expression column.
 */
public class EvaluationException extends ColumnException {

    /**
     * Creates a new exception.
     */
    public EvaluationException(DataColumn column) {
        // Wraps a failure in an expression column together with that column.
        super(column);
    }

    /**
     * Creates a new exception with a short description of the cause of the error.
     *
     * @param message a description of the error
     */
    public EvaluationException(String message, DataColumn column) {
        // Keeps the column so a handler can tell which expression failed.
        super(message, column);
    }

    /**
     * Creates a new exception with a short description of the cause of the error
     * and a cause.
     *
     * @param message a description of the error
     */
    public EvaluationException(String message, Throwable cause, DataColumn column) {
        // Keeps the underlying exception as the cause.
        super(message, cause, column);
    }
}
