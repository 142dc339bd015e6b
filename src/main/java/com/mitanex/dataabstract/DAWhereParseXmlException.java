/*
 * DAException subtype whose two constructors forward either a plain message or a format string
 * with arguments.
 */
package com.mitanex.dataabstract;

public class DAWhereParseXmlException extends DAException {

    public DAWhereParseXmlException(String message) {
        super(message);
    }

    public DAWhereParseXmlException(String format, Object[] args) {
        super(format, args);
    }

}
