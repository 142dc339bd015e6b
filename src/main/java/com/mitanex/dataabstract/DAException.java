package com.mitanex.dataabstract;

/**
 * Base exception type thrown in case of Data.Abstract runtime errors. 
 */
public class DAException extends Exception {
	/**
	 * Constructor of class DAException.
	 * 
	 * @param message message which description of exception
	 */
    public DAException(String message) {
        super(message);
    }
    
	/**
	 * Constructor of class DAException.
	 *  
	 * @param messageFormat string containing exception message and parameters placed with format specifiers  
	 * @param objects objects which should be placed into format specifiers
	 * 
	 * @see java.lang.String#format(String, Object...)
	 */
    public DAException(String messageFormat, Object... objects) {
        // The message is formatted here. A missing argument or a mismatched specifier type throws
        // IllegalFormatException instead of creating this exception. Extra objects are ignored.
        super(java.lang.String.format(messageFormat, objects));
    }
}
