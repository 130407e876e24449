package com.elmeza.max.cleaner.max.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Converts icons between Drawable, Bitmap and the PNG bytes kept in the icon table.
 */
public class PicUtil {

    /**
     * Decodes image bytes; null for null, empty or undecodable input.
     */
    public static Drawable byteArrayToDrawable(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // decodeByteArray returns null for bytes that are not an image, rather than throwing.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }

    /**
     * Draws the drawable into a bitmap and encodes it as PNG; null for a null drawable.
     */
    public static byte[] drawableToByteArray(Drawable drawable) {
        Bitmap bitmap = drawableToBitmap(drawable);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * The drawable's own bitmap when it is a BitmapDrawable, otherwise the drawable drawn at its
     * intrinsic size (at least 1x1) into a new bitmap. Null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // The drawable's own bitmap is returned, not a copy; recycling or editing it changes
            // the drawable too.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as a plain color, report -1, and createBitmap throws for
        // 0 or less; the minimum of 1 gives a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A copy is taken because getBounds returns the drawable's own Rect, which setBounds
        // overwrites; restoring the bounds keeps the drawable's size wherever it is shown.
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
