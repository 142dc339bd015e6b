/*
 * Modes a streamer can be initialized in.
 */
package com.mitanex.dataabstract;

public enum StreamerInitialization {

	None,
	Read,
	ReadFromBeginning,
	Write,
}
