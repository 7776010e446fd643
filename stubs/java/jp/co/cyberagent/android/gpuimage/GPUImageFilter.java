package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Stand-in for GPUImage 1.x's base filter (an OpenGL shader there). This one leaves the picture
 * as it is; a subclass that gives a colour matrix has it applied on the CPU. Filters that are not
 * a colour transform are not drawn in this stand-in.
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
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
