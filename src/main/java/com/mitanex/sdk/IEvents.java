package com.mitanex.sdk;

/**
 * Listener of server events; every event sink also hears about exceptions.
 */
public interface IEvents {

	void OnException(OnExceptionEvent aEvent);
}
