package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's soft light blend filter (an OpenGL shader): not drawn in this stand-in, the
 * picture stays as it is.
 */
public class GPUImageSoftLightBlendFilter extends GPUImageFilter {

    public GPUImageSoftLightBlendFilter() {
    }
}
