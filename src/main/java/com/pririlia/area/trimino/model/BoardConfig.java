/*
 * Holds the board's layout numbers (sizes, counts, margins, scale and limits), an optional integer
 * grid and a mode value. Each sits behind a plain getter and setter with no checks, so any value,
 * including zero or negative, is stored as given. getLargeScale is the only derived value.
 * GameState keeps one instance in its config field.
 */
package com.pririlia.area.trimino.model;

public class BoardConfig {
    private int width;
    private int height;
    /**
     * Set through setColumns and read through getColumns.
     */
    private int columnCount;
    private int cellCount;

    private int radius;
    private int gap;
    private int maxSize;

    private int minSize;
    private int score;
    private int step;

    private int turnCount;
    private int limit;
    private int tileSize;
    private int scale;
    private int margin;
    private int gapx;

    /**
     * Stays null until setGrid is called, so callers of getGrid must handle null. The array is
     * stored and returned by reference, so changes made through either side are shared.
     */
    private int[][] grid = null;
    /**
     * Starts at 0. GameState.undoMove overwrites it with the balance after the bonuses are taken
     * off.
     */
    private int mode = 0;

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getColumns() {
        return columnCount;
    }

    public void setColumns(int columnCount) {
        this.columnCount = columnCount;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Multiplies by 1.4 in float and truncates toward zero: scale 50 gives 70, and scale 7 gives 9
     * (9.8 cut down). Because there is no rounding, small scales lose up to almost a whole unit.
     */
    public int getLargeScale() {
        return (int) (scale * 1.4f);
    }

    public int getCellCount() {
        return cellCount;
    }

    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    public int getTurnCount() {
        return turnCount;
    }

    public void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public int getHeight() {
        return height;
    }

    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    public int getTileSize() {
        return tileSize;
    }

    public int getRadius() {
        return radius;
    }

    public int getGap() {
        return gap;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * setMarginLeft writes margin and setMarginTop writes gapx. getMarginLeft and getMarginTop
     * read the same two fields back.
     */
    public void setMarginLeft(int marginLeft) {
        margin = marginLeft;
    }

    public void setMarginTop(int marginTop) {
        gapx = marginTop;
    }

    public int getMarginLeft() {
        return margin;
    }

    public int getMarginTop() {
        return gapx;
    }

    public int[][] getGrid() {
        return grid;
    }

    public void setGrid(int[][] grid) {
        this.grid = grid;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
