package com.pririlia.area.trimino.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.Log;

import com.pririlia.area.trimino.model.BoardConfig;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.model.Trimino;

/**
 * Static layout, hit-testing, drawing and parcel helpers for triminoes; every pixel size comes
 * from the game state's BoardConfig.
 */
public abstract class TriminoHelper {

    /**
     * Returns the span of a piece, in squares, including the spacing on
     * both sides.
     */
    private static float getPieceSpan() {
        // 3 + 2 * 0.5 = 4 squares.
        return getCellCount() + getSpacing() * 2;
    }

    /**
     * Returns the length in pixels of the three squares of a piece.
     */
    public static int getGridSpan(GameState state) {
        return getCellCount() * state.getConfig().getMinSize();
    }

    /**
     * Method getSingleSquareSize: returns the size of each small square in
     * pixels, depending on the view's size.
     */
    public static int getSingleSquareSize(final GameState pGameState) {
        int singleSquareSizeInPixel = 0;
        BoardConfig config = pGameState.getConfig();

        // squares across:
        float squaresAcross = Math.max(3 * (getCellCount() + 0.75f), pGameState.getRank() + 0.1f);

        // Float division followed by truncation. In version 1 with getRank 8: squaresAcross =
        // max(11.25, 8.1) = 11.25 and squaresDown = 8 + 4 + 0.1 = 12.1. A getMarginTop of 900
        // and 1000 pixels down give min(80, 82.6), so 80. Versions other than 1 and 2 return 0.
        if (pGameState.getVersion() == 1) {
            // grid plus one piece span:
            float squaresDown = pGameState.getRank() + getPieceSpan() + 0.1f;
            singleSquareSizeInPixel = (int) Math.min(config.getMarginTop() / squaresAcross, (config.getRadius() - config.getMarginLeft() - config.getLargeScale()) / squaresDown);

        } else if (pGameState.getVersion() == 2) {
            // grid plus two piece spans:
            float squaresDown = pGameState.getRank() + 2 * getPieceSpan() + 0.1f;
            singleSquareSizeInPixel = (int) Math.min(config.getMarginTop() / squaresAcross, (config.getRadius() - 2 * config.getLargeScale()) / squaresDown);
        }

        Log.v("ASG.Log", "singleSquareSizeInPixel = " + singleSquareSizeInPixel);
        return singleSquareSizeInPixel;
    }

    public static int getShapeOffsetY(final GameState pGameState) {
        int offsetY = 0;
        BoardConfig config = pGameState.getConfig();
        int halfLeftover;
        int pieceSpan = (int) (getPieceSpan() * config.getMinSize());

        // Halving the space left after the margins, the grid and the piece span(s) centres the
        // grid; versions other than 1 and 2 return 0. In version 1 with getRadius 1000,
        // getMarginLeft 20, getLargeScale 10, getMinSize 60, getRank 8 and getMaxSize 4, the piece
        // span is 240 and the leftover 1000-20-10-480+4-240 = 254. Half of that is 127, so the
        // offset is 20+127+10 = 157.
        if (pGameState.getVersion() == 1) {
            halfLeftover = (config.getRadius() - config.getMarginLeft() - config.getLargeScale() - config.getMinSize() *
                    pGameState.getRank() + config.getMaxSize() - pieceSpan) / 2;
            offsetY = config.getMarginLeft() + halfLeftover + config.getLargeScale();

        } else if (pGameState.getVersion() == 2) {
            halfLeftover = (config.getRadius() - 2 * (pieceSpan + config.getLargeScale()) - config.getMinSize() *
                    pGameState.getRank() + config.getMaxSize()) / 2;
            offsetY = (int) (getPieceSpan() * config.getMinSize()) + halfLeftover + config.getLargeScale();
        }

        return offsetY;
    }

    /**
     * To retrieve the top y position of the piece store row on the game area.
     */
    public static int getStoreTopY(final GameState pGameState) {
        BoardConfig config = pGameState.getConfig();
        // The edge sits 3.5 squares in from getRadius: a getMinSize of 40 gives getRadius - 140.
        return (config.getRadius() - (int) (config.getMinSize() * (getCellCount() + getSpacing())));
    }

    public static int getSecondStoreTopY(final GameState pGameState) {
        BoardConfig config = pGameState.getConfig();
        // Half a square plus getMaxSize: a getMinSize of 40 and a getMaxSize of 4 give 24.
        return (int) (config.getMinSize() * getSpacing() + config.getMaxSize());
    }

    /**
     * Method initFirstShapeInGrid: initializes the trimino that will be
     * printed on the game area.
     */
    public static void initFirstShapeInGrid(final Context pContext, final GameState pGameState) {
        Log.v("ASG.Log", "TriminoHelper.initFirstShapeInTheGrid.");
        Trimino trimino = createTrimino(pContext, pGameState.getPlayerCount(), pGameState);

        // Initialize the array:
        int i;
        int[][] position = new int[3][2];
        // This is integer division. The squares take first index centre-1 to centre+1 at second
        // index centre, so getRank must be at least 3: a rank of 8 gives 3, 4, 5 at 4. Whatever
        // those cells held is overwritten.
        int centre = pGameState.getRank() / 2;
        position[0][0] = centre - 1;
        position[0][1] = centre;
        position[1][0] = centre;
        position[1][1] = centre;
        position[2][0] = centre + 1;
        position[2][1] = centre;

        // Assign the pieces to squares on the game area:
        for (i = 0; i < position.length; i++) {
            int positionX = position[i][0];
            int positionY = position[i][1];
            pGameState.getSquares()[positionX][positionY] = trimino.getSquares()[i];
        }
    }

    /**
     * Draws the outline around the three squares of a piece.
     */
    public static void drawPieceOutline(final Canvas pCanvas, final GameState pGameState, final Piece pPiece, int pLeft, int pTop, int pColor) {
        // A null canvas draws nothing.
        if (pCanvas != null) {
            BoardConfig config = pGameState.getConfig();

            // To determine from the piece's orientation on which square to draw the outline:
            int i = 0, j = 0;

            // 0 and 180 share a one-by-three box in the middle row, and 90 and 270 share one in
            // the middle column. Any other value outlines the whole 3x3 box.
            switch (pPiece.getOrientation()) {
                case 0:
                    j = 1;
                    break;
                case 90:
                    i = 1;
                    break;
                case 180:
                    j = 1;
                    break;
                case 270:
                    i = 1;
                    break;
                default:
                    break;
            }

            // Define the rounded square's dimensions:
            RectF r = new RectF(pLeft + i * config.getMinSize(), pTop + j * config.getMinSize(),
                    pLeft + (3 - i) * config.getMinSize() - config.getMaxSize(), pTop + (3 - j) * config.getMinSize() - config.getMaxSize());

            // Set the Paint object properties:
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(pColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(config.getMaxSize());
            pCanvas.drawRoundRect(r, config.getScore(), config.getScore(), paint);
        }
    }

    public static void drawPiece(final Canvas pCanvas, final GameState pGameState, final Piece pPiece, int pLeft, int pTop, int pColor) {
        if (pCanvas != null) {
            BoardConfig config = pGameState.getConfig();

            // Define the squares (there are 3 squares in each piece):
            Square[] sq = pPiece.getSquares();

            // Get the pieces orientation (possible values: 0, 90, 180 or 270): 
            int orientation = pPiece.getOrientation();

            // To determine from the piece's orientation where to draw the outer squares:
            int i = 0, j = 0;

            // The middle square always fills the centre cell of a 3x3 box, the first goes to cell
            // (i, j) and the third to (2-i, 2-j). So 0 runs left to right, 180 right to left, 90
            // top to bottom and 270 bottom to top, and any other value draws a diagonal.
            switch (orientation) {
            case 0:
                j = 1;
                break;
            case 90:
                i = 1;
                break;
            case 180:
                i = 2;
                j = 1;
                break;
            case 270:
                i = 1;
                j = 2;
                break;
            default:
                break;
            }

            // Choose an appropriate color for the 1st square:
            Paint paint;
            // Each square stops getMaxSize pixels short on the right and bottom, which leaves that
            // gap between neighbours. sq must hold at least three squares.
            RectF r = new RectF(pLeft + i * config.getMinSize(), pTop + j * config.getMinSize(),
                    pLeft + (i + 1) * config.getMinSize() - config.getMaxSize(), pTop + (j + 1) * config.getMinSize() - config.getMaxSize());
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(sq[0].getColor());
            pCanvas.drawRoundRect(r, config.getScore(), config.getScore(), paint);

            // Choose an appropriate color for the 2nd square:
            r = new RectF(pLeft + config.getMinSize(), pTop + config.getMinSize(), pLeft + 2 * config.getMinSize() - config.getMaxSize(),
                    pTop + 2 * config.getMinSize() - config.getMaxSize());
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(sq[1].getColor());
            pCanvas.drawRoundRect(r, config.getScore(), config.getScore(), paint);

            // Choose an appropriate color for the 3rd square:
            r = new RectF(pLeft + (2 - i) * config.getMinSize(), pTop + (2 - j) * config.getMinSize(),
                    pLeft + (3 - i) * config.getMinSize() - config.getMaxSize(), pTop + (3 - j) * config.getMinSize() - config.getMaxSize());
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(sq[2].getColor());
            pCanvas.drawRoundRect(r, config.getScore(), config.getScore(), paint);
        }
    }

    /**
     * Returns the y position adjusted for the piece's orientation, kept no
     * smaller than a lower limit in version 1.
     */
    public static int getClampedStart(final GameState pGameState, final Piece pPiece, int y) {
        int startY = 0;
        BoardConfig config = pGameState.getConfig();

        // Subtracting the negated half of getMaxSize adds it, with integer division: a
        // getMaxSize of 5 adds 2. With y 500, getCellCount 60 and getMaxSize 4, startY starts at
        // 442.
        startY = y - config.getCellCount() - -config.getMaxSize() / 2;
        int yLimit = config.getMarginLeft() + config.getLargeScale();

        // Vertical pieces move startY up one cell, while the others lower the limit by one cell
        // instead. Every orientation then loses one more cell.
        if (pPiece.getOrientation() == 90 || pPiece.getOrientation() == 270) {
            startY -= config.getMinSize();
        } else {
            yLimit -= config.getMinSize();
        }

        startY = startY - config.getMinSize();
        // In version 1 the result is never below yLimit. Other versions are not clamped.
        if (pGameState.getVersion() == 1 && startY < yLimit) {
            startY = yLimit;
        }

        return startY;
    }

    /**
     * Returns an array of buffered positions where the piece with 3 square
     * will be put, or null if one of them is outside the grid.
     */
    public static int[][] getPieceCells(final GameState pGameState, final Piece pPiece, int x, int y) {
        int i = 0, j = 0;
        int[][] position = new int[3][2];

        // Get the pieces orientation (possible values: 0, 90, 180 or 270): 
        int orientationAngle = pPiece.getOrientation();

        // The middle square is (x, y), and the first and third sit one step back and one step
        // forward along the piece's axis. So 180 and 270 cover the same cells as 0 and 90 in
        // reverse order, and any other value gives (x-1, y-1), (x, y), (x+1, y+1).
        switch (orientationAngle) {
        case 0:
            // With this orientation:
            // * * *
            j = 1;
            break;
        case 90:
            // With this orientation:
            //   *
            //   *
            //   *
            i = 1;
            break;
        case 180:
            // With this orientation:
            // * * *
            i = 2;
            j = 1;
            break;
        case 270:
            // With this orientation:
            // *
            // *
            // *
            i = 1;
            j = 2;
            break;
        default:
            break;
        }

        // Set the 1st square's position:
        position[0][0] = x - 1 + i;
        position[0][1] = y - 1 + j;

        // Set the 2nd square's position:
        position[1][0] = x;
        position[1][1] = y;

        // Set the 3rd square's position:
        position[2][0] = x + 1 - i;
        position[2][1] = y + 1 - j;

        // Valid indexes run from 0 to getRank()-1 on both axes. A single cell outside returns
        // null, never a partial array. Reusing i is harmless here because the offsets are already
        // applied.
        for (i = 0; i < position.length; i++) {
            if (position[i][0] < 0 || position[i][0] > pGameState.getRank() - 1 ||
                    position[i][1] < 0 || position[i][1] > pGameState.getRank() - 1) {
                position = null;
                break;
            }
        }

        return position;
    }

    public static int getSlotPixelY(final GameState pGameState, int pIndex) {
        BoardConfig config = pGameState.getConfig();
        // Center the slot:
        return (int) (config.getLimit() + config.getMinSize() + (config.getMinSize() - config.getMaxSize()) * 0.5f);
    }

    /**
     * The parcel must already be past the class name string that writeTrimino writes first. An
     * empty array throws.
     */
    public static Trimino readTrimino(final Parcel pIn) {
        // 0, for the first one only:
        return pIn.createTypedArray(Trimino.CREATOR)[0];
    }

    public static int getCentredX(final GameState pGameState, final Piece pPiece, int x) {
        BoardConfig config = pGameState.getConfig();

        // Center the pieces:
        x -= (config.getCellCount() - config.getMaxSize()) / 2;

        return x;
    }

    /**
     * Method getTouchedIndex: the user can select any of the 3 pieces. Here
     * we know what piece had been touched by the user's finger.
     */
    public static int getTouchedIndex(final GameState pGameState, int pXLeft, int pYTop) {
        int index = -1;             // No piece has been touched.
        BoardConfig config = pGameState.getConfig();
        Piece[] pieces = pGameState.getPieces();

        // On scrute les pieces:
        for (int i = 0; i < pieces.length; i++) {
            // Both x bounds are inclusive, and slot i lies i*(getCellCount()+getGap()) further
            // along. Where slots touch, the lower index wins because the loop stops at the first
            // hit. yLimit bounds the top only. The result is -1 when nothing matches or there are
            // no pieces.
            int yLimit = config.getLimit() - config.getMaxSize();
            int xLimitLeft = config.getStep() - config.getMaxSize() + i * (config.getCellCount() + config.getGap());
            int xLimitRight = config.getStep() + config.getCellCount() + i * (config.getCellCount() + config.getGap());

            if (pYTop >= yLimit && pXLeft >= xLimitLeft && pXLeft <= xLimitRight) {
                index = i;
                break;              // On s'empresse de sortir car on a vu une des pieces:
            }

        }

        return index;               // p.ex. 0 pour la premiere, etc.
    }

    /**
     * Returns the grid cells covered by the piece dropped at the given
     * pixel position, or null if one of them is outside the grid.
     */
    public static int[][] getCellsFromPosition(final GameState pGameState, final Piece pPiece, int pXLeft, int pYTop) {

        BoardConfig config = pGameState.getConfig();
        int row, column, i = 0, j = 0;
        // One (column, row) pair for each of the 3 squares:
        int[][] position = new int[3][2];

        int orientation = pPiece.getOrientation();

        // With no default case, any other orientation keeps i and j at 0 and gives a diagonal from
        // top-left to bottom-right.
        switch (orientation) {
        case 0:
            // With this orientation:
            // * * *
            j = 1;
            break;
        case 90:
            // With this orientation:
            //   *
            //   *
            //   *
            i = 1;
            break;
        case 180:
            // With this orientation:
            // * * *
            i = 2;
            j = 1;
            break;
        case 270:
            // With this orientation:
            // *
            // *
            // *
            i = 1;
            j = 2;
            break;
        }

        // Adding half a cell before dividing snaps the drop to the nearest cell, and the cast
        // covers the whole numerator, so the division truncates toward zero. With getWidth 100,
        // getMinSize 40, orientation 0 and a centred x of 180, the numerators are 140, 180 and
        // 220, giving 3, 4 and 5, then columns 2, 3 and 4 after the minus one.
        column = (int) (getCentredX(pGameState, pPiece, pXLeft) - config.getWidth() + (1.5 + i) * config.getMinSize()) / config.getMinSize();
        // getClampedStart follows pYTop in every version and clamps it only in version 1.
        row = (int) (getClampedStart(pGameState, pPiece, pYTop) - config.getHeight() + (1.5 + j) * config.getMinSize()) / config.getMinSize();
        position[0][0] = column - 1;
        position[0][1] = row - 1;

        column = (int) (getCentredX(pGameState, pPiece, pXLeft) - config.getWidth() + 2.5 * config.getMinSize()) / config.getMinSize();
        row = (int) (getClampedStart(pGameState, pPiece, pYTop) - config.getHeight() + 2.5 * config.getMinSize()) / config.getMinSize();
        position[1][0] = column - 1;
        position[1][1] = row - 1;

        column = (int) (getCentredX(pGameState, pPiece, pXLeft) - config.getWidth() + (3.5 - i) * config.getMinSize()) / config.getMinSize();
        row = (int) (getClampedStart(pGameState, pPiece, pYTop) - config.getHeight() + (3.5 - j) * config.getMinSize()) / config.getMinSize();
        position[2][0] = column - 1;
        position[2][1] = row - 1;

        for (i = 0; i < position.length; i++) {
            if (position[i][0] < 0 || position[i][0] > pGameState.getRank() - 1 ||
                    position[i][1] < 0 || position[i][1] > pGameState.getRank() - 1) {
                position = null;
                break;
            }
        }

        return position;
    }

    public static Trimino createTrimino(final Context pContext, int pColorCount, final GameState pGameState) {
        return new Trimino(pContext, pColorCount, pGameState);
    }

    public static Trimino copyTrimino(Trimino pTrimino) {
        return new Trimino(pTrimino);
    }

    public static int getSlotPixelX(final GameState pGameState, int i) {
        BoardConfig config = pGameState.getConfig();
        // Center the slot:
        return (int) (config.getStep() + config.getMinSize() + (config.getMinSize() - config.getMaxSize()) * 0.5f + i * (config.getCellCount() + config.getGap()));
    }


    /**
     * The class name string precedes the typed array, so readers must consume it before reading.
     */
    public static void writeTrimino(final Parcel pParcel, int pFlags, Trimino pTrimino) {
        pParcel.writeString(Trimino.class.getName());
        pParcel.writeTypedArray(new Trimino[]{pTrimino}, pFlags);
    }

    /**
     * Writes the class name followed by the given triminoes.
     */
    public static void writeTriminoArray(final Parcel pParcel, int pFlags, Trimino[] pTriminoArray) {
        pParcel.writeString(Trimino.class.getName());
        pParcel.writeTypedArray(pTriminoArray, pFlags);
    }

    /**
     * Expects the class name string written by writeTriminoArray to have been read already.
     */
    public static Trimino[] readTriminoArray(final Parcel pIn) {
        return pIn.createTypedArray(Trimino.CREATOR);
    }

    /**
     * Replaces the pieces, the next piece and, when extended, the selected
     * piece of the game state with copies.
     */
    public static void copyPieces(final GameState pGameState) {
        // New Trimino objects replace every reference in the pieces array.
        Trimino[] pieces = new Trimino[pGameState.getPieces().length];
        int i;
        for (i = 0; i < pGameState.getPieces().length; i++) {
            pieces[i] = new Trimino(pGameState.getPieces()[i]);
        }
        pGameState.setPieces(pieces);

        // The next piece is copied only when present. The selected piece is copied only when the
        // state is extended.
        if (pGameState.getNextPiece() != null) {
            pGameState.setNextPiece(new Trimino(pGameState.getNextPiece()));
        }

        if (pGameState.isExtended()) {
            pGameState.selectPiece(new Trimino(pGameState.getSelected()));
        }
    }

    /**
     * Method canPlaceTrimino: We don't put more than 2 triminoes having the
     * same colors.
     */
    public static boolean canPlaceTrimino(final GameState pGameState, Trimino pPiece) {
        int i;
        Piece[] pieces = pGameState.getPieces();
        int nbOfIdenticalTriminoes = 0;

        // Below, we consider the pieces found on the screen:
        for (i = 0; i < pieces.length; i++) {
            // Every piece is cast to Trimino. A candidate already in the array matches itself. Two
            // matches refuse placement, and an empty array allows it.
            if (hasSameColors((Trimino)pieces[i], pPiece)) {
                nbOfIdenticalTriminoes++;
            }

        }

        Log.v("ASG.Log", "Marcel nbOfIdenticalTriminoes = " + nbOfIdenticalTriminoes);

        return (nbOfIdenticalTriminoes < 2) ? true : false;
    }

    private static boolean hasSameColors(final Trimino pTrimino1, final Trimino pTrimino2) {
        boolean result = false;
        // Just like the square's number, we can use the square's color for comparison:
        Square[] squares = pTrimino1.getSquares();
        Square[] squares2 = pTrimino2.getSquares();

        // Same colors in the same order:
        result = squares[0].getColor() == squares2[0].getColor() &&
                squares[1].getColor() == squares2[1].getColor() && squares[2].getColor() == squares2[2].getColor();

        // Same colors in reverse order:
        result = squares[0].getColor() == squares2[2].getColor() &&
                squares[1].getColor() == squares2[1].getColor() && squares[2].getColor() == squares2[0].getColor() ? true : result;

        return result;
    }

    /**
     * Half a square of spacing on each side and three squares per piece feed every span above.
     */
    private static float getSpacing() {
        return 0.5f;
    }

    private static int getCellCount() {
        return 3;
    }
}
