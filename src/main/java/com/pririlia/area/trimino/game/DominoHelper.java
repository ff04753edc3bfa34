/*
 * Turns the BoardConfig of a GameState into pixel positions and sizes for dominoes, paints
 * dominoes and their outlines on a Canvas, maps touch points back to grid cells, limits duplicates
 * in the hand, and writes dominoes to Parcels and reads them back. The class holds no fields, so
 * every result depends only on the arguments. minSize acts as the pitch of one cell, maxSize as
 * the gap left at each cell's far edge and as the outline stroke, and score as the corner radius.
 * A touch first passes through getDominoPixelX and getMinPosition. getCellCoordinatesFromTouch
 * then divides it into cells with the same per-orientation shifts that drawDomino uses, so the
 * cells found under a finger match the cells drawn there.
 */
package com.pririlia.area.trimino.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.Log;

import com.pririlia.area.trimino.model.BoardConfig;
import com.pririlia.area.trimino.model.Domino;
import com.pririlia.area.trimino.model.GameState;
import com.pririlia.area.trimino.model.Piece;
import com.pririlia.area.trimino.model.Square;

/**
 * Static helpers for domino geometry, drawing, touch-to-cell mapping and parceling; all pixel
 * sizes come from the game's BoardConfig.
 */
public abstract class DominoHelper {

  /**
   * Replaces the hand, the next piece and, in extended mode, the selected piece with new Domino
   * instances built from the ones the state held.
   */
  public static void copyDominoState(GameState gameState)
  {
    // The state is given a new array of new Domino objects, built one by one from the current
    // pieces in the same slot order.
    Domino[] pieces = new Domino[gameState.getPieces().length];
    for (int i = 0; i < gameState.getPieces().length; i++)
    {
      pieces[i] = new Domino(gameState.getPieces()[i]);
    }
    gameState.setPieces(pieces);

    // A missing next piece stays null, so the copy constructor only ever receives a real piece.
    if (gameState.getNextPiece() != null)
    {
      gameState.setNextPiece(new Domino(gameState.getNextPiece()));
    }

    // Outside extended mode the selected piece is left as it is.
    if (gameState.isExtended())
    {
      gameState.selectPiece(new Domino(gameState.getSelected()));
    }
  }

  /**
   * Length of a domino in minSize units. getDominoLengthInPixel multiplies minSize by it, and
   * drawDomino draws two cells of one minSize each.
   */
  private static int getBaseUnit() {
    return 2;
  }

  /**
   * Factor of one half. It is applied to minSize in getStartOffset and to maxSize in getSlotPixelX
   * and getPixelY, and added to the base unit to give the 2.5 of getEndOffset.
   */
  private static float getHalfUnit() {
    return 0.5f;
  }

  /**
   * Always 3.0: 2 + 0.5 * 2.
   */
  private static float computeDominoSize() {
    return getBaseUnit() + getHalfUnit() * 2.0f;
  }

  /**
   * Two cell pitches with no gap subtracted, e.g. 80 pixels for minSize 40, unlike the drawn
   * rectangles, which lose maxSize at their far edges.
   */
  public static int getDominoLengthInPixel(GameState gameState) {
    return gameState.getConfig().getMinSize() * getBaseUnit();
  }

  /**
   * Versions other than 1 and 2 return 0. The result is truncated to whole pixels.
   */
  public static int getSingleSquareSize(GameState gameState) {
    // the square size is limited by both directions of the board
    final BoardConfig c = gameState.getConfig();
    int singleSquareSizeInPixel = 0;
    // With marginTop 900, radius 1080, marginLeft 40, largeScale 20 and rank 8, version 1 gives
    // min(900 / 8.25, 1020 / 11.1) = min(109.09, 91.89), truncated to 91. Version 2 gives
    // min(109.09, 1040 / 14.1 = 73.76), so 73.
    if (gameState.getVersion() == 1) {
      // 2 + 0.75 = 2.75, so the top needs at least 8.25 squares: with rank 8, topFactor =
      // max(8.25, 8.1) = 8.25 and rightFactor = 8 + 3 + 0.1 = 11.1.
      float verticalDominoCount = getBaseUnit() + 0.75f;
      float rightDominoCount = computeDominoSize();
      // The top factor has a floor of 3 × 2.75 = 8.25, so it decides for rank 8 and below. From
      // rank 9 the rank plus 0.1 takes over, e.g. 9.1.
      int colCount = gameState.getRank();

      // compute each side's contribution
      float topFactor = Math.max(3 * verticalDominoCount, colCount + 0.1f);
      float rightFactor = colCount + rightDominoCount + 0.1f;

      // take min between top and right borders
      singleSquareSizeInPixel = (int) Math.min(c.getMarginTop() / topFactor,
        (c.getRadius() - c.getMarginLeft() - c.getLargeScale()) / rightFactor);

    }
    else if (gameState.getVersion() == 2) {
      float verticalDominoCount = getBaseUnit() + 0.75f;
      // Version 2 reserves two domino widths (6 units), so with rank 8 rightFactor = 14.1. Both
      // large-scale margins are subtracted instead of the left margin.
      float rightDominoCount = 2 * computeDominoSize();

      int colCount = gameState.getRank();
      // compute each side's contribution
      float topFactor = Math.max(3 * verticalDominoCount, colCount + 0.1f);
      float rightFactor = colCount + rightDominoCount + 0.1f;

      // take min between top and right borders
      singleSquareSizeInPixel = (int) Math.min(c.getMarginTop() / topFactor,
        (c.getRadius() - 2 * c.getLargeScale()) / rightFactor);
    }
    Log.v("ASG.Log", "singleSquareSizeInPixel = " + singleSquareSizeInPixel);
    return singleSquareSizeInPixel;
  }

  /**
   * Versions other than 1 and 2 return 0. The domino width is minSize * 3 truncated, e.g. 120 for
   * minSize 40.
   */
  public static int getDominoStartY(GameState gameState) {
    int dominoWidthInPixel = (int) (gameState.getConfig().getMinSize() * computeDominoSize());
    int dominoStartY = 0;
    // Version 1 centres what is left of the width after the board and one domino. With radius
    // 1080, marginLeft 40, largeScale 20, minSize 40, rank 8 and maxSize 2 it gives (1020 - 320 +
    // 2 - 120) / 2 + 60 = 291 + 60 = 351, and the halving is integer division.
    if (gameState.getVersion() == 1) {
      dominoStartY =
        (gameState.getConfig().getRadius() - gameState.getConfig().getMarginLeft() - gameState.getConfig().getLargeScale()
          - gameState.getConfig().getMinSize() * gameState.getRank() + gameState.getConfig().getMaxSize()
          - dominoWidthInPixel) / 2 + gameState.getConfig().getMarginLeft()
          + gameState.getConfig().getLargeScale();
    }
    else if (gameState.getVersion() == 2) {
      // The last added term equals dominoWidthInPixel, so the result moves right by one domino
      // width.
      dominoStartY = (gameState.getConfig().getRadius() - 2 * (dominoWidthInPixel + gameState.getConfig().getLargeScale())
        - gameState.getConfig().getMinSize() * gameState.getRank() + gameState.getConfig().getMaxSize())
        / 2 + (int) (gameState.getConfig().getMinSize() * computeDominoSize())
        + gameState.getConfig().getLargeScale();
    }
    // With the same values version 2 gives (1080 - 280 - 320 + 2) / 2 + 120 + 20 = 241 + 140 =
    // 381.
    return dominoStartY;
  }

  /**
   * Radius minus 2.5 minSize, truncated: minSize 40 gives radius - 100.
   */
  public static int getEndOffset(GameState gameState) {
    return gameState.getConfig().getRadius() - (int) ((getBaseUnit() + getHalfUnit()) * gameState.getConfig().getMinSize());
  }

  /**
   * Half a minSize plus maxSize, truncated: minSize 40 and maxSize 2 give 22.
   */
  public static int getStartOffset(GameState gameState) {
    return (int) (gameState.getConfig().getMinSize() * getHalfUnit()
      + gameState.getConfig().getMaxSize());
  }

  /**
   * Nothing is drawn when canvas is null. The outline spans two minSize along the piece and one
   * across it.
   */
  public static void drawDominoOutline(Canvas canvas, GameState gameState, Piece piece, int x, int y, int color) {
    if (canvas != null) {
      BoardConfig c = gameState.getConfig();
      int orientation = piece.getOrientation();
      // horizontal pieces are inset vertically, vertical ones horizontally
      float topShift = 0.5f;
      float leftShift = 0;
      switch (orientation) {
        case 0:
        case 180:
          break;
        case 90:
        case 270:
          topShift = 0;
          leftShift = 0.5f;
          break;
        // Unlisted orientations get no inset at all.
        default:
          topShift = 0;
          break;
      }
      float left = x;
      float top = y;
      // Orientation 0 with minSize 40 and maxSize 2 gives (x, y+20) to (x+78, y+58), a 78 by 38
      // pixel rectangle.
      RectF rect = new RectF(c.getMinSize() * leftShift + left, c.getMinSize() * topShift + top,
        left + c.getMinSize() * (2 - leftShift) - c.getMaxSize(),
        top + c.getMinSize() * (2 - topShift) - c.getMaxSize());
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setColor(color);
      paint.setStyle(Paint.Style.STROKE);
      // The stroke is as wide as the gap subtracted from the far edges. Android centres a stroke
      // on the rectangle's border, so it reaches half its width to either side.
      paint.setStrokeWidth(c.getMaxSize());
      // Both corner radii come from the config's score value, the same radius drawDomino gives the
      // filled cells.
      canvas.drawRoundRect(rect, c.getScore(), c.getScore(), paint);
    }
  }

  /**
   * Draws the first two squares of the piece as separate rounded cells in their own colors, so the
   * piece needs at least two squares. Nothing is drawn when canvas is null.
   */
  public static void drawDomino(Canvas canvas, GameState gameState, Piece piece, int x, int y, int color) {
    if (canvas != null) {
      BoardConfig c = gameState.getConfig();
      Square[] squares = piece.getSquares();
      int orientation = piece.getOrientation();
      float xShiftCoeff = 0;
      float yShiftCoeff = 0;
      switch (orientation) {
        case 0:
          yShiftCoeff = 0.5f;
          break;
        case 90:
          xShiftCoeff = 0.5f;
          break;
        // 180 and 270 swap the cells, so the first square ends up right of or below the second
        // one.
        case 180:
          xShiftCoeff = 1;
          yShiftCoeff = 0.5f;
          break;
        case 270:
          xShiftCoeff = 0.5f;
          yShiftCoeff = 1;
          break;
        default:
          break;
      }
      // Orientation 90 with minSize 40 and maxSize 2 puts the first cell at (x+20, y) to (x+58,
      // y+38) and the second at (x+20, y+40) to (x+58, y+78), one above the other.
      float left = x;
      float top = y;
      // Each cell is minSize minus maxSize wide; with orientation 0 the second cell starts one
      // minSize right of the first.
      RectF firstRect = new RectF(c.getMinSize() * xShiftCoeff + left, c.getMinSize() * yShiftCoeff + top,
        c.getMinSize() * (xShiftCoeff + 1) + left - c.getMaxSize(),
        c.getMinSize() * (yShiftCoeff + 1) + top - c.getMaxSize());
      Paint firstPaint = new Paint();
      firstPaint.setAntiAlias(true);
      firstPaint.setColor(squares[0].getColor());
      canvas.drawRoundRect(firstRect, c.getScore(), c.getScore(), firstPaint);
      RectF secondRect = new RectF(c.getMinSize() * (1 - xShiftCoeff) + left, c.getMinSize() * (1 - yShiftCoeff) + top,
        left + c.getMinSize() * (2 - xShiftCoeff) - c.getMaxSize(),
        top + c.getMinSize() * (2 - yShiftCoeff) - c.getMaxSize());
      Paint secondPaint = new Paint();
      secondPaint.setAntiAlias(true);
      // With fewer than two squares, reading squares[1] throws after the first cell has already
      // been painted.
      secondPaint.setColor(squares[1].getColor());
      canvas.drawRoundRect(secondRect, c.getScore(), c.getScore(), secondPaint);
    }
  }

  /**
   * Order-insensitive: red/blue matches blue/red. Only the first two squares are compared.
   */
  private static boolean haveSameValues(Domino d1, Domino d2) {
    Square[] ss1 = d1.getSquares();
    Square[] ss2 = d2.getSquares();
    boolean same = ss1[0].getColor() == ss2[0].getColor() && ss1[1].getColor() == ss2[1].getColor();
    boolean mirror = ss1[0].getColor() == ss2[1].getColor() && ss1[1].getColor() == ss2[0].getColor();
    return same || mirror;
  }

  /**
   * Counts pieces in the hand whose colors match checked in either order; the domino is allowed
   * only while fewer than two match. Every piece must be a Domino or the cast throws.
   */
  public static boolean isDominoAllowed(
    GameState gameState,
    Domino checked)
  {
    int nbOfIdenticalDominoes = 0;
    for (final Piece pi : gameState.getPieces()) {
      Domino dom = (Domino) pi;
        if (haveSameValues(dom, checked)) {
          nbOfIdenticalDominoes++;
        }
    }
    Log.v("ASG.Log", "Marcel nbOfIdenticalDominoes = " + nbOfIdenticalDominoes);
    // For example, one matching piece already in the hand still allows checked, while a second one
    // refuses it. If checked itself is among the pieces it matches itself and is counted too.
    return nbOfIdenticalDominoes < 2;
  }

  /**
   * Turns a touch coordinate into the pixel position of the piece's near edge. It subtracts
   * cellCount and minSize and adds half of maxSize, and for vertical pieces it subtracts a further
   * half minSize. With cellCount 41, maxSize 2 and minSize 40, touchY 500 gives 500 - 41 + 1 - 40
   * = 420 for a horizontal piece and 400 for a vertical one.
   */
  public static int getMinPosition(
    GameState gameState,
    Piece selected,
    int touchY)
  {
    // only version 1 limits the position to the left origin of the board
    int minPos = 0;
    BoardConfig c = gameState.getConfig();
    // "- -x / 2" adds maxSize / 2: the unary minus applies before the integer division, so
    // maxSize 5 adds 2.
    minPos = touchY - c.getCellCount() - -c.getMaxSize() / 2;
    int origin = c.getMarginLeft() + c.getLargeScale();
    int originBound;
    // Vertical pieces move half a cell further but are clamped at the origin itself; horizontal
    // ones may go half a cell left of it.
    if (selected.getOrientation() == 90 || selected.getOrientation() == 270)
    {
      originBound = origin;
      minPos -= c.getMinSize() / 2;
    }
    else
      originBound = origin - c.getMinSize() / 2;
    minPos -= c.getMinSize();
    // With marginLeft 40, largeScale 20 and minSize 40 the bound is 40 for a horizontal piece and
    // 60 for a vertical one. So touchY 80 yields 0, raised to 40, or -20, raised to 60.
    if (gameState.getVersion() == 1 && minPos < originBound)
      minPos = originBound;
    return minPos;
  }

  /**
   * Returns the two cells of a piece whose first cell is (cellX, cellY), or null when
   * either falls outside 0..rank-1.
   */
  public static int[][] getCellCoordinates(GameState gameState, Piece selected, int cellX, int cellY)
  {
    int[][] coordinates = new int[2][2];
    int rowsSpan;
    int colSpan;
    final int orientation = selected.getOrientation();
    // position of the second cell relative to the first one
    switch (orientation) {
      case 0:
        rowsSpan = 0;
        colSpan = 1;
        break;
      case 90:
        rowsSpan = 1;
        colSpan = 0;
        break;
      case 180:
        rowsSpan = 2;
        colSpan = 1;
        break;
      case 270:
        rowsSpan = 1;
        colSpan = 2;
        break;
      default:
        rowsSpan = 0;
        colSpan = 0;
        break;
    }
    // Orientation 0 gives (x+1, y), 90 gives (x, y+1), 180 gives (x-1, y), 270 gives (x, y-1).
    coordinates[0][0] = cellX;
    coordinates[0][1] = cellY;
    coordinates[1][0] = cellX - rowsSpan + 1;
    coordinates[1][1] = cellY - colSpan + 1;

    // Example: with rank 8, orientation 0 and first cell (7, 3), the second cell's x is 8, past
    // rank - 1. The result is null even though the first cell fits.
    for (int i = 0; i < coordinates.length; i++) {
      if (coordinates[i][0] < 0 || coordinates[i][0] > gameState.getRank() - 1
        || coordinates[i][1] < 0 || coordinates[i][1] > gameState.getRank() - 1) {
        coordinates = null;
        break;
      }
    }
    return coordinates;
  }

  /**
   * step + minSize - maxSize / 2, then one cellCount + gap stride per slot, the same stride
   * getSlotIndexAt tests.
   */
  public static int getSlotPixelX(GameState gameState, int slotIndex) {
    // With step 10, minSize 40, maxSize 2, cellCount 41 and gap 5, slot 0 sits at 49 and slot 2 at
    // 49 + 2 × 46 = 141.
    return (int) (gameState.getConfig().getStep() + gameState.getConfig().getMinSize() - gameState.getConfig().getMaxSize() * getHalfUnit() + (gameState.getConfig().getCellCount() + gameState.getConfig().getGap()) * slotIndex);
  }

  public static Domino[] readDominos(Parcel in) {
    return in.createTypedArray(Domino.CREATOR);
  }

  public static void writeDominos(Parcel dest, int flags, Domino[] dominos) {
    // The parcel receives the class name string first, then the typed array.
    dest.writeString(Domino.class.getName());
    dest.writeTypedArray(dominos, flags);
  }

  /**
   * Returns the first slot whose x range holds x, or -1. Only a lower bound on y is checked.
   */
  public static int getSlotIndexAt(GameState gameState, int x, int y) {
    final Piece[] pieces = gameState.getPieces();
    BoardConfig conf = gameState.getConfig();
    for (int i = 0; i < pieces.length; i++) {
      // With step 10, maxSize 2, cellCount 41 and gap 5, slot 0 spans x 8 to 51 and slot 1 spans x
      // 54 to 97. A touch at x 52 therefore matches no slot and returns -1.
      if (y >= conf.getLimit() - conf.getMaxSize()
        && x >= conf.getStep() - conf.getMaxSize() + (conf.getCellCount() + conf.getGap()) * i
        && x <= conf.getStep() + conf.getCellCount() + (conf.getCellCount() + conf.getGap()) * i
      ) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Centers the touched x on the cell.
   */
  public static int getDominoPixelX(GameState gameState, Piece domino, int touchX) {
    // Integer division: cellCount 41 and maxSize 2 shift left by 19 pixels.
    return touchX - (gameState.getConfig().getCellCount() - gameState.getConfig().getMaxSize()) / 2;
  }

  public static Domino createDomino(Context context, int colorCount, GameState game) {
    return new Domino(context, colorCount, game);
  }

  /**
   * Places the first domino at (rank/2 - 1, rank/2) and (rank/2, rank/2), e.g. (3, 4) and (4, 4)
   * for rank 8, overwriting those grid squares.
   */
  public static void initFirstShape(Context context, GameState game) {
    Log.v("ASG.Log", "DominoHelper.initFirstShapeInTheGrid.");
    // The player count is passed as the color count of the new domino.
    Domino dominoOne = createDomino(context, game.getPlayerCount(), game);
    int[][] coordinates = new int[2][2];
    coordinates[0][0] = game.getRank() / 2 - 1;
    coordinates[0][1] = game.getRank() / 2;
    coordinates[1][0] = game.getRank() / 2;
    coordinates[1][1] = game.getRank() / 2;
    for (int i = 0; i < coordinates.length; i++) {
      final int x = coordinates[i][0];
      final int y = coordinates[i][1];
      // Square i of the domino goes to cell i, so square 0 takes the lower x of the two cells.
      game.getSquares()[x][y] = dominoOne.getSquares()[i];
    }
  }

  public static Domino copyDomino(Domino domino) {
    return new Domino(domino);
  }

  public static void writeDomino(Parcel dest, int flags, Domino domino) {
    dest.writeString(Domino.class.getName());
    // One domino is wrapped in a one-element array, which is why readDomino takes element 0 of the
    // array it reads.
    dest.writeTypedArray(new Domino[]{domino}, flags);
  }

  public static Domino readDomino(Parcel in) {
    return in.createTypedArray(Domino.CREATOR)[0];
  }

  /**
   * @param gameState - the game
   * @param selected - the piece
   * @param touchX - touched x in px
   * @param touchY - touched y in px
   * @return the two cells covered by the piece, or null when outside the grid
   */
  public static int[][] getCellCoordinatesFromTouch(GameState gameState, Piece selected, int touchX, int touchY) {
    final BoardConfig c = gameState.getConfig();
    int[][] cellCoordinates = new int[2][2];

    int orientation = selected.getOrientation();
    float xShiftCoeff = 0;
    float yShiftCoeff = 0;
    // Same shift coefficients as drawDomino; other orientations keep both at 0.
    switch (orientation) {
      case 0:
        xShiftCoeff = 0;
        yShiftCoeff = 0.5f;
        break;
      case 90:
        xShiftCoeff = 0.5f;
        yShiftCoeff = 0;
        break;
      case 180:
        xShiftCoeff = 1;
        yShiftCoeff = 0.5f;
        break;
      case 270:
        xShiftCoeff = 0.5f;
        yShiftCoeff = 1;
        break;
    }
    final float xShiftReal = xShiftCoeff;
    final float yShiftReal = yShiftCoeff;

    // The cast truncates before the integer division by minSize. Along an axis with shift 0.5 both
    // cells get the same index; with shift 0 the second is one further, with shift 1 one less.
    int column = (int) (getDominoPixelX(gameState, selected, touchX) - c.getWidth() + (1.5 + xShiftReal) * c.getMinSize()) / c.getMinSize();
    int row = (int) (getMinPosition(gameState, selected, touchY) - c.getHeight() + (1.5 + yShiftReal) * c.getMinSize()) / c.getMinSize();
    // Example: orientation 0, minSize 40, cellCount 41, maxSize 2, width 40, height 200, touchX
    // 300 and a getMinPosition of 420. Along x, (281 - 40 + 60) / 40 = 7 and (281 - 40 + 100) / 40
    // = 8. Along y, (420 - 200 + 80) / 40 = 7 for both cells. After subtracting 1 the cells are
    // (6, 6) and (7, 6).
    cellCoordinates[0][0] = column - 1;
    cellCoordinates[0][1] = row - 1;
    column = (int) (getDominoPixelX(gameState, selected, touchX) - c.getWidth() + (2.5 - xShiftReal) * c.getMinSize()) / c.getMinSize();
    row = (int) (getMinPosition(gameState, selected, touchY) - c.getHeight() + (2.5 - yShiftReal) * c.getMinSize()) / c.getMinSize();
    cellCoordinates[1][0] = column - 1;
    cellCoordinates[1][1] = row - 1;

    // If either cell is outside the grid, the whole result is null.
    for (int i = 0; i < cellCoordinates.length; i++) {
      if (cellCoordinates[i][0] < 0 || cellCoordinates[i][0] > gameState.getRank() - 1
        || cellCoordinates[i][1] < 0 || cellCoordinates[i][1] > gameState.getRank() - 1) {
        cellCoordinates = null;
        break;
      }
    }

    return cellCoordinates;
  }

  /**
   * limit + minSize - maxSize / 2, truncated: limit + 39 for minSize 40 and maxSize 2.
   */
  public static int getPixelY(final GameState gameState, int slotIndex) {
    return (int) (gameState.getConfig().getLimit()
      + gameState.getConfig().getMinSize()
      - gameState.getConfig().getMaxSize() * getHalfUnit()
    );
  }
}
