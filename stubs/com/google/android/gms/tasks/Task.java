// Stand-in for Play services' Task (com.google.android.gms.tasks.Task), which is not rebuilt
// here. The producer completes it with setResult or setException (the real library's
// TaskCompletionSource); listeners are called on the main looper once it is complete.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Why the task failed; null while running or after success.
     */
    public synchronized Exception getException() {
        return exception;
    }

    /**
     * Calls the listener on the main looper once the task is complete (at once if it already
     * is).
     */
    public synchronized Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Ignores the activity; the real Task unregisters such listeners when the activity stops.
        if (complete) {
            post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public synchronized void setResult(T result) {
        // Drops the result and allows a second completion, which the real library rejects with an
        // exception.
        finish();
    }

    public synchronized void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            post(listener);
        }
        listeners.clear();
    }

    private void post(final OnCompleteListener<T> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
