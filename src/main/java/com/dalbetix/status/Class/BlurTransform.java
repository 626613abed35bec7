package com.dalbetix.status.Class;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that blurs the image with a box blur done in Java (one horizontal and
 * one vertical pass, each a sliding window, so the cost does not grow with the radius). The
 * radius is in pixels and is rounded to a whole number of at least 1.
 */
public class BlurTransform implements Transformation {

    private float radius;

    public BlurTransform(Context context, float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // For example, radius 2.6 gives r = 3 and a 7-pixel window. Radius 0.3 rounds to 0 and is
        // raised to 1.
        int r = Math.max(1, Math.round(radius));

        // Two int copies of the image: a 1000 x 1000 bitmap needs 2 x 4 MB here, on top of the
        // bitmaps.
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Horizontal pass reads rows of pixels into temp, vertical pass reads columns of temp
        // back into pixels.
        boxBlur(pixels, temp, width, height, 1, width, r);
        // Here a line is a column: length is the height, neighbours are one row (width) apart, and
        // columns start one pixel apart.
        boxBlur(temp, pixels, height, width, width, 1, r);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // Picasso requires the source to be recycled when a new bitmap is returned.
        if (blurred != source) {
            source.recycle();
        }
        return blurred;
    }

    /**
     * Blurs lines of length "length". "step" is the distance between neighbours in a line and
     * "lineStep" the distance between the starts of two lines. Edges are clamped.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int r) {
        // Window size: r = 3 gives div 7.
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            // First window around index 0. Indices below 0 clamp to 0, so with r = 2 the first
            // pixel counts three times.
            for (int i = -r; i <= r; i++) {
                int p = in[start + clamp(i, length) * step];
                // Unsigned shift, so an alpha of 0x80 or more stays positive.
                sumA += (p >>> 24);
                sumR += (p >> 16) & 0xff;
                sumG += (p >> 8) & 0xff;
                sumB += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Each sum is at most 255 x div, so every quotient fits in 8 bits.
                out[start + i * step] = ((sumA / div) << 24) | ((sumR / div) << 16) | ((sumG / div) << 8) | (sumB / div);
                // Slides the window one step: the pixel at i - r leaves and the one at i + r + 1
                // enters.
                int removed = in[start + clamp(i - r, length) * step];
                int added = in[start + clamp(i + r + 1, length) * step];
                sumA += (added >>> 24) - (removed >>> 24);
                sumR += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                sumG += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                sumB += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    @Override
    public String key() {
        // Uses the unrounded radius, so 2.6 and 3.0 get separate cache entries though they give
        // the same image.
        return "blur(radius=" + radius + ")";
    }
}
