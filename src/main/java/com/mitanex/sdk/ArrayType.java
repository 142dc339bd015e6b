/*
 * Items are kept in insertion order in a list. Every accessor works by zero-based index, the same
 * index the abstract read and write methods take.
 */
package com.mitanex.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * List of items that a message writes as a count followed by each item; subclasses say how one item
 * is read and written.
 */
public abstract class ArrayType {

	private final ArrayList<Object> fItems;

	protected ArrayType() {
		this.fItems = new ArrayList<Object>();
	}

	protected ArrayType(int capacity) {
		this.fItems = new ArrayList<Object>(capacity);
	}

	/**
	 * The collection's items are copied, so later changes to that collection do not reach this
	 * list.
	 */
	protected ArrayType(Collection aItems) {
		this.fItems = new ArrayList<Object>(aItems);
	}

	protected ArrayType(Object[] aItems) {
		// A null array gives an empty list. The fixed-size asList view is copied so that the list
		// can grow.
		this.fItems = aItems == null ? new ArrayList<Object>() : new ArrayList<Object>(Arrays.asList(aItems));
	}

	public void addItem(Object item) {
		this.fItems.add(item);
	}

	public Object getItemAtIndex(int index) {
		return this.fItems.get(index);
	}

	/**
	 * Items at and after index shift up by one, and an index equal to count() appends.
	 */
	public void insertItem(Object item, int index) {
		this.fItems.add(index, item);
	}

	public void replaceItemAtIndex(Object item, int index) {
		this.fItems.set(index, item);
	}

	public int count() {
		return this.fItems.size();
	}

	public abstract Class itemClass();

	public abstract String itemTypeName();

	public abstract void readItemFromMessage(Message aMessage, int index);

	public abstract void writeItemToMessage(Message aMessage, int index);
}
