/*
 * Restores a Trimino from Piece's parcel layout by reading a Piece and copying it into a new
 * Trimino; no extra fields are stored.
 */
package com.pririlia.area.trimino.model;

import android.os.Parcel;
import android.os.Parcelable;

final class TriminoCreator implements Parcelable.Creator<Trimino> {
    @Override
    public Trimino createFromParcel(final Parcel src) {
        return new Trimino(Piece.CREATOR.createFromParcel(src));
    }

    @Override
    public Trimino[] newArray(final int size) {
        return new Trimino[size];
    }
}
