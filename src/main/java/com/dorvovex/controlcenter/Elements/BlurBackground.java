package com.dorvovex.controlcenter.Elements;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvovex.controlcenter.Tools.Utils;

/**
 * Blurred copy of the album art for the menu bar background, done in plain Java with box blurs.
 */
public class BlurBackground {

    /**
     * Returns a new, scaled down and blurred bitmap, or null for a null image. The input is never
     * changed. Scaling (percent) and radius come from the album art preferences.
     */
    public static Bitmap blur(Context context, Bitmap image) {
        if (image == null)
            return null;

        int scaling = Utils.getInt(Utils.MP_ALBUM_ART_SCALING, Utils.DEFAULT_MP_AA_SCALING, context);
        int width = Math.max(1, Math.round(image.getWidth() * scaling / 100f));
        int height = Math.max(1, Math.round(image.getHeight() * scaling / 100f));
        // May return the input itself when the size is unchanged, so it is only read from.
        Bitmap small = Bitmap.createScaledBitmap(image, width, height, true);

        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        if (small != image)
            small.recycle();

        int radius = Utils.getInt(Utils.MP_ALBUM_ART_RADIUS, Utils.DEFAULT_MP_AA_RADIUS, context);
        if (radius > 0) {
            int[] temp = new int[pixels.length];
            boxBlur(pixels, temp, width, height, Math.min(radius, width - 1), true);
            boxBlur(temp, pixels, width, height, Math.min(radius, height - 1), false);
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, averaging each ARGB channel over
     * 2 * radius + 1 pixels with the edge pixels repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius,
                                boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int div = 2 * radius + 1;

        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = src[start + clamp(k, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // Slide the window one pixel on
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
