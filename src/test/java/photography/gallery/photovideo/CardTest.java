/*
 * Checks copy, move and hide when the target or the item sits on a removable volume that
 * CardVolumeShadow adds beside primary storage. openMain builds a device with the sample pictures
 * plus a blue beach.jpg in the card's Trips folder, scans both into the media store and opens
 * MainActivity directly; openAlbum then taps an album tile. Copy and move go through
 * copyOrMoveFirstItemToTheCard, which checks grid item 0, presses the button and picks Trips in
 * the folder dialog. Without a tree grant the app starts the document-tree picker instead of
 * writing, and answerPicker replies to it, so a first copy only obtains the grant.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import photography.gallery.photovideo.activity.AlbumItemActivity;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.ShowImageActivity;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import standin.ExternalStorageDocumentsProvider;
import standin.MediaStoreProvider;

/** Copy, move and hide with an album or an item on a removable volume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CardVolumeShadow.class)
public class CardTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Primary-storage folder that, as the copy and move checks rely on, holds IMG_0001.jpg after
     * TestHost.samplePictures.
     */
    private final File camera = new File(TestHost.EXTERNAL, "DCIM/Camera");
    /**
     * Root of the card volume; null until openMain runs, so every test calls openMain first,
     * directly or through openAlbum.
     */
    private File card;
    private MainActivity main;

    /** The album of the given tile, opened from the main screen. */
    private AlbumItemActivity openAlbum(String name) throws Exception {
        openMain();
        // Page 1 of the main pager holds the album grid; switching and idling lets it lay out
        // before gvAlbumName is looked up.
        MainActivity.viewPager.setCurrentItem(1);
        TestHost.idle();
        GridView albums = main.findViewById(R.id.gvAlbumName);
        // The adapter builds the tile for the position tileOf finds, which assumes the grid lists
        // albums in GalleryState.albumList order; clicking it opens the album.
        albums.getAdapter().getView(tileOf(name), null, albums).performClick();
        // follow yields the activity main started, or null when nothing was started, which would
        // fail here with a NullPointerException.
        return TestHost.<AlbumItemActivity>follow(main).get();
    }

    /** The sample pictures and one more on the card, with the main screen open. */
    private void openMain() throws Exception {
        // true gives the device the permissions the app asks for; LaunchTest passes false to make
        // the splash ask.
        MediaStoreProvider store = TestHost.device(true);
        TestHost.samplePictures(store);
        card = TestHost.card();
        // Gives the card a Trips album holding one blue picture dated three days back.
        TestHost.picture(new File(card, "Trips"), "beach.jpg", Color.BLUE, System.currentTimeMillis() - 3 * TestHost.DAY);
        // Without this scan the media store would not list beach.jpg and no Trips album would
        // appear.
        store.scanTree(card);
        PreferenceHelperDefaults.set(context);
        // MainActivity is built directly, skipping SplashActivity and its permission and lock
        // set-up steps.
        main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.idle();
    }

    /**
     * Index of the first album with the given name; throws AssertionError when none matches, which
     * the hide test uses as a check that Trips is still listed.
     */
    private static int tileOf(String name) {
        for (int i = 0; i < GalleryState.albumList.size(); i++) {
            if (GalleryState.albumList.get(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("no album " + name);
    }

    private void copyOrMoveFirstItemToTheCard(AlbumItemActivity album, int button) {
        ((GridView) album.findViewById(R.id.gvAlbumItem)).setItemChecked(0, true);
        album.findViewById(button).performClick();
        pickTrips();
    }

    private void pickTrips() {
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        // The album-list index is used as the list position, so this relies on the folder dialog
        // listing folders in albumList order.
        folders.performItemClick(null, tileOf("Trips"), 0);
        TestHost.idle();
    }

    /**
     * Storage-access document IDs read "volume:path": the card's name plus ":" names its root, and
     * plus ":Trips" names the Trips folder.
     */
    private Uri treeUri(String documentId) {
        return DocumentsContract.buildTreeDocumentUri(ExternalStorageDocumentsProvider.AUTHORITY, documentId);
    }

    private void answerPicker(Activity album, Uri picked) {
        // Consumes the next start-for-result, so each call answers one pending picker launch,
        // which must be ACTION_OPEN_DOCUMENT_TREE with request code 20.
        ShadowActivity.IntentForResult picker = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        assertEquals(20, picker.requestCode);
        // The reply carries both read and write grant flags, as a picker returning a tree does, so
        // the app can persist a read-write grant.
        Intent result = new Intent().setData(picked).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, result);
    }


    @Test
    public void withNoGrantCopyOpensThePickerWhichWantsTheCardsRoot() throws Exception {
        AlbumItemActivity album = openAlbum("Camera");
        copyOrMoveFirstItemToTheCard(album, R.id.btn_cpy);
        assertFalse(new File(card, "Trips/IMG_0001.jpg").exists());

        answerPicker(album, treeUri(card.getName() + ":Trips"));
        assertEquals("Did not select root, Please select root of SD Card", ShadowToast.getTextOfLatestToast());
        answerPicker(album, treeUri(card.getName() + ":"));
        assertEquals(context.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // One persisted permission only: the refused Trips tree was not kept.
        assertEquals(1, context.getContentResolver().getPersistedUriPermissions().size());
        assertEquals(treeUri(card.getName() + ":").toString(), AlbumItemActivity.getSdUri(album));
    }

    /**
     * The first copy only obtains the grant, so the second copy is the one that writes; the move
     * then reuses the grant without a picker.
     */
    @Test
    public void copyAndMoveWriteThroughTheGrantedTree() throws Exception {
        AlbumItemActivity album = openAlbum("Camera");
        copyOrMoveFirstItemToTheCard(album, R.id.btn_cpy);
        answerPicker(album, treeUri(card.getName() + ":"));

        copyOrMoveFirstItemToTheCard(album, R.id.btn_cpy);
        File copy = new File(card, "Trips/IMG_0001.jpg");
        assertTrue(copy.exists());
        // Equal lengths show the whole source was copied; the copy must also be listed in the
        // media store.
        assertEquals(new File(camera, "IMG_0001.jpg").length(), copy.length());
        assertTrue(TestHost.inStore(copy));

        // Item 0 is still IMG_0001.jpg in Camera because copying left the source in place; moving
        // removes both the file and its media store row.
        copyOrMoveFirstItemToTheCard(album, R.id.btn_move);
        assertFalse(new File(camera, "IMG_0001.jpg").exists());
        assertFalse(TestHost.inStore(new File(camera, "IMG_0001.jpg")));
        assertEquals("Move successful", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The viewer asks for the grant on its own copy and stores it where AlbumItemActivity.getSdUri
     * reads it, so its second copy writes without a picker.
     */
    @Test
    public void theViewerKeepsTheGrantItAskedFor() throws Exception {
        openMain();
        MainScreenTest.tapTimeline(main, 1);
        ShowImageActivity viewer = TestHost.<ShowImageActivity>follow(main).get();
        ViewerTest.menu(viewer, R.id.popupCopy).performClick();
        pickTrips();
        answerPicker(viewer, treeUri(card.getName() + ":"));
        assertEquals(treeUri(card.getName() + ":").toString(), AlbumItemActivity.getSdUri(viewer));

        ViewerTest.menu(viewer, R.id.popupCopy).performClick();
        pickTrips();
        assertTrue(new File(card, "Trips/IMG_0001.jpg").exists());
    }

    /**
     * Hiding a card item leaves it in place: the album's Private shows an "SD Card Image" notice,
     * the viewer's Private records nothing, and the tile's Add to private keeps Trips listed.
     */
    @Test
    public void anItemOnTheCardIsNotHidden() throws Exception {
        AlbumItemActivity album = openAlbum("Trips");
        ((GridView) album.findViewById(R.id.gvAlbumItem)).setItemChecked(0, true);
        album.findViewById(R.id.llPrivate).performClick();
        TestHost.idle();
        assertTrue(new File(card, "Trips/beach.jpg").exists());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("SD Card Image", ((android.widget.TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // The viewer's Private records nothing for it.
        ((GridView) album.findViewById(R.id.gvAlbumItem)).performItemClick(null, 0, 0);
        ShowImageActivity viewer = TestHost.<ShowImageActivity>follow(album).get();
        viewer.findViewById(R.id.llPrivate).performClick();
        TestHost.idle();
        assertNull(new GalleryDatabase(context).loadHidden());

        // The album tile's Add to private keeps the album listed.
        MainActivity.viewPager.setCurrentItem(1);
        TestHost.idle();
        GridView albums = main.findViewById(R.id.gvAlbumName);
        // The tile's imgMore opens a popup window rather than a dialog, so its entry is found by
        // text in the latest window.
        albums.getAdapter().getView(tileOf("Trips"), null, albums).findViewById(R.id.imgMore).performClick();
        TestHost.clickText(TestHost.latestWindow(), "Add to private");
        TestHost.idle();
        assertTrue(new File(card, "Trips/beach.jpg").exists());
        // Serves as an assertion: tileOf throws if Trips has left the album list.
        tileOf("Trips");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
