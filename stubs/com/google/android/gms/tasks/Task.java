// Stand-in for the Play services Task: always complete when handed back, so each listener is
// called as soon as it is added.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {

    private final boolean successful;
    private final T result;

    private Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    /** A task that succeeded with the result. */
    public static <T> Task<T> succeeded(T result) {
        return new Task<>(true, result);
    }

    /** A task that failed. */
    public static <T> Task<T> failed() {
        return new Task<>(false, null);
    }

    /** Calls the listener at once if the task succeeded. */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (successful) {
            listener.onSuccess(result);
        }
        return this;
    }

    /** Adds a completion listener: called at once. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Runs at once on the calling thread and ignores the activity, whereas Play services calls
        // back later on the main thread.
        listener.onComplete(this);
        return this;
    }

    /** Whether the task succeeded. */
    public boolean isSuccessful() {
        return successful;
    }
}
