/*
 * Checks TriminoHelper's geometry: the cells a piece covers around a middle cell, the cells a drag
 * position drops it on, and the store slot a touch hits. Apart from the first test, which needs
 * only a rank, each starts a real ActivityGame under Robolectric, lays its board out, and derives
 * the expected answers from BoardConfig sizes rather than fixed pixels.
 */
package com.pririlia.area.trimino.game;

import android.content.Intent;

import com.pririlia.area.trimino.ActivityGame;
import com.pririlia.area.trimino.model.BoardConfig;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Trimino;
import com.pririlia.area.trimino.premium.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TriminoHelperTest {

    /** Play and rotate: each orientation covers its row or column around the cell, null off the board. */
    @Test
    public void pieceCellsFollowOrientationAndStayOnBoard() {
        GameState s = new GameState();
        s.setRank(5);
        Piece piece = new Trimino();

        // (x, y) is the middle cell: orientation 0 spans x - 1 to x + 1, 90 spans y - 1 to y + 1,
        // and 180 and 270 give the same cells reversed.
        assertArrayEquals(new int[][]{{1, 2}, {2, 2}, {3, 2}}, cells(s, piece, 0, 2, 2));
        assertArrayEquals(new int[][]{{2, 1}, {2, 2}, {2, 3}}, cells(s, piece, 90, 2, 2));
        assertArrayEquals(new int[][]{{3, 2}, {2, 2}, {1, 2}}, cells(s, piece, 180, 2, 2));
        assertArrayEquals(new int[][]{{2, 3}, {2, 2}, {2, 1}}, cells(s, piece, 270, 2, 2));
        assertArrayEquals(new int[][]{{2, 4}, {3, 4}, {4, 4}}, cells(s, piece, 0, 3, 4));
        assertArrayEquals(new int[][]{{0, 0}, {0, 1}, {0, 2}}, cells(s, piece, 90, 0, 1));
        // Each null case puts one end at -1 or at 5, outside cells 0 to 4 of rank 5.
        assertNull(cells(s, piece, 0, 0, 2));
        assertNull(cells(s, piece, 180, 4, 2));
        assertNull(cells(s, piece, 90, 2, 0));
        assertNull(cells(s, piece, 270, 2, 4));
    }

    /** Play: a drop lands on the board cells nearest to where the dragged piece is drawn. */
    @Test
    public void dropCellsAreTheBoardCellsUnderTheDrawnPiece() {
        GameState s = laidOutGame();
        BoardConfig c = s.getConfig();
        int m = c.getMinSize();
        Piece piece = new Trimino(s.getPieces()[0]);
        for (int o = 0; o < 360; o += 90) {
            piece.setOrientation(o);
            Set<String> middles = new HashSet<>();
            for (int y = 0; y < c.getRadius(); y += 3) {
                for (int x = 0; x < c.getMarginTop(); x += 3) {
                    // The middle square is drawn one square right of and below the drag origin.
                    int column = Math.floorDiv(TriminoHelper.getCentredX(s, piece, x) + m - c.getWidth() + m / 2, m);
                    // floorDiv rounds down, so a piece held left of or above the board gets a
                    // negative cell and null, not cell 0; adding m / 2 picks the nearest cell,
                    // e.g. with m = 40 a sum of 100 gives 120 / 40 = 3.
                    int row = Math.floorDiv(TriminoHelper.getClampedStart(s, piece, y) + m - c.getHeight() + m / 2, m);
                    int[][] expected = TriminoHelper.getPieceCells(s, piece, column, row);
                    assertArrayEquals("orientation " + o + " at " + x + "," + y,
                            expected, TriminoHelper.getCellsFromPosition(s, piece, x, y));
                    if (expected != null) {
                        middles.add(column + "," + row);
                    }
                }
            }
            // The 3-pixel sweep must reach every legal middle: on rank 5 a lying piece has 3
            // middle columns times 5 rows, 15, and a standing one likewise.
            assertEquals("orientation " + o, s.getRank() * (s.getRank() - 2), middles.size());
        }
    }

    /** Play and rotate: a touch picks the store slot under it, edges inclusive, the lower slot on a shared edge. */
    @Test
    public void touchedIndexIsTheSlotUnderTheTouch() {
        GameState s = laidOutGame();
        BoardConfig c = s.getConfig();
        // All slots share this top edge; slot i spans from maxSize left of step + i × (cellCount +
        // gap) to cellCount right of it.
        int top = c.getLimit() - c.getMaxSize();
        for (int i = 0; i < 3; i++) {
            int left = c.getStep() + i * (c.getCellCount() + c.getGap()) - c.getMaxSize();
            int right = c.getStep() + i * (c.getCellCount() + c.getGap()) + c.getCellCount();
            assertEquals(i, TriminoHelper.getTouchedIndex(s, left, top));
            assertEquals(i, TriminoHelper.getTouchedIndex(s, right, top + 3 * c.getMinSize()));
            assertEquals(-1, TriminoHelper.getTouchedIndex(s, left - 1, top));
            assertEquals(-1, TriminoHelper.getTouchedIndex(s, right + 1, top));
            assertEquals(-1, TriminoHelper.getTouchedIndex(s, (left + right) / 2, top - 1));
        }
        // With gap = maxSize, slot 1 starts at step + cellCount, slot 0's right edge, and that
        // shared edge must go to slot 0.
        c.setGap(c.getMaxSize());
        assertEquals(0, TriminoHelper.getTouchedIndex(s, c.getStep() + c.getCellCount(), top));
    }

    /**
     * Sets the orientation on the piece passed in, so the shared piece changes with every call.
     */
    private static int[][] cells(GameState s, Piece piece, int orientation, int x, int y) {
        piece.setOrientation(orientation);
        return TriminoHelper.getPieceCells(s, piece, x, y);
    }

    private static GameState laidOutGame() {
        ActivityGame game = Robolectric.buildActivity(ActivityGame.class, new Intent()).setup().get();
        GameState s = game.getGameBean();
        GameRenderer.layoutBoard(game.findViewById(R.id.mySurfaceView), s);
        return s;
    }
}
