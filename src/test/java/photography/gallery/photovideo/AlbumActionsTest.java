package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import photography.gallery.photovideo.activity.AlbumItemActivity;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.model.MediaItem;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;

/** The album screen's selection and its actions, from an album opened in the albums page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumActionsTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final File camera = new File(TestHost.EXTERNAL, "DCIM/Camera");
    private final File screenshots = new File(TestHost.EXTERNAL, "Pictures/Screenshots");
    private MainActivity main;

    /** Opens the n-th album tile of the albums page and selects the given items. */
    private AlbumItemActivity openAndSelect(int tile, int... items) throws Exception {
        main = MainScreenTest.open(new Intent());
        return select(tile, items);
    }

    private AlbumItemActivity select(int tile, int... items) throws Exception {
        PreferenceHelperDefaults.set(context);
        MainActivity.viewPager.setCurrentItem(1);
        TestHost.idle();
        GridView albums = main.findViewById(R.id.gvAlbumName);
        albums.getAdapter().getView(tile, null, albums).performClick();
        AlbumItemActivity album = TestHost.<AlbumItemActivity>follow(main).get();
        GridView grid = album.findViewById(R.id.gvAlbumItem);
        for (int item : items) {
            grid.setItemChecked(item, true);
        }
        return album;
    }


    private void pickFolder(int albumIndex) {
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        folders.performItemClick(null, albumIndex, albumIndex);
        TestHost.idle();
    }

    @Test
    public void theTitleCountsTheSelectionAndSelectTogglesAllAndNone() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 1);
        GridView grid = album.findViewById(R.id.gvAlbumItem);
        assertEquals("1 Selected", TestHost.actionMode(grid).getTitle().toString());
        assertEquals(View.VISIBLE, album.findViewById(R.id.llOperation).getVisibility());
        TestHost.actionItem(grid, R.id.menu_select);
        assertEquals("2 Selected", TestHost.actionMode(grid).getTitle().toString());
        // None checked ends the selection, as a list in multiple-choice mode does.
        TestHost.actionItem(grid, R.id.menu_select);
        assertEquals(0, grid.getCheckedItemCount());
        assertNull(TestHost.actionMode(grid));
        assertEquals(View.GONE, album.findViewById(R.id.llOperation).getVisibility());
    }

    @Test
    public void copyIntoAnotherAlbum() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 0);
        album.findViewById(R.id.btn_cpy).performClick();
        ListView folders = ShadowDialog.getLatestDialog().findViewById(R.id.listViewFolder);
        assertEquals("Screenshots", ((TextView) folders.getAdapter().getView(1, null, folders).findViewById(R.id.txtFolderName)).getText().toString());
        pickFolder(1);

        File copy = new File(screenshots, "IMG_0001.jpg");
        assertTrue(copy.exists());
        assertTrue(new File(camera, "IMG_0001.jpg").exists());
        assertTrue(TestHost.inStore(copy));
        assertEquals("Copy successful", ShadowToast.getTextOfLatestToast());
        assertEquals(5, GalleryState.mediaList.size());
    }

    @Test
    public void copyIntoItsOwnFolderAddsCopyToTheName() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 1);
        album.findViewById(R.id.btn_cpy).performClick();
        pickFolder(0);
        assertTrue(new File(camera, "IMG_0002-copy.jpg").exists());
        assertTrue(TestHost.inStore(new File(camera, "IMG_0002-copy.jpg")));
    }

    @Test
    public void copyIntoItsOwnFolderKeepsEveryDotButTheLast() throws Exception {
        main = MainScreenTest.open(new Intent());
        GalleryUtils.scanMediaFile(context, TestHost.picture("DCIM/Camera", "trip.day1.jpg", Color.RED, System.currentTimeMillis()));
        TestHost.idle();
        GalleryUtils.loadMediaItems(context);
        GalleryUtils.loadAlbums(context);
        AlbumItemActivity album = select(0, 0);
        album.findViewById(R.id.btn_cpy).performClick();
        pickFolder(0);
        assertTrue(new File(camera, "trip.day1-copy.jpg").exists());
    }

    @Test
    public void copyIntoANewAlbum() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 0);
        album.findViewById(R.id.btn_cpy).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogCreateNew).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        EditText name = create.findViewById(R.id.txtNewAlbum);
        create.findViewById(R.id.txtDialogConfirm).performClick();
        assertEquals("Album name can not be empty!", name.getError().toString());

        name.setText("Trips");
        create.findViewById(R.id.txtDialogConfirm).performClick();
        TestHost.idle();
        File copy = new File(GalleryUtils.getAlbumDirectory(), "Trips/IMG_0001.jpg");
        assertTrue(copy.exists());
        assertTrue(TestHost.inStore(copy));
    }

    @Test
    public void moveLeavesTheSourceAndItsFavorite() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 0);
        new GalleryDatabase(context).addFavorite(GalleryState.favoriteList.get(0));
        album.findViewById(R.id.btn_move).performClick();
        pickFolder(1);

        File source = new File(camera, "IMG_0001.jpg");
        assertFalse(source.exists());
        assertFalse(TestHost.inStore(source));
        assertTrue(TestHost.inStore(new File(screenshots, "IMG_0001.jpg")));
        assertEquals(1, GalleryState.favoriteList.size());
        assertNull(new GalleryDatabase(context).loadFavorites());
        assertEquals("Move successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moveIntoTheSameFolderDoesNothing() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 0);
        album.findViewById(R.id.btn_move).performClick();
        pickFolder(0);
        assertTrue(new File(camera, "IMG_0001.jpg").exists());
        assertEquals(2, GalleryState.favoriteList.size());
    }

    @Test
    public void deleteAsksThenRemovesFilesRowsAndFavorites() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 0, 1);
        new GalleryDatabase(context).addFavorite(GalleryState.favoriteList.get(1));
        album.findViewById(R.id.llDelete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete 2 files?", ((android.widget.TextView) ask.findViewById(R.id.txtWarning)).getText().toString());
        ask.findViewById(R.id.txtDialogConfirm).performClick();
        TestHost.idle();

        assertFalse(new File(camera, "IMG_0001.jpg").exists());
        assertFalse(TestHost.inStore(new File(camera, "IMG_0002.jpg")));
        assertNull(new GalleryDatabase(context).loadFavorites());
        assertTrue(album.isFinishing());
        assertEquals(2, GalleryState.albumList.size());
    }

    @Test
    public void favoriteThenUnfavoriteInTheFavoriteAlbum() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 0, 1);
        album.findViewById(R.id.llFavorite).performClick();
        TestHost.idle();
        assertEquals(2, new GalleryDatabase(context).loadFavorites().size());
        assertEquals("Added to favorite", ShadowToast.getTextOfLatestToast());

        GridView albums = main.findViewById(R.id.gvAlbumName);
        albums.getAdapter().getView(0, null, albums).performClick();
        AlbumItemActivity favorites = TestHost.<AlbumItemActivity>follow(main).get();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.llUnFavorite).getVisibility());
        ((GridView) favorites.findViewById(R.id.gvAlbumItem)).setItemChecked(0, true);
        favorites.findViewById(R.id.llUnFavorite).performClick();
        TestHost.idle();
        assertEquals(1, new GalleryDatabase(context).loadFavorites().size());
        assertEquals("Remove from favorite", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondFavoriteOfTheSameItemIsRefused() throws Exception {
        TestHost.samplePictures(TestHost.device(true));
        GalleryUtils.loadMediaItems(context);
        GalleryDatabase database = new GalleryDatabase(context);
        MediaItem item = GalleryState.mediaList.get(0);
        database.addFavorite(item);
        database.addFavorite(item);
        assertEquals(1, database.loadFavorites().size());
        assertTrue(database.isFavorite(item.getMediaId()));
    }

    @Test
    public void privateMovesTheSelectionIntoTheVault() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 1);
        album.findViewById(R.id.llPrivate).performClick();
        TestHost.idle();

        assertFalse(new File(camera, "IMG_0002.jpg").exists());
        assertEquals(1, new GalleryDatabase(context).loadHidden().size());
        assertEquals(new File(camera, "IMG_0002.jpg").getAbsolutePath(), new GalleryDatabase(context).loadHidden().get(0).getMediaPath());
        assertEquals("Added to private", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheSelectedItems() throws Exception {
        AlbumItemActivity album = openAndSelect(0, 0, 1);
        album.findViewById(R.id.llMore).performClick();
        TestHost.idle();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("photography.gallery.photovideo.provider", uris.get(0).getAuthority());
    }
}
