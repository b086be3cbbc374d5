/*
 * Tests MainActivity over the sample media in browse mode and in pick mode, where the launch
 * intent is ACTION_GET_CONTENT or ACTION_PICK with a MIME type. open resets the device, writes and
 * scans the samples, builds the activity with the given intent and lets its loading finish.
 * tapTimeline lays out the timeline list and clicks one item's image. MainActivity.viewPager is a
 * static field, so each test reads it after building its own activity.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import photography.gallery.photovideo.activity.AlbumItemActivity;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.ShowImageActivity;
import photography.gallery.photovideo.album.AlbumFragment;
import photography.gallery.photovideo.album.PrivateFragment;
import photography.gallery.photovideo.album.TimeLineFragment;
import photography.gallery.photovideo.utils.GalleryState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {

    /**
     * Order matters: device must clear storage and static lists before samplePictures writes files
     * and scans them into the store the app then queries.
     */
    static MainActivity open(Intent intent) throws Exception {
        TestHost.samplePictures(TestHost.device(true));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    /** The timeline's tile at an adapter position (headers count). */
    static void tapTimeline(FragmentActivity activity, int adapterPosition) {
        // RecyclerView creates view holders only during layout, so without the measure and the
        // fixed 480 by 2000 layout findViewHolderForAdapterPosition would return null.
        RecyclerView list = activity.findViewById(R.id.rvTimeLine);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(adapterPosition).itemView.findViewById(R.id.imageView).performClick();
    }

    @Test
    public void threePagesAndTheSettingsMenu() throws Exception {
        MainActivity activity = open(new Intent());
        assertEquals(3, MainActivity.viewPager.getAdapter().getCount());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof TimeLineFragment);
        // The pager creates the album and private fragments only once page 2 is selected and the
        // looper has run, so the fragment list holds three entries only after this.
        MainActivity.viewPager.setCurrentItem(2);
        TestHost.idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof AlbumFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(2) instanceof PrivateFragment);

        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(Setting.class, TestHost.follow(activity).get().getClass());
    }

    @Test
    public void pickingAPictureReturnsItsUri() throws Exception {
        MainActivity activity = open(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        // The samples put today's header at 0 and the camera pictures newest first at 1 and 2, so
        // position 2 is IMG_0002.jpg (taken two minutes ago), which the returned URI must end
        // with.
        tapTimeline(activity, 2);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("content", shadow.getResultIntent().getData().getScheme());
        assertTrue(shadow.getResultIntent().getData().getPath().endsWith("IMG_0002.jpg"));
    }

    @Test
    public void aLauncherStartAfterACancelledPickBrowses() throws Exception {
        // The second activity is built without calling device again, so this checks that a
        // cancelled pick does not leave the next launcher start in pick mode.
        open(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).onBackPressed();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        TestHost.idle();
        tapTimeline(activity, 2);
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickingRefusesTheOtherKind() throws Exception {
        MainActivity activity = open(new Intent(Intent.ACTION_PICK).setType("video/*"));
        // Position 1 is a picture, which a video pick refuses with a toast and without finishing.
        tapTimeline(activity, 1);
        assertEquals("Please Select Video!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        MainActivity pictures = open(new Intent(Intent.ACTION_PICK).setType("image/*"));
        // Position 6 is the video: after the picture rows come yesterday's header (3), the
        // screenshot (4), the header two days back (5) and clip.mp4 (6).
        tapTimeline(pictures, 6);
        assertEquals("Please Select Image!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPickInAnAlbumGoesBackToTheCaller() throws Exception {
        MainActivity activity = open(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        MainActivity.viewPager.setCurrentItem(1);
        TestHost.idle();
        GridView albums = activity.findViewById(R.id.gvAlbumName);
        // getView builds the first album's tile outside the GridView's layout and clicks it, which
        // starts the album screen for a result.
        albums.getAdapter().getView(0, null, albums).performClick();
        Intent albumIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AlbumItemActivity.class.getName(), albumIntent.getComponent().getClassName());

        Intent picked = new Intent().setData(android.net.Uri.parse("content://picked"));
        // Delivers the album screen's result; the main screen must hand the same intent back to
        // its own caller and finish.
        shadowOf(activity).receiveResult(albumIntent, Activity.RESULT_OK, picked);
        assertEquals(picked, shadowOf(activity).getResultIntent());
        assertTrue(activity.isFinishing());
    }
}
