package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's swirl filter (an OpenGL shader): not drawn in this stand-in, the
 * picture stays as it is.
 */
public class GPUImageSwirlFilter extends GPUImageFilter {

    public GPUImageSwirlFilter() {
    }
}
