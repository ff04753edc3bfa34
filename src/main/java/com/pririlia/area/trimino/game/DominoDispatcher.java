/*
 * Routes board geometry, piece creation, drawing, copying and parcel calls to either the trimino
 * helper or the domino helper. The choice comes from the game state's domino type string, compared
 * without regard to case. Almost every method first checks the state for null, then picks a branch
 * by that type, and falls back to a default (0, -1 or null), or does nothing, when the state is
 * null or the type matches neither name. Placement and creation loop through the helpers and
 * BoardLogic until the result is accepted. Reading from a parcel ignores the game state and
 * dispatches on a class name read from the parcel itself.
 */
package com.pririlia.area.trimino.game;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.model.Domino;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Trimino;
import com.pririlia.area.trimino.premium.release.R;

/**
 * Holds only static methods and is declared abstract, so it is called through the class and never
 * instantiated.
 */
public abstract class DominoDispatcher {

    // Redirects all the calls to the correct Type (Trimino/Domino) helper methods

    public static int getPieceSize(GameState gameState) {
        int pieceSize = 0;
        // When gameState is non-null, getDominoType() must also be non-null, because
        // equalsIgnoreCase is called on it; the same holds in every method below.
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            pieceSize = TriminoHelper.getGridSpan(gameState);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            pieceSize = DominoHelper.getDominoLengthInPixel(gameState);
        }
        // Returns 0 when the state is null or the type string is neither trimino nor domino, so
        // callers cannot tell those cases apart from a real size of zero.
        return pieceSize;
    }

    public static int[][] getPieceCells(GameState gameState, Piece piece, int cellX, int cellY) {
        // Stays null when no branch runs, so callers of this cell lookup must handle a null array.
        int[][] value = null;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            value = TriminoHelper.getPieceCells(gameState, piece, cellX, cellY);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            value = DominoHelper.getCellCoordinates(gameState, piece, cellX, cellY);
        }
        return value;
    }

    /**
     * Repeats first-shape setup and an auto-place attempt as a pair, and stops only once
     * BoardLogic.tryAutoPlace reports success.
     */
    public static void placeUntilValid(Context context, GameState gameState) {
        if (gameState == null) {} // do nothing
        else
            do {
                // The type is re-read on every pass, and setup always runs before the try, so each
                // attempt works from freshly initialised shapes.
                if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
                    TriminoHelper.initFirstShapeInGrid(context, gameState);
                } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
                    DominoHelper.initFirstShape(context, gameState);
                }
            } while (!BoardLogic.tryAutoPlace(gameState));
    }

    public static int getBoardTop(GameState gameState) {
        int boardTop = 0;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            boardTop = TriminoHelper.getShapeOffsetY(gameState);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            // For dominoes the board top is the helper's start Y, while for triminoes it is the
            // vertical shape offset; both feed the same callers.
            boardTop = DominoHelper.getDominoStartY(gameState);
        }
        return boardTop;
    }

    public static int getStoreTop(GameState gameState) {
        int storeTop = 0;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            storeTop = TriminoHelper.getStoreTopY(gameState);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            // The domino branch maps the first store top to the helper's end offset and, below,
            // the second store top to its start offset.
            storeTop = DominoHelper.getEndOffset(gameState);
        }
        return storeTop;
    }

    public static int getSecondStoreTop(GameState gameState) {
        int secondStoreTop = 0;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            secondStoreTop = TriminoHelper.getSecondStoreTopY(gameState);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            secondStoreTop = DominoHelper.getStartOffset(gameState);
        }
        return secondStoreTop;
    }

    public static int getSquareSize(GameState gameState) {
        int squareSize = 0;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            squareSize = TriminoHelper.getSingleSquareSize(gameState);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            squareSize = DominoHelper.getSingleSquareSize(gameState);
        }
        return squareSize;
    }

    /**
     * Unlike getPieceCells, which takes cell coordinates, this takes touch coordinates and lets
     * the helper convert them into cells.
     */
    public static int[][] getPieceCellsAt(GameState gameState, Piece piece, int touchX, int touchY) {
        int[][] value = null;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            value = TriminoHelper.getCellsFromPosition(gameState, piece, touchX, touchY);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            value = DominoHelper.getCellCoordinatesFromTouch(gameState, piece, touchX, touchY);
        }
        return value;
    }

    /**
     * Only slotIndex and the state reach the helpers; both pivot methods return 0 when no branch
     * applies.
     */
    public static int getPivotX(GameState gameState, Piece piece, int slotIndex) {
        int pivotX = 0;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            pivotX = TriminoHelper.getSlotPixelX(gameState, slotIndex);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            pivotX = DominoHelper.getSlotPixelX(gameState, slotIndex);
        }
        return pivotX;
    }

    public static int getPivotY(GameState gameState, Piece piece, int slotIndex) {
        int pivotY = 0;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            pivotY = TriminoHelper.getSlotPixelY(gameState, slotIndex);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            pivotY = DominoHelper.getPixelY(gameState, slotIndex);
        }
        return pivotY;
    }

    public static int getTouchedSlotIndex(GameState gameState, int x, int y) {
        // A result of -1 stands for no slot, and it is also what a null state or an unknown type
        // gives.
        int slotIndex = -1;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            slotIndex = TriminoHelper.getTouchedIndex(gameState, x, y);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            slotIndex = DominoHelper.getSlotIndexAt(gameState, x, y);
        }
        return slotIndex;
    }

    // Creates pieces until one is allowed in the hand, giving up after 4 tries
    public static Piece createValidPiece(Context context, GameState gameState) {
        // Stays null for a null state or an unknown type; otherwise the loop below always sets it
        // at least once.
        Piece piece = null;

        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            // Worked case: if every candidate is rejected, the loop ends when counter reaches 4
            // and the fourth, still rejected piece is returned; if the second is accepted, counter
            // is 2 and that piece is returned.
            int counter = 0;
            do {
                piece = createPiece(context, gameState);
                counter ++;
                Log.v("ASG.Log", "Marcel counter = " + counter);
            } while (!TriminoHelper.canPlaceTrimino(gameState, (Trimino) piece) && counter < 4);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            int counter = 0;
            do {
                piece = createPiece(context, gameState);
                counter ++;
                Log.v("ASG.Log", "Marcel counter = " + counter);
            } while (!DominoHelper.isDominoAllowed(gameState, (Domino) piece) && counter < 4);
        }
        return piece;
    }

    public static Piece createPiece(Context context, GameState gameState) {
        Piece piece = null;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            // The player count is read from the state and passed on separately, together with the
            // state itself.
            piece = TriminoHelper.createTrimino(context, gameState.getPlayerCount(), gameState);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            piece = DominoHelper.createDomino(context, gameState.getPlayerCount(), gameState);
        }
        return piece;
    }

    /**
     * The piece's runtime class must match the state's type, or the cast throws
     * ClassCastException; the helper's copy is what gets returned.
     */
    public static Piece resetPiece(GameState gameState, Piece piece) {
        Piece resetPiece = null;
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            resetPiece = TriminoHelper.copyTrimino((Trimino) piece);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            resetPiece = DominoHelper.copyDomino((Domino) piece);
        }
        return resetPiece;
    }

    public static void drawPiece(Canvas canvas, GameState gameState, Piece piece, int x, int y) {
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            // Plain drawing passes 0 as the last argument, where the background variant below
            // passes the game background colour.
            TriminoHelper.drawPiece(canvas, gameState, piece, x, y, 0);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            DominoHelper.drawDomino(canvas, gameState, piece, x, y, 0);
        }
    }

    public static void drawPieceOutline(Canvas canvas, GameState gameState, Piece piece, int x, int y, int color) {
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            // color goes in that same last-argument position of the outline helpers.
            TriminoHelper.drawPieceOutline(canvas, gameState, piece, x, y, color);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            DominoHelper.drawDominoOutline(canvas, gameState, piece, x, y, color);
        }
    }

    public static void drawPieceOnBackground(Context context, Canvas canvas, GameState gameState, Piece piece, int x, int y) {
        if (gameState == null) {} // do nothing
        else {
            // context must be non-null here whenever gameState is non-null. Both helpers ignore the
            // game background colour and draw the squares in their own colours, at a position
            // adjusted by the helper, not at the raw x and y.
            int colorToUse = ContextCompat.getColor(context, R.color.game_background);
            if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
                TriminoHelper.drawPiece(canvas, gameState, piece,
                        TriminoHelper.getCentredX(gameState, piece, x),
                        TriminoHelper.getClampedStart(gameState, piece, y),
                        colorToUse);
            } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
                DominoHelper.drawDomino(canvas, gameState, piece,
                        DominoHelper.getDominoPixelX(gameState, piece, x),
                        DominoHelper.getMinPosition(gameState, piece, y),
                        colorToUse);
            }
        }
    }

    /**
     * Casting Piece[] to Trimino[] or Domino[] checks the array's own runtime type, so the array
     * must have been created as that subtype; a Piece[] that merely holds triminoes throws
     * ClassCastException.
     */
    public static void writePieces(Parcel dest, int flags, GameState gameState, Piece[] pieces) {
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            TriminoHelper.writeTriminoArray(dest, flags, (Trimino[]) pieces);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            DominoHelper.writeDominos(dest, flags, (Domino[]) pieces);
        }
    }

    public static Piece[] readPieces(Parcel source) {
        Piece[] pieces = null;
        // A class name string must come first in the parcel; if it is null, equalsIgnoreCase
        // throws, and if it matches neither fully qualified class name, null is returned and the
        // piece data is left unread.
        String className = source.readString();
        if (className.equalsIgnoreCase(Trimino.class.getName())) {
            pieces = TriminoHelper.readTriminoArray(source);
        } else if (className.equalsIgnoreCase(Domino.class.getName())) {
            pieces = DominoHelper.readDominos(source);
        }
        return pieces;
    }

    /**
     * For a null state or an unknown type this does nothing, so no pieces are copied.
     */
    public static void finalizePiece(GameState gameState) {
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            TriminoHelper.copyPieces(gameState);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            DominoHelper.copyDominoState(gameState);
        }
    }

    /**
     * The cast follows the state's type, so the piece must be of the matching subclass.
     */
    public static void writePiece(Parcel dest, int flags, GameState gameState, Piece piece) {
        if (gameState == null) {} // do nothing
        else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_TRIMINO")) {
            TriminoHelper.writeTrimino(dest, flags, (Trimino) piece);
        } else if (gameState.getDominoType().equalsIgnoreCase("DOMINO_TYPE_DOMINO")) {
            DominoHelper.writeDomino(dest, flags, (Domino) piece);
        }
    }

    /**
     * Works like readPieces, but for a single piece: the leading class name picks the helper and
     * nothing depends on the game state.
     */
    public static Piece readPiece(Parcel source) {
        Piece piece = null;

        String className = source.readString();
        if (className.equalsIgnoreCase(Trimino.class.getName())) {
            piece = TriminoHelper.readTrimino(source);
        } else if (className.equalsIgnoreCase(Domino.class.getName())) {
            piece = DominoHelper.readDomino(source);
        }
        return piece;
    }
}
