package photography.gallery.photovideo.utils;

import android.view.View;

/**
 * The slideshow's plain slide: the pages move with the pager and nothing else changes.
 */
public class DefaultPageTransformer extends BasePageTransformer {

    @Override
    protected boolean shouldKeepTranslationX() {
        return true;
    }

    @Override
    protected void applyPageEffect(View view, float position) {
    }
}
