/*
 * Callback that ApplicationChangesService.notifyListeners calls on each registered listener.
 */
package com.obrotro.av.app.service;

public interface ApplicationChangesListener {
    public void onApplicationChange();
}
