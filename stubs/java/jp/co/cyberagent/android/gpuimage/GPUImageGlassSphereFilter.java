package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage 1.x's glass sphere filter (an OpenGL shader): not drawn in this stand-in, the
 * picture stays as it is.
 */
public class GPUImageGlassSphereFilter extends GPUImageFilter {

    public GPUImageGlassSphereFilter() {
    }
}
