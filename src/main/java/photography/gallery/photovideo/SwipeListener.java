/*
 * Touch listener that turns leftward flings into swipeLeft calls. onTouch passes every event to a
 * GestureDetector, and onDown returns true so the detector keeps receiving the gesture and can
 * report a fling.
 */
package photography.gallery.photovideo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    public void swipeLeft() {

        // No default handling; throws unless overridden.
        throw new NullPointerException();
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends android.view.GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling counts only when horizontal distance exceeds vertical, and both that
            // distance and the horizontal speed exceed 100. For example, dx=-150, dy=20, vx=-300
            // calls swipeLeft and returns true, while a rightward fling returns true with no
            // callback. An exception, including one from swipeLeft, is printed and leaves the
            // result false.
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (!(diffX > 0)) {
                            swipeLeft();
                        }
                        result = true;
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

    }
}
