// Stand-in for Play games annotated data: wraps a loaded value.
package com.google.android.gms.games;

public class AnnotatedData<T> {

    private final T value;

    public AnnotatedData(T value) {
        this.value = value;
    }

    /** The loaded value, or null when there is none. */
    public T get() {
        return value;
    }
}
