package com.mitanex.sdk;

/**
 * A value that reads and writes its own fields through a message.
 */
public interface IStreamable {

	void readFromMessage(String aName, Message aMessage);

	void writeToMessage(String aName, Message aMessage);
}
