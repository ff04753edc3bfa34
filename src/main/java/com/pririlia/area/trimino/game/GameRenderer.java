/*
 * Draws each game frame on a Canvas and computes the pixel layout that the drawing relies on.
 * layoutBoard reads the surface size and stores margins, square size, border, piece width, gap and
 * row tops in the BoardConfig. drawFrame and its helpers read those values back, so frames use
 * whatever layoutBoard last stored. Each Piece's translating and rotating flags decide which
 * helper draws it: idle pieces in the store rows, rotating ones in drawAnimatedTiles and
 * translating ones at their event coordinates. drawAnimatedTiles also writes the rotation angle
 * back to each piece, so drawing frames is what advances the rotation.
 */
package com.pririlia.area.trimino.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pririlia.area.trimino.model.BoardConfig;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.AdManager;
import com.pririlia.area.trimino.utils.AppUtils;

/**
 * Responsible for all drawing operations on the game canvas.
 */
public class GameRenderer {

    /**
     * Draws a complete game frame on the canvas.
     */
    public static void drawFrame(Context ctx,
                                 Canvas canvas, GameState gameState) {
        // A null canvas draws nothing. Most helpers repeat the check so they can also be called on
        // its own.
        if (canvas != null) {
            // Filling the whole canvas first clears the previous frame, since every frame is
            // redrawn from scratch.
            canvas.drawColor(ContextCompat.getColor(ctx,
                    R.color.game_background));

            drawIdleTiles(ctx, canvas, gameState);

            // Only version 2 draws the second store row, whose top layoutBoard stores in tileSize
            // for that version alone.
            if (gameState.getVersion() == 2) {
                drawSecondaryTiles(ctx, canvas, gameState);
            }

            drawScore(ctx, canvas, gameState);

            // A status of PAUSED in any letter case hides the board, hint cells and dragged pieces
            // behind an overlay, while the store rows and score stay visible.
            if (gameState.getStatus().equalsIgnoreCase("PAUSED")) {
                drawPausedOverlay(ctx, canvas, gameState);
            } else {
                BoardRenderer.drawBoard(ctx, canvas, gameState);
                drawMarkedCells(ctx, canvas, gameState);
                drawValidCells(ctx, canvas, gameState);
                drawSelectedTiles(ctx, canvas, gameState);
            }

            // Rotating pieces are drawn last, so they appear above the board and all other pieces.
            drawAnimatedTiles(ctx, canvas, gameState);
        }
    }

    /**
     * Covers the board area while the game is paused.
     */
    private static void drawPausedOverlay(Context ctx,
                                          Canvas canvas, GameState gameState) {
        if (canvas != null) {
            BoardConfig config = gameState.getConfig();
            // Spans x from 0 to marginTop, which layoutBoard sets to the surface width, and y from
            // the board top down by rank squares; board top 300, square 80 and rank 8 cover y 300
            // to 940.
            RectF groundBoxRectF = new RectF(0, config.getHeight(),
                    config.getMarginTop(),
                    config.getHeight()
                            + config.getMinSize() * gameState.getRank());

            Paint pnt = new Paint();
            pnt.setAntiAlias(true);
            pnt.setColor(BoardRenderer.getEmptyCellColor(ctx));
            canvas.drawRect(groundBoxRectF, pnt);
        }
    }

    /**
     * Draws the cells of the matrix in the hint shadow color.
     */
    private static void drawMarkedCells(Context ctx,
                                        Canvas canvas, GameState gameState) {
        // Hint cells are shaded only while isPaused holds and the matrix is non-null; each row
        // gives a cell's i and j in its first two entries, and further entries are ignored.
        if (gameState.isPaused()) {
            final int[][] grid = gameState.getMatrix();
            if (grid != null) {
                int shadowColor =
                        BoardRenderer.getHintShadowColor(ctx);
                for (final int[] ints : grid) {
                    int i = ints[0];
                    int j = ints[1];
                    BoardRenderer.drawCell(canvas, gameState.getConfig(), i, j, shadowColor);
                }
            }
        }
    }

    /**
     * Draws the rotating pieces, advancing their rotation angle.
     */
    private static void drawAnimatedTiles(Context ctx,
                                          Canvas canvas, GameState gameState) {
        if (canvas != null) {
            BoardConfig config = gameState.getConfig();
            Piece[] slots = gameState.getPieces();
            for (int i = 0; i < slots.length; i++) {
                if (slots[i].isRotating()) {
                    int currentRotation = slots[i].getCanvasRotationAngle();
                    int newRotation = currentRotation + slots[i].getRotationIncrement();
                    // stop once the angle crosses zero
                    if (currentRotation * newRotation < 0) {
                        newRotation = 0;
                    }
                    slots[i].setCanvasRotationAngle(newRotation);
                    // save and restore keep the rotation local to this piece, so everything drawn
                    // afterwards is unrotated.
                    canvas.save();
                    canvas.rotate(newRotation,
                            DominoDispatcher.getPivotX(gameState, slots[i], i),
                            DominoDispatcher.getPivotY(gameState, slots[i], i));
                    // A slot's x is step + (cellCount + gap) * i and its y is the store top kept
                    // in limit; with step and gap 30 and piece width 200, slots start at x 30, 260
                    // and 490.
                    DominoDispatcher.drawPiece(canvas, gameState,
                            slots[i],
                            config.getStep() + (config.getCellCount()
                                    + config.getGap()) * i
                            , config.getLimit());
                    // While isPaused holds, the slot matching the pending move also gets an
                    // outline in the hint shadow color.
                    if (gameState.isPaused()) {
                        if (gameState.getPendingMove() == i) {
                            DominoDispatcher.drawPieceOutline(canvas,
                                    gameState,
                                    slots[i],
                                    config.getStep() + (config.getCellCount()
                                            + config.getGap()) * i
                                    , config.getLimit(),
                                    ContextCompat.getColor(ctx,
                                            R.color.hint_shadow));
                        }
                    }
                    canvas.restore();
                    // Reaching 0, by snapping or by landing on it exactly, ends the animation, and
                    // from the next frame drawIdleTiles draws the piece instead.
                    if (newRotation == 0) {
                        slots[i].setRotating(false);
                        slots[i].setRotationIncrement(0);
                    }
                }
            }
        }
    }

    /**
     * Draws the score area: score label, level number, target label.
     */
    private static void drawScore(Context ctx,
                                  Canvas canvas, GameState gameState) {
        if (canvas != null) {
            BoardConfig config = gameState.getConfig();
            RectF turnBoxRectF = new RectF(0,
                    config.getMarginLeft(),
                    config.getMarginTop(),
                    config.getMarginLeft() + config.getLargeScale());

            Paint turnFillPaint = new Paint();
            turnFillPaint.setAntiAlias(true);
            turnFillPaint.setColor(Color.GREEN);

            Paint textPaint = createTextPaint(ctx, config.getScale());

            // The score shown is the config mode, which AnimationEndListener sets from the balance
            // when an animation ends.
            String scoreText = ctx.getResources()
                    .getString(R.string.fwk_score_label)
                    + ctx.getResources()
                    .getString(R.string.fwk_space_separator)
                    + AppUtils.formatNumber(gameState.getConfig().getMode());

            // The score sits half a text size in from the left edge, on a baseline one text size
            // below marginLeft.
            canvas.drawText(scoreText,
                    config.getScale() / 2.0F,
                    config.getMarginLeft() + config.getScale(),
                    textPaint);

            // Right alignment stays set on textPaint, so both the level number and the target
            // label end at the x they are given.
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(AppUtils.formatNumber(gameState.getLevel()),
                    config.getMarginTop() - (float) config.getScale() / 2,
                    config.getMarginLeft() + config.getScale(),
                    textPaint);
            Rect bounds = new Rect();
            // The width of 88 is reserved left of the level's right edge, so the target label's
            // position does not depend on the actual level number.
            String levelPlaceholder = "88";
            textPaint.getTextBounds(levelPlaceholder, 0, levelPlaceholder.length(), bounds);

            String targetText = ctx.getResources()
                    .getString(R.string.fwk_target_label) +
                    ctx.getResources()
                            .getString(R.string.fwk_space_separator);
            // The label ends where the reserved level width begins: marginTop minus half a text
            // size minus that width.
            canvas.drawText(targetText,
                    config.getMarginTop()
                            - config.getScale() / 2
                            - bounds.width(),
                    config.getMarginLeft() + config.getScale(),
                    textPaint);
        }
    }

    /**
     * Draws the empty cells of the saved grid in the shape shadow color.
     */
    private static void drawValidCells(Context ctx,
                                       Canvas canvas, GameState gameState) {
        // Each saved-grid row gives a cell's i and j; only cells still empty on the board are
        // shaded, so occupied cells keep their normal look.
        final int[][] grid = gameState.getSavedGrid();
        if (grid != null) {
            int shadowColor =
                    BoardRenderer.getShapeKoShadowColor(ctx);
            // The KO shadow color is the default, and multiplayer states use the OK color instead.
            if (gameState.isMultiplayer()) {
                shadowColor =
                        BoardRenderer.getShapeOkShadowColor(ctx);
            }
            for (final int[] ints : grid) {
                int i = ints[0];
                int j = ints[1];
                if (BoardLogic.isCellEmpty(i, j, gameState)) {
                    BoardRenderer.drawCell(canvas, gameState.getConfig(), i, j, shadowColor);
                }
            }
        }
    }

    /**
     * Draws the store pieces that are neither translating nor rotating.
     */
    private static void drawIdleTiles(Context ctx,
                                      Canvas canvas, GameState gameState) {
        if (canvas != null) {

            BoardConfig config = gameState.getConfig();
            Piece[] slots = gameState.getPieces();
            for (int i = 0; i < slots.length; i++) {
                // Translating and rotating pieces are skipped here because drawSelectedTiles and
                // drawAnimatedTiles draw them.
                if (!slots[i].isTranslating() && !slots[i].isRotating()) {
                    // While the state is locked, the selected slot is left out of the store row;
                    // otherwise every idle slot is drawn.
                    if (!gameState.isLocked()
                            || gameState.getSelectedIndex() != i) {
                        DominoDispatcher.drawPiece(canvas,
                                gameState,
                                slots[i],
                                config.getStep() + (config.getCellCount()
                                        + config.getGap()) * i
                                , config.getLimit());
                        if (gameState.isPaused()) {
                            if (gameState.getPendingMove() == i) {
                                DominoDispatcher.drawPieceOutline(canvas,
                                        gameState,
                                        slots[i],
                                        config.getStep() + (config.getCellCount()
                                                + config.getGap()) * i
                                        , config.getLimit(),
                                        ContextCompat.getColor(ctx,
                                                R.color.hint_shadow));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the idle pieces on the second row, used by version 2.
     */
    private static void drawSecondaryTiles(Context ctx,
                                           Canvas canvas, GameState gameState) {
        if (canvas != null) {
            BoardConfig config = gameState.getConfig();
            Piece[] slots = gameState.getPieces();
            for (int i = 0; i < slots.length; i++) {
                // Unlike drawIdleTiles, this row ignores the locked flag and the selected index.
                if (!slots[i].isTranslating() && !slots[i].isRotating()) {
                    // Uses the same x positions as the first row, but the y is tileSize, the
                    // second store top set by layoutBoard.
                    DominoDispatcher.drawPiece(canvas,
                            gameState,
                            slots[i],
                            config.getStep() + (config.getCellCount()
                                    + config.getGap()) * i
                            , config.getTileSize());
                    if (gameState.isPaused()) {
                        if (gameState.getPendingMove() == i) {
                            DominoDispatcher.drawPieceOutline(canvas,
                                    gameState,
                                    slots[i],
                                    config.getStep() + (config.getCellCount()
                                            + config.getGap()) * i
                                    , config.getTileSize(),
                                    ContextCompat.getColor(ctx,
                                            R.color.hint_shadow));
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the translating pieces at their event coordinates.
     */
    private static void drawSelectedTiles(Context ctx,
                                          Canvas canvas, GameState gameState) {
        if (canvas != null) {
            for (Piece slot : gameState.getPieces()) {
                // Translating pieces follow the recorded event coordinates rather than a slot
                // position, and are drawn after the board so they appear above it.
                if (slot.isTranslating()) {
                    DominoDispatcher.drawPieceOnBackground(ctx,
                            canvas,
                            gameState,
                            slot,
                            slot.getTranslationEventCoordX(),
                            slot.getTranslationEventCoordY());
                }
            }
        }
    }

    // ========== Board layout calculation ==========

    /**
     * Calculates and sets all board layout parameters based on surface view dimensions.
     */
    public static void layoutBoard(android.view.SurfaceView surfaceView,
                                   GameState gameState) {
        BoardConfig config = gameState.getConfig();
        int gameSurfaceViewWidth = surfaceView.getWidth();
        int gameSurfaceViewHeight = surfaceView.getHeight();

        // marginTop holds the surface width and radius the height; fitTextSize reads marginTop, so
        // it has to be set first.
        config.setMarginTop(gameSurfaceViewWidth);
        config.setRadius(gameSurfaceViewHeight);

        Log.v("ASG.Log", "gameSurfaceViewWidth = " + gameSurfaceViewWidth);
        Log.v("ASG.Log", "gameSurfaceViewHeight = " + gameSurfaceViewHeight);

        config.setScale(fitTextSize(surfaceView.getContext(), gameState));

        // marginLeft, the top of the score text, is only recomputed for version 1; other versions
        // keep the value it already had.
        if (gameState.getVersion() == 1) {

            // the margin includes the tool bar height
            // and, when ads are enabled, the banner height
            int toolBarHeight =
                    surfaceView.getContext().getResources()
                            .getDimensionPixelSize(
                                    R.dimen
                                            .fwk_toolbar_height_for_mobile_portrait);
            if (AdManager.areAdsEnabled(
                    surfaceView.getContext())) {
                toolBarHeight +=
                        surfaceView.getContext().getResources()
                                .getDimensionPixelSize(
                                        R.dimen
                                                .ads_smart_banner_height_based_on_screen_height);
            }
            // An active state reserves a second tool-bar height; otherwise only the icon padding
            // is added.
            if (gameState.isActive()) {
                toolBarHeight +=
                        surfaceView.getContext()
                                .getResources().getDimensionPixelSize(
                                R.dimen
                                        .fwk_toolbar_height_for_mobile_portrait);

            } else {
                // minimum space is needed to accommodate
                // fwk_toolbar_icon_top_bottom_left_right_padding
                toolBarHeight +=
                        surfaceView.getContext()
                                .getResources().getDimensionPixelSize(
                                R.dimen
                                        .fwk_toolbar_icon_top_bottom_left_right_padding);
            }
            config.setMarginLeft(toolBarHeight);
        }

        // The square size is stored as minSize, which the paused overlay height and pieceIndex
        // both measure with.
        int singleSquareSizeInPixel =
                DominoDispatcher.getSquareSize(gameState);

        config.setMinSize(singleSquareSizeInPixel);

        Log.v("ASG.Log", "singleSquareSizeInPixel = "
                + singleSquareSizeInPixel);

        // The border is 10% of a square but at least 0.67 of the minimum spacing dimension; a 90
        // px square gives 9, raised to 12 if that dimension is 18 px (18 * 0.67 = 12.06,
        // truncated).
        int singleSquareBorderInPixel =
                singleSquareSizeInPixel * 10 / 100;
        int minimumBorderSizeNeeded = (int) (surfaceView
                .getContext()
                .getResources()
                .getDimensionPixelSize(
                        R.dimen
                                .minimum_spacing_between_two_single_squares
                )
                * 0.67f);
        if (singleSquareBorderInPixel < minimumBorderSizeNeeded) {
            singleSquareBorderInPixel = minimumBorderSizeNeeded;
        }
        config.setMaxSize(singleSquareBorderInPixel);

        Log.v("ASG.Log", "singleSquareBorderInPixel = "
                + singleSquareBorderInPixel);

        // score is set to three border widths.
        config.setScore(singleSquareBorderInPixel * 3);

        config.setCellCount(
                DominoDispatcher.getPieceSize(gameState));
        // Left offset that centres the board: half the width left after rank squares, plus half a
        // border; width 720, square 80, rank 8 and border 8 give (720 - 640 + 8) / 2 = 44.
        config.setWidth((int) (
                ((float) gameSurfaceViewWidth
                        - (float) (
                        singleSquareSizeInPixel
                                * gameState.getRank())
                        + (float) singleSquareBorderInPixel) / 2
        ));
        config.setHeight(
                DominoDispatcher.getBoardTop(gameState));
        // Fits three pieces across the width with four equal gaps, the first also used as the
        // starting offset; width 720 and piece width 200 give a gap of 30, matching the slot x
        // formula in the drawing helpers.
        config.setGap((gameSurfaceViewWidth
                - config.getCellCount() * 3) / 4);
        config.setStep(config.getGap());
        config.setLimit(
                DominoDispatcher.getStoreTop(gameState));

        if (gameState.getVersion() == 2) {
            // tileSize, the y of the second store row, is set only for version 2.
            config.setTileSize(
                    DominoDispatcher.getSecondStoreTop(gameState));
        }
        config.setColumns(BoardRenderer.computeFontSize(
                surfaceView.getContext(),
                config));
        // pieceIndex is set to one square below the board top.
        gameState.setPieceIndex(
                config.getHeight() + config.getMinSize());
    }

    // ========== Helpers ==========

    private static Paint createTextPaint(Context ctx, int textSize) {
        // Filled, anti-aliased text in the plain-text color at the given pixel size.
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ContextCompat.getColor(ctx,
                R.color.fwk_plain_text));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        return textPaint;
    }

    /**
     * Shrinks the text size until the score and target labels fit the view width,
     * but not below half of the default size.
     */
    private static int fitTextSize(Context ctx, GameState gameState) {
        int maxFontSize = ctx.getResources()
                .getDimensionPixelSize(R.dimen.text_size_l);
        int fontSize = maxFontSize;
        int textWidth;
        // Each pass measures the score label with 999,999 plus three text sizes of padding, adds
        // the target label with 88, then shrinks the size by one; being a do-while, it always
        // measures the maximum size at least once.
        do {
            Paint p = createTextPaint(ctx, fontSize);
            Rect bounds = new Rect();
            String labelText = ctx.getResources().getString(R.string.fwk_score_label)
                    + ctx.getResources().getString(R.string.fwk_space_separator)
                    + "999,999";
            p.getTextBounds(labelText, 0, labelText.length(), bounds);
            textWidth = bounds.width() + 3 * fontSize;
            labelText = ctx.getResources().getString(R.string.fwk_target_label)
                    + ctx.getResources().getString(R.string.fwk_space_separator)
                    + "88";
            p.getTextBounds(labelText, 0, labelText.length(), bounds);
            textWidth += bounds.width();
            fontSize--;
        } while (textWidth > gameState.getConfig().getMarginTop()
                && fontSize > maxFontSize / 2);
        // After the loop fontSize is one below the last size measured, so turnCount is the width
        // of the score label with one digit at that smaller size.
        Paint p = createTextPaint(ctx, fontSize);
        Rect bounds = new Rect();
        String labelText = ctx.getResources().getString(R.string.fwk_score_label)
                + ctx.getResources().getString(R.string.fwk_space_separator)
                + "9";
        p.getTextBounds(labelText, 0, labelText.length(), bounds);
        gameState.getConfig().setTurnCount(
                bounds.width());
        // The increment returns the last size measured: with a maximum of 40 that already fits, 40
        // is returned; if nothing fits, the loop stops after measuring 21, and 21 is returned.
        fontSize++;
        return fontSize;
    }
}
