/*
 * DAException subtype whose constructors forward a plain message or a format string with
 * arguments.
 */
package com.mitanex.dataabstract;

public class DASchemaException extends DAException {

    public DASchemaException(String message) {
        super(message);
    }

    public DASchemaException(String format, Object[] args) {
        super(format, args);
    }
}
