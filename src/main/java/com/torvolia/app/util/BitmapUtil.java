/*
 * Decodes image files and streams into bitmaps downsampled toward a requested size, then fits,
 * fills or crops them to that size. The File loaders read the EXIF orientation tag first and undo
 * it with rotate or flip after decoding. The stream loader cannot do this, so it leaves the
 * orientation as stored. Decoding runs two BitmapFactory passes: a bounds-only pass fills outWidth
 * and outHeight, calculateSampleSize turns them into a whole-number sample factor, and a second
 * pass decodes the pixels. Of the shaping methods, only centerCrop recycles its input.
 */
package com.torvolia.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * Scales the loaded bitmap so its width equals reqWidth and its height keeps the aspect ratio.
     * reqHeight only guides the sampling in loadScaled, so the result may be taller or shorter
     * than it. Example: a 1000x600 decode with reqWidth 500 gives relation 2.0 and a 500x300
     * result.
     */
    public static Bitmap aspectFill(File imageFile, int reqWidth, int reqHeight) {
        Bitmap bmp = loadScaled(imageFile, reqWidth, reqHeight);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // relation is the width shrink factor, and dividing the height by it keeps the ratio. The
        // cast to int truncates fractional pixels.
        double relation = (float) width / reqWidth;
        double aspectFillReqHeight = height / relation;
        return Bitmap.createScaledBitmap(bmp, reqWidth, (int) aspectFillReqHeight, true);
    }

    /**
     * loadScaled returns null when the stream cannot reset, and the Bitmap overload passes that
     * null straight back.
     */
    public static Bitmap centerCrop(InputStream imageStream, int reqWidth, int reqHeight) {
        return centerCrop(loadScaled(imageStream, reqWidth, reqHeight), reqWidth, reqHeight);
    }

    public static Bitmap centerCrop(File imageFile, int reqWidth, int reqHeight) {
        return centerCrop(loadScaled(imageFile, reqWidth, reqHeight), reqWidth, reqHeight);
    }

    /**
     * Scales the source by the larger of the two axis ratios so it covers the whole reqWidth x
     * reqHeight canvas, then centres it so the overflow falls outside. Example: 800x400 into
     * 200x200 gives scale max(0.5, 0.25) = 0.5 and a 400x200 draw rect at x = -100, y = 0, so 100
     * pixels are cut from each side.
     */
    public static Bitmap centerCrop(Bitmap source, int reqWidth, int reqHeight) {
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap cropped = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        float scale = Math.max((float) reqHeight / height, (float) reqWidth / width);
        int dstWidth = (int) (width * scale);
        int dstHeight = (int) (height * scale);
        Canvas canvas = new Canvas(cropped);
        int x = (reqWidth - dstWidth) / 2;
        int y = (reqHeight - dstHeight) / 2;
        // Filtering smooths the scaled draw. Because the source rect is null, drawBitmap maps the
        // whole source bitmap onto the destination rect.
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setDither(false);
        canvas.drawBitmap(source, null, new Rect(x, y, x + dstWidth, y + dstHeight), paint);
        // Recycling frees the source pixels, so the caller's reference to source is unusable after
        // this returns.
        source.recycle();

        return cropped;
    }

    /**
     * Same width-driven fill as the File overload, but on an already loaded bitmap, which is left
     * unrecycled.
     */
    public static Bitmap aspectFill(Bitmap source, int reqWidth, int reqHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        double relation = (float) width / reqWidth;
        double aspectFillReqHeight = height / relation;
        return Bitmap.createScaledBitmap(source, reqWidth, (int) aspectFillReqHeight, true);
    }

    /**
     * Mirror of aspectFill: the height becomes reqHeight and the width follows the ratio, so the
     * result may be wider or narrower than reqWidth. Example: 600x1200 with reqHeight 300 gives
     * relation 4.0 and a 150x300 bitmap.
     */
    public static Bitmap fillHeight(Bitmap source, int reqWidth, int reqHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        double relation = (float) height / reqHeight;
        double aspectFillReqWidth = width / relation;
        return Bitmap.createScaledBitmap(source, (int) aspectFillReqWidth, reqHeight, true);
    }

    /**
     * Scales so the whole image fits inside reqWidth x reqHeight while keeping its ratio.
     * setRectToRect with CENTER also adds a centring offset, but createBitmap sizes its output to
     * the transformed bounds, so 1000x500 into 200x200 becomes a plain 200x100 bitmap.
     */
    public static Bitmap aspectFit(File imageFile, int reqWidth, int reqHeight) {
        Bitmap bmp = loadScaled(imageFile, reqWidth, reqHeight);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix m = new Matrix();
        RectF src = new RectF(0, 0, width, height);
        RectF dst = new RectF(0, 0, reqWidth, reqHeight);
        m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
    }

    /**
     * Bitmap overload of the same fit; the source is left alive and unrecycled.
     */
    public static Bitmap aspectFit(Bitmap source, int reqWidth, int reqHeight) {
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix m = new Matrix();
        RectF src = new RectF(0, 0, width, height);
        RectF dst = new RectF(0, 0, reqWidth, reqHeight);
        m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        return Bitmap.createBitmap(source, 0, 0, width, height, m, true);
    }

    /**
     * Throws for a missing file or a non-positive size, decodes with the factor from
     * calculateSampleSize, then applies the EXIF orientation. The size reached is approximate,
     * because BitmapFactory rounds inSampleSize down to a power of two, so the result can stay
     * larger than requested.
     */
    public static Bitmap loadScaled(File imageFile, int reqWidth, int reqHeight) {
        if (!imageFile.exists())
            throw new RuntimeException("No file present");
        if (reqWidth <= 0 || reqHeight <= 0)
            throw new IllegalArgumentException("Invalid bounds");

        // load rotation header, as BitmapFactory ignores it
        int orientation = readExifHeader(imageFile);

        String pathName = imageFile.getAbsolutePath();

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no pixels and only fills outWidth and
        // outHeight, which calculateSampleSize reads. The value assigned to bmp here is replaced
        // by the second decode.
        bmpOptions.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(pathName, bmpOptions);
        bmpOptions.inSampleSize = calculateSampleSize(bmpOptions, reqWidth, reqHeight);
        bmpOptions.inJustDecodeBounds = false;
        bmpOptions.inPreferQualityOverSpeed = true;
        bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmpOptions.inDither = false;
        bmp = BitmapFactory.decodeFile(pathName, bmpOptions);

        // Orientations not listed, such as transpose, transverse or undefined, fall through and
        // leave the bitmap as decoded.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                bmp = BitmapUtil.flip(bmp, Flip.Horizontal);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                bmp = BitmapUtil.flip(bmp, Flip.Vertical);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmp = BitmapUtil.rotate(bmp, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmp = BitmapUtil.rotate(bmp, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmp = BitmapUtil.rotate(bmp, 270);
                break;
        }

        return bmp;
    }

    /**
     * Runs both decode passes on one stream and reads no EXIF data. It never throws for unreadable
     * data: failure shows up as a null return, either from the reset or from decodeStream.
     */
    public static Bitmap loadScaled(InputStream imageStream, int reqWidth, int reqHeight) {
        if (reqWidth <= 0 || reqHeight <= 0) {
            throw new IllegalArgumentException("Invalid bounds");
        }

        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = true;
        // The bounds pass reads the stream's head, so the stream goes back to its start for the
        // real decode; a stream that can't go back decodes to null.
        imageStream.mark(Integer.MAX_VALUE);
        BitmapFactory.decodeStream(imageStream, null, bmpOptions);
        try {
            imageStream.reset();
        } catch (IOException e) {
            return null;
        }
        // The sample factor is computed from the bounds pass before the flags are switched for the
        // pixel decode.
        bmpOptions.inSampleSize = calculateSampleSize(bmpOptions, reqWidth, reqHeight);
        bmpOptions.inPreferQualityOverSpeed = true;
        bmpOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bmpOptions.inJustDecodeBounds = false;
        bmpOptions.inDither = false;

        // rotation data is lost
        return BitmapFactory.decodeStream(imageStream, null, bmpOptions);
    }

    /**
     * Rotates about the bitmap centre, and createBitmap then shifts the rotated bounds back to the
     * origin. At 90 or 270 degrees width and height swap, so 400x300 becomes 300x400. The input is
     * not recycled.
     */
    public static Bitmap rotate(Bitmap bmp, float degrees) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        Matrix m = new Matrix();
        m.postRotate(degrees, width / 2, height / 2);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);

    }

    /**
     * Mirrors with a negative scale, then translates back by the full width or height so the
     * pixels land in positive coordinates. The output keeps the width x height size.
     */
    public static Bitmap flip(Bitmap image, Flip direction) {
        Matrix m = new Matrix();
        int width = image.getWidth();
        int height = image.getHeight();

        // Both Flip values have a case. A null direction throws NullPointerException at the
        // switch.
        switch (direction) {
            case Vertical:
                m.postScale(1, -1);
                m.postTranslate(0, height);
                break;
            case Horizontal:
                m.postScale(-1, 1);
                m.postTranslate(width, 0);
                break;
        }

        return Bitmap.createBitmap(image, 0, 0, width, height, m, true);
    }

    /**
     * Returns the rounded ratio of the axis that must shrink most, or 1 when the image already
     * fits. Example: 4000x3000 for 1000x1000 gives widthRatio 4 and heightRatio 3, so 4. Rounding
     * can also fall below the exact ratio: 1400/1000 rounds to 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.max(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    /**
     * Doubles the factor while both halved dimensions stay above the request, so it only returns
     * powers of two. Example: 4000x3000 for 1000x1000 has halves 2000 and 1500; at factor 2,
     * 2000/2 = 1000 is not above 1000, so the loop stops and returns 2, giving a 2000x1500 decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns the raw TAG_ORIENTATION value, falling back to ORIENTATION_NORMAL when the file
     * cannot be read or has no tag. A non-numeric tag string makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static int readExifHeader(File imageFile) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(imageFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            return ExifInterface.ORIENTATION_NORMAL;
        }

        String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        if (orientation == null) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
        return Integer.valueOf(orientation);
    }

    /**
     * Mirror axis for flip: Vertical turns the image upside down, and Horizontal swaps left and
     * right.
     */
    public enum Flip {
        Vertical, Horizontal
    }
}
