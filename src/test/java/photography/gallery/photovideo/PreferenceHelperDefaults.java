package photography.gallery.photovideo;

import android.content.Context;

import photography.gallery.photovideo.utils.PreferenceHelper;

/** The settings a first launch stores, for tests that open a screen without the launch. */
final class PreferenceHelperDefaults {
    private PreferenceHelperDefaults() {
    }

    static void set(Context context) {
        PreferenceHelper.setValue(context, "slideTimeDelay", "2");
        PreferenceHelper.setValue(context, "gridColumn", "4");
        PreferenceHelper.setValue(context, "oneTime", "1");
    }
}
