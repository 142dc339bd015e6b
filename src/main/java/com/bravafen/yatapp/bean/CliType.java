package com.bravafen.yatapp.bean;

/**
 * An item picked in a pick list or a type tree. Name is the caption; Position is the index in the
 * source list or string array; ID and ParientID are the keys of the tree. The keys are primitive
 * longs, so callers can compare them with ==.
 */
public class CliType {
	private long ID;
	private long ParientID;
	private String Name;
	private int Position;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public long getParientID() {
		return ParientID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getPosition() {
		return Position;
	}

	public void setPosition(int position) {
		Position = position;
	}
}
