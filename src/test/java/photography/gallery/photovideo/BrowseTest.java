package photography.gallery.photovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import photography.gallery.photovideo.activity.AlbumItemActivity;
import photography.gallery.photovideo.activity.MainActivity;
import photography.gallery.photovideo.activity.ShowImageActivity;
import photography.gallery.photovideo.model.Album;
import photography.gallery.photovideo.model.HiddenItem;
import photography.gallery.photovideo.model.MediaItem;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import standin.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity albumsPage() throws Exception {
        MainActivity activity = MainScreenTest.open(new Intent());
        GalleryUtils.loadAlbums(activity);
        MainActivity.viewPager.setCurrentItem(1);
        TestHost.idle();
        return activity;
    }

    private View tile(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gvAlbumName);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** Picks an action in the first album tile's menu; returns that album. */
    private Album albumMenu(String action) throws Exception {
        MainActivity activity = albumsPage();
        Album album = GalleryState.albumList.get(0);
        tile(activity, 0).findViewById(R.id.imgMore).performClick();
        TestHost.clickText(TestHost.latestWindow(), action);
        return album;
    }

    private int storeCount() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void timelineShowsEverythingNewestFirstUnderDateHeaders() throws Exception {
        MainActivity activity = MainScreenTest.open(new Intent());
        RecyclerView list = activity.findViewById(R.id.rvTimeLine);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Today ", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtHeader)).getText());
        assertEquals("Yesterday ", ((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txtHeader)).getText());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.imgVideo).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imgVideo).getVisibility());

        MainScreenTest.tapTimeline(activity, 4);
        Intent viewer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(GalleryState.favoriteList.get(viewer.getIntExtra(GalleryState.positionKey, -1)).getMediaPath().endsWith("Screenshot_1.png"));
    }

    @Test
    public void dateLabelsAndSections() {
        Calendar day = Calendar.getInstance();
        assertEquals("Today ", GalleryUtils.formatDateLabel(context, day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("Yesterday ", GalleryUtils.formatDateLabel(context, day.getTimeInMillis()));
        day.set(2020, Calendar.MARCH, 5);
        assertEquals("05 Mar 2020", GalleryUtils.formatDateLabel(context, day.getTimeInMillis()));

        GalleryState.mediaList.clear();
        for (String label : new String[]{"A", "A", "B", "A"}) {
            GalleryState.mediaList.add(new MediaItem(1, 1, 0, label, "b", "p", "x"));
        }
        GalleryUtils.buildDateSections(context);
        assertEquals(3, GalleryState.dateSectionList.size());
        assertEquals(2, GalleryState.dateSectionList.get(0).getItemCount());
        assertEquals("A", GalleryState.dateSectionList.get(2).getTimestamp());
    }

    @Test
    public void albumsShowOneTilePerBucketWithFavoriteFirst() throws Exception {
        MainActivity activity = albumsPage();
        assertEquals(3, ((GridView) activity.findViewById(R.id.gvAlbumName)).getAdapter().getCount());
        View camera = tile(activity, 0);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.txtAlbum)).getText().toString());
        assertEquals("(2)", ((TextView) camera.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(R.drawable.album_cover_camera, shadowOf(((ImageView) camera.findViewById(R.id.imgTag)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, tile(activity, 2).findViewById(R.id.imgVideo).getVisibility());

        new GalleryDatabase(context).addFavorite(GalleryState.mediaList.get(2));
        GalleryUtils.loadAlbums(context);
        assertEquals(4, GalleryState.albumList.size());
        assertEquals("Favorite", GalleryState.albumList.get(0).getName());

        tile(activity, 0).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals("Favorite", album.getStringExtra(GalleryState.albumNameKey));
        assertTrue(GalleryState.refreshing);
    }

    @Test
    public void coverBadgeFollowsTheNameInOrder() {
        assertEquals(R.drawable.album_cover_camera, GalleryUtils.getAlbumCoverResId("Camera Favorite"));
        assertEquals(R.drawable.album_cover_whatsapp, GalleryUtils.getAlbumCoverResId("WhatsApp Images"));
        assertEquals(R.drawable.album_cover_null, GalleryUtils.getAlbumCoverResId("camera"));
    }

    @Test
    public void albumMenuAddsTheWholeBucketToPrivate() throws Exception {
        File original = new File(albumMenu("Add to private").getPath());
        TestHost.idle();

        assertFalse(original.exists());
        ArrayList<HiddenItem> hidden = new GalleryDatabase(context).loadHidden();
        assertEquals(2, hidden.size());
        File copy = new File(hidden.get(0).getMediaNewPath());
        assertEquals(original.getParent(), copy.getParent());
        assertEquals(30, copy.getName().length());
        assertEquals(2, GalleryState.albumList.size());
        assertEquals(2, storeCount());
    }

    @Test
    public void albumMenuDeletesTheBucketAfterAsking() throws Exception {
        File original = new File(albumMenu("Delete").getPath());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete 2 files?", ((TextView) ask.findViewById(R.id.txtWarning)).getText().toString());
        ask.findViewById(R.id.txtDialogConfirm).performClick();
        TestHost.idle();

        assertFalse(original.exists());
        assertEquals(2, storeCount());
        assertEquals("Delete successful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumMenuShowsDetails() throws Exception {
        albumMenu("Details");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Camera", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("2", ((TextView) details.findViewById(R.id.txtCount)).getText().toString());
        assertEquals(new File(TestHost.EXTERNAL, "DCIM/Camera").getAbsolutePath(), ((TextView) details.findViewById(R.id.txtPath)).getText().toString());
        long size = new File(TestHost.EXTERNAL, "DCIM/Camera/IMG_0001.jpg").length() + new File(TestHost.EXTERNAL, "DCIM/Camera/IMG_0002.jpg").length();
        assertEquals(GalleryUtils.formatFileSize(size), ((TextView) details.findViewById(R.id.txtSize)).getText().toString());
    }

    static AlbumItemActivity openAlbum(String bucketFolder) {
        File folder = new File(TestHost.EXTERNAL, bucketFolder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumItemActivity.class)
                .putExtra(GalleryState.albumNameKey, folder.getName())
                .putExtra(GalleryState.bucketIdKey, String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()));
        AlbumItemActivity activity = Robolectric.buildActivity(AlbumItemActivity.class, intent).setup().get();
        TestHost.idle();
        return activity;
    }

    @Test
    public void albumScreenOpensPicturesInTheViewerAndVideosInAPlayer() throws Exception {
        TestHost.samplePictures(TestHost.device(true));
        GalleryUtils.loadMediaItems(context);
        PreferenceHelperDefaults.set(context);
        AlbumItemActivity camera = openAlbum("DCIM/Camera");
        GridView grid = camera.findViewById(R.id.gvAlbumItem);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(4, grid.getNumColumns());
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(camera).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra(GalleryState.positionKey, -1));

        AlbumItemActivity movies = openAlbum("Movies");
        ((GridView) movies.findViewById(R.id.gvAlbumItem)).performItemClick(null, 0, 0);
        Intent player = shadowOf(movies).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals("photography.gallery.photovideo.provider", player.getData().getAuthority());

        openAlbum("Nowhere");
        assertEquals("No Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoriteAlbumScreenReadsTheFavoritesTable() throws Exception {
        TestHost.samplePictures(TestHost.device(true));
        GalleryUtils.loadMediaItems(context);
        PreferenceHelperDefaults.set(context);
        new GalleryDatabase(context).addFavorite(GalleryState.mediaList.get(2));
        GalleryState.refreshing = true;
        AlbumItemActivity favorites = openAlbum("Favorite");
        assertEquals(1, GalleryState.favoriteList.size());
        assertNotNull(favorites.findViewById(R.id.llUnFavorite));
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.llUnFavorite).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
