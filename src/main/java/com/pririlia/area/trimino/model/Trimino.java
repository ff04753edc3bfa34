/*
 * Builds a three-square piece, starting at orientation 90, and merges neighbouring squares of
 * equal color into shared areas in GameState's area table. Squares 0 and 1 are compared first,
 * then 1 and 2. Squares 0 and 2 are never compared directly, so they share an area only through
 * square 1.
 */
package com.pririlia.area.trimino.model;

import android.content.Context;
import android.os.Parcelable;

public class Trimino extends Piece {
    public Trimino() {
    }

    public Trimino(Context context, int colorCount, GameState gameState) {
        super(context, 3, colorCount, gameState);
        this.setOrientation(90);
        if (this.getSquares()[1].getColor() == this.getSquares()[0].getColor()) {        // same colors on squares 0 and 1
            int sourceIndex = 1;
            int targetIndex = 0;

            Integer sourceSize = gameState.getAreaSizes().get(this.getSquares()[sourceIndex].getAreaId());
            Integer targetSize = gameState.getAreaSizes().get(this.getSquares()[targetIndex].getAreaId());

            if (targetSize != null && sourceSize != null) {
                gameState.getAreaSizes().put(this.getSquares()[targetIndex].getAreaId(), sourceSize + targetSize);

                gameState.removeAreaId(this.getSquares()[1].getAreaId());
                this.getSquares()[1].setAreaId(this.getSquares()[0].getAreaId());
            }
        }

        // Runs after the first merge, so square 1's id may already be square 0's. With all three
        // colors equal and ids a, b and c, the size of a goes to 2 and then 3, b and c are
        // removed, and all three squares carry a. If only squares 1 and 2 match, b becomes 2 and c
        // is removed.
        if (this.getSquares()[2].getColor() == this.getSquares()[1].getColor()) {        // same colors on squares 1 and 2
            int sourceIndex = 2;
            int targetIndex = 1;

            Integer sourceSize = gameState.getAreaSizes().get(this.getSquares()[sourceIndex].getAreaId());
            Integer targetSize = gameState.getAreaSizes().get(this.getSquares()[targetIndex].getAreaId());

            if (targetSize != null && sourceSize != null) {
                gameState.getAreaSizes().put(this.getSquares()[targetIndex].getAreaId(), sourceSize + targetSize);
                gameState.removeAreaId(this.getSquares()[2].getAreaId());
                this.getSquares()[2].setAreaId(this.getSquares()[1].getAreaId());
            }
        }

    }

    public Trimino(Piece piece) {
        super(piece);
    }

    public static final Parcelable.Creator<Trimino> CREATOR = new TriminoCreator();
}
