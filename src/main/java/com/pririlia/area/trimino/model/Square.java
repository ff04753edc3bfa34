/*
 * Stores one cell as a color value plus the id of the area it belongs to. The copy constructor is
 * what deepCopySquares and the Piece copy constructor use. A square is parceled as two ints, color
 * first.
 */
package com.pririlia.area.trimino.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Square implements Parcelable {
    private int color;
    /**
     * Stays 0 until an id is assigned; ids from GameState.allocateAreaId start at 10.
     */
    private int areaId = 0;

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        String result = "";
        result += "color=" + this.color;
        result += ";areaId=" + this.areaId;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public Square() {
    }

    public Square(int color) {
        this.color = color;
    }

    /**
     * Copies both fields, so the new square keeps the source's area membership.
     */
    public Square(Square square) {
        this.color = square.color;
        this.areaId = square.areaId;
    }

    /**
     * Reads color and then areaId, the order writeToParcel writes them.
     */
    Square(final Parcel src) {
        this.color = src.readInt();
        this.areaId = src.readInt();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.getColor());
        dest.writeInt(this.getAreaId());
    }

    public static final Parcelable.Creator<Square> CREATOR = new SquareCreator();
}
