package photography.gallery.photovideo.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Runs the shared reset first, then the subclass page effect, then any extra effects. Later steps
 * override what the reset set.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float f2) {
        applyBaseTransform(view, f2);
        applyPageEffect(view, f2);
        applyExtraEffects(view, f2);
    }

    protected boolean isFadingEnabled() {
        return true;
    }

    protected void applyExtraEffects(View view, float f2) {
    }

    protected boolean shouldKeepTranslationX() {
        return false;
    }

    protected abstract void applyPageEffect(View view, float f2);

    /**
     * Every property is reset on each call because page views are reused. A subclass that sets a
     * property only sometimes would otherwise keep stale values.
     */
    protected void applyBaseTransform(View view, float f2) {
        float width = (float) view.getWidth();
        view.setRotationX(0.0f);
        view.setRotationY(0.0f);
        view.setRotation(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setPivotX(0.0f);
        view.setPivotY(0.0f);
        view.setTranslationY(0.0f);
        // Counteracts the pager's own scrolling. At a position of 0.5 the translation is minus
        // half the width, so the page stays in place for the subclass effect to animate.
        view.setTranslationX(shouldKeepTranslationX() ? 0.0f : (-width) * f2);
        if (isFadingEnabled()) {
            // Pages fully outside the visible range are hidden
            view.setAlpha(((f2 > -1.0f ? 1 : (f2 == -1.0f ? 0 : -1)) <= 0 || (f2 > 1.0f ? 1 : (f2 == 1.0f ? 0 : -1)) >= 0) ? 0.0f : 1.0f);
        } else {
            view.setAlpha(1.0f);
        }
    }
}
