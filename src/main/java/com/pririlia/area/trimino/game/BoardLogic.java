package com.pririlia.area.trimino.game;

import android.content.Context;

import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.utils.GameTimerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardLogic {

    public static boolean isCellEmpty(int i, int j, GameState gameState) {
        return gameState.getSquares()[i][j].getAreaId() == 0;
    }

    /**
     * @param gameState       gameState
     * @param selectedShape   Shape being placed
     * @param cellCoordinates Matrix containing candidate board cell coordinates for each piece of
     *                        selected shape.
     * @return 0 if piece cannot be placed in specified location. Shape combination must
     * touch some other square in the board with the same color to be valid.
     */
    public static int countPlacementMatches(GameState gameState, Piece selectedShape,
                                            int[][] cellCoordinates) {
        if (cellCoordinates == null) {
            return 0;
        }
        if (selectedShape == null) {
            return 0;
        }
        int count = 0;
        for (int k = 0; k < cellCoordinates.length; k++) {
            int cellX = cellCoordinates[k][0];
            int cellY = cellCoordinates[k][1];
            // Coordinates are not bounds-checked before this lookup, so every candidate cell must
            // lie inside the board.
            if (!isCellEmpty(cellX, cellY, gameState)) {    // Area must be empty
                return 0;
            }
            int size = gameState.getRank();

            Square[][] squares = gameState.getSquares();
            int step = 2;
            for (int o = -1; o <= 1; o += step) {
                for (int p = -1; p <= 1; p += step) {
                    // o and p determine the desired Tile to be accessed around cellX, cellY
                    int offsetX = (int) ((float) o / 2 + (float) p / 2);
                    int offsetY = (int) ((float) o / 2 - (float) p / 2);
                    if (
                            cellX + offsetX >= 0 && cellY + offsetY >= 0 //Non-negative values
                                    &&
                                    cellX + offsetX < size && cellY + offsetY < size //Within limits
                    ) {
                        if (
                                !isCellEmpty(cellX + offsetX, cellY + offsetY, gameState)
                                // Skipping empty areas
                        ) {
                            if (squares[cellX + offsetX][cellY + offsetY].getColor()
                                    !=
                                    selectedShape.getSquares()[k].getColor()) {
                                // Every occupied neighbor must have the same color
                                return 0;
                            }
                            // Counts occupied same-colored neighbors over all cells of the shape.
                            // A shape's own cells are still empty on the board, so they never
                            // count toward the result.
                            count++;
                        }
                    }
                }
            }
        }
        if (count == 0) {
            return 0;
        }
        return count;
    }

    /**
     * Merges adjacent areas where possible. Normalizes area IDs so that the lowest value is used
     * when more than one is available surrounding the same cell.
     *
     * @param gameState game
     */
    private static void mergeRegions(GameState gameState) {
        Square[][] squares = gameState.getSquares();
        for (int i = 0; i < squares.length; i++) {
            for (int j = 0; j < squares.length; j++) {
                // Note the swapped arguments: x = j and y = i, so the board is scanned one row at
                // a time.
                List<Integer> adjacentRegions = findAdjacentRegions(gameState, j, i);
                if (!adjacentRegions.isEmpty()) {
                    // The lowest area ID survives a merge and every other adjacent ID is relabeled
                    // to it.
                    int survivingAreaId = Collections.min(adjacentRegions);
                    // The cast makes this remove by value; remove(int) would remove by list
                    // position instead.
                    adjacentRegions.remove((Integer) survivingAreaId);
                    for (int o = 0; o < adjacentRegions.size(); o++) {
                        int mergedAreaId = adjacentRegions.get(o);
                        int sum = 0;
                        for (int l = 0; l < squares.length; l++) {
                            for (int m = 0; m < squares.length; m++) {
                                if (squares[m][l].getAreaId() == mergedAreaId) {
                                    // The sizes are added only at the first relabeled cell, so the
                                    // merged area's size is counted once and not once per cell.
                                    if (sum == 0) {
                                        Integer mergedSize = gameState.getAreaSizes().get(mergedAreaId);
                                        Integer survivingSize = gameState.getAreaSizes().get(survivingAreaId);
                                        if (mergedSize != null && survivingSize != null) {
                                            sum = mergedSize + survivingSize;
                                            gameState.getAreaSizes().put(survivingAreaId, sum);
                                        }
                                    }
                                    // Relocate part of the region:
                                    gameState.removeAreaId(mergedAreaId);
                                    squares[m][l].setAreaId(survivingAreaId);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Places a shape in the board.
     *
     * @param gameState         gameState
     * @param pieceToPlaceInBox piece to place in box
     * @param newPieceCellPos   [i][0] is x coordinate. [i][1] is y coordinate. Length of array's
     *                          maximum is the number of pieces of the shape.
     */
    public static void placeShape(
            GameState gameState,
            Piece pieceToPlaceInBox,
            int[][] newPieceCellPos
    ) {
        if (newPieceCellPos == null) {
            return;
        }
        for (int i = 0; i < newPieceCellPos.length; i++) {
            int cX = newPieceCellPos[i][0];
            int cY = newPieceCellPos[i][1];
            // Out-of-range cells are skipped and the rest of the shape is still placed.
            if (cX < 0 || cY < 0 || cX >= gameState.getRank() || cY >= gameState.getRank()) {
                continue;
            }
            // Cell i takes square i of the piece, so the coordinate rows must follow the same
            // order as the piece's squares.
            gameState.getSquares()[cX][cY] = new Square(pieceToPlaceInBox.getSquares()[i]);
        }
        // Merging after placement joins the new squares to same-colored neighbors in other areas.
        mergeRegions(gameState);
    }

    /**
     * @return empty list if the cell is empty or has no same-colored neighbor in another area.
     * Otherwise the first value is the area ID of the cell, followed by the distinct area IDs of
     * same-colored neighbors belonging to other areas.
     */
    private static List<Integer> findAdjacentRegions(GameState gameState, int x, int y) {
        List<Integer> result = new ArrayList<>();
        Square[][] squares = gameState.getSquares();
        Square squareToCompare = squares[x][y];
        if (isCellEmpty(x, y, gameState)) {
            return result;
        }
        int step = 2;
        for (int q = -1; q <= 1; q += step) {
            for (int r = -1; r <= 1; r += step) {
                // q and r determine the desired Tile to be accessed around x, y
                int offsetX = (int) ((float) q / 2 + (float) r / 2);
                int offsetY = (int) ((float) q / 2 - (float) r / 2);
                if (
                        x + offsetX >= 0 && y + offsetY >= 0 //Non-negative values
                                &&
                                x + offsetX < gameState.getRank() && y + offsetY < gameState.getRank() //Within limits
                ) {
                    if (squares[x + offsetX][y + offsetY].getColor() == squareToCompare.getColor()) {
                        if (squares[x + offsetX][y + offsetY].getAreaId() != squareToCompare.getAreaId()) {
                            // The cell's own area ID goes first, but only once a same-colored
                            // neighbor from another area is found; otherwise the list stays empty.
                            if (result.isEmpty()) {
                                result.add(squareToCompare.getAreaId());
                            }
                            if (!result.contains(squares[x + offsetX][y + offsetY].getAreaId())) {
                                result.add(squares[x + offsetX][y + offsetY].getAreaId());
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static boolean isBoardEmpty(GameState gameState) {
        Square[][] squares = gameState.getSquares();
        for (int i = 0; i < squares.length; i++) {
            for (int j = 0; j < squares.length; j++) {
                // An area ID of 0 marks an empty cell. The board counts as empty only when every
                // cell has ID 0.
                if (isCellEmpty(i, j, gameState)) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * @param gameState gameState
     * @return true if at least one area was cleared.
     */
    public static boolean settleScores(Context context, GameState gameState) {
        boolean result = true;
        List<Integer> scores = new ArrayList<>();
        // Iterates a copy so the changes clearRegion makes to area IDs during the loop do not
        // affect this iteration.
        HashMap<Integer, Integer> tempMap = GameState.copyAreaSizes(gameState.getAreaSizes());
        int baseLevelScore = gameState.getLevel();
        for (Map.Entry<Integer, Integer> e : tempMap.entrySet()) {
            // Any area whose size has reached the current level is cleared in this one call.
            if (e.getValue() >= baseLevelScore) {
                // Clear all squares with this score
                clearRegion(context, gameState, e.getKey());
                scores.add(e.getValue());
            }
        }
        if (!scores.isEmpty()) { // At least one area was cleared:
            gameState.setDirty(true);
            if (
                    gameState.getGameMode()
                            .equalsIgnoreCase("GM_CHALLENGE")
            ) {
                // At level L a level-up takes L clearing turns. At level 3, moves goes 0, 1, 2,
                // and the third clear resets it to 0 and sets level 4. Scoring below still uses
                // the level captured before this change.
                if (gameState.getMoves() + 1 == gameState.getLevel()) {
                    gameState.setMoves(0);
                    gameState.setLevel(gameState.getLevel() + 1);
                } else {
                    gameState.setMoves(gameState.getMoves() + 1);
                }
            }
        } else {
            result = false;
        }
        Collections.sort(scores); // Moves members with lower score to the beginning of array.
        int reserve = 0;
        int extra = 0;
        if (!scores.isEmpty()) {
            // The smallest cleared area pays the base amount. Each further area i pays the same
            // formula times i + 1. For example, at level 3 with areas of 3 and 5, reserve = 30 and
            // extra = (30 + 40) * 2 = 140.
            reserve = baseLevelScore * 10 + (scores.get(0) - baseLevelScore) * 20;
        }
        for (int i = 1; i < scores.size(); i++) {
            int score = baseLevelScore * 10 + (scores.get(i) - baseLevelScore) * 20;
            extra += score * (i + 1);
        }
        gameState.setReserve(reserve);
        gameState.setExtra(extra);
        int timeFactor = GameTimerThread.getTimeFactor(gameState);
        // Integer math truncates at every step. For example, with reserve + extra = 170 and a
        // timeFactor of 100, the result is 17000 / 4 / 100 = 42.
        gameState.setStartY((reserve + extra) * timeFactor / 4 / 100);
        return result;
    }

    public static void clearRegion(Context context, GameState gameState, int areaId) {
        Square[][] squares = gameState.getSquares();
        for (int y = 0; y < squares.length; y++) {
            for (int x = 0; x < squares.length; x++) {
                if (squares[x][y].getAreaId() != areaId) {
                    continue;
                }
                // Every square of the area is replaced by a new square in the empty-cell color.
                squares[x][y] = new Square(BoardRenderer.getEmptyCellColor(context));
            }
        }
        gameState.removeAreaId(areaId);
    }

    /**
     * @param gameState game to auto-place from
     */
    public static boolean tryAutoPlace(GameState gameState) {
        if (gameState == null) {
            return false;
        }
        Square[][] squares = gameState.getSquares();
        if (gameState.getPieces() == null) {
            return false;
        }
        Piece[] pieces = new Piece[gameState.getPieces().length];
        for (int i = 0; i < gameState.getPieces().length; i++) {
            pieces[i] = DominoDispatcher.resetPiece(gameState, gameState.getPieces()[i]);
        }
        int dir = (int) (Math.random() * 2);
        for (int k = 0; k < pieces.length; k++) {
            // dir 1 walks the pieces forward and dir 0 walks them backward. With three pieces and
            // dir 0, k = 0, 1, 2 visits 2, 1, 0.
            int i = dir * k + (1 - dir) * (pieces.length - 1 - k);
            Piece piece = pieces[i];
            for (int j = 0; j <= 270; j += 90) {
                piece.setOrientation(j);
                int xDir = (int) (Math.random() * 2);
                for (int l = 0; l < squares.length; l++) {
                    int x = xDir * l + (1 - xDir) * (squares.length - 1 - l);
                    // The y direction is drawn again for every column, so the scan order varies
                    // within one pass.
                    int yDir = (int) (Math.random() * 2);
                    for (int m = 0; m < squares.length; m++) {
                        int y = yDir * m + (1 - yDir) * (squares.length - 1 - m);
                        if (!isCellEmpty(x, y, gameState)) {
                            continue;
                        }
                        int[][] cells = DominoDispatcher.getPieceCells(gameState, piece, x, y);
                        if (countPlacementMatches(gameState, piece, cells) > 0) {
                            // Set matches:
                            gameState.setPendingMove(i);
                            gameState.setMatrix(cells);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
