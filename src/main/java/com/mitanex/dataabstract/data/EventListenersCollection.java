package com.mitanex.dataabstract.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.List;

/**
 * Holds listeners in a synchronized list with no duplicates; null listeners are ignored.
 */
abstract class EventListenersCollection<TArgs extends EventListener> {

    protected List<TArgs> fListeners = Collections.synchronizedList(new ArrayList<TArgs>());

    protected EventListenersCollection() {
        super();
    }

    public void add(TArgs value) {

        try {
            if (value == null) {
                return;
            }

            // Checking contains and then adding are done under the list's lock, so two threads adding
            // the same listener at once cannot both add it.
            synchronized (fListeners) {
                if (!(fListeners.contains(value))) {
                    fListeners.add(value);
                }
            }

        } catch (NullPointerException e) {
            // Rethrows as an undeclared checked exception, so callers are not forced to catch it.
            throw sneakyThrow(new Exception("EventListenersCollection : The incoming listener is null"));
        }

    }

    public int getCount() {
        return fListeners.size();
    }

    /**
     * Removing a listener that is absent or null does nothing.
     */
    public void remove(TArgs value) throws Exception {
        try {
            if (value == null) {
                return;
            }

            if (value != null) {
                fListeners.remove(value);
            }
        } catch (NullPointerException e) {
            throw new Exception("EventListenersCollection : The incoming listener is null");
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
