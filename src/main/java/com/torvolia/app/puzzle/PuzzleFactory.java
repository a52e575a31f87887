package com.torvolia.app.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;

import com.torvolia.app.model.Difficulty;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a bitmap into tiles. Portrait and square images are split by width, landscape ones by
 * height.
 */
public final class PuzzleFactory {

    /**
     * Collects the necessary information to create a puzzle and distributes that work to other
     * methods specific to the orientation of the source bitmap.
     * Bitmap is divided into a grid of tiles. For portrait bitmaps, the tiles are squares. For
     * landscape bitmaps, the tiles are determined by the height.
     */

    public static Puzzle fromBitmap(Bitmap bitmap, Difficulty difficulty) {
        Puzzle puzzle = fromBitmap(bitmap, difficulty.columnCount);
        puzzle.setDifficulty(difficulty);
        return puzzle;
    }

    /**
     * Columns below 2 are raised to 2. Pixels that do not fill a whole tile are left out.
     */
    public static Puzzle fromBitmap(Bitmap bitmap, int columns) {

        // Puzzle should not be too small
        if (columns < 2) {
            columns = 2;
        }

        // get height and width of the given bitmap
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Can't split empty bitmap into puzzle");
        }

        // check to see if the bitmap is a portrait or landscape
        boolean isBitmapPortrait = width > height ? false : true;

        // For portrait bitmaps, tiles are square, with tile size equal to an even division of
        // the image width by the given number of columns

        if (isBitmapPortrait) {

            // Square bitmaps count as portrait, since width > height is false for them.
            return fromPortraitBitmap(bitmap, columns);

            // For landscape bitmaps, tiles are square with size = an even division of the bitmap
            // image height by the given number of columns.
        } else {

            return fromLandscapeBitmap(bitmap, columns);

        }

    }

    /**
     * Creates a puzzle from a portrait bitmap. As the bitmap is divided into tiles, tiles are
     * assigned
     * values based on where the bitmap piece occurs:
     * - Corresponding index (Starting from first row, first tile: 0)
     * - Rotated index (Starting from last row, last tile: 0)
     * - Flipped index (index of the tile mirrored within its row)
     * - Rotated and flipped index
     * 
     * @param columns Value by which the image's width is divided
     */
    private static Puzzle fromPortraitBitmap(Bitmap bitmap, int columns) {

        // checking width and height of the given bitmap
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Example: a 600x800 bitmap with 4 columns gives puzzleSize 150 and 5 rows (750 px),
        // leaving 50 px.
        int puzzleSize = width / columns;
        int rows = height / puzzleSize;
        int numOfTiles = columns * rows;

        // check if the adjusted puzzle size yields a remainder when dividing into the bitmap
        // height
        int verticalOffset = 0;
        // The leftover height is spread over the rows: 50 / 5 = 10, so each tile is 150x160.
        // Integer division drops any remainder; 53 px still gives 10, and the bottom 3 px are
        // unused.
        if (height % puzzleSize != 0) {

            // calculate the difference between adjusted puzzle size and actual height of
            // puzzle.
            int diff = height - (puzzleSize * rows);

            // set the vertical offset to adjust for the discrepancy
            verticalOffset = diff / rows;

        }

        // rectangles and canvas that store the source bitmap with target, adjusted rectangles and
        // canvas that create pieces from the bitmap
        Rect srcRect = new Rect();
        // Every portrait tile has this same size, including the vertical offset.
        Rect destRect = new Rect(0, 0, puzzleSize, puzzleSize + verticalOffset);
        Paint paint = new Paint();
        Canvas canvas = new Canvas();

        List<PuzzlePiece> pieces = new ArrayList<PuzzlePiece>();

        // positioning variables for and x and y axis on the source bitmap
        int xPos = 0;
        int yPos = 0;

        // index of the piece in reading order; identifies its position in the puzzle.
        int corresponds = 0;

        // rotated is the reverse of the piece in the puzzle. Last piece will correspond correctly
        // with first piece.
        int rotated = 0;
        // rowMarker and colMarker are 1-based, while indexInAnImaginaryArray is the 0-based column
        // within the row.
        int rowMarker = 1;
        int colMarker = 1;
        int indexInAnImaginaryArray = 0;

        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(false);

        // while there are rows left to cut, continue nasty logic
        while (yPos / (puzzleSize + verticalOffset) < rows) {

            // assign rectangle that parses through the source bitmap
            srcRect.set(xPos, yPos, xPos + puzzleSize, yPos + puzzleSize + verticalOffset);

            // create a fresh movable bitmap piece
            Bitmap pieceBitmap = Bitmap.createBitmap(puzzleSize, puzzleSize + verticalOffset, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(pieceBitmap);
            canvas.drawBitmap(bitmap, srcRect, destRect, paint);
            // With 4 columns and 20 tiles, tile 0 gets rotated 19, flipped 3 and rotatedAndFlipped
            // 16, which is the first tile of the last row.
            rotated = numOfTiles - corresponds - 1;
            int flipped = rowMarker * columns - colMarker;
            int rotatedAndFlipped = numOfTiles - columns * rowMarker + indexInAnImaginaryArray;
            pieces.add(new PuzzlePieceImpl(pieceBitmap, corresponds, rotated, flipped, rotatedAndFlipped));

            corresponds += 1;

            xPos += puzzleSize;
            indexInAnImaginaryArray += 1;
            colMarker += 1;

            // A row ends after columns tiles. The loop stops once yPos reaches rows * (puzzleSize
            // + verticalOffset).
            if (xPos / puzzleSize == columns) {

                yPos += puzzleSize + verticalOffset;
                xPos = 0;
                indexInAnImaginaryArray = 0;
                rowMarker += 1;
                colMarker = 1;

            }

        }

        return new PuzzleImpl(pieces, columns, PuzzleType.Portrait, puzzleSize, verticalOffset);
    }

    /**
     * This will adjust the puzzle piece size based on the bitmap height, after which width
     * of
     * the piece will reflect
     * the height. Difficulty or columnCount will reflect this.
     */
    private static Puzzle fromLandscapeBitmap(Bitmap bitmap, int rows) {

        // get height and width of the bitmap

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // calculate the puzzle piece size (which is based on the height in landscape mode)

        int puzzleSize = height / rows;

        // calculate the number of columns

        int numOfCols = width / puzzleSize;

        // create rectangle for initial bitmap and destination bitmap

        Rect srcRect = new Rect();
        // Example: a 1000x600 bitmap with 4 rows gives 150 px tiles and 6 columns, so the right
        // 100 px are unused.
        Rect destRect = new Rect(0, 0, puzzleSize, puzzleSize);

        // list to hold the puzzle pieces

        List<PuzzlePiece> pieces = new ArrayList<PuzzlePiece>();

        // Variables to track the initial x and y coordinate positions of the bitmap

        int xPos = 0;
        int yPos = 0;

        // Pieces are numbered column by column, top to bottom, so index 1 lies below index 0.
        int index = 0;

        // for each column
        while (xPos / puzzleSize < numOfCols) {

            // assigned an initial rectangle position
            srcRect.set(xPos, yPos, xPos + puzzleSize, yPos + puzzleSize);

            // create a new bitmap using that rectangle as a guide
            Bitmap pieceBitmap = Bitmap.createBitmap(puzzleSize, puzzleSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(pieceBitmap);
            canvas.drawBitmap(bitmap, srcRect, destRect, null);

            // Landscape pieces get 0 for the rotated, flipped and combined indices.
            pieces.add(new PuzzlePieceImpl(pieceBitmap, index, 0, 0, 0));

            index += 1;

            // move down to the next y coordinate
            yPos += puzzleSize;

            if (yPos / puzzleSize == rows) {

                // if you've picked up all pieces in this column move to the next column
                xPos += puzzleSize;

                // move y to the top
                yPos = 0;
            }

        }

        // The row count goes into the columns field, and computeBounds reads it as rows for
        // landscape.
        return new PuzzleImpl(pieces, rows, PuzzleType.Landscape, puzzleSize, 0);
    }

    /**
     * Uses the piece class's loader so the parcel can rebuild that concrete type.
     */
    public static PuzzlePiece readPuzzlePiece(Parcel parcel) {
        return (PuzzlePiece) parcel.readParcelable(PuzzlePieceImpl.class.getClassLoader());
    }

    public static Puzzle readPuzzle(Parcel parcel) {
        return (Puzzle) parcel.readParcelable(PuzzleImpl.class.getClassLoader());
    }

}
