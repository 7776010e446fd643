package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for GPUImage 1.x (jp.co.cyberagent.android.gpuimage, an OpenGL image filter renderer
 * whose 1.x package layout no registry serves). The picture is filtered on the CPU (see
 * GPUImageFilter), shown as the GLSurfaceView's background (fitted in it) instead of drawn with
 * OpenGL, and saved to the pictures folder, after which the listener is called at once.
 */
public class GPUImage {
    private static final String TAG = "GPUImage";

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private final Context context;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;
    private GLSurfaceView surfaceView;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
        show();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        show();
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        show();
    }

    public void setImage(Uri uri) {
        Bitmap bitmap = null;
        try {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            } else {
                InputStream in = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + uri + ": " + e);
        }
        setImage(bitmap);
    }

    public void setImage(File file) {
        setImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    private void show() {
        if (surfaceView == null || image == null) {
            return;
        }
        surfaceView.setBackgroundDrawable(new FitDrawable(filter.apply(image)));
    }

    /**
     * Writes the filtered picture to the public pictures folder / folder / fileName (PNG for a
     * ".png" name, else JPEG), then calls the listener with its file Uri. Nothing is called when
     * there is no picture or it cannot be written.
     */
    public void saveToPictures(String folder, String fileName, OnPictureSavedListener listener) {
        if (image == null) {
            Log.e(TAG, "no picture to save as " + fileName);
            return;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try {
            Bitmap result = filter.apply(image);
            FileOutputStream out = new FileOutputStream(file);
            boolean png = fileName.toLowerCase().endsWith(".png");
            result.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "cannot save " + file + ": " + e);
            return;
        }
        if (listener != null) {
            listener.onPictureSaved(Uri.fromFile(file));
        }
    }

    /** Draws a picture as large as fits in its bounds, centred, keeping its proportions. */
    private static class FitDrawable extends Drawable {
        private final Bitmap bitmap;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        FitDrawable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            if (b.width() == 0 || b.height() == 0) {
                return;
            }
            float scale = Math.min((float) b.width() / bitmap.getWidth(), (float) b.height() / bitmap.getHeight());
            int w = Math.round(bitmap.getWidth() * scale);
            int h = Math.round(bitmap.getHeight() * scale);
            int left = b.left + (b.width() - w) / 2;
            int top = b.top + (b.height() - h) / 2;
            canvas.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
