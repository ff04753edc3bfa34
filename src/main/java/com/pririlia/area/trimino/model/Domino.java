/*
 * Builds a two-square piece on top of Piece, starting at orientation 90. When both squares share a
 * color, it folds them into one area so that GameState's area table counts them as a single
 * region.
 */
package com.pririlia.area.trimino.model;

import android.content.Context;
import android.os.Parcelable;

public class Domino extends Piece {
    public Domino() {
    }

    public Domino(Context context, int colorCount, GameState gameState) {
        super(context, 2, colorCount, gameState);
        this.setOrientation(90);

        // same colors on squares 0 and 1: merge their areas
        if (this.getSquares()[1].getColor() == this.getSquares()[0].getColor()) {
            int sourceIndex = 1;
            int targetIndex = 0;

            // Both squares were just given fresh ids of size 1, so a merge normally sets the
            // target size to 2 and drops square 1's id from the table. The null check skips the
            // merge if either id is missing.
            Integer sourceSize = gameState.getAreaSizes().get(this.getSquares()[sourceIndex].getAreaId());
            Integer targetSize = gameState.getAreaSizes().get(this.getSquares()[targetIndex].getAreaId());

            if (targetSize != null && sourceSize != null) {
                gameState.getAreaSizes().put(this.getSquares()[targetIndex].getAreaId(), sourceSize + targetSize);

                gameState.removeAreaId(this.getSquares()[1].getAreaId());
                this.getSquares()[1].setAreaId(this.getSquares()[0].getAreaId());
            }
        }
    }

    public Domino(Piece piece) {
        super(piece);
    }

    public static final Parcelable.Creator<Domino> CREATOR = new DominoCreator();
}
