/*
 * Typed list of strings on top of ArrayType, sent over the wire as "Utf8String" items.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.Message;

import java.util.Collection;

public class StringArray extends ArrayType {

	public StringArray() {
		super();
	}

	public StringArray(int initialCapacity) {
		super(initialCapacity);
	}

	public StringArray(Collection c) {
		super(c);
	}

	public StringArray(Object o[]) {
		super(o);
	}

	public void addItem(String newItem) {
		super.addItem(newItem);
	}

	public String getItemAtIndex(int index) {
		Object _get = super.getItemAtIndex(index);
		// An element that is not a String is returned as null rather than causing a cast failure.
		return (_get instanceof String ? (String) _get : null);
	}

	public void insertItem(String newItem, int atIndex) {
		super.insertItem(newItem, atIndex);
	}

	public Class itemClass() {
		return java.lang.String.class;
	}

	public String itemTypeName() {
		return "Utf8String";
	}

	public void readItemFromMessage(Message message, int index) {
			// The index is ignored and each string read is appended, so items must arrive in order
			// into an empty array.
			this.addItem(message.readUtf8String(null));
	}

	public void replaceItemAtIndex(String newItem, int atIndex) {
		super.replaceItemAtIndex(newItem, atIndex);
	}

	public void writeItemToMessage(Message message, int index) {
            // Array items are written without a field name.
            message.writeUtf8String(null, this.getItemAtIndex(index));
	}

}
