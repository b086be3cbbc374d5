/*
 * Stand-in for GPUImage's renderer (the class GPUImage of gpuimage-library 1.4.0, left out of the
 * build): OpenGL draws nothing under Robolectric, so this keeps the filter and the picture, and
 * getBitmapWithFilterApplied hands the picture back as loaded. GPUImageView and the filters are
 * the library's own.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private final Context context;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap currentBitmap;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private GLSurfaceView glSurfaceView;

    public GPUImage(Context context) {
        this.context = context;
    }

    /** The view gets a renderer that draws nothing, so its own calls have a GL thread to go to. */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setBackgroundColor(float red, float green, float blue) {
    }

    public void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
        requestRender();
    }

    public void setImage(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            setImage(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setImage(File file) {
        setImage(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setRotation(Rotation rotation) {
    }

    public void deleteImage() {
        currentBitmap = null;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
