package net.calroza.metrobel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import net.calroza.metrobel.AppContext;

/**
 * Imágenes que llegan en Base64 (iconos, imágenes antifraude, QR de los recibos, foto del
 * usuario) y fondos de color.
 */
public class DrawableUtils {

    private DrawableUtils() {

    }

    /**
     * @param base64 the image encoded in Base64
     * @return the decoded image, or null when there is no image or it cannot be decoded
     */
    public static Bitmap getBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Same as getBitmap, drawn in grey (saturation 0).
     */
    public static Bitmap getBitmapGrayscale(String base64) {
        Bitmap bitmap = getBitmap(base64);
        if (bitmap == null) {
            return null;
        }

        Bitmap grayscaleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(grayscaleBitmap).drawBitmap(bitmap, 0, 0, paint);

        return grayscaleBitmap;
    }

    /**
     * @param color the fill colour
     * @param drawableResId a shape drawable
     * @return a copy of the shape, filled with the colour; the resource itself is not changed
     */
    public static GradientDrawable getBackgroundDrawable(int color, int drawableResId) {
        GradientDrawable drawable = (GradientDrawable) ContextCompat
                .getDrawable(AppContext.getContext(), drawableResId).mutate();
        drawable.setColor(color);
        return drawable;
    }
}
