/*
 * Broadcasts named events to registered IEvents listeners by reflection. informEvent looks up a
 * public method named procedureName on each listener's class, taking no argument or one of the
 * argument's runtime class, and invokes it. Listeners live in an EventListener, which rejects null
 * and duplicates. Each call walks a copy of the list, so listeners added or removed during
 * delivery do not affect the current pass.
 */
package com.mitanex.sdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class EventNotifier {

	//FIELDS:
	
	private EventListener<IEvents> fEventListener = new EventListener<IEvents>();
	
	//PUBLIC:

	public boolean addEventListener(IEvents event) {

		return fEventListener.addListener(event);
		
	}
	
	public void informEvent(final EventType arg, final String procedureName) {
	  try {
		for (final IEvents lkEvent : new ArrayList<IEvents>(fEventListener.getListeners())) {
				
			try {

				// getMethod finds public methods only and matches the parameter type exactly
				// against arg's runtime class, so a listener method declared with a supertype is
				// not found and that listener is skipped.
				final Method m = lkEvent.getClass().getMethod(procedureName, 
			    														(arg == null) ? new Class<?>[0] : new Class<?>[] { arg.getClass() });

			    if (!m.isAccessible()) {
			    	
			        m.setAccessible(true);
			        
			    }

			    try {

			    	m.invoke(lkEvent, (arg == null) ? new Object[0] : new Object[] { arg });
			    	
			    } catch (IllegalArgumentException iae) {
			    	
			    	throw new Exception("EventNotifier : Method is an instance method and the specified object argument is not an instance of the class or interface declaring the underlying method");
			    	
			    } catch (IllegalAccessException iae) {
			    	
			    	throw new Exception("EventNotifier : Method object enforces Java language access control and the underlying method is inaccessible");
			    	
			    } catch (InvocationTargetException ite) {
			    	
			    	// A failing listener stops delivery to the rest, and its original cause is
			    	// replaced by this generic message.
			    	throw new Exception("EventNotifier : Underlying method throws an exception");
			    	
			    }

			} catch (SecurityException se) {
				
				throw new Exception("EventNotifier : SecurityException was thrown");
			
			} catch (NoSuchMethodException e) {
				// listeners without a matching method are skipped
			}
			
		}
	  } catch (Throwable t) {
		
		throw sneakyThrow(t);
		
	  }
		
	}
	
	public boolean removeEventListener(IEvents event) throws Exception {
		
		return fEventListener.removeListener(event);
		
	}
	
	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		
		throw (T) t;
		
	}
	
}
