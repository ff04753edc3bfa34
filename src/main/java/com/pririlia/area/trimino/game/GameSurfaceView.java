/*
 * Turns touches on a game board surface into piece drags, taps that rotate a piece, and drops that
 * place a piece and refill its slot, while a separate GameThread renders the shared GameState.
 * attach must run first, because onTouchEvent and surfaceChanged use the GameState without a null
 * check. surfaceChanged then lays out the board and starts the render thread, and surfaceDestroyed
 * stops and joins it. A gesture stores the pressed slot in selectedIndex on ACTION_DOWN and drags
 * that piece on later events. On ACTION_UP it either calls applyMove or rotates the piece, then
 * clears the selection and reports game over or the rotation tutorial to the hosting ActivityGame.
 */
package com.pririlia.area.trimino.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.pririlia.area.trimino.ActivityGame;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Square;
import com.pririlia.area.trimino.premium.release.R;
import com.pririlia.area.trimino.utils.ColorPaletteHelper;
import com.pririlia.area.trimino.utils.DialogHelper;
import com.pririlia.area.trimino.utils.EnhanceGameButtonHelper;
import com.pririlia.area.trimino.utils.RotationPrefs;

import java.lang.ref.WeakReference;
import java.util.Random;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Slot of the piece pressed on ACTION_DOWN, or -1 when no piece is held; the code that indexes
     * getPieces() runs only when it is not -1.
     */
    private int selectedIndex = -1;
    private GameThread gameThread;
    /**
     * Pointer position at ACTION_DOWN, compared with later events so that small jitter does not
     * start a drag.
     */
    private int touchStartX = 0;
    private int touchStartY  = 0;

    private GameState gameBean;
    /**
     * Weak so the view does not keep a finished activity alive; its uses check get() for null
     * first.
     */
    WeakReference<AppCompatActivity> activityRef;

    public GameSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registering the view as its own holder callback is what drives surfaceChanged and
        // surfaceDestroyed below.
        getHolder().addCallback(this);
        setFocusable(true);
    }

    /**
     * Shows the rotation hint only when the activity is alive and not finishing, the player has
     * never rotated, the hint is not marked as shown, and more than 30 seconds of play have
     * passed; for example, 30 seconds shows nothing and 31 shows it.
     */
    private void showRotationTutorial() {

        if (activityRef!=null && activityRef.get()!=null) {
            if (!activityRef.get().isFinishing()) {
                if (!RotationPrefs.isOneRotationDone(activityRef.get()) && !RotationPrefs.isRotationTutoDisplayed(activityRef.get())) {
                    if (RotationPrefs.getGamingElapsedSeconds(activityRef.get()) > 30) {

                        RotationTutoListener listener = new RotationTutoListener(this);

                        DialogHelper.showDialog(activityRef.get(), 0, 0, (R.string.fwk_rotation_tutorial), 0, 0,
                                (R.string.fwk_button_ok), null, null, listener, false);
                    }
                }
            }
        }
    }

    public AppCompatActivity getAppCompatActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public GameState getGameBean() {
        return gameBean;
    }

    /**
     * Always returns true, including on the game-over early exit, so the view keeps receiving the
     * rest of each gesture after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Don't process any touches if the game is over
        if (gameBean.getStatus().equalsIgnoreCase("GAME_OVER")) {
            return true;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {

            // -1 here means the press missed every slot, so the gesture does nothing beyond
            // re-enabling the state on ACTION_UP.
            selectedIndex = DominoDispatcher.getTouchedSlotIndex(gameBean, (int) e.getX(), (int) e.getY());
            touchStartX = (int) e.getX();
            touchStartY = (int) e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_UP) {
            boolean isGameOver = false;

            int touchedIndex = DominoDispatcher.getTouchedSlotIndex(gameBean, (int) e.getX(), (int) e.getY());

            // A piece counts as dropped only if moveSelectedSquare ran during the gesture, since
            // that is where translating is set; otherwise a release on the same slot is read as a
            // tap.
            boolean isDrop = selectedIndex != -1 && gameBean.getPieces()[selectedIndex].isTranslating();

            if (isDrop) {
                isGameOver = applyMove();
            } else if (selectedIndex != -1 && selectedIndex == touchedIndex) {

                // Single tap displays a rotation
                gameBean.getPieces()[selectedIndex].setRotationIncrement(15);

                // Set the default start angle
                gameBean.getPieces()[selectedIndex].setCanvasRotationAngle(-90);

                // Calculate the goal
                int angle = gameBean.getPieces()[selectedIndex].getOrientation() + 90;

                // Rotation to the right
                gameBean.getPieces()[selectedIndex].startRotation(getContext(), true);

                // The new orientation is the old one plus 90 and is not wrapped here: 90 becomes
                // 180, and 270 becomes 360.
                gameBean.getPieces()[selectedIndex].setOrientation(angle);

            }

            // The drag state is cleared whether or not the drop was accepted, so a rejected drop
            // leaves no saved grid or selection behind.
            if (selectedIndex != -1) {
                // "unlock" item
                gameBean.resetPieceMotion();
                gameBean.setSavedGrid(null);
                selectedIndex = -1;
            }
            // Runs on every release, even when no slot was pressed.
            gameBean.setEnabled(true);

            // Game over and the tutorial never both happen on one release, and the ad banners are
            // set up after every release while the activity is alive; the casts require the host
            // to be an ActivityGame.
            if (activityRef!=null && activityRef.get()!=null) {
                if (!activityRef.get().isFinishing()) {
                    if (isGameOver) {
                        EnhanceGameButtonHelper.incrementGameOverCounter(activityRef.get());
                        ((ActivityGame) activityRef.get()).showGameOver();
                    } else {
                        showRotationTutorial();
                    }
                    ((ActivityGame) activityRef.get()).setupAdBanners();
                }
            }

        } else {
            // Any action other than down and up, such as a move, lands here; it drags only a
            // selected piece, and only when the game is not paused and the piece is not rotating.
            if (selectedIndex != -1) {
                if (!gameBean.getStatus().equalsIgnoreCase("PAUSED")) {
                    // Regular move
                    if (!gameBean.getPieces()[selectedIndex].isRotating()) {
                        // Movement threshold. For example, a 120 px piece gives 12 px; smaller
                        // jitter leaves a tap as a tap.
                        int diff = gameBean.getConfig().getCellCount() / 10;

                        // Only consider as a move if actually moved the selector
                        if (Math.abs(e.getX() - touchStartX) > diff || Math.abs(e.getY() - touchStartY) > diff) {
                            // The threshold uses integer division, so a cell count below 10 gives
                            // 0 and any movement starts the drag; the start point is not updated,
                            // so once past the threshold every later event moves the piece.
                            moveSelectedSquare(e);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Can run several times for one surface. Layout is redone each time, but a thread is created
     * only when none exists or the previous one has ended, because a finished Java Thread cannot
     * be started again.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.v("ASG.Log", "surfaceChanged()");

        GameRenderer.layoutBoard(this, gameBean);

        gameBean.setEnabled(true);

        if (gameThread == null || !gameThread.isAlive()) {
            gameThread = new GameThread(this, gameBean);
        }

        // This is true for a thread just built above, which is then started with the current
        // state; a thread that is still running is left alone.
        if (!gameThread.isAlive()) {
            gameThread.setGameBean(gameBean);
            gameThread.start();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.v("ASG.Log", "surfaceCreated()");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.v("ASG.Log", "surfaceDestroyed()");
        if (gameThread != null && gameThread.isAlive()) {
            // Waits for the loop to end, so that surfaceChanged never finds a stopping thread alive.
            gameThread.setRunning(false);
            try {
                gameThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called before the first touch or surface change, because both use gameBean directly.
     * An existing thread receives the new state, so rendering follows the state that touches
     * change. The tutorial flag is cleared and the play timer started, so showRotationTutorial
     * counts its 30 seconds from here.
     */
    public void attach(AppCompatActivity activity, GameState gameState) {
        Log.v("ASG.Log", "GameSurfaceView.setGameBean()");
        activityRef = new WeakReference<>(activity);
        gameBean = gameState;
        if (gameThread != null) {
            gameThread.setGameBean(gameBean);
        }

        RotationPrefs.startGamingTimer(activity);
        RotationPrefs.setRotationTutoDisplayed(activityRef.get(), false);
    }

    /**
     * Places the dragged piece where it was released and returns true when the game is over
     * afterwards. It returns false with no change when the placement gives no match. Otherwise it
     * snapshots the state, places the shape and scores, and moves the queued piece into the slot.
     * It then recolors that piece until tryAutoPlace succeeds or the swap limit runs out, and
     * queues a fresh next piece.
     */
    private boolean applyMove() {

        // Load the grid before applying the movement
        int grid [][] = DominoDispatcher.getPieceCellsAt(gameBean, gameBean.getPieces()[selectedIndex], gameBean.getPieces()[selectedIndex].getTranslationEventCoordX(), gameBean.getPieces()[selectedIndex].getTranslationEventCoordY());

        // Check if any matches were found
        int matches = BoardLogic.countPlacementMatches(gameBean, gameBean.getPieces()[selectedIndex], grid);

        // Ignore this placement if there is no match
        if (matches == 0) {
            return false;
        }

        // Apply the movement to the grid
        gameBean.getConfig().setGrid(grid);
        // These copies are taken before placeShape changes the board, so they hold the state from
        // just before this move.
        gameBean.setPreviewSquares(GameState.deepCopySquares(gameBean.getSquares()));
        gameBean.setRounds(gameBean.getLevel());
        gameBean.setTurnsLeft(gameBean.getMoves());
        gameBean.setSavedAreaSizes(GameState.copyAreaSizes(gameBean.getAreaSizes()));
        BoardLogic.placeShape(gameBean, gameBean.getPieces()[selectedIndex], grid);
        gameBean.setPaused(false);
        gameBean.resetBonuses();
        BoardLogic.settleScores(getContext(), gameBean);

        // An emptied board is refilled by placeUntilValid before the reward is set.
        if (BoardLogic.isBoardEmpty(gameBean)) {
            DominoDispatcher.placeUntilValid(getContext(), gameBean);
            // For example, clearing the whole board at level 3 earns 300.
            gameBean.setPenalty(gameBean.getLevel() * 100);
        }
        
        // Runs whether or not the empty-board branch fired.
        gameBean.addBonuses();

        // The placed piece is recorded while selectedIndex still names its slot; the slot is
        // overwritten with the next piece just below.
        gameBean.selectPiece(gameBean.getPieces()[selectedIndex]);
        gameBean.setSelectedIndex(selectedIndex);

        // Ensure the undo button is enabled
        if (activityRef!=null && activityRef.get()!=null) {
            ImageButton undo = ((ActivityGame) activityRef.get()).findViewById(R.id.btnUndo);
            undo.setEnabled(true);
        }
        
        // Held from here until the recolor loop ends, covering the slot replacement and every
        // color swap.
        gameBean.setLocked(true);

        gameBean.getPieces()[selectedIndex] = gameBean.getNextPiece();

        // The number of palette colors comes from getColorCount; palette indexes start at 1,
        // hence the i - 1 below.
        int paletteSize = GameScreenHelper.getColorCount(gameBean.getDominoType(), gameBean.getLabel());

        // The original array keeps palette order and acts as the lookup key; the shuffled array is
        // permuted and supplies the replacement color at the same index.
        int[] originalColors = new int[paletteSize];
        int[] shuffledColors = new int[paletteSize];
        for (int i = 1; i <= paletteSize; i++) {
            int color = ColorPaletteHelper.getPaletteColor(getContext(), i);
            originalColors[i - 1] = color;
            shuffledColors[i - 1] = color;
        }

        // at most 15 color swaps
        int maxShuffleCount = 15;
        int shuffleCount = 1;

        // tryAutoPlace is called again on each check, and a success on the first call skips
        // recoloring entirely.
        while(!BoardLogic.tryAutoPlace(gameBean) && shuffleCount <= maxShuffleCount) {
            Log.v("ASG.Log", "Noel: swap the colors.");
            shuffleCount++;

            // Redraws until the order differs from palette order, so each pass moves at least one
            // color.
            do {
                shuffle(shuffledColors);
            } while (arraysEqual(originalColors, shuffledColors));

            // map every square of the piece to its color in the shuffled palette
            for (Square oneSingleSquareBean : gameBean.getPieces()[selectedIndex].getSquares()) {
                for (int i = 0; i < paletteSize; i++) {

                    int oldColor = originalColors[i];
                    if (oneSingleSquareBean.getColor() == oldColor) {
                        Log.v("ASG.Log", "Noel: oneSingleSquareBean OLD color = " + oldColor);

                        int newColor = shuffledColors[i];
                        oneSingleSquareBean.setColor(newColor);

                        Log.v("ASG.Log", "Noel: oneSingleSquareBean NEW color = " + newColor);
                        break;
                    }
                }
            }
        }

        gameBean.setLocked(false);

        // The next piece is built only after the slot's piece has its final colors.
        gameBean.setNextPiece(DominoDispatcher.createValidPiece(getContext(), gameBean));

        // The game is over when tryAutoPlace still fails with the new piece in place.
        return !BoardLogic.tryAutoPlace(gameBean);
    }
    
    /**
     * Moves the selected piece with the pointer and marks it as translating, which turns the
     * coming ACTION_UP into a drop. The grid the piece would cover at this point becomes the saved
     * grid. The multiplayer flag is true only when that grid gives at least one match.
     */
    private void moveSelectedSquare(MotionEvent e) {
        gameBean.getPieces()[selectedIndex].setTranslationEventCoordX((int) e.getX());
        gameBean.getPieces()[selectedIndex].setTranslationEventCoordY((int) e.getY());
        gameBean.getPieces()[selectedIndex].setTranslating(true);

        gameBean.setSavedGrid(DominoDispatcher.getPieceCellsAt(gameBean, gameBean.getPieces()[selectedIndex], (int) e.getX(), (int) e.getY()));
        int matches = BoardLogic.countPlacementMatches(gameBean, gameBean.getPieces()[selectedIndex], gameBean.getSavedGrid());
        gameBean.setMultiplayer(matches != 0);
        gameBean.setEnabled(true);
    }

    /**
     * Swaps each position, from the end down, with a random position at or below it; for three
     * elements, i=2 picks from 0..2 and i=1 from 0..1, so each of the 6 orders is equally likely.
     * A new Random is created on each call.
     */
    private static void shuffle(int[] values) {
        // Implement the Fisher-Yates shuffling algorithm.
        Random rand = new Random();
        for (int i = values.length - 1; i > 0; i--) {

            int index = rand.nextInt(i + 1);
            int value = values[index];
            values[index] = values[i];
            values[i] = value;
        }
    }
    /**
     * Returns false for different lengths; otherwise it returns true only if every index holds the
     * same value, so two empty arrays are equal.
     */
    private static boolean arraysEqual(int[] array1, int[] array2) {
        boolean isArrayEquals = false;
        if (array1.length == array2.length) {
            isArrayEquals = true;
            for (int i = 0; i < array1.length; i++) {
                if (array1[i] != array2[i]) {
                    isArrayEquals = false;
                    break;
                }
            }
        }
        return isArrayEquals;
    }

}
