/*
 * Holds UserInfo records for remoting messages and narrows the base ArrayType's untyped storage to
 * UserInfo. Each item is read or written as an unnamed complex value.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ArrayType;
import com.mitanex.sdk.Message;

import java.util.Collection;

public class UserInfoArray extends ArrayType {
	public UserInfoArray() {
		super();
	}

	public UserInfoArray(int length) {
		super(length);
	}

	public UserInfoArray(Collection w) {
		super(w);
	}

	public UserInfoArray(Object[] w) {
		super(w);
	}

	public UserInfo add() {
		UserInfo result = new UserInfo();
		super.addItem(result);
		return result;
	}

	public void addItem(UserInfo item) {
		super.addItem(item);
	}

	@Override
	public UserInfo getItemAtIndex(int index) {
		Object result = super.getItemAtIndex(index);
		// A stored item that is not a UserInfo, null included, comes back as null instead of
		// failing a cast.
		return !(result instanceof UserInfo) ? null : ((UserInfo)result);
	}

	public void insertItem(UserInfo item, int index) {
		super.insertItem(item, index);
	}

	public Class itemClass() {
		return UserInfo.class;
	}

	public String itemTypeName() {
		return "UserInfo";
	}

	@Override
	public void readItemFromMessage(Message pMessage, int index) {
		// The index is ignored, and each decoded item is appended, so items end up in read order.
		addItem(pMessage.readComplex((String)null, UserInfo.class));
	}

	public void replaceItemAtIndex(UserInfo item, int index) {
		super.replaceItemAtIndex(item, index);
	}

	@Override
	public void writeItemToMessage(Message pMessage, int index) {
		pMessage.writeComplex((String)null, getItemAtIndex(index));
	}

}
