/*
 * Plays a challenge game through ActivityGame and its GameSurfaceView under Robolectric to check
 * that undo, Parcel saving and Gson saving bring the whole GameState back. startGame() swaps the
 * generated board for a known one, drag() searches for the pixel that drops slot 0 on TARGET and
 * sends a real down, move and up gesture, and parcel() and assertSameGame() do the round trip and
 * the comparison. The tests share the view field, so startGame() must run before drag().
 */
package com.pririlia.area.trimino.model;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.pririlia.area.trimino.ActivityGame;
import com.pririlia.area.trimino.game.BoardLogic;
import com.pririlia.area.trimino.game.BoardRenderer;
import com.pririlia.area.trimino.game.DominoDispatcher;
import com.pririlia.area.trimino.game.GameSurfaceView;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.ColorPaletteHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    /** Slot 0's piece stands upright (orientation 90) on column 2, its first square under the anchor area. */
    private static final int[][] TARGET = {{2, 1}, {2, 2}, {2, 3}};

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set only by startGame(); JUnit makes a new test object for each test, so it stays null in a
     * test that starts no game.
     */
    private GameSurfaceView view;

    @After
    public void stopGameThread() {
        if (view != null) {
            view.surfaceDestroyed(view.getHolder());
        }
    }

    /** Undo: the move's board, score, level and moves, area sizes and store slot all come back. */
    @Test
    public void undoRestoresTheGameBeforeTheMove() {
        ActivityGame game = startGame();
        GameState s = game.getGameBean();
        String board = Arrays.deepToString(s.getSquares());
        HashMap<Integer, Integer> sizes = new HashMap<>(s.getAreaSizes());
        Piece placed = s.getPieces()[0];
        Piece next = s.getNextPiece();

        // Slot 0's first square lands at (2, 1) beside the 3-square area 90 of its colour, which
        // grows to at least 4, the level, and clears; as the fourth clearing turn at level 4 it
        // lifts the level to 5.
        drag(s);
        assertTrue(BoardLogic.isCellEmpty(1, 0, s));
        assertTrue(s.getBalance() > 100);
        assertEquals(5, s.getLevel());
        assertEquals(0, s.getMoves());
        assertSame(next, s.getPieces()[0]);
        HashMap<Integer, Integer> sizesAfterMove = s.getAreaSizes();
        ImageButton undo = game.findViewById(R.id.btnUndo);
        assertTrue(undo.isEnabled());

        undo.performClick();
        assertEquals(board, Arrays.deepToString(s.getSquares()));
        assertEquals(100, s.getBalance());
        assertEquals(4, s.getLevel());
        assertEquals(3, s.getMoves());
        assertEquals(sizes, s.getAreaSizes());
        // Undo must install another map object, not keep the one the move left in place.
        assertNotSame(sizesAfterMove, s.getAreaSizes());
        assertSame(placed, s.getPieces()[0]);
        assertSame(next, s.getNextPiece());
        assertFalse(undo.isEnabled());
    }

    /** Save across recreation: the game, and after a move its undo snapshot, survive a Parcel round trip. */
    @Test
    public void parcelRoundTripKeepsTheGameAndTheUndoSnapshot() {
        GameState s = startGame().getGameBean();
        assertSameGame(s, parcel(s));
        drag(s);
        // A move makes the state extended, so this second round trip also carries the undo
        // snapshot fields that assertSameGame then checks.
        assertTrue(s.isExtended());
        assertSameGame(s, parcel(s));
    }

    /** Save and resume: the JSON save, restored as ActivityGame does, keeps the game, plays on and parcels. */
    @Test
    public void jsonSaveRestoresAPlayableGame() {
        GameState s = startGame().getGameBean();
        drag(s);
        GameState restored = new Gson().fromJson(new Gson().toJson(s), GameState.class);
        // save() runs on the Gson copy as ActivityGame does; tryAutoPlace then shows the restored
        // game can still make a move.
        restored.save();
        assertSameGame(s, restored);
        assertTrue(BoardLogic.tryAutoPlace(restored));
        assertSameGame(restored, parcel(restored));
    }

    /**
     * A challenge game at level 4 (3 clearing turns done), score 100, on an empty board holding an
     * area of 3 squares in the colour of slot 0's first square and one lone square of each colour.
     */
    private ActivityGame startGame() {
        Intent intent = new Intent(ctx, ActivityGame.class)
                .putExtra("com.pririlia.area.trimino.EXTRA_GAME_MODE", "GM_CHALLENGE");
        ActivityGame game = Robolectric.buildActivity(ActivityGame.class, intent).setup().get();
        view = game.findViewById(R.id.mySurfaceView);
        // Reports the view's own size as the surface size, as the system does once the surface
        // exists.
        view.surfaceChanged(view.getHolder(), 0, view.getWidth(), view.getHeight());
        GameState s = game.getGameBean();
        Square[][] board = s.getSquares();
        // Each old area id is removed from the size map before its cells are replaced, so only the
        // areas put below remain.
        for (int x = 0; x < board.length; x++) {
            for (int y = 0; y < board.length; y++) {
                s.removeAreaId(board[x][y].getAreaId());
                board[x][y] = new Square(BoardRenderer.getEmptyCellColor(ctx));
            }
        }
        // Area 90 fills x 1 to 3 of row 0, directly above TARGET's first cell (2, 1).
        put(s, s.getPieces()[0].getSquares()[0].getColor(), 90, 1, 0, 2, 0, 3, 0);
        for (int i = 1; i <= 3; i++) {
            // 3 × i - 2 puts the lone squares at x 1, 4 and 7 of row 8, apart from each other and
            // from area 90.
            put(s, ColorPaletteHelper.getPaletteColor(ctx, i), 90 + i, 3 * i - 2, 8);
        }
        s.setLevel(4);
        s.setMoves(3);
        s.setBalance(100);
        return game;
    }

    private static void put(GameState s, int color, int id, int... xy) {
        for (int k = 0; k < xy.length; k += 2) {
            Square square = new Square(color);
            square.setAreaId(id);
            s.getSquares()[xy[k]][xy[k + 1]] = square;
        }
        s.getAreaSizes().put(id, xy.length / 2);
    }

    /** Drags slot 0 from the store onto TARGET, as a finger does. */
    private void drag(GameState s) {
        BoardConfig c = s.getConfig();
        // Scans every pixel, row by row, for the first one where getPieceCellsAt gives TARGET for
        // slot 0's piece.
        for (int y = 0; y < view.getHeight(); y++) {
            for (int x = 0; x < view.getWidth(); x++) {
                if (Arrays.deepEquals(TARGET, DominoDispatcher.getPieceCellsAt(s, s.getPieces()[0], x, y))) {
                    // Presses at a point over slot 0's horizontal span, then moves to and lifts at
                    // the found pixel.
                    touch(MotionEvent.ACTION_DOWN, c.getStep() + c.getCellCount() / 2, c.getLimit() + 10);
                    touch(MotionEvent.ACTION_MOVE, x, y);
                    touch(MotionEvent.ACTION_UP, x, y);
                    // Runs what the touch handling posted to the main looper, so the asserts see
                    // its results.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        fail("no pixel drops slot 0 on " + Arrays.deepToString(TARGET));
    }

    private void touch(int action, int x, int y) {
        // Down time and event time 0 and no meta state; recycle returns the event to the pool
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static GameState parcel(GameState s) {
        Parcel parcel = Parcel.obtain();
        try {
            s.writeToParcel(parcel, 0);
            // Rewinds to the start so reading begins where writing did.
            parcel.setDataPosition(0);
            GameState copy = GameState.CREATOR.createFromParcel(parcel);
            // No bytes left over: createFromParcel read exactly what writeToParcel wrote.
            assertEquals(0, parcel.dataAvail());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    private static void assertSameGame(GameState expected, GameState actual) {
        // Squares and pieces are compared by their string forms.
        assertEquals(Arrays.deepToString(expected.getSquares()), Arrays.deepToString(actual.getSquares()));
        // The restored array must have Trimino as its element type, not just hold Trimino objects
        // in a Piece[].
        assertTrue(actual.getPieces() instanceof Trimino[]);
        assertEquals(Arrays.toString(expected.getPieces()), Arrays.toString(actual.getPieces()));
        assertTrue(actual.getNextPiece() instanceof Trimino);
        assertEquals(expected.getNextPiece().toString(), actual.getNextPiece().toString());
        assertEquals(expected.getAreaSizes(), actual.getAreaSizes());
        assertEquals(expected.getLevel(), actual.getLevel());
        assertEquals(expected.getMoves(), actual.getMoves());
        assertEquals(expected.getBalance(), actual.getBalance());
        assertEquals(expected.isExtended(), actual.isExtended());
        if (expected.isExtended()) {
            assertEquals(Arrays.deepToString(expected.getPreviewSquares()),
                    Arrays.deepToString(actual.getPreviewSquares()));
            assertTrue(actual.getSelected() instanceof Trimino);
            assertEquals(expected.getSelected().toString(), actual.getSelected().toString());
            assertEquals(expected.getSelectedIndex(), actual.getSelectedIndex());
            assertEquals(expected.getRounds(), actual.getRounds());
            assertEquals(expected.getTurnsLeft(), actual.getTurnsLeft());
            assertEquals(expected.getSavedAreaSizes(), actual.getSavedAreaSizes());
        }
    }
}
