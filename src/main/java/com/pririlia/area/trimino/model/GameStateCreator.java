/*
 * Hands parcel reading to GameState's parcel constructor and allocates typed arrays for Android's
 * Parcelable machinery.
 */
package com.pririlia.area.trimino.model;

import android.os.Parcel;
import android.os.Parcelable;

final class GameStateCreator implements Parcelable.Creator<GameState> {
    @Override
    public GameState createFromParcel(final Parcel src) {
        return new GameState(src);
    }

    @Override
    public GameState[] newArray(final int size) {
        return new GameState[size];
    }
}
