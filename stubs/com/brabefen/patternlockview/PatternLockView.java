/*
 * Stand-in for the pattern lock view library, which no package registry serves. A 3x3 grid of
 * nodes that follows a finger; on release it hands the drawn pattern ("[0-4-8]", "" for none) to
 * the callback, whose answer (1 correct, 2 wrong) colours the nodes until reset.
 */
package com.brabefen.patternlockview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    public static final int CODE_PASSWORD_CORRECT = 1;
    public static final int CODE_PASSWORD_ERROR = 2;

    /** Called when the finger is lifted; returns CODE_PASSWORD_CORRECT or CODE_PASSWORD_ERROR. */
    public interface CallBack {
        int onFinish(Password password);
    }

    /** Called each time the finger reaches a node not yet in the pattern. */
    public interface OnNodeTouchListener {
        void onNodeTouched(int nodeId);
    }

    /** The drawn pattern. */
    public static class Password {
        public String string;

        public Password(String pattern) {
            string = pattern;
        }
    }

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> pattern = new ArrayList<>();
    private final int size;
    private final float nodeSize;
    private final int lineColor, correctColor, errorColor;
    private int result;
    private float fingerX = -1, fingerY = -1;
    private CallBack callBack;
    private OnNodeTouchListener nodeTouchListener;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PatternLockView);
        float density = getResources().getDisplayMetrics().density;
        size = a.getInt(R.styleable.PatternLockView_lock_size, 3);
        nodeSize = a.getDimension(R.styleable.PatternLockView_lock_nodeSize, 40 * density);
        lineColor = a.getColor(R.styleable.PatternLockView_lock_lineColor, Color.WHITE);
        correctColor = a.getColor(R.styleable.PatternLockView_lock_lineCorrectColor, Color.GREEN);
        errorColor = a.getColor(R.styleable.PatternLockView_lock_lineErrorColor, Color.RED);
        linePaint.setStrokeWidth(a.getDimension(R.styleable.PatternLockView_lock_lineWidth, 4 * density));
        a.recycle();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void setOnNodeTouchListener(OnNodeTouchListener listener) {
        this.nodeTouchListener = listener;
    }

    /** Clears the pattern and its colours. */
    public void reset() {
        pattern.clear();
        result = 0;
        fingerX = fingerY = -1;
        invalidate();
    }

    private float centerX(int node) {
        return getWidth() * ((node % size) + 0.5f) / size;
    }

    private float centerY(int node) {
        return getHeight() * ((node / size) + 0.5f) / size;
    }

    private int nodeAt(float x, float y) {
        for (int node = 0; node < size * size; node++) {
            if (Math.hypot(x - centerX(node), y - centerY(node)) <= nodeSize / 2) {
                return node;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                // fall through: the first touch may already be on a node
            case MotionEvent.ACTION_MOVE:
                fingerX = event.getX();
                fingerY = event.getY();
                int node = nodeAt(fingerX, fingerY);
                if (node >= 0 && !pattern.contains(node)) {
                    pattern.add(node);
                    if (nodeTouchListener != null) {
                        nodeTouchListener.onNodeTouched(node);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                fingerX = fingerY = -1;
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < pattern.size(); i++) {
                    text.append(i == 0 ? "[" : "-").append(pattern.get(i));
                }
                if (text.length() > 0) {
                    text.append("]");
                }
                result = callBack == null ? 0 : callBack.onFinish(new Password(text.toString()));
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = result == CODE_PASSWORD_CORRECT ? correctColor : result == CODE_PASSWORD_ERROR ? errorColor : lineColor;
        linePaint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            canvas.drawLine(centerX(pattern.get(i - 1)), centerY(pattern.get(i - 1)), centerX(pattern.get(i)), centerY(pattern.get(i)), linePaint);
        }
        if (!pattern.isEmpty() && fingerX >= 0) {
            int last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, linePaint);
        }
        for (int node = 0; node < size * size; node++) {
            nodePaint.setColor(pattern.contains(node) ? color : Color.LTGRAY);
            canvas.drawCircle(centerX(node), centerY(node), nodeSize / 2, nodePaint);
        }
    }
}
