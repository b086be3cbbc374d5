/*
 * Stand-in for the discrete-seekbar library (not served by any registry): a 0-100 seek bar that
 * reports moves to its listener, with the start and stop of a touch. It starts at the layout's
 * android:progress.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "progress", 0);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(MAX, value));
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int value = width <= 0 ? progress : Math.round((event.getX() - getPaddingLeft()) * MAX / width);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(value, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(value, true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        float x = left + (right - left) * progress / MAX;
        paint.setStrokeWidth(4);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
        canvas.drawLine(left, y, x, y, paint);
        canvas.drawCircle(x, y, getHeight() / 4f, paint);
    }
}
