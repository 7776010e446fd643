package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's sphere refraction filter (an OpenGL shader): not drawn in this stand-in, the
 * picture stays as it is.
 */
public class GPUImageSphereRefractionFilter extends GPUImageFilter {

    public GPUImageSphereRefractionFilter() {
    }
}
