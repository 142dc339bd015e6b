package com.mitanex.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Set of listeners kept in insertion order with no duplicates; null is rejected on add and remove.
 */
public class EventListener<T> {

	//FIELDS:
	
	private List<T> fListenersHandler = Collections.synchronizedList(new ArrayList<T>());


	//PUBLIC:
	public boolean addListener(T event) {
		
		boolean result = false;
		
		if (event != null) {
		
			// contains and add run together under the list's lock, so concurrent adds of the
			// same listener cannot both succeed.
			synchronized (fListenersHandler) {
				if (!fListenersHandler.contains(event)) {
					
					result = fListenersHandler.add(event);
					
				}
			}
			
		} else {
			
			throw sneakyThrow(new Exception("EventListener : The incoming listener is null"));
			
		}
		
		return result;
		
	}
	
	public List<T> getListeners() {
		
		// Read-only view over the live list; iterating it while others add or remove is not
		// synchronised.
		return Collections.unmodifiableList(fListenersHandler);
		
	}
	
	public boolean removeListener(T event) throws Exception
	{
		boolean result = false;
		
		if (event != null)
		{
			result = fListenersHandler.remove(event);
		}
		else
		{
			throw new Exception("EventListener : The incoming listener is null");
		}
		
		return result;
	}	
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
		
		throw (E) t;
		
	}
	
}
