/*
 * Plain stand-in for the update checker Setting starts (it asks the app store, which can't be had
 * here). withListener sets the listener; start() begins the check, which always ends in the
 * listener's onFailed with NETWORK_NOT_AVAILABLE.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;

import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.objects.Update;

public class AppUpdaterUtils {

    public interface UpdateListener {
        void onFailed(AppUpdaterError error);

        void onSuccess(Update update, Boolean isUpdateAvailable);
    }

    private final Context context;
    private UpdateListener listener;

    public AppUpdaterUtils(Context context) {
        this.context = context;
    }

    public AppUpdaterUtils withListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (listener != null) {
            listener.onFailed(AppUpdaterError.NETWORK_NOT_AVAILABLE);
        }
    }
}
