/*
 * Holds VariantType values for remoting messages and narrows the base ArrayType's untyped storage.
 * Each item is read or written as an unnamed variant.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.VariantType;

import java.util.Collection;

public class VariantArray extends ArrayType {
	public VariantArray() {
		super();
	}

	public VariantArray(int length) {
		super(length);
	}

	public VariantArray(Collection w) {
		super(w);
	}

	public VariantArray(Object[] w) {
		super(w);
	}

	public void addItem(VariantType item) {
		super.addItem(item);
	}

	@Override
	public VariantType getItemAtIndex(int index) {
		Object result = super.getItemAtIndex(index);
		// Items that are not VariantType, null included, are returned as null instead of failing a
		// cast.
		return !(result instanceof VariantType) ? null : ((VariantType)result);
	}

	public void insertItem(VariantType item, int index) {
		super.insertItem(item, index);
	}

	public Class itemClass() {
		return VariantType.class;
	}

	public String itemTypeName() {
		return "Variant";
	}

	@Override
	public void readItemFromMessage(Message pMessage, int index) {
		// The index is ignored, and each variant read is appended at the end.
		addItem(pMessage.readVariant((String)null));
	}

	public void replaceItemAtIndex(VariantType item, int index) {
		super.replaceItemAtIndex(item, index);
	}

	@Override
	public void writeItemToMessage(Message pMessage, int index) {
		pMessage.writeVariant((String)null, getItemAtIndex(index));
	}

}
