/*
 * Declares the six callbacks a listener implements, one per event kind, each taking its own event
 * object; extends IEvents.
 */
package com.bravafen.yatapp.srvlib;

import com.mitanex.sdk.IEvents;

public interface IEventSink extends IEvents
{
	void OnClientChange(OnClientChangeEvent aEvent);
	void OnDataChange(OnDataChangeEvent aEvent);
	void OnShutDown(OnShutDownEvent aEvent);
	void OnClientAppend(OnClientAppendEvent aEvent);
	void OnPrintStyleChange(OnPrintStyleChangeEvent aEvent);
	void OnEPrintEvent(OnEPrintEventEvent aEvent);
}
