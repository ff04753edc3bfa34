/*
 * Robolectric tests that start a real game screen, act on its surface view with synthetic touches,
 * and check both the GameState model and the pixels of a rendered frame. Each test opens with
 * startGame and ends with stop, so the game's surface callbacks and threads are started and ended
 * in the order the screen expects. Drop pixels are never hard-coded: GameTestSupport finds them
 * through DominoDispatcher's own pixel-to-cell mapping, so the tests follow the board layout.
 * Native graphics mode makes the drawn bitmap hold real colours that can be read back.
 */
package com.pririlia.area.trimino;

import static com.pririlia.area.trimino.GameTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pririlia.area.trimino.game.BoardLogic;
import com.pririlia.area.trimino.game.DominoDispatcher;
import com.pririlia.area.trimino.game.GameRenderer;
import com.pririlia.area.trimino.model.BoardConfig;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.ColorPaletteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {

    /**
     * Renders one frame into an offscreen bitmap the size of the surface view. Drawing a frame
     * also advances animations, which tapRotatesStorePiece relies on to step the rotation angle.
     */
    private static Bitmap frame(ActivityGame activity) {
        View view = surface(activity);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        GameRenderer.drawFrame(activity, new Canvas(bitmap), activity.getGameBean());
        return bitmap;
    }

    /** A drop touching its colour lands, merges areas, refills the slot and is drawn; a drop that matches nothing snaps back. */
    @Test
    public void dragPlacesPieceMergesAreasAndRefillsSlot() {
        ActivityController<ActivityGame> game = startGame(gameIntent(false));
        ActivityGame activity = game.get();
        GameState g = activity.getGameBean();
        // fittingPiece may turn every store piece by quarters to find one that fits, and returns
        // -1 if none does, so the array access below would throw.
        int i = fittingPiece(g);
        Piece piece = g.getPieces()[i];

        // A drop on a pixel whose cells match no neighbour colour must leave every cell's colour
        // and area id unchanged, keep the same piece object in the slot, and leave it not
        // translating.
        String before = board(g);
        int[] bad = dropTarget(g, piece, false);
        drag(activity, i, bad[0], bad[1]);
        assertEquals(before, board(g));
        assertSame(piece, g.getPieces()[i]);
        assertFalse(piece.isTranslating());

        // Read before the valid drop, because that drop should move this piece into slot i and
        // draw a new next piece.
        Piece next = g.getNextPiece();
        int[] target = dropTarget(g, piece, true);
        // Computed from the same pixel before the drag, while the piece is still in the store, so
        // these are the cells the drop fills.
        int[][] cells = DominoDispatcher.getPieceCellsAt(g, piece, target[0], target[1]);
        drag(activity, i, target[0], target[1]);

        Square[][] squares = g.getSquares();
        // For each of the three placed cells, the colour must be the piece's square k, and the
        // recorded area size must equal the number of board squares that carry that area id, so
        // getAreaSizes stays in step with the board.
        for (int k = 0; k < 3; k++) {
            Square placed = squares[cells[k][0]][cells[k][1]];
            assertEquals(piece.getSquares()[k].getColor(), placed.getColor());
            int count = 0;
            for (Square[] column : squares) {
                for (Square square : column) {
                    count += square.getAreaId() == placed.getAreaId() ? 1 : 0;
                }
            }
            assertEquals(count, (int) g.getAreaSizes().get(placed.getAreaId()));
        }
        // dropTarget with valid true only returns cells with at least one colour match, so some
        // placed cell must have joined an area larger than one square.
        int merged = 0;
        for (int k = 0; k < 3; k++) {
            merged = Math.max(merged, g.getAreaSizes().get(squares[cells[k][0]][cells[k][1]].getAreaId()));
        }
        assertTrue(merged > 1);
        assertSame(next, g.getPieces()[i]);
        assertNotSame(next, g.getNextPiece());

        BoardConfig c = g.getConfig();
        Bitmap bitmap = frame(activity);
        // The test takes getWidth() and getHeight() as the board's pixel origin and getMinSize()
        // as the cell pitch. For column 2 this gives x = getWidth() + 2 * getMinSize() +
        // (getMinSize() - getMaxSize()) / 2, and y sits 2 pixels below the top of the row.
        int cellX = c.getWidth() + c.getMinSize() * cells[0][0] + (c.getMinSize() - c.getMaxSize()) / 2;
        int cellY = c.getHeight() + c.getMinSize() * cells[0][1] + 2;
        assertEquals(piece.getSquares()[0].getColor(), bitmap.getPixel(cellX, cellY));
        // middle is one cell pitch plus the same half-difference offset, which lands on the slot's
        // middle square, so the pixel must show the colour of square 1 of the piece that now fills
        // slot i.
        int middle = c.getMinSize() + (c.getMinSize() - c.getMaxSize()) / 2;
        int slotX = c.getStep() + i * (c.getCellCount() + c.getGap()) + middle;
        assertEquals(next.getSquares()[1].getColor(), bitmap.getPixel(slotX, c.getLimit() + middle));
        stop(game);
    }

    /** In the two-player layout the finger's height picks the row there too, so a drop lands. */
    @Test
    public void dragPlacesPieceInTwoPlayerLayout() {
        // Same drop path with the number-of-players extra set to 2; only a change in the board is
        // checked.
        ActivityController<ActivityGame> game = startGame(gameIntent(false).putExtra(P + "EXTRA_NUMBER_OF_PLAYER", 2));
        GameState g = game.get().getGameBean();
        String before = board(g);
        playValidMove(game.get());
        assertNotEquals(before, board(g));
        stop(game);
    }

    /** An area reaching the level (7 in Pack 7) clears and scores, and the score increment shows. */
    @Test
    public void areaReachingLevelClearsAndScores() throws Exception {
        ActivityController<ActivityGame> game = startGame(gameIntent(false));
        ActivityGame activity = game.get();
        GameState g = activity.getGameBean();
        // prepareClearingDrop builds a one-colour area through the cell at column 4, row 5, and
        // paints piece 0 that colour, so the drop adds three squares to it.
        int[] target = prepareClearingDrop(activity);
        int area = g.getSquares()[4][5].getAreaId();
        // The area size after the drop is its current size plus the piece's three squares. It must
        // reach at least the Pack 7 level of 7 for the drop to clear it.
        int size = g.getAreaSizes().get(area) + 3;
        assertTrue(size >= 7);
        int[][] cells = DominoDispatcher.getPieceCellsAt(g, g.getPieces()[0], target[0], target[1]);

        drag(activity, 0, target[0], target[1]);

        // Both the area's own cell and the three newly placed cells must be empty after the clear.
        assertTrue(BoardLogic.isCellEmpty(4, 5, g));
        for (int[] cell : cells) {
            assertTrue(BoardLogic.isCellEmpty(cell[0], cell[1], g));
        }
        // Expected score: 10 per square up to the level and 20 per square beyond it. For example,
        // an area of 9 gives 7 * 10 + 2 * 20 = 110.
        int score = 7 * 10 + (size - 7) * 20;
        assertEquals(score, g.getBalance());
        TextView increment = activity.findViewById(R.id.txtScoreIncrement);
        // The increment text is shown after the drop, so the test idles the main looper and polls
        // for up to 5 s before checking it.
        assertTrue(waitFor(() -> increment.getVisibility() == View.VISIBLE));
        assertEquals("+" + score, increment.getText().toString());
        stop(game);
    }

    /** A drop that clears the whole board earns level x 100 and the board is seeded again. */
    @Test
    public void clearingWholeBoardEarnsBonusAndReseeds() {
        ActivityController<ActivityGame> game = startGame(gameIntent(false));
        ActivityGame activity = game.get();
        GameState g = activity.getGameBean();
        // Clears the areas of the three middle cells of row 4. The later whole-board bonus depends
        // on the starting board's occupied cells all lying in these areas.
        for (int[] cell : new int[][]{{3, 4}, {4, 4}, {5, 4}}) {
            BoardLogic.clearRegion(activity, g, g.getSquares()[cell[0]][cell[1]].getAreaId());
        }
        int color = ColorPaletteHelper.getPaletteColor(activity, 1);
        // Two pieces of palette colour 1 fill rows 4 and 5 at columns 3 to 5, giving one 6-square
        // area that piece 0, painted the same colour, extends to 9.
        for (int[][] place : new int[][][]{{{3, 4}, {4, 4}, {5, 4}}, {{3, 5}, {4, 5}, {5, 5}}}) {
            Piece piece = DominoDispatcher.createPiece(activity, g);
            paint(piece, color);
            BoardLogic.placeShape(g, piece, place);
        }
        paint(g.getPieces()[0], color);
        int[] target = dropTarget(g, g.getPieces()[0], true);

        drag(activity, 0, target[0], target[1]);

        // 9 squares give 7 * 10 + 2 * 20 = 110, and clearing the whole board at level 7 adds 7 *
        // 100, for 810 in all.
        assertEquals(7 * 10 + 2 * 20 + 7 * 100, g.getBalance());
        int occupied = 0;
        for (int x = 0; x < g.getRank(); x++) {
            for (int y = 0; y < g.getRank(); y++) {
                occupied += BoardLogic.isCellEmpty(x, y, g) ? 0 : 1;
            }
        }
        // After the bonus the board is seeded again with exactly three occupied cells.
        assertEquals(3, occupied);
        stop(game);
    }

    /** When nothing fits after a drop, the game is over and the result layer shows. */
    @Test
    public void gameOverWhenNothingFits() {
        ActivityController<ActivityGame> game = startGame(gameIntent(false));
        ActivityGame activity = game.get();
        // prepareLastDrop returns null if no pixel maps piece 0 onto the three free cells of row
        // 0.
        int[] target = prepareLastDrop(activity);
        assertNotNull(target);
        drag(activity, 0, target[0], target[1]);
        // Game over is reported as this status string, and the result layer must be visible.
        assertEquals("GAME_OVER", activity.getGameBean().getStatus());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resultLayer).getVisibility());
        stop(game);
    }

    /** Tapping a store piece turns it by 90 degrees and animates the turn. */
    @Test
    public void tapRotatesStorePiece() {
        ActivityController<ActivityGame> game = startGame(gameIntent(false));
        ActivityGame activity = game.get();
        GameState g = activity.getGameBean();
        Piece piece = g.getPieces()[1];
        int orientation = piece.getOrientation();
        int[] at = slot(g, 1);
        // A down and an up at the same slot pixel, with no move between them, count as a tap
        // rather than a drag.
        touch(surface(activity), MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(surface(activity), MotionEvent.ACTION_UP, at[0], at[1]);

        // A tap adds 90 to the orientation, wrapping at 360.
        assertEquals((orientation + 90) % 360, piece.getOrientation());
        assertTrue(piece.isRotating());
        // The drawn angle starts at -90 and each frame adds 15. Six frames in all bring it to 0,
        // after which the rotation is over.
        assertEquals(-90, piece.getCanvasRotationAngle());
        frame(activity);
        assertEquals(-75, piece.getCanvasRotationAngle());
        for (int n = 0; n < 5; n++) {
            frame(activity);
        }
        assertEquals(0, piece.getCanvasRotationAngle());
        assertFalse(piece.isRotating());
        stop(game);
    }
}
