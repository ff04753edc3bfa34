/*
 * Helpers that let the Robolectric game tests start and stop a game screen, send it touches as a
 * finger would, and set up board positions through the game's own BoardLogic and DominoDispatcher
 * calls. Drop pixels are found by scanning the screen with the game's pixel-to-cell mapping
 * instead of computing cell geometry, so the helpers follow any layout BoardConfig yields.
 * startGame must come before any touch or frame, and stop must end every test, because they stand
 * in for the surface callbacks the host would send.
 */
package com.pririlia.area.trimino;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pririlia.area.trimino.game.BoardLogic;
import com.pririlia.area.trimino.game.DominoDispatcher;
import com.pririlia.area.trimino.game.GameSurfaceView;
import com.pririlia.area.trimino.model.BoardConfig;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;
import com.pririlia.area.trimino.utils.ColorPaletteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts games and plays the board the way the host and a finger would. */
final class GameTestSupport {

    /**
     * Prefix shared by the intent extra keys and preference keys used in these tests.
     */
    static final String P = "com.pririlia.area.trimino.";

    private GameTestSupport() {
    }

    static SharedPreferences prefs() {
        return AppUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Always the Pack 7 mode on the MEDIUM grid; only the timer flag varies.
     */
    static Intent gameIntent(boolean timer) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityGame.class)
                .putExtra(P + "EXTRA_GAME_MODE", "GM_PACK_PER_7")
                .putExtra(P + "EXTRA_GRID_SIZE", "MEDIUM")
                .putExtra(P + "EXTRA_TIMER_MODE", timer);
    }

    /** Starts the game and does the host's part for the surface: surfaceChanged. */
    static ActivityController<ActivityGame> startGame(Intent intent) {
        // setup() runs the activity through create, start and resume. surfaceChanged is then
        // called by hand with the view's laid-out size, the same size frame() draws at.
        ActivityController<ActivityGame> controller = Robolectric.buildActivity(ActivityGame.class, intent).setup();
        GameSurfaceView view = surface(controller.get());
        view.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
        return controller;
    }

    static GameSurfaceView surface(ActivityGame activity) {
        return activity.findViewById(R.id.mySurfaceView);
    }

    /** Ends the game's threads: the host's surfaceDestroyed, then leaving the screen. */
    static void stop(ActivityController<ActivityGame> controller) {
        // The surface is destroyed before the activity is paused and stopped.
        GameSurfaceView view = surface(controller.get());
        view.surfaceDestroyed(view.getHolder());
        controller.pause().stop();
    }

    /** Colour and area of every board cell. */
    static String board(GameState gameState) {
        // Columns form the outer loop, matching the squares[x][y] indexing used elsewhere.
        // Comparing two of these strings detects any change to a cell's colour or area id.
        StringBuilder text = new StringBuilder();
        for (Square[] column : gameState.getSquares()) {
            for (Square square : column) {
                text.append(square.getColor()).append(':').append(square.getAreaId()).append(' ');
            }
        }
        return text.toString();
    }

    static void idle() {
        // Runs the tasks waiting on Robolectric's main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 5 s, idling the main looper, for the condition. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and makes one last check after the deadline, returning false only if
        // the condition never held.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    static void touch(GameSurfaceView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Events go straight to onTouchEvent with the same down and event time and no meta state.
        // Each event is recycled once handled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** A pixel inside store slot i. */
    static int[] slot(GameState gameState, int i) {
        // x is the slot's left edge, getStep() plus i slot widths of getCellCount() + getGap(),
        // plus half a slot. y is one getMinSize() below getLimit(). For example, slot 1 is at
        // getStep() + getCellCount() + getGap() + getCellCount() / 2.
        BoardConfig c = gameState.getConfig();
        return new int[]{c.getStep() + i * (c.getCellCount() + c.getGap()) + c.getCellCount() / 2,
                c.getLimit() + c.getMinSize()};
    }

    /** A pixel where the game itself would accept the piece, found through its own mapping, or null. */
    static int[] dropTarget(GameState gameState, Piece piece, boolean valid) {
        // Scans row by row from getHeight() down through rank + 3 cell pitches, and across x from
        // 0 to getMarginTop(), in 2-pixel steps. It returns the first pixel whose cells exist and
        // whose colour-match test equals valid, so valid false finds a pixel the piece maps to but
        // matches nothing. It returns null if no pixel qualifies.
        BoardConfig c = gameState.getConfig();
        int bottom = c.getHeight() + c.getMinSize() * (gameState.getRank() + 3);
        for (int y = c.getHeight(); y < bottom; y += 2) {
            for (int x = 0; x < c.getMarginTop(); x += 2) {
                int[][] cells = DominoDispatcher.getPieceCellsAt(gameState, piece, x, y);
                if (cells != null && (BoardLogic.countPlacementMatches(gameState, piece, cells) > 0) == valid) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /** Drags store piece i to the pixel (x, y): down on the slot, move, up. */
    static void drag(ActivityGame activity, int i, int x, int y) {
        // A single move jumps straight to the target, and the up is sent at the same pixel.
        GameSurfaceView view = surface(activity);
        int[] from = slot(activity.getGameBean(), i);
        touch(view, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(view, MotionEvent.ACTION_MOVE, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** The first store piece that fits somewhere, turning all pieces a quarter until one does. */
    static int fittingPiece(GameState gameState) {
        // Tries every piece, then turns all pieces by 90 and tries again, for up to four rounds.
        // The piece returned may therefore have been turned, and -1 means none fitted in any of
        // the four turns.
        for (int turn = 0; turn < 4; turn++) {
            for (int i = 0; i < gameState.getPieces().length; i++) {
                if (dropTarget(gameState, gameState.getPieces()[i], true) != null) {
                    return i;
                }
            }
            for (Piece piece : gameState.getPieces()) {
                piece.setOrientation(piece.getOrientation() + 90);
            }
        }
        return -1;
    }

    /** Drags a fitting store piece to a valid spot. */
    static void playValidMove(ActivityGame activity) {
        GameState gameState = activity.getGameBean();
        int i = fittingPiece(gameState);
        int[] target = dropTarget(gameState, gameState.getPieces()[i], true);
        drag(activity, i, target[0], target[1]);
    }

    static void paint(Piece piece, int color) {
        for (Square square : piece.getSquares()) {
            square.setColor(color);
        }
    }

    /**
     * Builds, through the game's own calls, a centre area of one colour that piece 0 (painted
     * that colour) brings to the level, and an area of another colour at the top that pieces 1
     * and 2 (painted that colour) fit next to. Returns the drop pixel for piece 0.
     */
    static int[] prepareClearingDrop(ActivityGame activity) {
        GameState gameState = activity.getGameBean();
        // other is palette colour 1 unless the centre cell already has that colour, in which case
        // it is colour 2, so the two colours always differ.
        int color = gameState.getSquares()[4][4].getColor();
        int other = ColorPaletteHelper.getPaletteColor(activity, color == ColorPaletteHelper.getPaletteColor(activity, 1) ? 2 : 1);
        // The first shape fills row 5 at columns 3 to 5, under the centre cell. The second fills
        // row 0 at columns 0 to 2.
        int[][][] places = {{{3, 5}, {4, 5}, {5, 5}}, {{0, 0}, {1, 0}, {2, 0}}};
        for (int n = 0; n < 2; n++) {
            Piece piece = DominoDispatcher.createPiece(activity, gameState);
            paint(piece, n == 0 ? color : other);
            BoardLogic.placeShape(gameState, piece, places[n]);
            // Store piece n gets the same colour as placed piece n: piece 0 the centre colour,
            // piece 1 the other.
            paint(gameState.getPieces()[n], n == 0 ? color : other);
        }
        paint(gameState.getPieces()[2], other);
        return dropTarget(gameState, gameState.getPieces()[0], true);
    }

    /**
     * Fills the board with no two neighbours alike, leaving two lone holes and the first three
     * cells of row 0, and colours piece 0 to fit there only. Returns the drop pixel for piece 0,
     * after which nothing fits.
     */
    static int[] prepareLastDrop(ActivityGame activity) {
        GameState gameState = activity.getGameBean();
        Square[][] squares = gameState.getSquares();
        // Both loops use squares.length, so the board is square. Every cell but the three at the
        // left of row 0 and the holes at (7, 7) and (4, 2) gets a new square with its own area id.
        for (int x = 0; x < squares.length; x++) {
            for (int y = 0; y < squares.length; y++) {
                if ((y == 0 && x < 3) || (x == 7 && y == 7) || (x == 4 && y == 2)) {
                    continue;
                }
                // Neighbouring cells differ by 1 in x + y, so (x + y) % 3 gives them different
                // colours and no areas merge.
                squares[x][y] = new Square(ColorPaletteHelper.getPaletteColor(activity, (x + y) % 3 + 1));
                squares[x][y].setAreaId(gameState.allocateAreaId());
            }
        }
        Piece piece = gameState.getPieces()[0];
        // Orientation 0 is set before scanning, so the row-0 mapping below is found for that
        // orientation.
        piece.setOrientation(0);
        BoardConfig c = gameState.getConfig();
        // Scans pixels one at a time until the piece maps onto row 0 with every cell in columns 0
        // to 2.
        for (int y = c.getHeight() - c.getMinSize(); y < c.getLimit(); y++) {
            for (int x = 0; x < c.getMarginTop(); x++) {
                int[][] cells = DominoDispatcher.getPieceCellsAt(gameState, piece, x, y);
                if (cells != null && cells[0][1] == 0 && cells[1][1] == 0 && cells[2][1] == 0
                        && cells[0][0] < 3 && cells[1][0] < 3 && cells[2][0] < 3) {
                    for (int k = 0; k < 3; k++) {
                        // Each piece square gets the colour of the board cell below it, at row 1:
                        // that cell's colour index is (col + 1) % 3 + 1. For example, column 0
                        // gives colour 2, the same as the cell at column 0, row 1, so the drop
                        // matches. Afterwards only the two single-cell holes stay free, and the
                        // test expects no piece to fit there.
                        piece.getSquares()[k].setColor(ColorPaletteHelper.getPaletteColor(activity, (cells[k][0] + 1) % 3 + 1));
                        piece.getSquares()[k].setAreaId(gameState.allocateAreaId());
                    }
                    return new int[]{x, y};
                }
            }
        }
        // Returns null if no pixel maps the piece onto those three cells.
        return null;
    }
}
