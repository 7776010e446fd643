package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's sketch filter (an OpenGL shader): not drawn in this stand-in, the
 * picture stays as it is.
 */
public class GPUImageSketchFilter extends GPUImageFilter {

    public GPUImageSketchFilter() {
    }
}
