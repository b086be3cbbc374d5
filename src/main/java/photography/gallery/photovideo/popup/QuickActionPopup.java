/*
 * A popup menu anchored to a view that lists ActionItems in a horizontal layout, with an arrow
 * pointing at the anchor. addAction inflates one view per item and wires its click to the
 * ActionListener with the item's position and id; because isSelected is false, the click then
 * dismisses the popup. show measures the content, picks an x that keeps it on screen, places it
 * above or below the anchor depending on which side has more room, limits the scroller height when
 * it does not fit, and places the arrow. onDismiss calls the DismissListener only when the popup
 * closed without an action click.
 */
package photography.gallery.photovideo.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import photography.gallery.photovideo.R;

public class QuickActionPopup extends BasePopupWindow implements PopupWindow.OnDismissListener {
    /**
     * cachedWidth is measured on the first show and kept, so items added afterwards do not change
     * the width used for placement.
     */
    private int animationMode, orientation, itemIndex, cachedWidth = 0;
    private LayoutInflater inflater;
    private ImageView arrowDownView, arrowUpView;
    private View rootView;
    private ViewGroup trackContainer;
    private ScrollView scroller;
    private List<ActionItem> actionItems = new ArrayList<>();
    /**
     * actionClicked is cleared in show, set by an item click and read in onDismiss to decide
     * whether to call the dismiss callback.
     */
    private boolean showFlag = false, actionClicked;
    private int nextChildIndex;
    private ActionListener actionListener;
    private DismissListener dismissListener;

    @SuppressLint("WrongConstant")
    public QuickActionPopup(Context context, int orientation) {
        super(context);
        this.orientation = orientation;
        // "layout_inflater" is the name of the layout inflater service.
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        inflateLayout(R.layout.popup_horizontal);
        // animationMode starts at 1, the mode in which updateAnimation applies a style.
        animationMode = 1;
        itemIndex = 0;
    }

    @SuppressLint("WrongConstant")
    private void showArrow(int arrowId, int requestedX) {
        // The up arrow is used when the popup sits below the anchor. The other arrow is made
        // INVISIBLE so it still keeps its space.
        View showArrow = arrowId == R.id.arrow_up ? arrowUpView : arrowDownView;
        View hideArrow = arrowId == R.id.arrow_up ? arrowDownView : arrowUpView;
        int offset = arrowUpView.getMeasuredWidth();
        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
        // The left margin centres the arrow on requestedX: with requestedX 120 and an arrow 24
        // wide, the margin is 108 and the arrow spans 108 to 132.
        marginLayoutParams.leftMargin = requestedX - (offset / 2);
        hideArrow.setVisibility(View.INVISIBLE);
    }

    private void updateAnimation(int screenWidth, int requestedX, boolean onTop) {
        int offset = arrowUpView.getMeasuredWidth() / 2;
        // In mode 1 the style depends only on onTop: the up-menu style when the popup is above the
        // anchor, the down-menu style when it is below.
        if (animationMode != 1) {
            return;
        }
        popupWindow.setAnimationStyle(onTop ? R.style.AnimationsPopUpMenuLeft : R.style.AnimationsPopDownMenuLeft);
    }

    private void inflateLayout(int layoutId) {
        // The layout is inflated without a parent, so its layout params are set explicitly two
        // lines further down.
        rootView = (ViewGroup) inflater.inflate(layoutId, null);
        trackContainer = (ViewGroup) this.rootView.findViewById(R.id.tracks);
        arrowDownView = (ImageView) this.rootView.findViewById(R.id.arrow_down);
        arrowUpView = (ImageView) this.rootView.findViewById(R.id.arrow_up);
        scroller = (ScrollView) this.rootView.findViewById(R.id.scroller);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        setContentView(this.rootView);
    }

    public ActionItem getAction(int index) {
        return actionItems.get(index);
    }

    @SuppressLint("WrongConstant")
    public void addAction(ActionItem actionItem) {
        // The index is captured before it is incremented, so each click listener reports its own
        // item's position.
        int currentIndex = itemIndex;
        actionItems.add(actionItem);
        String title = actionItem.getTitle();
        Drawable icon = actionItem.getIcon();
        int iLayoutId;
        // Every branch chooses the same vertical item layout.
        if (orientation == 0) {
            if (!showFlag) {
                iLayoutId = R.layout.action_item_vertical;
            } else {
                iLayoutId = R.layout.action_item_vertical;
            }
        } else {
            iLayoutId = R.layout.action_item_vertical;
        }
        View itemView = inflater.inflate(iLayoutId, null);
        ImageView iconView = itemView.findViewById(R.id.iv_icon);
        TextView titleView = itemView.findViewById(R.id.tv_title);
        // A missing icon or title hides that view instead of leaving it empty.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        final int position = currentIndex;
        final int actionId = actionItem.getActionId();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onActionSelected(QuickActionPopup.this, position, actionId);
                }
                if (!getAction(position).isSelected()) {
                    actionClicked = true;
                    dismiss();
                }
            }
        };
        itemView.setOnClickListener(clickListener);
        itemView.setFocusable(true);
        itemView.setClickable(true);
        // Items are inserted in the order they are added, starting at index 0, ahead of any
        // children the tracks layout already had.
        trackContainer.addView(itemView, nextChildIndex);
        itemIndex++;
        nextChildIndex++;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setDismissListener(DismissListener listener) {
        // Registers this popup as the PopupWindow's dismiss listener so onDismiss can filter out
        // dismissals caused by clicks.
        setOnDismissListener(this);
        dismissListener = listener;
    }

    public void show(View view) {
        int pos;
        int y;
        // preparePopup needs the content view, which the constructor already set through
        // inflateLayout.
        preparePopup();
        actionClicked = false;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        boolean onTop = true;
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        rootView.measure(-2, -2);
        int measuredHeight = rootView.getMeasuredHeight();
        if (cachedWidth == 0) {
            cachedWidth = rootView.getMeasuredWidth();
        }
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // If the popup would run past the right edge, its right edge is aligned with the anchor's:
        // screen 1080, anchor left 900 and width 100, popup 300 gives pos = 900 - (300 - 100) =
        // 700, and a negative result is clamped to 0.
        if (rect.left + cachedWidth > width) {
            pos = rect.left - (cachedWidth - view.getWidth());
            if (pos < 0) {
                pos = 0;
            }
        } else if (view.getWidth() > cachedWidth) {
            pos = rect.centerX() - cachedWidth / 2;
        } else {
            pos = rect.left;
        }
        // The anchor's centre measured from the popup's left edge, which is where the arrow is
        // placed.
        int centerX = rect.centerX() - pos;
        int spaceAbove = rect.top;
        int spaceBelow = height - rect.bottom;
        // show above the anchor only when there is more room above than below
        if (spaceAbove <= spaceBelow) {
            onTop = false;
        }
        // Below the anchor the popup starts at the anchor's bottom, and the scroller is cut to the
        // space below when the content is taller.
        if (!onTop) {
            y = rect.bottom;
            if (measuredHeight > spaceBelow) {
                ViewGroup.LayoutParams layoutParams = scroller.getLayoutParams();
                layoutParams.height = spaceBelow;
            }
        } else if (measuredHeight > spaceAbove) {
            ViewGroup.LayoutParams layoutParams = scroller.getLayoutParams();
            layoutParams.height = spaceAbove - view.getHeight();
            y = 15;
        } else {
            // If it fits above, the popup's bottom edge meets the anchor's top.
            y = rect.top - measuredHeight;
        }
        // The down arrow points at the anchor when the popup is above it; the up arrow when the
        // popup is below.
        showArrow(onTop ? R.id.arrow_down : R.id.arrow_up, centerX);
        updateAnimation(width, rect.centerX(), onTop);
        // Gravity 0 makes pos and y absolute screen coordinates.
        popupWindow.showAtLocation(view, 0, pos, y);
    }

    @Override
    public void onDismiss() {
        // A dismissal caused by an action click does not reach the DismissListener.
        if (!actionClicked) {
            DismissListener listener = dismissListener;
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public interface ActionListener {
        void onActionSelected(QuickActionPopup quickActionPopup, int position, int actionId);
    }

    public interface DismissListener {
        void onDismiss();
    }
}
