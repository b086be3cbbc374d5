/*
 * Tests the private vault, the main screen's third pager page, after a first-run set-up with
 * pattern "0485" and a stored question and answer. openVault resets the device, stores those
 * settings, optionally hides both camera pictures through hide, builds MainActivity and moves to
 * the vault page laid out. Tests unlock by drawing, then use the hidden grid, its multiple-choice
 * action mode and the private viewer and slideshow it opens. GalleryDatabase rows and files on
 * disk are read back to check what unlocking, hiding, making public, renaming and deleting did.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brabefen.patternlockview.PatternLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.ShowPrivateImageActivity;
import photography.gallery.photovideo.activity.SlideShowPrivateActivity;
import photography.gallery.photovideo.model.HiddenItem;
import photography.gallery.photovideo.model.MediaItem;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.utils.RandomNameGenerator;
import photography.gallery.photovideo.widget.CustomViewPager;

/** The private vault on page 2 of the main screen, after the first-run set-up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultTest extends AppTest {
    /**
     * The application context, so database rows and preferences written here are the ones the
     * activities read.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder the two sample camera pictures are written to and restored into.
     */
    private final File camera = new File(TestHost.EXTERNAL, "DCIM/Camera");
    private MainActivity main;

    /** Hides an item as the album screen's Private does: a copy under a random name, a row, no original. */
    static void hide(Context context, MediaItem item) {
        // The copy stays in the item's own folder under a name from RandomNameGenerator(30).
        File copy = new File(new File(item.getMediaPath()).getParent(), new RandomNameGenerator(30).generate());
        // Copy first, then record the row with the copy's path, then delete the original, so the
        // row never points at a file that is not yet written.
        GalleryUtils.copyFile(item.getMediaPath(), copy.getAbsolutePath());
        GalleryDatabase database = new GalleryDatabase(context);
        database.addHidden(item, copy.getAbsolutePath());
        database.close();
        GalleryUtils.deleteMedia(context, item);
    }

    /** Opens the vault page with the two camera pictures hidden (or none). */
    private PatternLockView openVault(boolean withHiddenItems) throws Exception {
        TestHost.samplePictures(TestHost.device(true));
        PreferenceHelperDefaults.set(context);
        PreferenceHelper.setValue(context, "pinLock", "0485");
        PreferenceHelper.setValue(context, "securityQue", "What is your pet's name?");
        PreferenceHelper.setValue(context, "securityAns", "rex");
        if (withHiddenItems) {
            // Fills GalleryState.mediaList so items can be taken by index; hiding index 1 before 0
            // leaves the vault showing IMG_0001.jpg at position 0 and IMG_0002.jpg at 1, as the
            // viewer tests expect.
            GalleryUtils.loadMediaItems(context);
            hide(context, GalleryState.mediaList.get(1));
            hide(context, GalleryState.mediaList.get(0));
        }
        // Built without an intent, so the main screen browses rather than picks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
        MainActivity.viewPager.setCurrentItem(2);
        TestHost.idle();
        // The extra frame lays out the vault page; draw places touches from the lock view's width
        // and height, which are 0 before layout and would put every node at (0, 0).
        TestHost.frame();
        return main.findViewById(R.id.lock_view_circle);
    }

    /**
     * Reads the pager's private swipeLocked flag by reflection, because the tests check it while
     * the wrong-pattern shake runs.
     */
    private static boolean swipeLocked() throws Exception {
        Field field = CustomViewPager.class.getDeclaredField("swipeLocked");
        field.setAccessible(true);
        return field.getBoolean(MainActivity.viewPager);
    }

    private GridView grid() {
        return main.findViewById(R.id.gvPrivate);
    }

    @Test
    public void theStoredPatternUnlocksTheHiddenGrid() throws Exception {
        // Unlocking shows both hidden items in 4 columns, the defaults' "gridColumn", and leaves
        // swiping free.
        TestHost.draw(openVault(true), 0, 4, 8, 5);
        TestHost.idle();
        assertEquals(View.GONE, main.findViewById(R.id.rlPin).getVisibility());
        assertEquals(View.VISIBLE, grid().getVisibility());
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(4, grid().getNumColumns());
        assertFalse(swipeLocked());
    }

    @Test
    public void wrongPatternsShakeAndTheThirdOffersForgotPassword() throws Exception {
        PatternLockView lock = openVault(true);
        // 0, 1, 2 is wrong: the message turns red and swiping stays locked until 2 s of looper
        // time have passed.
        TestHost.draw(lock, 0, 1, 2);
        TextView message = main.findViewById(R.id.password_text);
        assertEquals("Wrong Draw Password!", message.getText().toString());
        assertEquals(Color.RED, message.getCurrentTextColor());
        assertTrue(swipeLocked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(swipeLocked());
        assertEquals(View.GONE, main.findViewById(R.id.txtForgetPass).getVisibility());
        // The second and third wrong drawings bring the total to three, which shows the
        // forgot-password link while the lock stays up.
        TestHost.draw(lock, 0, 1, 2);
        TestHost.draw(lock, 0, 1, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtForgetPass).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlPin).getVisibility());
    }

    @Test
    public void aTapOnTheLockedPageOpensNothing() throws Exception {
        openVault(true);
        // A tap on the message line, above the first hidden item, in the page's own coordinates.
        View page = (View) main.findViewById(R.id.rlPin).getParent();
        View message = main.findViewById(R.id.password_text);
        float y = ((View) message.getParent()).getTop() + message.getTop() + message.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y, 0));
        // Lets a second of looper time pass so any delayed click handling would have run before
        // checking that nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theStoredAnswerLetsANewPatternBeDrawn() throws Exception {
        PatternLockView lock = openVault(true);
        // Three wrong drawings are needed before the forgot-password link appears.
        for (int attempt = 0; attempt < 3; attempt++) {
            TestHost.draw(lock, 0, 1, 2);
        }
        main.findViewById(R.id.txtForgetPass).performClick();
        // The question shown is the one stored in set-up; only the stored answer "rex" is
        // accepted, "cat" is refused with a toast.
        assertEquals("What is your pet's name?", ((TextView) main.findViewById(R.id.edtQue)).getText().toString());
        ((EditText) main.findViewById(R.id.edtPass)).setText("cat");
        main.findViewById(R.id.btn_spotifyyyy).performClick();
        assertEquals("Wrong Answser! ", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.edtPass)).setText("rex");
        main.findViewById(R.id.btn_spotifyyyy).performClick();
        // A right answer shows the lock layout again for a new pattern; 6, 7, 8 is stored as "678"
        // and the grid opens with both items.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLock).getVisibility());
        TestHost.draw(lock, 6, 7, 8);
        TestHost.idle();
        assertEquals("678", PreferenceHelper.getValue(context, "pinLock"));
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid().getAdapter().getCount());
        assertTrue(grid().isShown());
    }

    @Test
    public void anEmptyVaultShowsTheNoMediaView() throws Exception {
        TestHost.draw(openVault(false), 0, 4, 8, 5);
        TestHost.idle();
        // With no hidden rows the unlocked page shows the no-media view instead.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNoMedia).getVisibility());
    }

    @Test
    public void aTapOpensThePrivateViewerAtTheItem() throws Exception {
        TestHost.draw(openVault(true), 0, 4, 8, 5);
        TestHost.idle();
        // The viewer is started for a result and must carry the media id of hidden row 1, the item
        // tapped.
        grid().performItemClick(null, 1, 1);
        Intent viewer = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ShowPrivateImageActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<HiddenItem> hidden = new GalleryDatabase(context).loadHidden();
        assertEquals(hidden.get(1).getMediaId(), viewer.getIntExtra(GalleryState.mediaIdKey, -1));
    }

    @Test
    public void deleteSelectedAfterAsking() throws Exception {
        TestHost.draw(openVault(true), 0, 4, 8, 5);
        TestHost.idle();
        ArrayList<HiddenItem> hidden = new GalleryDatabase(context).loadHidden();
        // Checking item 0 starts the grid's action mode, whose delete asks with the selection
        // count before removing the copy and its row.
        grid().setItemChecked(0, true);
        TestHost.actionItem(grid(), R.id.menu_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete 1 files?", ((TextView) ask.findViewById(R.id.txtWarning)).getText().toString());
        ask.findViewById(R.id.txtDialogConfirm).performClick();
        TestHost.idle();
        assertFalse(new File(hidden.get(0).getMediaNewPath()).exists());
        assertEquals(1, new GalleryDatabase(context).loadHidden().size());
    }

    @Test
    public void publicMovesTheSelectionBack() throws Exception {
        TestHost.draw(openVault(true), 0, 4, 8, 5);
        TestHost.idle();
        ArrayList<HiddenItem> hidden = new GalleryDatabase(context).loadHidden();
        grid().setItemChecked(0, true);
        // menu_select checks every item, so the title reads "2 Selected" before making the
        // selection public.
        TestHost.actionItem(grid(), R.id.menu_select);
        assertEquals("2 Selected", TestHost.actionMode(grid()).getTitle().toString());
        TestHost.actionItem(grid(), R.id.menu_public);
        TestHost.idle();
        // Making public puts both pictures back under their original names, removes the copies and
        // rows, and the album list then starts with the camera album.
        assertTrue(new File(camera, "IMG_0001.jpg").exists());
        assertTrue(new File(camera, "IMG_0002.jpg").exists());
        assertFalse(new File(hidden.get(0).getMediaNewPath()).exists());
        // loadHidden returns null, not an empty list, once no rows remain.
        assertNull(new GalleryDatabase(context).loadHidden());
        assertEquals("Remove from private", ShadowToast.getTextOfLatestToast());
        assertEquals("Camera", GalleryState.albumList.get(0).getName());
    }

    @Test
    public void aMissingHiddenFileDropsItsRow() throws Exception {
        openVault(true);
        ArrayList<HiddenItem> hidden = new GalleryDatabase(context).loadHidden();
        // Deleting a copy on disk makes the next load drop its row: 1 row, then 0; the load after
        // that returns null, as with an empty table.
        new File(hidden.get(0).getMediaNewPath()).delete();
        assertEquals(1, new GalleryDatabase(context).loadHidden().size());
        new File(hidden.get(1).getMediaNewPath()).delete();
        assertEquals(0, new GalleryDatabase(context).loadHidden().size());
        assertNull(new GalleryDatabase(context).loadHidden());
    }

    private ShowPrivateImageActivity privateViewer(int position) throws Exception {
        TestHost.draw(openVault(true), 0, 4, 8, 5);
        TestHost.idle();
        // Unlocks, taps the grid item and builds the viewer with the exact intent the main screen
        // started for a result.
        grid().performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ShowPrivateImageActivity viewer = Robolectric.buildActivity(ShowPrivateImageActivity.class, intent).setup().get();
        TestHost.idle();
        return viewer;
    }

    @Test
    public void privateViewerStartsAtTheItemWithItsBarsHidden() throws Exception {
        ShowPrivateImageActivity viewer = privateViewer(1);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("IMG_0002.jpg", ((TextView) viewer.findViewById(R.id.txtToolbarTitle)).getText().toString());
        // The viewer opens at the tapped item with its operation bar hidden; tapping the photo
        // view of a pager child shows it.
        assertEquals(View.GONE, viewer.findViewById(R.id.llOperation).getVisibility());
        pager.getChildAt(0).findViewById(R.id.photoView).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.llOperation).getVisibility());

        viewer.findViewById(R.id.llEdit).performClick();
        Intent editor = shadowOf(viewer).getNextStartedActivity();
        // Editing passes the hidden copy's path, taken from GalleryState.hiddenList, not the
        // original path.
        assertEquals(GalleryState.hiddenList.get(1).getMediaNewPath(), editor.getStringExtra(GalleryState.imagePathKey));
    }

    @Test
    public void privateViewerPublicRestoresTheOriginal() throws Exception {
        ShowPrivateImageActivity viewer = privateViewer(0);
        // Making item 0 public from the viewer restores IMG_0001.jpg and leaves one row and one
        // page.
        viewer.findViewById(R.id.llPublic).performClick();
        TestHost.idle();
        assertTrue(new File(camera, "IMG_0001.jpg").exists());
        assertEquals(1, new GalleryDatabase(context).loadHidden().size());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void privateViewerDeleteAsks() throws Exception {
        ShowPrivateImageActivity viewer = privateViewer(0);
        File copy = new File(new GalleryDatabase(context).loadHidden().get(0).getMediaNewPath());
        // Delete asks first; confirming removes the copy, its row and its page.
        viewer.findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        TestHost.idle();
        assertFalse(copy.exists());
        assertEquals(1, new GalleryDatabase(context).loadHidden().size());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void privateViewerMenuRenamesSetsAsShowsDetailsAndSlides() throws Exception {
        ShowPrivateImageActivity viewer = privateViewer(0);
        shadowOf(viewer).clickMenuItem(R.id.menu_show);
        // latestWindow is the popup that the menu item just showed, so its rows are clicked there.
        TestHost.latestWindow().findViewById(R.id.popupRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.txtRename)).setText("secret");
        rename.findViewById(R.id.txtDialogConfirm).performClick();
        // Renaming to "secret" keeps the extension and changes the row's original path, under the
        // camera folder.
        assertEquals(new File(camera, "secret.jpg").getAbsolutePath(), new GalleryDatabase(context).loadHidden().get(0).getMediaPath());

        shadowOf(viewer).clickMenuItem(R.id.menu_show);
        TestHost.latestWindow().findViewById(R.id.popupSetAs).performClick();
        // Set-as starts a chooser whose wrapped EXTRA_INTENT is ACTION_ATTACH_DATA.
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());

        shadowOf(viewer).clickMenuItem(R.id.menu_show);
        TestHost.latestWindow().findViewById(R.id.popupDetail).performClick();
        // Details report a width of 64, the width of the bitmap that TestHost.picture writes.
        assertEquals("64", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtWidth)).getText().toString());

        shadowOf(viewer).clickMenuItem(R.id.menu_show);
        TestHost.latestWindow().findViewById(R.id.popupSlide).performClick();
        Intent slides = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SlideShowPrivateActivity.class.getName(), slides.getComponent().getClassName());
        SlideShowPrivateActivity show = Robolectric.buildActivity(SlideShowPrivateActivity.class, slides).setup().get();
        // The slideshow gets both hidden items, and a touch on its pager closes it.
        assertEquals(2, ((ViewPager) show.findViewById(R.id.viewpager)).getAdapter().getCount());
        show.findViewById(R.id.viewpager).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(show.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
