/*
 * Stand-in for Android-Image-Cropper's CropImageView (not served by any registry): shows a picture
 * with a crop frame whose nearest corner follows a drag, and cuts the framed part out.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /** What the crop screen hands back: the cropped picture's Uri, or the failure. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    /** The crop frame in picture coordinates. */
    private final RectF cropRect = new RectF();
    private Guidelines guidelines = Guidelines.ON;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.WHITE);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** Shows the picture with a frame inset by a tenth on each side. */
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        cropRect.set(bitmap.getWidth() * 0.1f, bitmap.getHeight() * 0.1f, bitmap.getWidth() * 0.9f, bitmap.getHeight() * 0.9f);
    }

    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public void setCropRect(RectF rect) {
        cropRect.set(Math.max(0, rect.left), Math.max(0, rect.top), Math.min(bitmap.getWidth(), rect.right), Math.min(bitmap.getHeight(), rect.bottom));
        invalidate();
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, Math.round(cropRect.left), Math.round(cropRect.top),
                Math.max(1, Math.round(cropRect.width())), Math.max(1, Math.round(cropRect.height())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || event.getActionMasked() != MotionEvent.ACTION_MOVE && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return bitmap != null;
        }
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(point);
        RectF rect = getCropRect();
        if (Math.abs(point[0] - rect.left) < Math.abs(point[0] - rect.right)) {
            rect.left = Math.min(point[0], rect.right - 1);
        } else {
            rect.right = Math.max(point[0], rect.left + 1);
        }
        if (Math.abs(point[1] - rect.top) < Math.abs(point[1] - rect.bottom)) {
            rect.top = Math.min(point[1], rect.bottom - 1);
        } else {
            rect.bottom = Math.max(point[1], rect.top + 1);
        }
        setCropRect(rect);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && guidelines != Guidelines.OFF) {
            RectF frame = new RectF();
            getImageMatrix().mapRect(frame, cropRect);
            frame.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(frame, framePaint);
        }
    }
}
