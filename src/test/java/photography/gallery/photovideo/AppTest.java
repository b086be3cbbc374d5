package photography.gallery.photovideo;

import android.view.View;
import android.view.WindowManagerGlobal;

import org.junit.After;

import java.util.ArrayList;

/** Closes the windows a test opened, so that no later test draws them over its own lists. */
public abstract class AppTest {

    @After
    public void closeWindows() {
        for (View window : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            WindowManagerGlobal.getInstance().removeView(window, true);
        }
    }
}
