/*
 * Resets a ViewPager page to a neutral pose on every scroll frame, then lets subclasses layer
 * their own animation on top. transformPage runs the reset, then the required page effect, then an
 * optional extra hook, in that order. Two overridable flags steer whether the reset cancels the
 * slide and whether it fades off-screen pages.
 */
package photography.gallery.photovideo.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        applyBaseTransform(view, position);
        applyPageEffect(view, position);
        applyExtraEffects(view, position);
    }

    protected boolean isFadingEnabled() {
        return true;
    }

    protected void applyExtraEffects(View view, float position) {
    }

    protected boolean shouldKeepTranslationX() {
        return false;
    }

    protected abstract void applyPageEffect(View view, float position);

    protected void applyBaseTransform(View view, float position) {
        float width = view.getWidth();
        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
        view.setRotation(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.setTranslationY(0.0f);
        // Negative width times position cancels the pager's own sliding and pins the page in
        // place. A 1080-pixel page at position 0.5 gets -540. When shouldKeepTranslationX returns
        // true, the value is 0 and the normal slide shows.
        view.setTranslationX(shouldKeepTranslationX() ? 0.0f : (-width) * position);
        if (isFadingEnabled()) {
            // Pages fully outside the visible range are hidden
            view.setAlpha(position > -1.0f && position < 1.0f ? 1.0f : 0.0f);
        } else {
            view.setAlpha(1.0f);
        }
    }
}
