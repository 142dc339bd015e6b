/*
 * Dispatches adapter events to the RemoteDataAdapterListener objects held in the inherited
 * fListeners collection. Each notify method copies the listeners into a new list before iterating,
 * so a callback that adds or removes listeners does not disturb the pass in progress. Login-needed
 * dispatch stops early once a listener reports success. Update-failure dispatch reaches every
 * non-null listener.
 */
package com.mitanex.dataabstract;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// helper class
class AdapterEventNotifier extends EventListenersCollection<RemoteDataAdapterListener> {
	public AdapterEventNotifier() {
	}

	public void notifyLoginNeeded(LoginNeededEvent e) {
		if (fListeners == null) return;
		List<RemoteDataAdapterListener> collection = new ArrayList<RemoteDataAdapterListener>(fListeners);
		Iterator<RemoteDataAdapterListener> enumerator = collection.iterator();
		if(enumerator == null) return;
		try {

			while (enumerator.hasNext()) {
				RemoteDataAdapterListener listener = enumerator.next();
				if (listener == null) continue;
				listener.loginNeeded(e);
				// The first listener that marks the login successful ends the dispatch. With three
				// listeners where the second succeeds, the third is never called.
				if (e.getLoginSuccessful()) return;
			}
		} finally {
			if (enumerator instanceof Closeable) {
				try {
					((Closeable) enumerator).close();
				} catch (IOException ex) {
					throw rethrow(ex);
				}
			}
		}
	}

	public void notifyUpdateFailure(UpdateFailureEvent e) {
		if (fListeners == null) return;
		List<RemoteDataAdapterListener> collection = new ArrayList<RemoteDataAdapterListener>(fListeners);
		Iterator<RemoteDataAdapterListener> enumerator = collection.iterator();
		if(enumerator == null) return;
		try {
			while (enumerator.hasNext()) {
				RemoteDataAdapterListener listener = enumerator.next();
				if (listener == null) continue;
				listener.updateFailure(e);
			}
		} finally {
			if (enumerator instanceof Closeable) {
				try {
					((Closeable) enumerator).close();
				} catch (IOException ex) {
					throw rethrow(ex);
				}
			}
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the checked exception propagates without a throws
		// clause; the RuntimeException return type only lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
