// Stand-in for Play games annotated data: wraps a loaded value.
package com.google.android.gms.games;

public class a_2<T> {

    private final T value;

    public a_2(T value) {
        this.value = value;
    }

    /** The loaded value, or null when there is none. */
    public T a() {
        return value;
    }
}
