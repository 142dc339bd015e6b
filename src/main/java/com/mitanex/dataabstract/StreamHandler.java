/*
 * Wraps a Stream and keeps a stack of saved positions. savePosition pushes the current position
 * and restorePosition pops the newest one and seeks back to it, so nested saves unwind in reverse
 * order.
 */
package com.mitanex.dataabstract;

import java.util.Stack;

abstract class StreamHandler {

	private Stack<Long> fSavedPositions = new Stack<Long>();

	private final Stream stream;

	public StreamHandler( Stream stream ) {

		this.stream = stream;
	}

	public void clearPositionCache() {

		fSavedPositions.clear();
	}

	public long getPosition() {

		return stream.getPosition();
	}

	public Stream getStream() {

		return stream;
	}

	/**
	 * Throws DAException when nothing has been saved.
	 */
	public void restorePosition() throws DAException {

		if( fSavedPositions.size() == 0 )
			throw new DAException("err_NoPositionsSaved");

		Long pos = fSavedPositions.pop();
		setPosition(pos);
	}

	public void savePosition() {

		Long pos = fSavedPositions.push(getPosition());
	}

	/**
	 * Seeks from the beginning; a position that does not match is only printed, not thrown.
	 */
	public void setPosition( long value ) {

		long currentPos = stream.seek( value,  SeekOrigin.Begin
		    
		);
		 if( currentPos!=value )
			  System.err.println("StreamHandler : position wasn't changed in setPosition");
	}
}
