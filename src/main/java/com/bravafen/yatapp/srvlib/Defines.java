/*
 * Holds two shared string constants, an event-sink identifier and a target namespace.
 */
package com.bravafen.yatapp.srvlib;

public interface Defines
{
	final static String EID_EventSink = "EventSink";
public final static String TARGET_NAMESPACE = "com.bravafen.yatapp.srvlib";
}
