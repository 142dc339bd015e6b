/*
 * Typed list of TableRequestInfo items on top of ArrayType, each item sent over the wire as a
 * complex value under the "TableRequestInfo" type name.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.Message;

import java.util.Collection;

public class TableRequestInfoArray extends ArrayType {

	public TableRequestInfoArray() {
		super();
	}

	public TableRequestInfoArray(int initialCapacity) {
		super(initialCapacity);
	}

	public TableRequestInfoArray(Collection c) {
		super(c);
	}

	public TableRequestInfoArray(Object o[]) {
		super(o);
	}

	public TableRequestInfo add() {
		// Appends a new empty item and returns that same object, so the caller fills it in place
		// after it is already in the list.
		TableRequestInfo _Result = new TableRequestInfo();
		super.addItem(_Result);
		return _Result;
	}

	public void addItem(TableRequestInfo newItem) {
		super.addItem(newItem);
	}

	public TableRequestInfo getItemAtIndex(int index) {
		Object _get = super.getItemAtIndex(index);
		// An element of any other type comes back as null.
		return (_get instanceof TableRequestInfo ? (TableRequestInfo) _get : null);
	}

	public void insertItem(TableRequestInfo newItem, int atIndex) {
		super.insertItem(newItem, atIndex);
	}

	public Class itemClass() {
		return com.mitanex.dataabstract.intf.TableRequestInfo.class;
	}

	public String itemTypeName() {
		return "TableRequestInfo";
	}

	public void readItemFromMessage(Message message, int index) {
			// The index is ignored and each item read is appended in arrival order.
			this.addItem((TableRequestInfo)message.readComplex(null, TableRequestInfo.class));
	}

	public void replaceItemAtIndex(TableRequestInfo newItem, int atIndex) {
		super.replaceItemAtIndex(newItem, atIndex);
	}

	public void writeItemToMessage(Message message, int index) {
            // Items are written without a field name.
            message.writeComplex(null, this.getItemAtIndex(index));
	}

}
