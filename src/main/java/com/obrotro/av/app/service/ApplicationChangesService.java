package com.obrotro.av.app.service;

import java.util.ArrayList;
import java.util.List;

/**
 * a Hub for registering listeners that are notified of application changes.
 */
public class ApplicationChangesService {

    /**
     * This list is static, so registered listeners stay referenced for the life of the process.
     */
    private static List<ApplicationChangesListener> mListListeners = new ArrayList<>();

    /**
     *
     * @param listener the listener to register; it is added only once.
     */
    public synchronized static void registerListener(ApplicationChangesListener listener) {
        // The duplicate check uses equals, so a listener registered twice is notified once.
        if (!mListListeners.contains(listener)) {
            mListListeners.add(listener);
        }
    }

    public synchronized static void notifyListeners() {
        //notify all registered listeners of an application change.
        for (ApplicationChangesListener listener : mListListeners) {
            // Registering a new listener from inside this callback changes the list mid-iteration
            // and throws ConcurrentModificationException.
            listener.onApplicationChange();
        }
    }
}
