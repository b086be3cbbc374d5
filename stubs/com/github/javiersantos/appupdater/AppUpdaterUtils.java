/*
 * Plain stand-in for the update checker Setting starts (it asks the app store, which can't be had
 * here). a(listener) sets the listener; a() starts the check, which always ends in the listener's
 * failure callback with NETWORK_NOT_AVAILABLE.
 */
package c.f.a.a;

import android.content.Context;

public class a_2 {

    public interface c_2 {
        void a(c.f.a.a.i.a_2 error);

        void a(c.f.a.a.j.b_2 update, Boolean isUpdateAvailable);
    }

    private final Context context;
    private c_2 listener;

    public a_2(Context context) {
        this.context = context;
    }

    public a_2 a(c_2 listener) {
        this.listener = listener;
        return this;
    }

    public void a() {
        if (listener != null) {
            listener.a(c.f.a.a.i.a_2.NETWORK_NOT_AVAILABLE);
        }
    }
}
