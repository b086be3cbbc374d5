package photography.gallery.photovideo.utils;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Closes dialogs and popups that may already be gone, so callers need no checks of their own.
 */
public class DialogHelper {

    public static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissDialog(PopupWindow popupWindow) {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
