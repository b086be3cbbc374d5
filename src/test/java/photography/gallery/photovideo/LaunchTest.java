/*
 * Checks SplashActivity's routes. On a first launch it loads the media store into GalleryState,
 * writes default preferences and opens SetLockPinActivity; once "oneTime" is "1" it opens
 * MainActivity instead. Without permissions it asks for them: a refusal stops the launch, and a
 * return from the app settings screen, once they are granted, starts MainActivity exactly once.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.SplashActivity;
import photography.gallery.photovideo.activity.pinlock.SetLockPinActivity;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.PreferenceHelper;
import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTest {
    private Context context;

    @Before
    public void setUp() {
        // Robolectric's application for the current test; preferences written through it are the
        // ones the splash reads.
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchLoadsTheMediaStoresDefaultsAndOpensTheLockSetUp() throws Exception {
        MediaStoreProvider store = TestHost.device(true);
        TestHost.samplePictures(store);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity next = TestHost.follow(splash).get();

        assertEquals(SetLockPinActivity.class, next.getClass());
        // samplePictures gives four media items spread over three albums.
        assertEquals(4, GalleryState.mediaList.size());
        assertEquals(3, GalleryState.albumList.size());
        // First-launch defaults, stored as strings: a slideshow delay of 2 and 4 grid columns.
        assertEquals("2", PreferenceHelper.getValue(context, "slideTimeDelay"));
        assertEquals("4", PreferenceHelper.getValue(context, "gridColumn"));
    }

    @Test
    public void laterLaunchOpensTheMainScreen() throws Exception {
        TestHost.device(true);
        // "1" marks the one-time set-up as done, which sends the splash to MainActivity.
        PreferenceHelper.setValue(context, "oneTime", "1");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Activity main = TestHost.follow(splash).get();
        assertEquals(MainActivity.class, main.getClass());
        TestHost.idle();
        // The albums page's loading dialog, shown after the splash, is closed once they load.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aReturnFromTheAppSettingsOpensTheNextScreenOnce() throws Exception {
        TestHost.device(false);
        PreferenceHelper.setValue(context, "oneTime", "1");
        // Marking CAMERA as asked before, while it is still not granted, makes the splash show a
        // dialog whose positive button opens the app's settings.
        context.getSharedPreferences("permissionStatus", Context.MODE_PRIVATE).edit().putBoolean(Manifest.permission.CAMERA, true).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());

        // Leaving for settings stops the splash; the permissions are then granted, settings
        // returns RESULT_CANCELED with no data, and the splash comes back through restart to
        // postResume.
        controller.pause().stop();
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.restart().start().resume().postResume();
        TestHost.idle();
        int opened = 0;
        // Drains every started intent and counts those aimed at MainActivity; both the result and
        // the resume arrive after the grant, yet only one MainActivity start is allowed.
        for (Intent next = shadowOf(splash).getNextStartedActivity(); next != null; next = shadowOf(splash).getNextStartedActivity()) {
            opened += next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, opened);
    }

    @Test
    public void refusedPermissionsStopTheLaunch() throws Exception {
        TestHost.device(false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the first requested permission, CAMERA, is checked.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);

        // Request code 100 with both results denied stands for the user's refusal in the system
        // prompt.
        splash.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // follow returns null: no next screen was started.
        assertNull(TestHost.follow(splash));
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        // "oneTime" stays "0", so the one-time set-up is not marked done.
        assertEquals("0", PreferenceHelper.getValue(context, "oneTime"));
    }
}
