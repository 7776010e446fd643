package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's emboss filter (an OpenGL shader): not drawn in this stand-in, the
 * picture stays as it is.
 */
public class GPUImageEmbossFilter extends GPUImageFilter {

    public GPUImageEmbossFilter() {
    }
}
