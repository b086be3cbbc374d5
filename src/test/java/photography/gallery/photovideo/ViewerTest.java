/*
 * Tests the photo viewer and slideshow under Robolectric: each viewer test opens the main screen,
 * taps a timeline tile to start ShowImageActivity, then acts through its pager, bottom buttons and
 * popup menu. Results are read from files under TestHost.EXTERNAL, the media store via
 * TestHost.inStore, GalleryDatabase, toasts, dialogs, started intents, and the shared
 * GalleryState.favoriteList that backs the pager. The slideshow tests store the effect index and
 * delay as preferences, build SlideShowActivity directly with a start position, and read the
 * pager's transformer by reflection.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutTransformer;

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

import photography.gallery.photovideo.activity.EditorActivity;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.ShowImageActivity;
import photography.gallery.photovideo.activity.SlideShowActivity;
import photography.gallery.photovideo.utils.DefaultPageTransformer;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.PreferenceHelper;

/** The viewer, opened from a tap in the timeline, and the slideshow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends AppTest {
    /**
     * Application context, used to open GalleryDatabase so the tests read the same rows the viewer
     * writes.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Folder holding the fixture photos IMG_0001.jpg and IMG_0002.jpg, the files the rename, move,
     * private and delete assertions look for.
     */
    private final File camera = new File(TestHost.EXTERNAL, "DCIM/Camera");

    /** Taps the timeline tile at an adapter position (headers count) and opens the viewer. */
    static ShowImageActivity viewer(int adapterPosition) throws Exception {
        // The main screen must exist before the tap; the viewer is then taken from the activity
        // main started rather than built directly.
        MainActivity main = MainScreenTest.open(new Intent());
        PreferenceHelperDefaults.set(RuntimeEnvironment.getApplication());
        // Adapter positions include headers, so position 1 is pager item 0 and position 2 is pager
        // item 1, as the first test asserts.
        MainScreenTest.tapTimeline(main, adapterPosition);
        return TestHost.<ShowImageActivity>follow(main).get();
    }

    private static String title(ShowImageActivity viewer) {
        // The title comes from the toolbar text view, so it shows whether the viewer followed a
        // page change or a rename.
        return ((TextView) viewer.findViewById(R.id.txtToolbarTitle)).getText().toString();
    }

    static View menu(ShowImageActivity viewer, int item) {
        // Each call opens the popup anew, which is why the tests call menu() before every item
        // they click.
        shadowOf(viewer).clickMenuItem(R.id.menu_show);
        // The item is looked up in the newest window, the popup, not in the activity's own view
        // tree.
        return TestHost.latestWindow().findViewById(item);
    }


    @Test
    public void pagesFromTheTappedItemWithItsNameAsTitle() throws Exception {
        ShowImageActivity viewer = viewer(2);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // Tile position 2 lands on pager item 1 because the header takes position 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("IMG_0002.jpg", title(viewer));
        pager.setCurrentItem(2);
        // Paging alone updates the title; item 2 is the screenshot.
        assertEquals("Screenshot_1.png", title(viewer));

        // A tap on the picture toggles the chrome: the first hides the toolbar and the operation
        // bar, the second shows the bar again.
        View picture = pager.getChildAt(0).findViewById(R.id.photoView);
        picture.performClick();
        assertEquals(View.GONE, viewer.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.llOperation).getVisibility());
        picture.performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.llOperation).getVisibility());
    }

    @Test
    public void aVideoPageHandsTheVideoToAPlayer() throws Exception {
        ShowImageActivity viewer = viewer(6);
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        View page = null;
        // Pager children are searched rather than indexed because the video page is the one whose
        // play icon is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.imgVideo).getVisibility() == View.VISIBLE) {
                page = pager.getChildAt(i);
            }
        }
        page.findViewById(R.id.imgVideo).performClick();
        Intent player = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
    }

    @Test
    public void renameKeepsTheExtensionAndMovesTheStoreRow() throws Exception {
        ShowImageActivity viewer = viewer(1);
        menu(viewer, R.id.popupRename).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.txtRename);
        // The rename field is prefilled without the extension.
        assertEquals("IMG_0001", name.getText().toString());

        name.setText("");
        // An empty name is refused with an error on the field itself, not a toast.
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Image name can not be empty!", name.getError().toString());
        name.setText("IMG_0002");
        // A name already taken in the same folder is refused with a toast.
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Try different name", ShadowToast.getTextOfLatestToast());

        // A free name gets the old ".jpg" appended; the file is moved, the store row follows it,
        // and the title updates.
        name.setText("beach");
        dialog.findViewById(R.id.txtDialogConfirm).performClick();
        File renamed = new File(camera, "beach.jpg");
        assertTrue(renamed.exists());
        assertFalse(new File(camera, "IMG_0001.jpg").exists());
        assertTrue(TestHost.inStore(renamed));
        assertEquals("beach.jpg", title(viewer));

        // Sharing after the rename sends the new path, so the viewer's item changed, not just its
        // title.
        viewer.findViewById(R.id.llShare).performClick();
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString().endsWith("/beach.jpg"));
    }

    @Test
    public void setAsOffersTheAttachChooser() throws Exception {
        ShowImageActivity viewer = viewer(1);
        menu(viewer, R.id.popupSetAs).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Set As starts a chooser wrapping an ACTION_ATTACH_DATA intent for the current file.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().getPath().endsWith("IMG_0001.jpg"));
    }

    @Test
    public void copyAndMoveToAnotherAlbum() throws Exception {
        ShowImageActivity viewer = viewer(1);
        menu(viewer, R.id.popupCopy).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 1, 1);
        File screenshots = new File(TestHost.EXTERNAL, "Pictures/Screenshots");
        assertTrue(new File(screenshots, "IMG_0001.jpg").exists());
        assertTrue(TestHost.inStore(new File(screenshots, "IMG_0001.jpg")));

        ViewPager pager = viewer.findViewById(R.id.viewpager);
        // Item 1 is IMG_0002.jpg, which the move then takes out of the camera folder.
        pager.setCurrentItem(1);
        menu(viewer, R.id.popupMove).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder)).performItemClick(null, 1, 1);
        assertFalse(new File(camera, "IMG_0002.jpg").exists());
        assertTrue(TestHost.inStore(new File(screenshots, "IMG_0002.jpg")));
        // Other tests page to item 3, so the list holds four items; after the move it holds three,
        // so the move dropped its item while the copy added none, and the adapter count matches.
        assertEquals(3, GalleryState.favoriteList.size());
        assertEquals(3, pager.getAdapter().getCount());
        // Runs pending main-looper work before the test ends.
        TestHost.idle();
    }

    @Test
    public void moveToANewAlbum() throws Exception {
        ShowImageActivity viewer = viewer(1);
        menu(viewer, R.id.popupMove).performClick();
        // Create New opens a second dialog, which then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.txtNewAlbum)).setText("Trips");
        create.findViewById(R.id.txtDialogConfirm).performClick();
        assertFalse(new File(camera, "IMG_0001.jpg").exists());
        // A new album is made under Pictures/Gallery, named by the text entered.
        assertTrue(TestHost.inStore(new File(TestHost.EXTERNAL, "Pictures/Gallery/Trips/IMG_0001.jpg")));
        assertEquals("Move successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoriteFlipsWithTheDatabase() throws Exception {
        ShowImageActivity viewer = viewer(1);
        // The favorite item is a text view whose label flips with the stored state.
        TextView favorite = (TextView) menu(viewer, R.id.popupFavorite);
        assertEquals("Add to Favorite", favorite.getText().toString());
        favorite.performClick();
        assertEquals("UnFavorite", favorite.getText().toString());
        // One click leaves exactly one favorite row in the database.
        assertEquals(1, new GalleryDatabase(context).loadFavorites().size());
        favorite.performClick();
        assertEquals("Add to Favorite", favorite.getText().toString());
    }

    @Test
    public void detailsHideTheSizeOfAVideo() throws Exception {
        ShowImageActivity viewer = viewer(1);
        menu(viewer, R.id.popupDetail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        // The fixture image is 64 by 48 pixels; the path is shown in absolute form.
        assertEquals("64", ((TextView) details.findViewById(R.id.txtWidth)).getText().toString());
        assertEquals("48", ((TextView) details.findViewById(R.id.txtHeight)).getText().toString());
        assertEquals(new File(camera, "IMG_0001.jpg").getAbsolutePath(), ((TextView) details.findViewById(R.id.txtPath)).getText().toString());

        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(3);
        menu(viewer, R.id.popupDetail).performClick();
        // Item 3 is a video, for which the width row is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rlWidth).getVisibility());
    }

    @Test
    public void privateHidesTheItemAndDropsItsPage() throws Exception {
        ShowImageActivity viewer = viewer(1);
        viewer.findViewById(R.id.llPrivate).performClick();
        // The outcome is checked only after the main looper has run its queued work.
        TestHost.idle();
        assertFalse(new File(camera, "IMG_0001.jpg").exists());
        assertEquals(1, new GalleryDatabase(context).loadHidden().size());
        // The file leaves the camera folder, one hidden row is written, and the pager drops from
        // four pages to three.
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Added into private", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndEdit() throws Exception {
        ShowImageActivity viewer = viewer(1);
        viewer.findViewById(R.id.llShare).performClick();
        // Share wraps a send intent in a chooser; its stream list holds one uri for the current
        // item.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        viewer.findViewById(R.id.llEdit).performClick();
        Intent editor = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Edit opens EditorActivity with the absolute path under GalleryState.imagePathKey.
        assertEquals(new File(camera, "IMG_0001.jpg").getAbsolutePath(), editor.getStringExtra(GalleryState.imagePathKey));

        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(3);
        viewer.findViewById(R.id.llEdit).performClick();
        // On the video at item 3, Edit only shows a toast.
        assertEquals("video can not edit", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksThenDropsFileRowAndPage() throws Exception {
        ShowImageActivity viewer = viewer(1);
        viewer.findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        assertFalse(new File(camera, "IMG_0001.jpg").exists());
        assertFalse(TestHost.inStore(new File(camera, "IMG_0001.jpg")));
        // With pages left, delete drops the page but keeps the viewer open.
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void deletingTheLastItemClosesTheViewer() throws Exception {
        ShowImageActivity viewer = viewer(1);
        // Trimming the shared list to its first item and notifying the adapter leaves the viewer
        // with one page, so the delete below removes the last item.
        GalleryState.favoriteList.subList(1, GalleryState.favoriteList.size()).clear();
        ((ViewPager) viewer.findViewById(R.id.viewpager)).getAdapter().notifyDataSetChanged();
        viewer.findViewById(R.id.llDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogConfirm).performClick();
        assertTrue(viewer.isFinishing());
    }

    private static Object transformer(ViewPager pager) throws Exception {
        // ViewPager keeps its transformer in this private field with no getter, so it is read by
        // reflection.
        Field field = ViewPager.class.getDeclaredField("mPageTransformer");
        field.setAccessible(true);
        return field.get(pager);
    }

    private static SlideShowActivity slideshow(String effect, String delay, int position) {
        // The effect index and the delay in seconds are stored as strings.
        PreferenceHelper.setValue(RuntimeEnvironment.getApplication(), "slideanimation", effect);
        PreferenceHelper.setValue(RuntimeEnvironment.getApplication(), "slideTimeDelay", delay);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideShowActivity.class).putExtra(GalleryState.positionKey, position);
        // Built directly with the start position, so these tests do not depend on the viewer
        // having started it.
        return Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
    }

    @Test
    public void slideshowStartsFromTheMenuAndAdvancesUntilTheEnd() throws Exception {
        ShowImageActivity viewer = viewer(4);
        menu(viewer, R.id.popupSlide).performClick();
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SlideShowActivity.class.getName(), started.getComponent().getClassName());
        // Tile position 4 maps to slideshow start position 2.
        assertEquals(2, started.getIntExtra(GalleryState.positionKey, -1));

        // Effect index 0 gives DefaultPageTransformer; each slide lasts 1 second.
        SlideShowActivity show = slideshow("0", "1", 2);
        ViewPager pager = show.findViewById(R.id.viewpager);
        assertTrue(transformer(pager) instanceof DefaultPageTransformer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second moves item 2 to item 3, the last of the four.
        assertEquals(3, pager.getCurrentItem());
        assertFalse(show.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // With no next item, the following ticks finish the slideshow.
        assertTrue(show.isFinishing());
    }

    @Test
    public void slideshowEffectFollowsTheStoredIndexAndATouchCloses() throws Exception {
        // Called only for the state it leaves behind; its viewer is unused.
        viewer(1);
        // Stored index 5 selects DepthPageTransformer and index 16 selects ZoomOutTransformer.
        assertTrue(transformer(slideshow("5", "2", 0).findViewById(R.id.viewpager)) instanceof DepthPageTransformer);
        SlideShowActivity show = slideshow("16", "2", 0);
        ViewPager pager = show.findViewById(R.id.viewpager);
        assertTrue(transformer(pager) instanceof ZoomOutTransformer);
        // A single ACTION_DOWN on the pager finishes the slideshow.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(show.isFinishing());
        // The first slide's timer, still pending at that touch, is stopped with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
