/*
 * Tests BoardLogic's rules on small hand-built boards: where a piece may be dropped, how placed
 * squares merge into areas, and how areas at the level clear, score and, in challenge mode, raise
 * the level. Each test builds a board with board(), paints areas with put(), which sets squares
 * and recorded sizes together, and calls BoardLogic directly; cells are (x, y) pairs indexing
 * getSquares()[x][y].
 */
package com.pririlia.area.trimino.game;

import android.content.Context;

import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.model.Trimino;
import com.pririlia.area.trimino.utils.ColorPaletteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BoardLogicTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final int empty = BoardRenderer.getEmptyCellColor(ctx);
    private final int red = ColorPaletteHelper.getPaletteColor(ctx, 1);
    private final int green = ColorPaletteHelper.getPaletteColor(ctx, 2);
    private final int blue = ColorPaletteHelper.getPaletteColor(ctx, 3);

    /** Play: a drop needs empty cells on the board, a touch, and every occupied neighbour in its square's colour. */
    @Test
    public void placementFollowsColourBoundsAndEmptyCells() {
        GameState s = board(5, 7, "GM_PACK_PER_7");
        Piece rgb = piece(0, red, 20, green, 21, blue, 22);
        put(s, red, 10, 2, 1);

        // Orientation 0 at (3, 0) covers (2, 0) to (4, 0); its red end touches only the red square
        // at (2, 1).
        assertTrue(matches(s, rgb, 3, 0) > 0);
        // At (2, 0) the green middle would touch red (2, 1); at (2, 4) nothing is touched; at (4,
        // 0) the right end is off the board; the red triple overlaps (2, 1).
        assertEquals(0, matches(s, rgb, 2, 0));
        assertEquals(0, matches(s, rgb, 2, 4));
        assertEquals(0, matches(s, rgb, 4, 0));
        assertEquals(0, matches(s, piece(0, red, 23, red, 23, red, 23), 2, 1));

        put(s, green, 11, 3, 1);
        put(s, blue, 12, 4, 1);
        assertTrue(matches(s, rgb, 3, 0) > 0);
        // Blue (1, 0) now borders the red end: one wrong neighbour blocks the drop though the
        // other three match.
        put(s, blue, 13, 1, 0);
        assertEquals(0, matches(s, rgb, 3, 0));
    }

    /** Play: placed squares join same-coloured areas under the lowest id, sizes counted once. */
    @Test
    public void placeShapeMergesSameColouredNeighboursIntoLowestId() {
        GameState s = board(5, 7, "GM_PACK_PER_7");
        put(s, red, 11, 0, 2, 0, 3);
        put(s, green, 12, 4, 2, 4, 3, 4, 4);
        put(s, blue, 13, 2, 1);
        put(s, red, 14, 2, 3);
        Piece piece = piece(0, red, 16, red, 16, green, 17);
        // Both red squares share area 16, so its size is 2.
        s.getAreaSizes().put(16, 2);
        s.getAreaSizes().put(17, 1);

        BoardLogic.placeShape(s, piece, TriminoHelper.getPieceCells(s, piece, 2, 2));

        // Red (1, 2) touches area 11 and red (2, 2) area 14, so 2 of area 11, 1 of area 14 and 2
        // of area 16, counted once, make 5 under 11; green (3, 2) joins 12: 3 + 1 = 4.
        assertEquals(Map.of(11, 5, 12, 4, 13, 1), s.getAreaSizes());
        assertIds(s, 11, 0, 2, 0, 3, 1, 2, 2, 2, 2, 3);
        assertIds(s, 12, 3, 2, 4, 2, 4, 3, 4, 4);
        assertIds(s, 13, 2, 1);
    }

    /** Play: areas reaching the level clear and score, smallest first, the others with rising multipliers. */
    @Test
    public void settleScoresClearsAreasAtLevelAndScoresThem() {
        GameState s = board(5, 3, "GM_PACK_PER_7");
        put(s, red, 10, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0);
        put(s, green, 11, 0, 2, 1, 2, 2, 2);
        put(s, blue, 12, 0, 4, 1, 4, 2, 4, 3, 4);
        put(s, blue, 13, 4, 2, 4, 3);

        // At level 3 areas 10 (5 squares), 11 (3) and 12 (4) clear; area 13 (2) stays.
        assertTrue(BoardLogic.settleScores(ctx, s));
        assertEquals(Map.of(13, 2), s.getAreaSizes());
        assertTrue(BoardLogic.isCellEmpty(3, 0, s));
        assertTrue(BoardLogic.isCellEmpty(1, 2, s));
        assertTrue(BoardLogic.isCellEmpty(3, 4, s));
        assertEquals(empty, s.getSquares()[3][0].getColor());
        assertEquals(30, s.getReserve());
        assertEquals(50 * 2 + 70 * 3, s.getExtra());
        // (30 + 310) × 121 / 4 / 100 is 102 in integer division; the level stays 3 in this pack
        // mode.
        assertEquals((30 + 310) * 121 / 4 / 100, s.getStartY());
        assertEquals(3, s.getLevel());
        assertEquals(0, s.getMoves());

        // Nothing left at the level: false, and reserve, extra and start reset to 0.
        assertFalse(BoardLogic.settleScores(ctx, s));
        assertEquals(0, s.getReserve());
        assertEquals(0, s.getExtra());
        assertEquals(0, s.getStartY());
        assertIds(s, 13, 4, 2, 4, 3);
    }

    /** Challenge: level L rises after L clearing turns; the rising turn still scores at level L. */
    @Test
    public void challengeRaisesLevelAfterLevelClearingTurns() {
        GameState s = board(5, 2, "GM_CHALLENGE");
        put(s, red, 10, 0, 0, 1, 0);
        // Area 10, 2 squares, clears at level 2: one clearing turn, level unchanged.
        assertTrue(BoardLogic.settleScores(ctx, s));
        assertEquals(2, s.getLevel());
        assertEquals(1, s.getMoves());

        put(s, red, 11, 0, 0);
        // Nothing clears, and the turn count is kept, not reset.
        assertFalse(BoardLogic.settleScores(ctx, s));
        assertEquals(1, s.getMoves());

        put(s, green, 12, 3, 3, 3, 4);
        // Moves reach level 2, so level becomes 3 and moves 0, while the reserve of 20 comes from
        // this turn's 2-square area.
        assertTrue(BoardLogic.settleScores(ctx, s));
        assertEquals(3, s.getLevel());
        assertEquals(0, s.getMoves());
        assertEquals(20, s.getReserve());
    }

    private GameState board(int rank, int level, String mode) {
        GameState s = new GameState();
        s.setGameId("DOMINO_TYPE_TRIMINO");
        s.setLabel("MEDIUM");
        s.setRank(rank);
        s.setLevel(level);
        s.setGameMode(mode);
        Square[][] squares = new Square[rank][rank];
        for (int x = 0; x < rank; x++) {
            for (int y = 0; y < rank; y++) {
                squares[x][y] = new Square(empty);
            }
        }
        s.setSquares(squares);
        return s;
    }

    /**
     * Records the area size as the number of pairs, replacing any earlier size for the id; it
     * doesn't merge with neighbours.
     */
    private static void put(GameState s, int color, int id, int... xy) {
        for (int k = 0; k < xy.length; k += 2) {
            s.getSquares()[xy[k]][xy[k + 1]] = square(color, id);
        }
        s.getAreaSizes().put(id, xy.length / 2);
    }

    private static Square square(int color, int id) {
        Square square = new Square(color);
        square.setAreaId(id);
        return square;
    }

    /**
     * At orientation 0 the three squares lie at x - 1, x and x + 1, in this order.
     */
    private static Piece piece(int orientation, int c0, int id0, int c1, int id1, int c2, int id2) {
        Trimino piece = new Trimino();
        piece.setSquares(new Square[]{square(c0, id0), square(c1, id1), square(c2, id2)});
        piece.setOrientation(orientation);
        return piece;
    }

    /**
     * getPieceCells gives null for a drop off the board; 0 matches are expected then.
     */
    private static int matches(GameState s, Piece piece, int x, int y) {
        return BoardLogic.countPlacementMatches(s, piece, TriminoHelper.getPieceCells(s, piece, x, y));
    }

    private static void assertIds(GameState s, int id, int... xy) {
        for (int k = 0; k < xy.length; k += 2) {
            assertEquals("cell " + xy[k] + "," + xy[k + 1], id, s.getSquares()[xy[k]][xy[k + 1]].getAreaId());
        }
    }
}
