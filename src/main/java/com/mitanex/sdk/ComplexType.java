/*
 * Base for structured values exchanged with a Message; its streaming hooks do nothing and
 * getAttributeValue returns null.
 */
package com.mitanex.sdk;

public abstract class ComplexType implements IStreamable {

	protected ComplexType() {
		
	}
	
	public String getAttributeValue(String name)
	{
		return null;
	}
	
	public void readFromMessage(String aName, Message message)
	{
	}
	
	public void writeToMessage(String aName, Message message)
	{
	}
}
