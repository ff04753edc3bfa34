/*
 * Draws the board held in a GameState onto an Android Canvas: each cell becomes a rounded tile,
 * strips fill the gaps between same-colored neighbors so they read as one shape, and each area's
 * size is printed once. All geometry comes from BoardConfig: getWidth() and getHeight() act as the
 * left and top offsets, getMinSize() as the step between cells, and getMaxSize() as the gap
 * trimmed from each tile's right and bottom edges. computeFontSize finds a text size that fits
 * three digits in a cell. The resource color getters serve both the renderer and
 * BoardLogic.clearRegion, which refills cleared cells with getEmptyCellColor.
 */
package com.pririlia.area.trimino.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.model.BoardConfig;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BoardRenderer {

    public static void drawBoard(Context context, Canvas canvas, GameState gameState) {
        // A null canvas returns before gameState is read, so nothing is drawn and no config lookup
        // happens.
        if (canvas == null) {
            return;
        }
        BoardConfig boardConfig = gameState.getConfig();
        // Holds the area IDs already labeled, so each area's size is drawn only once.
        List<Integer> areas = new ArrayList<>();
        Square[][] squares = gameState.getSquares();
        // Rows are scanned top to bottom with x inner, so the label lands on the first cell of an
        // area in reading order: its topmost row, then its leftmost cell there.
        for (int y = 0; y < squares.length; y++) {
            for (int x = 0; x < squares.length; x++) {
                // Every cell gets a base tile, empty ones included, in whatever color the Square
                // carries.
                drawCell(canvas, gameState.getConfig(), x, y, squares[x][y].getColor());
                boolean horizontal = false, vertical = false;
                // Only the cell's color is compared with the right neighbor, not its area ID, so
                // differently numbered areas of one color are still joined visually.
                if (
                        x < squares.length - 1
                                &&
                                !BoardLogic.isCellEmpty(x, y, gameState)
                                &&
                                squares[x][y].getColor() == squares[x + 1][y].getColor()
                ) {
                    horizontal = true;
                    // Spans from the middle of this cell to the middle of the next and stops the
                    // gap short of the next row, covering the horizontal gap between the two
                    // tiles.
                    Rect rect = new Rect(
                            boardConfig.getWidth() + (int) ((boardConfig.getMinSize()) * (x + 0.5)),
                            boardConfig.getHeight() + boardConfig.getMinSize() * y,
                            boardConfig.getWidth() + (int) ((boardConfig.getMinSize()) * (x + 1.5)),
                            boardConfig.getHeight()
                                    + boardConfig.getMinSize() * (y + 1)
                                    - boardConfig.getMaxSize()
                    );
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setColor(squares[x][y].getColor());
                    canvas.drawRect(rect, mPaint);
                }
                if (
                        y < squares.length - 1
                                &&
                                !BoardLogic.isCellEmpty(x, y, gameState)
                                &&
                                squares[x][y].getColor() == squares[x][y + 1].getColor()
                ) {
                    vertical = true;
                    // Mirror of the horizontal strip, bridging the gap down to the cell below.
                    Rect rect = new Rect(
                            boardConfig.getWidth() + boardConfig.getMinSize() * x,
                            boardConfig.getHeight() + (int) ((boardConfig.getMinSize()) * (y + 0.5)),
                            boardConfig.getWidth()
                                    + boardConfig.getMinSize() * (x + 1)
                                    - boardConfig.getMaxSize(),
                            boardConfig.getHeight() + (int) ((boardConfig.getMinSize()) * (y + 1.5))
                    );
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setColor(squares[x][y].getColor());
                    canvas.drawRect(rect, mPaint);
                }
                // The x + 1 and y + 1 indexes stay in range because horizontal already required x
                // < length - 1 and vertical required y < length - 1; this square fills the centre
                // hole where four same-colored tiles meet.
                if (
                        horizontal
                                &&
                                vertical
                                &&
                                squares[x][y].getColor() == squares[x + 1][y + 1].getColor()
                ) {
                    Rect rect = new Rect(
                            boardConfig.getWidth() + (int) ((boardConfig.getMinSize()) * (x + 0.5)),
                            boardConfig.getHeight() + (int) ((boardConfig.getMinSize()) * (y + 0.5)),
                            boardConfig.getWidth() + (int) ((boardConfig.getMinSize()) * (x + 1.5)),
                            boardConfig.getHeight() + (int) ((boardConfig.getMinSize()) * (y + 1.5))
                    );
                    Paint mPaint = new Paint();
                    mPaint.setAntiAlias(true);
                    mPaint.setColor(squares[x][y].getColor());
                    canvas.drawRect(rect, mPaint);
                }
                if (!BoardLogic.isCellEmpty(x, y, gameState)) { // Cell not empty:
                    int areaId = squares[x][y].getAreaId();
                    if (!areas.contains(areaId)) { // First time this area is found
                        Integer storedAreaSize = gameState.getAreaSizes().get(areaId);
                        // Areas with no stored size, or a size of zero or less, get no label and
                        // are not marked as labeled.
                        if (storedAreaSize != null) {
                            int areaSize = storedAreaSize;
                            if (areaSize > 0) {
                                areas.add(areaId);
                                drawRegionValue(context, canvas, gameState, x, y, areaSize);
                            }
                        }
                    }
                }
            }
        }
    }

    public static int getHintShadowColor(Context context) {
        return ContextCompat.getColor(context, R.color.hint_shadow);
    }

    public static int getShapeKoShadowColor(Context context) {
        return ContextCompat.getColor(context, R.color.shape_shadow_ko);
    }

    public static int getShapeOkShadowColor(Context context) {
        return ContextCompat.getColor(context, R.color.shape_shadow_ok);
    }

    /**
     * Draws a box in the screen. Box is drawn according to grid measures and corner radius.
     *
     * @param canvas      canvas
     * @param boardConfig configuration
     * @param column          the column in which the box is to be drawn
     * @param line          the line in which the box is to be drawn
     * @param color       color of box
     */
    public static void drawCell(
            Canvas canvas,
            BoardConfig boardConfig,
            int column,
            int line,
            int color
    ) {
        if (canvas == null) {
            return;
        }
        RectF rect = new RectF(
                boardConfig.getWidth() + boardConfig.getMinSize() * column,
                boardConfig.getHeight() + boardConfig.getMinSize() * line,
                boardConfig.getWidth() + boardConfig.getMinSize() * (column + 1)
                        - boardConfig.getMaxSize(),
                boardConfig.getHeight() + boardConfig.getMinSize() * (line + 1)
                        - boardConfig.getMaxSize()
        );
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        // getScore() serves as both corner radii.
        canvas.drawRoundRect(rect, boardConfig.getScore(), boardConfig.getScore(), mPaint);
    }

    /**
     * @param canvas         canvas
     * @param gameState      game state
     * @param x              column of the cell in the matrix
     * @param y              line of the cell in the matrix
     * @param areaSize       area size
     */
    private static void drawRegionValue(
            Context context,
            Canvas canvas,
            GameState gameState,
            int x,
            int y,
            int areaSize
    ) {
        BoardConfig config = gameState.getConfig();
        // The text size passed here is config.getColumns(), which is expected to hold a value such
        // as the one computeFontSize returns.
        Paint paint = createTextPaint(context, config.getColumns());
        String areaText = AppUtils.formatNumber(areaSize);
        // With getMinSize() 50, getMaxSize() 4, getColumns() 20 and text "12": positioningBottom
        // is (50 + 4 - 20) / 2 = 17, and positioningLeft is (50 - 8 - 2 * 20 / 2) / 2 = 11, all in
        // integer arithmetic.
        int positioningBottom = (config.getMinSize() + config.getMaxSize() - config.getColumns()) / 2;
        int positioningLeft =
                (config.getMinSize() - 2 * config.getMaxSize() - areaText.length() * config.getColumns() / 2) / 2;
        // The y coordinate is a text baseline, lifted positioningBottom above the tile's bottom
        // edge.
        canvas.drawText(
                areaText,
                config.getWidth()
                        + config.getMinSize() * x
                        + positioningLeft,
                config.getHeight()
                        + config.getMinSize() * (y + 1)
                        - config.getMaxSize()
                        - positioningBottom,
                paint
        );
    }

    private static Paint createTextPaint(Context context, int textSize) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.area_surface_value));
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Starts at the tile's inner width and shrinks by one until "888" plus padding on both sides
     * fits that width.
     */
    public static int computeFontSize(Context context, BoardConfig boardConfig) {
        // Adjust text size for integer areas:
        int possibleTextWidth = boardConfig.getMinSize() - boardConfig.getMaxSize();
        int padding = boardConfig.getMaxSize() / 2;
        Paint paint;
        Rect bounds;
        int textSize;
        int textWidth;
        textSize = possibleTextWidth;
        do {
            paint = createTextPaint(context, textSize);
            bounds = new Rect();
            paint.getTextBounds("888", 0, 3, bounds);
            textWidth = bounds.width() + 2 * padding;
            // The decrement runs even on the pass that fits, so the increment after the loop
            // restores that fitting size; for example, if 30 is the first size that fits, the loop
            // exits at 29 and 30 is returned.
            textSize--;
        } while (textWidth > possibleTextWidth);
        textSize++;
        return textSize;
    }

    /**
     * BoardLogic.clearRegion builds its replacement Squares from this color, so cleared cells
     * match the empty tiles drawn here.
     */
    public static int getEmptyCellColor(Context context) {
        return ContextCompat.getColor(context,
                R.color.empty_cell);
    }
}
