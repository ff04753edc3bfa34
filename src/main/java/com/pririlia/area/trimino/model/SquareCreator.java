/*
 * Rebuilds Squares from a Parcel through Square's parcel constructor, and allocates Square arrays
 * of the requested size for Parcel.createTypedArray.
 */
package com.pririlia.area.trimino.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel constructor must read fields in exactly the order Square.writeToParcel writes them.
 */
final class SquareCreator implements Parcelable.Creator<Square> {
    @Override
    public Square createFromParcel(final Parcel src) {
        return new Square(src);
    }

    @Override
    public Square[] newArray(final int size) {
        return new Square[size];
    }
}
