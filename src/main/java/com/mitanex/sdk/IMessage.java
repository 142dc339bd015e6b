/*
 * Contract for a call message: initializing it for a service and method, serializing it to and
 * parsing it from byte streams, reading, creating and processing exceptions, and reading and
 * writing complex and streamable values by name.
 */
package com.mitanex.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface IMessage
{

	void clear();
	
	ByteArrayOutputStream getStream();
	
	void initializeMessage(String aUri, String aServiceName, String aMethodName, MessageTypeDictionary aSupportedSchemas);
	
	void initializeAsRequestMessage(String aUri, String aServiceName, String aMethodName);

	/**
	 * Parsing can fail on a missing envelope, on I/O, or with cipher padding and block-size
	 * errors.
	 */
	void readFromStream(ByteArrayInputStream aStream) throws MissingMessageEnvelopeException, IOException, BadPaddingException, IllegalBlockSizeException;
	
	void writeToStream(ByteArrayOutputStream data);

	ExceptionType readException();
	
	void processException();

	void doReadException(ExceptionType e);
	
	ExceptionType createExceptionWithClassName(String model, String aClassName);
	
	ComplexType readComplex(String name, Class aClass);

	void writeComplex(String name, ComplexType aComplex);

	void doWriteObject(String name, IStreamable param);

	void doReadObject(String name, IStreamable param);

}
