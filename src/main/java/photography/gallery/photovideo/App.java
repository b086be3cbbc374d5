/*
 * Holds app-wide ad settings in static fields and, at process start, calls a(this) and then a() on
 * f_2.
 */
package photography.gallery.photovideo;

import android.app.Application;

import c.i.a.f_2;

public class App extends Application {
    public static int adFrequency = 5;
    public static int adCounter = 0;
    /**
     * Placement ids that Setting reads when it creates its interstitial and banner ads.
     */
    public static String bannerAdId = "YOUR_BANNER_PLACEMENT_ID";
    public static String interstitialAdId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    public static String nativeAdId = "YOUR_NATIVE_PLACEMENT_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        f_2
                .a(this)
                .a();
    }

}
