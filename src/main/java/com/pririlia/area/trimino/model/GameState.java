/*
 * Holds one game's state: the square grid, piece slots (three by default) plus a next piece, score
 * and turn counters, flags, and a table from area id to square count. Piece constructors grow that
 * table through allocateAreaId and merge areas through getAreaSizes and removeAreaId. undoMove
 * rebuilds the state from an undo set (previewSquares, selected, selectedIndex, rounds, turnsLeft,
 * savedAreaSizes) and clears the selection. selectPiece keeps extended true exactly while a piece
 * is selected. The parcel writer and reader include the undo set only under that flag, so both
 * must keep the same field order.
 */
package com.pririlia.area.trimino.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pririlia.area.trimino.game.DominoDispatcher;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GameState implements Parcelable {
    private String gameId;
    /**
     * Not written to the parcel, so a state read from a parcel starts with a fresh BoardConfig.
     */
    private BoardConfig config = new BoardConfig();
    private int version;
    private boolean active;
    private String label;
    private int rank;
    private int playerCount;
    private String gameMode;

    //current grid configuration
    private Square[][] squares;
    /**
     * Defaults to the single row {1, 1}. It is parceled as a row count followed by each row, so
     * rows may differ in length.
     */
    private int[][] matrix = {{1, 1}};
    /**
     * Stays at -1 until setPendingMove is called.
     */
    private int pendingMove = -1;

    private boolean multiplayer;
    /**
     * Starts as three empty slots. isAnyRotating, isAnyTranslating, clearSelections and
     * resetPieceMotion read every slot, so each slot must hold a piece before those are called.
     */
    private Piece[] pieces = new Piece[3];
    /**
     * balance, reserve, extra and penalty work together: addBonuses adds the last three to balance
     * and deductBonuses subtracts them, e.g. balance 50 with reserve 3, extra 2 and penalty 1 goes
     * to 56 and back to 50.
     */
    private int balance = 0;
    private int reserve = 0;
    private int extra = 0;
    private int penalty = 0;
    private int level = 0;
    private int moves;
    private boolean enabled = true;
    private boolean paused = false;
    private boolean finished = false;
    private int startX;
    private int startY;
    private String status = "RUNNING";

    /**
     * Maps an area id to the number of squares in that area. allocateAreaId enters new ids with
     * size 1, while Domino and Trimino sum the sizes of merged areas and remove the absorbed id.
     */
    private HashMap<Integer, Integer> areaSizes = new HashMap<Integer, Integer>();

    private Piece nextPiece;
    private int pieceIndex;
    private int spare;
    /**
     * Not written to the parcel, so it is null after unparceling.
     */
    private int[][] savedGrid;

    /**
     * Set only through selectPiece or setExtended. It decides whether the undo set is written to
     * and read from the parcel.
     */
    private boolean extended = false;

    /**
     * The grid that undoMove puts back into squares, by assignment rather than by copy.
     */
    private Square[][] previewSquares;
    private Piece selected = null;
    private int selectedIndex = -1;
    /**
     * Copied into level by undoMove. It stays 5 unless set, or unless a parcel with the undo set
     * supplies it.
     */
    private int rounds = 5;
    /**
     * Copied into moves by undoMove.
     */
    private int turnsLeft;

    /**
     * The area table that undoMove installs as areaSizes.
     */
    private HashMap<Integer, Integer> savedAreaSizes = new HashMap<Integer, Integer>();

    private boolean locked = false;
    private boolean dirty = false;

    public boolean isLocked() {
        return locked;
    }

    /**
     * Returns true as soon as one slot's piece is rotating. nextPiece and selected are not
     * checked.
     */
    public boolean isAnyRotating() {
        boolean isAnyRotating = false;
        for (Piece piece : this.getPieces()) {
            if (piece.isRotating()) {
                isAnyRotating = true;
                break;
            }
        }
        return isAnyRotating;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Same scan as isAnyRotating, applied to the translating flag.
     */
    public boolean isAnyTranslating() {
        boolean isAnyTranslating = false;
        for (Piece piece : this.getPieces()) {
            if (piece.isTranslating()) {
                isAnyTranslating = true;
                break;
            }
        }
        return isAnyTranslating;
    }

    public void resetBonuses() {
        this.setReserve(0);
        this.setExtra(0);
        this.setPenalty(0);
    }

    /**
     * Stops rotation on the selected piece, on every slot piece and on nextPiece. selected and
     * nextPiece may be null, but slot pieces may not.
     */
    public void clearSelections() {
        if (this.getSelected() != null) {
            this.getSelected().setRotating(false);
        }

        for (Piece piece : this.getPieces()) {
            piece.setRotating(false);
        }

        if (this.getNextPiece() != null) {
            this.getNextPiece().setRotating(false);
        }
    }

    /**
     * Ends any drag on the same pieces and writes -1, the no-event value a new Piece also starts
     * with, into the touch coordinates.
     */
    public void resetPieceMotion() {
        if (this.getSelected() != null) {
            this.getSelected().setTranslating(false);
            this.getSelected().setTranslationEventCoordX(-1);
            this.getSelected().setTranslationEventCoordY(-1);
        }

        for (Piece piece : this.getPieces()) {
            piece.setTranslating(false);
            piece.setTranslationEventCoordX(-1);
            piece.setTranslationEventCoordY(-1);
        }

        if (this.getNextPiece() != null) {
            this.getNextPiece().setTranslating(false);
            this.getNextPiece().setTranslationEventCoordX(-1);
            this.getNextPiece().setTranslationEventCoordY(-1);
        }

    }

    /**
     * Requires selectedIndex to be a valid slot, otherwise indexing pieces throws. It also assumes
     * the undo set holds the state to return to.
     */
    public void undoMove() {
        this.resetPieceMotion();
        this.clearSelections();
        // Bonuses are taken off before they are zeroed; in the other order balance would lose
        // nothing. For example, balance 56 with reserve 3, extra 2 and penalty 1 becomes 50, and
        // that 50 then goes into the config mode.
        this.deductBonuses();
        this.resetBonuses();
        this.config.setMode(this.balance);
        // The grid and the area table are assigned, not copied, so afterwards squares shares its
        // array with previewSquares and areaSizes shares its map with savedAreaSizes.
        this.setSquares(this.getPreviewSquares());
        // The slot's current piece must move to nextPiece before the slot is overwritten with
        // selected, or it would be lost.
        this.setNextPiece(this.getPieces()[this.getSelectedIndex()]);
        this.getPieces()[this.getSelectedIndex()] = this.getSelected();
        // Passing null also clears extended, so the undo set is no longer parceled.
        this.selectPiece(null);
        this.setSelectedIndex(-1);
        // Turn counters come back from the snapshot: rounds into level and turnsLeft into moves.
        this.setLevel(this.getRounds());
        this.setMoves(this.getTurnsLeft());
        this.setAreaSizes(this.getSavedAreaSizes());
        this.setPaused(false);
    }

    public void deductBonuses() {
        this.setBalance(this.getBalance() - (this.getReserve() + this.getExtra() + this.getPenalty()));
    }

    public void addBonuses() {
        this.setBalance(this.getBalance() + this.getReserve() + this.getExtra() + this.getPenalty());
    }

    public void save() {
        DominoDispatcher.finalizePiece(this);
    }

    public HashMap<Integer, Integer> getAreaSizes() {
        return areaSizes;
    }

    public int getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }

    public String getGameMode() {
        return gameMode;
    }

    public int getRank() {
        return rank;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public int getPendingMove() {
        return pendingMove;
    }

    public int getPlayerCount() {
        return playerCount;
    }

    /**
     * Returns the lowest id from 10 upward that is absent from the table, or 10 plus the table
     * size if none is free. With ids {10, 11, 13} the scan tries 10, 11 and 12 and returns 12;
     * with {10, 11, 12} nothing is free and 13 is used. When every scanned id is taken, all
     * entries lie in that range, so the fallback is never already a key.
     */
    public int allocateAreaId() {
        // takes the first free area id from 10 upwards
        int newAreaId = 10 + getAreaSizes().size();

        for (int testCandidateId = 10; testCandidateId < (10 + getAreaSizes().size()); testCandidateId++) {
            if (!this.getAreaSizes().containsKey(testCandidateId)) {
                newAreaId = testCandidateId;
                break;
            }
        }
        getAreaSizes().put(newAreaId, 1);
        Log.v("ASG.Log", "newAreaId (.put()) = " + newAreaId);
        return newAreaId;
    }

    public void setMatrix(int[][] matrix) {
        this.matrix = matrix;
    }

    public int getVersion() {
        return version;
    }

    public void setGameMode(String gameMode) {
        this.gameMode = gameMode;
    }

    public HashMap<Integer, Integer> getSavedAreaSizes() {
        return savedAreaSizes;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getRounds() {
        return rounds;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getTurnsLeft() {
        return turnsLeft;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getPieceIndex() {
        return pieceIndex;
    }

    public void setRounds(int rounds) {
        this.rounds = rounds;
    }

    public int getBalance() {
        return balance;
    }

    public void setTurnsLeft(int turnsLeft) {
        this.turnsLeft = turnsLeft;
    }

    public int getReserve() {
        return reserve;
    }

    public int getExtra() {
        return extra;
    }

    public void setPieceIndex(int pieceIndex) {
        this.pieceIndex = pieceIndex;
    }

    public int getPenalty() {
        return penalty;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int[][] getSavedGrid() {
        return savedGrid;
    }

    public void setReserve(int reserve) {
        this.reserve = reserve;
    }

    public String getDominoType() {
        return gameId;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public String getLabel() {
        return label;
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public Square[][] getSquares() {
        return squares;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public BoardConfig getConfig() {
        return config;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public Piece getNextPiece() {
        return nextPiece;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public Square[][] getPreviewSquares() {
        return previewSquares;
    }

    public Piece getSelected() {
        return selected;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Piece[] getPieces() {
        return pieces;
    }

    public int getStartY() {
        return startY;
    }

    public int getStartX() {
        return startX;
    }

    public boolean isExtended() {
        return extended;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.gameId);
        dest.writeInt(this.version);
        dest.writeByte((byte) (this.active ? 1 : 0));
        dest.writeString(this.label);
        dest.writeInt(this.rank);
        dest.writeInt(this.playerCount);
        dest.writeString(this.gameMode);

        //2D array
        dest.writeInt(this.squares.length);
        for (Square[] item : this.squares) {
            dest.writeTypedArray(item, flags);
        }

        //2D array
        dest.writeInt(this.matrix.length);
        for (int[] item : this.matrix) {
            dest.writeIntArray(item);
        }

        dest.writeInt(this.pendingMove);
        dest.writeByte((byte) (this.multiplayer ? 1 : 0));
        // writePieces and readPieces must stay paired at this same position, as must the
        // single-piece writes and reads below.
        DominoDispatcher.writePieces(dest, flags, this, this.pieces);
        dest.writeInt(this.balance);
        dest.writeInt(this.reserve);
        dest.writeInt(this.extra);
        dest.writeInt(this.penalty);
        dest.writeInt(this.level);
        dest.writeInt(this.moves);
        dest.writeByte((byte) (this.enabled ? 1 : 0));
        dest.writeByte((byte) (this.paused ? 1 : 0));
        dest.writeByte((byte) (this.finished ? 1 : 0));
        dest.writeInt(this.startX);
        dest.writeInt(this.startY);
        dest.writeString(this.status);
        // Read back with readHashMap, so the table comes back as a HashMap of Integer to Integer.
        dest.writeMap(this.areaSizes);

        DominoDispatcher.writePiece(dest, flags, this, this.nextPiece);

        dest.writeInt(this.pieceIndex);
        dest.writeInt(this.spare);
        dest.writeByte((byte) (this.extended ? 1 : 0));

        // The reader checks the flag it has just read, so this block appears in both or neither.
        // previewSquares must be non-null whenever extended is set.
        if (this.isExtended()) {
            //2D array
            dest.writeInt(this.previewSquares.length);
            for (Square[] item : this.previewSquares) {
                dest.writeTypedArray(item, flags);
            }

            DominoDispatcher.writePiece(dest, flags, this, this.selected);

            dest.writeInt(this.selectedIndex);
            dest.writeInt(this.rounds);
            dest.writeInt(this.turnsLeft);
            dest.writeMap(this.savedAreaSizes);
        }

        // locked and dirty follow the optional block in both the writer and the reader.
        dest.writeByte((byte) (this.locked ? 1 : 0));
        dest.writeByte((byte) (this.dirty ? 1 : 0));
    }

    public boolean isMultiplayer() {
        return multiplayer;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPaused() {
        return paused;
    }

    public GameState() {
    }

    public void setNextPiece(Piece nextPiece) {
        this.nextPiece = nextPiece;
    }

    public void setPieces(Piece[] pieces) {
        this.pieces = pieces;
    }

    public void setSquares(Square[][] squares) {
        this.squares = squares;
    }

    public void setPendingMove(int move) {
        this.pendingMove = move;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPlayerCount(int playerCount) {
        this.playerCount = playerCount;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSavedGrid(int[][] savedGrid) {
        this.savedGrid = savedGrid;
    }

    public void setPreviewSquares(Square[][] previewSquares) {
        this.previewSquares = previewSquares;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setExtended(boolean extended) {
        this.extended = extended;
    }

    /**
     * Keeps extended equal to whether selected is non-null, which controls parceling of the undo
     * set.
     */
    public void selectPiece(Piece selected) {
        this.selected = selected;
        if (selected == null) {
            this.setExtended(false);
        } else {
            this.setExtended(true);
        }

    }

    public void setSavedAreaSizes(HashMap<Integer, Integer> savedAreaSizes) {
        this.savedAreaSizes = savedAreaSizes;
    }

    public void setAreaSizes(HashMap<Integer, Integer> areaSizes) {
        this.areaSizes = areaSizes;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Takes both dimensions from the outer length, so it expects an n-by-n grid. Each Square is
     * copied with its copy constructor, so colors and area ids in the copy can change without
     * touching the source.
     */
    public static Square[][] deepCopySquares(Square[][] squares) {
        Square[][] copy = (Square[][]) Array.newInstance(Square.class, new int[]{squares.length, squares.length});
        for (int i = 0; i < squares.length; i++) {
            for (int j = 0; j < squares.length; j++) {
                copy[j][i] = new Square(squares[j][i]);
            }
        }
        return copy;
    }

    public void setMultiplayer(boolean multiplayer) {
        this.multiplayer = multiplayer;
    }


    /**
     * Builds a new map with the same entries. Keys and values are immutable Integers, so later
     * puts on either map leave the other unchanged.
     */
    public static HashMap<Integer, Integer> copyAreaSizes(HashMap<Integer, Integer> source) {
        HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
        for (HashMap.Entry<Integer, Integer> entry : source.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Scans the entries and removes the first one whose key is removeId. An absent id changes
     * nothing, and the log line is written either way.
     */
    public void removeAreaId(int removeId) {
        Map<Integer, Integer> areaIdSizes = Collections.synchronizedMap(getAreaSizes());
        Set set = areaIdSizes.entrySet();
        synchronized (areaIdSizes) {
            Iterator i = set.iterator();
            while (i.hasNext()) {
                Map.Entry me = (Map.Entry) i.next();
                // The key unboxes to int here, so the comparison is by value.
                if ((Integer) me.getKey() == removeId) {
                    i.remove();
                    break;
                }
            }
        }
        Log.v("ASG.Log", "removedAreaId (.remove()) = " + removeId);
    }

    /**
     * Reads in writeToParcel's order. When extended is false, the undo fields keep their initial
     * values: previewSquares and selected null, selectedIndex -1, rounds 5, turnsLeft 0, and an
     * empty savedAreaSizes.
     */
    GameState(final Parcel src) {
        this.gameId = src.readString();
        this.version = src.readInt();
        this.active = src.readByte() != 0;
        this.label = src.readString();
        this.rank = src.readInt();
        this.playerCount = src.readInt();
        this.gameMode = src.readString();
        Log.v("ASG.Log", "gameMode = " + this.gameMode);

        int squaresLength = src.readInt();
        this.squares = new Square[squaresLength][];
        for (int i = 0; i < squaresLength; i++) {
            this.squares[i] = src.createTypedArray(Square.CREATOR);
        }

        int matrixLength = src.readInt();
        this.matrix = new int[matrixLength][];
        for (int i = 0; i < matrixLength; i++) {
            this.matrix[i] = src.createIntArray();
        }

        this.pendingMove = src.readInt();
        this.multiplayer = src.readByte() != 0;
        this.pieces = DominoDispatcher.readPieces(src);
        this.balance = src.readInt();
        this.reserve = src.readInt();
        this.extra = src.readInt();
        this.penalty = src.readInt();
        this.level = src.readInt();
        this.moves = src.readInt();
        this.enabled = src.readByte() != 0;
        this.paused = src.readByte() != 0;
        this.finished = src.readByte() != 0;
        this.startX = src.readInt();
        this.startY = src.readInt();
        this.status = src.readString();
        this.areaSizes = src.readHashMap(Integer.class.getClassLoader());

        this.nextPiece = DominoDispatcher.readPiece(src);

        this.pieceIndex = src.readInt();
        this.spare = src.readInt();
        this.extended = src.readByte() != 0;

        // Must test the flag just read, the same flag that decided whether the writer emitted this
        // block.
        if (this.isExtended()) {
            int previewSquaresLength = src.readInt();
            this.previewSquares = new Square[previewSquaresLength][];
            for (int i = 0; i < previewSquaresLength; i++) {
                this.previewSquares[i] = src.createTypedArray(Square.CREATOR);
            }

            this.selected = DominoDispatcher.readPiece(src);

            this.selectedIndex = src.readInt();
            this.rounds = src.readInt();
            this.turnsLeft = src.readInt();
            this.savedAreaSizes = src.readHashMap(Integer.class.getClassLoader());
        }

        this.locked = src.readByte() != 0;
        this.dirty = src.readByte() != 0;

    }

    public static final Parcelable.Creator<GameState> CREATOR = new GameStateCreator();
}
