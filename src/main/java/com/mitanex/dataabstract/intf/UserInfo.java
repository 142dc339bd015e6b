package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.ComplexType;
import com.mitanex.sdk.Message;

/**
 * Describes user info. 
 */
public class UserInfo extends ComplexType {
	/** Default serialized value for {@link #attributes attributes}. */
	private static VariantArray defaultAttributes;
	/** Default serialized value for {@link #privileges privileges}. */
	private static StringArray defaultPrivileges;
	/** Default serialized value for {@link #sessionID sessionID}. */
	private static String defaultSessionID;
	/** Default serialized value for {@link #userData userData}. */
	private static byte[] defaultUserData;
	/** Default serialized value for {@link #userID userID}. */
	private static String defaultUserID;
	/**
	 * Additional user attributes. 
	 */
	private VariantArray attributes;
	/**
	 * Privileges for this user in the current role. 
	 */
	private StringArray privileges;
	/**
	 * Session ID for the current user. 
	 */
	private String sessionID;
	/**
	 * User data. 
	 */
	private byte[] userData;
	/**
	 * User identification string. 
	 */
	private String userID;

	/**
	 * Sets the default serialized values of the fields
	 * of class {@link UserInfo}.
	 * @param aSessionID Default serialized value for
	 * {@link #sessionID sessionID}.
	 * @param aUserID Default serialized value for
	 * {@link #userID userID}.
	 * @param aPrivileges Default serialized value for
	 * {@link #privileges privileges}.
	 * @param aAttributes Default serialized value for
	 * {@link #attributes attributes}.
	 * @param aUserData Default serialized value for
	 * {@link #userData userData}.
	 */
	public static void setDefaultValues(String aSessionID, String aUserID, StringArray aPrivileges, VariantArray aAttributes, byte[] aUserData) {
		// These statics are shared by every instance and thread; a later call replaces all five
		// defaults at once.
		defaultSessionID = aSessionID;
		defaultUserID = aUserID;
		defaultPrivileges = aPrivileges;
		defaultAttributes = aAttributes;
		defaultUserData = aUserData;
	}

	/**
	 * Additional user attributes. 
	 * @return The field's value.
	 */
	public VariantArray getAttributes() {
		return this.attributes;
	}

	/**
	 * Privileges for this user in the current role. 
	 * @return The field's value.
	 */
	public StringArray getPrivileges() {
		return this.privileges;
	}

	/**
	 * Session ID for the current user. 
	 * @return The field's value.
	 */
	public String getSessionID() {
		return this.sessionID;
	}

	/**
	 * User data. 
	 * @return The field's value.
	 */
	public byte[] getUserData() {
		return this.userData;
	}

	/**
	 * User identification string. 
	 * @return The field's value.
	 */
	public String getUserID() {
		return this.userID;
	}

	/**
	 * This method is used internally by MitaNex SDK.
	 * Reads a complex type from a remoting message.
	 * @param name The type name being read.
	 * @param pMessage The message that should contain the type data.
	 */
	@Override
	public void readFromMessage(String name, Message pMessage) {
		ArrayType sType;
		// The strict order reads fields as declared on the wire (SessionID, UserID, Privileges,
		// Attributes, UserData); the other branch reads them alphabetically. This order must match
		// writeToMessage for the same message setting.
		if (pMessage.getUseStrictFieldOrderForStructs()) {
			this.sessionID = pMessage.readUtf8String("SessionID");
			this.userID = pMessage.readUtf8String("UserID");
			sType = pMessage.readArray("Privileges", StringArray.class);
			// An array of any other type, or none, leaves the field null rather than failing.
			this.privileges = !(sType instanceof StringArray) ? null : ((StringArray)sType);
			sType = pMessage.readArray("Attributes", VariantArray.class);
			this.attributes = !(sType instanceof VariantArray) ? null : ((VariantArray)sType);
			// UserData is read last here but fourth in the alphabetical branch below.
			this.userData = pMessage.readBinary("UserData");
		} else {
			// Alphabetical order: Attributes, Privileges, SessionID, UserData, UserID.
			sType = pMessage.readArray("Attributes", VariantArray.class);
			this.attributes = !(sType instanceof VariantArray) ? null : ((VariantArray)sType);
			sType = pMessage.readArray("Privileges", StringArray.class);
			this.privileges = !(sType instanceof StringArray) ? null : ((StringArray)sType);
			this.sessionID = pMessage.readUtf8String("SessionID");
			this.userData = pMessage.readBinary("UserData");
			this.userID = pMessage.readUtf8String("UserID");
		}
	}

	/**
	 * Additional user attributes. 
	 * @param value The new value for the field.
	 */
	public void setAttributes(VariantArray value) {
		this.attributes = value;
	}

	/**
	 * Privileges for this user in the current role. 
	 * @param value The new value for the field.
	 */
	public void setPrivileges(StringArray value) {
		this.privileges = value;
	}

	/**
	 * Session ID for the current user. 
	 * @param value The new value for the field.
	 */
	public void setSessionID(String value) {
		this.sessionID = value;
	}

	/**
	 * User data. 
	 * @param value The new value for the field.
	 */
	public void setUserData(byte[] value) {
		this.userData = value;
	}

	/**
	 * User identification string. 
	 * @param value The new value for the field.
	 */
	public void setUserID(String value) {
		this.userID = value;
	}

	/**
	 * This method is used internally by MitaNex SDK.
	 * Writes a complex type to a remoting message.
	 * @param name The type name being written.
	 * @param pMessage The message that should contain the type data.
	 */
	@Override
	public void writeToMessage(String name, Message pMessage) {
		// A null field is written as the static default set by setDefaultValues, so a round trip
		// can turn null into that default. The two branches must keep the same order as
		// readFromMessage.
		if (pMessage.getUseStrictFieldOrderForStructs()) {
			if (this.sessionID != null) {
				pMessage.writeUtf8String("SessionID", this.sessionID);
			} else {
				pMessage.writeUtf8String("SessionID", defaultSessionID);
			}
			if (this.userID != null) {
				pMessage.writeUtf8String("UserID", this.userID);
			} else {
				pMessage.writeUtf8String("UserID", defaultUserID);
			}
			if (this.privileges != null) {
				pMessage.writeArray("Privileges", this.privileges);
			} else {
				pMessage.writeArray("Privileges", defaultPrivileges);
			}
			if (this.attributes != null) {
				pMessage.writeArray("Attributes", this.attributes);
			} else {
				pMessage.writeArray("Attributes", defaultAttributes);
			}
			if (this.userData != null) {
				pMessage.writeBinary("UserData", this.userData);
			} else {
				pMessage.writeBinary("UserData", defaultUserData);
			}
		} else {
			// Alphabetical order, matching the non-strict branch of readFromMessage.
			if (this.attributes != null) {
				pMessage.writeArray("Attributes", this.attributes);
			} else {
				pMessage.writeArray("Attributes", defaultAttributes);
			}
			if (this.privileges != null) {
				pMessage.writeArray("Privileges", this.privileges);
			} else {
				pMessage.writeArray("Privileges", defaultPrivileges);
			}
			if (this.sessionID != null) {
				pMessage.writeUtf8String("SessionID", this.sessionID);
			} else {
				pMessage.writeUtf8String("SessionID", defaultSessionID);
			}
			if (this.userData != null) {
				pMessage.writeBinary("UserData", this.userData);
			} else {
				pMessage.writeBinary("UserData", defaultUserData);
			}
			if (this.userID != null) {
				pMessage.writeUtf8String("UserID", this.userID);
			} else {
				pMessage.writeUtf8String("UserID", defaultUserID);
			}
		}
	}

}
