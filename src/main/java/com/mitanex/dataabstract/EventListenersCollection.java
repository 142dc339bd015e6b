package com.mitanex.dataabstract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

/**
 * Listener list that ignores nulls and duplicates; the list is synchronized, so single add and
 * remove calls are atomic.
 */
abstract class EventListenersCollection<TArgs extends EventListener> {
	protected List<TArgs> fListeners;

	protected EventListenersCollection() {
		fListeners = Collections.synchronizedList(new ArrayList<TArgs>());
	}
	public void add(TArgs value) throws Exception {
		try {
			// The contains check and the add run together under the list's lock, so two threads
			// adding the same listener at once cannot both add it.
			synchronized (fListeners) {
				if( value != null && !fListeners.contains(value))
					fListeners.add(value);
			}
		} catch (java.lang.NullPointerException ex) { 
 			throw new Exception("EventListenersCollection : The incoming listener is null");
		}
	}

	public int getCount() {
		return fListeners.size();
	}

	public void remove(TArgs value) throws Exception {
		if( value != null ) {
  			try {
				fListeners.remove(value);
  			} catch (java.lang.NullPointerException ex) {
  				throw new Exception("EventListenersCollection : The incoming listener is null");
  			}
		}
	}
}
