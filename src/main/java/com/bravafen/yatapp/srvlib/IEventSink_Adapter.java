/*
 * Gives each IEventSink callback and OnException an empty body, so subclasses override only the
 * events they need.
 */
package com.bravafen.yatapp.srvlib;

import com.mitanex.sdk.OnExceptionEvent;

public class IEventSink_Adapter implements IEventSink
{
	public void OnClientChange(OnClientChangeEvent aEvent)
	{
	}

	public void OnDataChange(OnDataChangeEvent aEvent)
	{
	}

	public void OnShutDown(OnShutDownEvent aEvent)
	{
	}

	public void OnClientAppend(OnClientAppendEvent aEvent)
	{
	}

	public void OnPrintStyleChange(OnPrintStyleChangeEvent aEvent)
	{
	}

	public void OnEPrintEvent(OnEPrintEventEvent aEvent)
	{
	}

	/**
	 * Also empty, so exception events are dropped unless a subclass overrides this.
	 */
	public void OnException(OnExceptionEvent aEvent)
	{
	}

}
