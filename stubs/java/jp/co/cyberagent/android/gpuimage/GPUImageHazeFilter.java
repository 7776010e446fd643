package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/**
 * Stand-in for GPUImage 1.x's haze filter: on the CPU every colour is moved a fifth of the way
 * towards white, as through a light haze.
 */
public class GPUImageHazeFilter extends GPUImageFilter {

    public GPUImageHazeFilter() {
    }

    @Override
    ColorMatrix getColorMatrix() {
        float k = 0.8f;
        float add = 255f * (1f - k);
        return new ColorMatrix(new float[]{
                k, 0, 0, 0, add,
                0, k, 0, 0, add,
                0, 0, k, 0, add,
                0, 0, 0, 1, 0});
    }
}
