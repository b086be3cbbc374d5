/*
 * One entry of a quick-action popup. QuickActionPopup reads the title and icon to build the
 * entry's view and passes actionId to its listener. selected has no setter, so isSelected returns
 * false, and a click on the entry therefore always dismisses the popup.
 */
package photography.gallery.photovideo.popup;

import android.graphics.drawable.Drawable;

public class ActionItem {
    /**
     * The -1 default is always overwritten by the constructor.
     */
    private int actionId = -1;
    private Drawable icon;
    private boolean selected;
    private String title;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }
}
