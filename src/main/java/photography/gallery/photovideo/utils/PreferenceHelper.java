package photography.gallery.photovideo.utils;

import android.content.Context;

/**
 * The app's settings store. Every value is a String; a key never written reads "0".
 */
public class PreferenceHelper {
    private static final String PREFS_NAME = "gallery_prefs";

    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "0");
    }

    public static void setValue(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
