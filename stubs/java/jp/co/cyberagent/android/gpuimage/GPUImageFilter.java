package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;

/**
 * Stand-in for GPUImage 1.x's base filter (an OpenGL shader there). This one leaves the picture
 * as it is; a subclass that gives a colour matrix has it applied on the CPU, pixel by pixel.
 * Filters that are not a colour transform are not drawn in this stand-in.
 */
public class GPUImageFilter {

    public GPUImageFilter() {
    }

    /** The colour transform of this filter, or null for none. */
    ColorMatrix getColorMatrix() {
        return null;
    }

    /** The picture with this filter applied (the same picture when there is nothing to apply). */
    Bitmap apply(Bitmap source) {
        ColorMatrix matrix = getColorMatrix();
        if (matrix == null) {
            return source;
        }
        float[] m = matrix.getArray();
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float r = Color.red(c), g = Color.green(c), b = Color.blue(c), a = Color.alpha(c);
            pixels[i] = Color.argb(channel(m, 15, r, g, b, a), channel(m, 0, r, g, b, a),
                    channel(m, 5, r, g, b, a), channel(m, 10, r, g, b, a));
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** One output channel: the matrix row starting at i applied to the pixel, kept in 0..255. */
    private static int channel(float[] m, int i, float r, float g, float b, float a) {
        float v = m[i] * r + m[i + 1] * g + m[i + 2] * b + m[i + 3] * a + m[i + 4];
        return Math.max(0, Math.min(255, Math.round(v)));
    }
}
