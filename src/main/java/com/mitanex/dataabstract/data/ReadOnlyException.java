package com.mitanex.dataabstract.data;

/**
 * This exception is thrown when an attempt is made to change
 * ReadOnly column.
 */
public class ReadOnlyException extends ColumnException {

    /**
     * Creates a new exception.
     */
    public ReadOnlyException(DataColumn column) {
        // Thrown for a write to a read-only column, and carries that column.
        super(column);
    }

    /**
     * Creates a new exception with a short description of the cause of the error.
     *
     * @param message a description of the error
     */
    public ReadOnlyException(String message, DataColumn column) {
        // Keeps the column so a handler can see which column refused the write.
        super(message, column);
    }

    /**
     * Creates a new exception with a short description of the cause of the error
     * and a cause.
     *
     * @param message a description of the error
     */
    public ReadOnlyException(String message, Throwable cause, DataColumn column) {
        // Keeps the underlying exception as the cause.
        super(message, cause, column);
    }
}
