package photography.gallery.photovideo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the manifest's launcher activity in Robolectric on a device with a
 * few pictures and a video, permissions granted, follows it to the screen it opens, prints that
 * screen's name and writes its window to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        TestHost.samplePictures(TestHost.device(true));
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        ActivityController<Activity> next = TestHost.follow(splash);
        Activity shown = next == null ? splash : next.get();
        TestHost.idle();
        System.out.println("Started: " + shown.getClass().getName());
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            TestHost.screenshot(shown).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }
}
