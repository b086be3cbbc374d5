/*
 * Stand-in for PhotoView 2.x (not served by any registry): an ImageView that zooms with a pinch
 * while zoomable.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final ScaleGestureDetector scaleDetector;
    private boolean zoomable = true;
    private float scale = 1.0f;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            scale = 1.0f;
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    public float getScale() {
        return scale;
    }

    /** Scales the picture about a focus point, between 1x and 3x. */
    void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(1.0f, Math.min(3.0f, scale * factor));
        if (getDrawable() == null || newScale == scale) {
            return;
        }
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    /**
     * Only a pinch is handled in this stub, unlike PhotoView, which also zooms on a double tap and
     * lets a zoomed picture be dragged around.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomable) {
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
