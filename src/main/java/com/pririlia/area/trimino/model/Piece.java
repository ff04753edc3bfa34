/*
 * Represents a piece as an array of squares plus rotation and drag state. That state is an
 * orientation in degrees, a canvas rotation angle and increment, rotating and translating flags,
 * and the last drag coordinates, with -1 meaning none. The generating constructor colors each
 * square at random and gives each a fresh area of size 1 from GameState, and subclasses then merge
 * equal colors. Copies are deep, and parcels hold the squares first, then each scalar in declared
 * order.
 */
package com.pririlia.area.trimino.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pririlia.area.trimino.utils.ColorPaletteHelper;
import com.pririlia.area.trimino.utils.RotationPrefs;

public class Piece implements Parcelable {
    private Square[] squares;
    private int orientation = 0;
    private int canvasRotationAngle = 0;
    private int rotationIncrement = 0;
    private boolean rotating = false;
    private boolean translating = false;
    /**
     * -1 marks that no drag event has been recorded; GameState.resetPieceMotion writes -1 back.
     */
    private int translationEventCoordX = -1;
    private int translationEventCoordY = -1;

    public Square[] getSquares() {
        return squares;
    }

    public void setSquares(Square[] squares) {
        this.squares = squares;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        // Any value of 360 or more becomes 0, not the remainder: 270 plus 90 gives 0, and 450 also
        // gives 0. Values below 360, including negatives, are kept as given.
        this.orientation = (orientation >= 360) ? 0 : orientation;
    }

    public int getRotationIncrement() {
        return rotationIncrement;
    }

    public void setRotationIncrement(int rotationIncrement) {
        this.rotationIncrement = rotationIncrement;
    }

    public boolean isRotating() {
        return rotating;
    }

    public boolean isTranslating() {
        return translating;
    }

    public int getTranslationEventCoordX() {
        return translationEventCoordX;
    }

    public int getTranslationEventCoordY() {
        return translationEventCoordY;
    }

    public void setTranslationEventCoordX(int translationEventCoordX) {
        this.translationEventCoordX = translationEventCoordX;
    }

    public void setTranslationEventCoordY(int translationEventCoordY) {
        this.translationEventCoordY = translationEventCoordY;
    }

    @Override
    public String toString() {
        String result = "";
        result += "singleSquareBeanArray={";
        // Needs squares to be non-null; a piece built by the no-argument constructor has no
        // squares.
        for (Square singleSquareBean : this.squares) result += "{" + singleSquareBean.toString() + "}";
        result += "}";
        result += ";orientation=" + this.orientation;
        result += ";canvasRotationAngle=" + this.canvasRotationAngle;
        result += ";rotationIncrement=" + this.rotationIncrement;
        result += ";rotating=" + this.rotating;
        result += ";translating=" + this.translating;
        result += ";translationEventCoordX=" + this.translationEventCoordX;
        result += ";translationEventCoordY=" + this.translationEventCoordY;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setCanvasRotationAngle(int canvasRotationAngle) {
        this.canvasRotationAngle = canvasRotationAngle;
    }

    public int getCanvasRotationAngle() {
        return canvasRotationAngle;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The field order here is the order the parcel constructor reads, and DominoCreator and
        // TriminoCreator depend on it. A new field must go into both places at the same position.
        dest.writeTypedArray(this.getSquares(), flags);
        dest.writeInt(this.getOrientation());
        dest.writeInt(this.getCanvasRotationAngle());
        dest.writeInt(this.getRotationIncrement());
        dest.writeByte((byte) (this.isRotating() ? 1 : 0));
        dest.writeByte((byte) (this.isTranslating() ? 1 : 0));
        dest.writeInt(this.getTranslationEventCoordX());
        dest.writeInt(this.getTranslationEventCoordY());
    }

    public void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    public void setTranslating(boolean translating) {
        this.translating = translating;
    }

    /**
     * Records the first manual rotation only once. While the preference says none has been done, a
     * call with true sets the preference and logs both the counter event and the time. Later
     * calls, and calls with false, only set the flag.
     */
    public void startRotation(Context context, boolean rotating) {
        if (!RotationPrefs.isOneRotationDone(context)) {               // if User Hasn't Done Manual Rotations Yet
            if (rotating) {
                RotationPrefs.setOneRotationDone(context, true);
                com.pririlia.area.trimino.utils.AnalyticsLogger.logCounterEvent(context, "ASG_First_Rotation_Counter");
                RotationPrefs.logFirstRotationTime(context);
            }
        }
        setRotating(rotating);
    }


    public Piece() {
    }

    public Piece(Context context, int pieceSquareCount, int colorCount, GameState gameState) {
        Square[] singleSquareBeanArray = new Square[pieceSquareCount];
        for (int i = 0; i < singleSquareBeanArray.length; i++) {
            Square squareBean = new Square();
            // Picks a palette index from 1 to colorCount: with 3, random()*3+1 lies in [1,4) and
            // truncates to 1, 2 or 3. Zero always gives 1.
            squareBean.setColor(ColorPaletteHelper.getPaletteColor(context, (int) (Math.random() * colorCount + 1)));
            // Each square gets its own newly added area of size 1, so a piece of n squares adds n
            // entries to the area table before any merge.
            squareBean.setAreaId(gameState.allocateAreaId());
            singleSquareBeanArray[i] = squareBean;
        }

        this.setSquares(singleSquareBeanArray);
    }

    /**
     * Copies the squares one by one with the Square copy constructor, so changes to colors or area
     * ids on the copy do not reach the source. A null squares array stays null.
     */
    public Piece(Piece piece) {
        Square[] squares = null;
        if (piece.getSquares() != null) {
            squares = new Square[piece.getSquares().length];
            for (int i = 0; i < piece.getSquares().length; i++) {
                squares[i] = new Square(piece.getSquares()[i]);
            }
        }

        this.setSquares(squares);

        this.orientation = piece.orientation;
        this.canvasRotationAngle = piece.canvasRotationAngle;
        this.rotationIncrement = piece.rotationIncrement;
        this.rotating = piece.rotating;
        this.translating = piece.translating;
        this.translationEventCoordX = piece.translationEventCoordX;
        this.translationEventCoordY = piece.translationEventCoordY;
    }

    Piece(final Parcel src) {
        this.setSquares(src.createTypedArray(Square.CREATOR));
        // Goes through setOrientation, so a stored orientation of 360 or more comes back as 0.
        this.setOrientation(src.readInt());
        this.setCanvasRotationAngle(src.readInt());
        this.setRotationIncrement(src.readInt());
        this.setRotating(src.readByte() != 0);
        this.setTranslating(src.readByte() != 0);
        this.setTranslationEventCoordX(src.readInt());
        this.setTranslationEventCoordY(src.readInt());
    }

    public static final Parcelable.Creator<Piece> CREATOR = new PieceCreator();
}
