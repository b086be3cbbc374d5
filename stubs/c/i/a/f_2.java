/*
 * Plain stand-in for the unidentified SDK that App.onCreate starts as f_2.a(context).a(); no
 * registry serves it, and starting it does nothing here.
 */
package c.i.a;

import android.content.Context;

public class f_2 {

    public static f_2 a(Context context) {
        return new f_2();
    }

    public void a() {
    }
}
