package com.mitanex.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request or reply: its client ID, its envelopes and the names of the call it belongs to. The
 * fields themselves are written and read by the concrete message in call order.
 */
public abstract class Message implements IMessage, ISerialization, Cloneable {

	private UUID fClientID;
	private Map<String, MessageEnvelope> fEnvelopes = new HashMap<String, MessageEnvelope>();
	private String fLibraryName;
	private String fInterfaceName;
	private String fMessageName;

	/**
	 * Copies the settings (client ID, envelopes, options), not the fields.
	 */
	@Override
	public Object clone() {
		try {
			Message result = (Message) super.clone();
			result.fEnvelopes = new HashMap<String, MessageEnvelope>(this.fEnvelopes);
			result.clear();
			return result;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public UUID getClientID() {
		return this.fClientID;
	}

	public void setClientID(UUID value) {
		this.fClientID = value;
	}

	public Map<String, MessageEnvelope> getEnvelopes() {
		return this.fEnvelopes;
	}

	public String getLibraryName() {
		return this.fLibraryName;
	}

	public String getInterfaceName() {
		return this.fInterfaceName;
	}

	public String getMessageName() {
		return this.fMessageName;
	}

	/**
	 * Structs write their fields in name order, on both sides.
	 */
	public boolean getUseStrictFieldOrderForStructs() {
		return false;
	}

	public void initializeMessage(String aUri, String aServiceName, String aMethodName, MessageTypeDictionary aSupportedSchemas) {
		initializeAsRequestMessage(aUri, aServiceName, aMethodName);
	}

	protected void setNames(String aLibraryName, String aInterfaceName, String aMessageName) {
		this.fLibraryName = aLibraryName;
		this.fInterfaceName = aInterfaceName;
		this.fMessageName = aMessageName;
	}

	/**
	 * Starts the reply to a request read by this or another message.
	 */
	public abstract void initializeAsResponseMessage(String aLibraryName, String aInterfaceName, String aMessageName);

	/**
	 * Turns the message into an exception reply carrying e.
	 */
	public abstract void writeException(ExceptionType e);

	/**
	 * Ends writing; the finished bytes are then in getStream().
	 */
	public abstract void finalizeMessage();

	public abstract String getContentType();

	public void doWriteObject(String name, IStreamable param) {
		param.writeToMessage(name, this);
	}

	public void doReadObject(String name, IStreamable param) {
		param.readFromMessage(name, this);
	}

	public void writeComplex(String name, ComplexType aComplex) {
		beginWriteObject(name, aComplex);
		if (aComplex != null) {
			doWriteObject(name, aComplex);
			endWriteObject(name, aComplex);
		}
	}

	public ComplexType readComplex(String name, Class aClass) {
		try {
			ComplexType result = beginReadObject(name, aClass);
			if (result != null) {
				doReadObject(name, result);
				endReadObject(name, result);
			}
			return result;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Builds the exception for a class name from the server; an unknown name gives a plain
	 * ExceptionType.
	 */
	public ExceptionType createExceptionWithClassName(String model, String aClassName) {
		Object result = TypeManager.getInstance().createExceptionInstance(aClassName, model, true);
		return result instanceof ExceptionType ? (ExceptionType) result : new ExceptionType(model, true);
	}

	public void doReadException(ExceptionType e) {
		doReadObject(null, e);
	}
}
