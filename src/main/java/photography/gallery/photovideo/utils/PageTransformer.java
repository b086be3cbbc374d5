package photography.gallery.photovideo.utils;

import android.view.View;

/**
 * The viewer's page effect, picked by type.
 */
public class PageTransformer extends BasePageTransformer {
    private static final float MIN_SCALE = 0.75f;
    private final TransformType type;

    public enum TransformType {
        DEPTH
    }

    public PageTransformer(TransformType type) {
        this.type = type;
    }

    /**
     * DEPTH: the page on the left slides away as usual, while the page on the right stays in place,
     * fading and shrinking behind it.
     */
    @Override
    protected void applyPageEffect(View view, float position) {
        if (type == TransformType.DEPTH) {
            if (position <= 0.0f) {
                view.setTranslationX(0.0f);
            } else {
                float scale = MIN_SCALE + (1.0f - MIN_SCALE) * (1.0f - position);
                view.setAlpha(1.0f - position);
                view.setPivotX(view.getWidth() * 0.5f);
                view.setPivotY(view.getHeight() * 0.5f);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }
}
