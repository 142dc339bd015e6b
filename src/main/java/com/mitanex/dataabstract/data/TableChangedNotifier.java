/*
 * Delivers a TableChangedEvent to each listener in the synchronized list inherited from
 * EventListenersCollection. Listeners run in the order they were added, and add skips duplicates.
 * All calls happen on the caller's thread, one after another.
 */
package com.mitanex.dataabstract.data;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class TableChangedNotifier extends EventListenersCollection<TableChangedListener> {

    public TableChangedNotifier() {

    }

    public void notifyTableChanged(TableChangedEvent evt) {
        List<TableChangedListener> tempVar = fListeners;
        if (tempVar != null) {
            Iterator<TableChangedListener> iterator = tempVar.iterator();
            if (iterator != null) {
                try {
                    while (iterator.hasNext()) {
                        TableChangedListener listener = iterator.next();
                        // Skips null entries; add already refuses null listeners.
                        if (listener != null) {
                            // An exception from a listener stops delivery to the later listeners
                            // and passes to the caller.
                            listener.tableChanged(evt);
                        }
                    }
                } finally {
                    // Closes the iterator only if it implements Closeable, and rethrows any
                    // IOException unchecked.
                    if (iterator instanceof Closeable) {
                        try {
                            ((iterator instanceof Closeable ? (Closeable) iterator : null)).close();
                        } catch (IOException e) {
                            throw sneakyThrow(e);
                        }
                    }
                }
            }
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so the checked exception needs no
        // throws clause.
        throw (T) thrown;
    }

}
