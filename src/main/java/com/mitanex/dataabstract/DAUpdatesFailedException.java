package com.mitanex.dataabstract;

public class DAUpdatesFailedException extends DAException {
	/**
	 ///<summary>Initializes a new instance of the <see cref="DAUpdatesFailedException"/> class
	 ///with a specified error message. </summary>
	 ///<param name="message">A <see cref="String"/> that describes the error.</param>
	 */
	DAUpdatesFailedException(String message) {
		super(message);
	}
	/**
	 * Keeps the changes that failed to apply so callers can inspect them through getChanges.
	 */
	DAUpdatesFailedException(String message, DeltaChange[] changes) {
		this(message);
		fChanges = changes;
	}

    /**
     * Returns null when the exception was built with the message-only constructor.
     */
    public DeltaChange[] getChanges() {
        return fChanges;
    }

    private DeltaChange[] fChanges;
}
