/*
 * Restores a Domino by reading a plain Piece through Piece.CREATOR and copying it into a new
 * Domino, so the parcel format is exactly Piece's.
 */
package com.pririlia.area.trimino.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DominoCreator implements Parcelable.Creator<Domino> {
    @Override
    public Domino createFromParcel(final Parcel src) {
        return new Domino(Piece.CREATOR.createFromParcel(src));
    }

    @Override
    public Domino[] newArray(final int size) {
        return new Domino[size];
    }
}
