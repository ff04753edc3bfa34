/*
 * Rebuilds Pieces from a Parcel through Piece's parcel constructor, and allocates Piece arrays of
 * the requested size for Parcel.createTypedArray.
 */
package com.pririlia.area.trimino.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The parcel constructor must read fields in exactly the order Piece.writeToParcel writes them.
 */
final class PieceCreator implements Parcelable.Creator<Piece> {
    @Override
    public Piece createFromParcel(final Parcel src) {
        return new Piece(src);
    }

    @Override
    public Piece[] newArray(final int size) {
        return new Piece[size];
    }
}
