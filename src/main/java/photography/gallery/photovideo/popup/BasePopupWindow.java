/*
 * Wraps a PopupWindow together with its content view and a WindowManager that subclasses use to
 * read the screen size. A touch interceptor dismisses the popup on touches outside it. Callers
 * must set a content view before preparePopup, which throws otherwise and then configures
 * wrap-content size, focus and outside touches before the subclass shows the window.
 */
package photography.gallery.photovideo.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopupWindow {
    private View contentView;
    private Drawable background = null;
    protected WindowManager windowManager;
    protected PopupWindow popupWindow;

    class OutsideTouchListener implements View.OnTouchListener {
        OutsideTouchListener() {
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // 4 = MotionEvent.ACTION_OUTSIDE
            if (motionEvent.getAction() != 4) {
                return false;
            }
            // The outside touch is consumed once the popup is dismissed.
            popupWindow.dismiss();
            return true;
        }
    }

    @SuppressLint("WrongConstant")
    public BasePopupWindow(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setTouchInterceptor(new OutsideTouchListener());
        // "window" is the name of the window manager system service.
        windowManager = (WindowManager) context.getSystemService("window");
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setContentView(View view) {
        contentView = view;
        popupWindow.setContentView(view);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    protected void preparePopup() {
        if (contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else if (background == null) {
            // background has no setter here, so this empty BitmapDrawable is the background that
            // gets applied.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }
        // -2 is WRAP_CONTENT for both width and height.
        popupWindow.setWidth(-2);
        popupWindow.setHeight(-2);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Outside-touchable lets touches outside the popup reach OutsideTouchListener as outside
        // events.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(contentView);
    }
}
