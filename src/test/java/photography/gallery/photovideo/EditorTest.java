/*
 * Drives EditorActivity as the viewer's Edit opens it, with a red picture's path in the
 * GalleryState.imagePathKey extra. open waits until the GPUImageView holds a filtered bitmap,
 * since Glide loads off the main thread. The control list holds six rows: 0 opens the filter
 * panel, 1 starts cropping, and 2 to 5 open the brightness, contrast, saturation and hue panels,
 * which close with their SAVE or CLOSE buttons. Several checks read the private fields
 * savedValues, currentValues and imageRatio by reflection, so renaming them breaks these tests
 * with NoSuchFieldException.
 */
package photography.gallery.photovideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import photography.gallery.photovideo.activity.EditorActivity;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;

/** The editor, opened as the viewer's Edit opens it, on a picture made for the test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private EditorActivity open() throws Exception {
        TestHost.device(true);
        // The checks below expect this picture to be 64 pixels wide and pure red.
        File picture = TestHost.picture("DCIM/Camera", "IMG_0001.jpg", Color.RED, System.currentTimeMillis());
        Intent intent = new Intent(context, EditorActivity.class).putExtra(GalleryState.imagePathKey, picture.getAbsolutePath());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Glide decodes on its own threads and hands the picture over on the main thread.
        GPUImageView image = editor.findViewById(R.id.gpuImageView);
        // Polls for up to 200 rounds of 10 ms, about two seconds; if the bitmap never arrives it
        // returns anyway and the first check on the image fails.
        for (int i = 0; i < 200 && image.getGPUImage().getBitmapWithFilterApplied() == null; i++) {
            TestHost.idle();
            Thread.sleep(10);
        }
        return editor;
    }

    /** A tap on the row at the given position of a list. */
    private static void tap(RecyclerView list, int position) {
        // Scrolling then running a frame lays the row out; findViewByPosition returns null for a
        // row that is not laid out.
        list.scrollToPosition(position);
        TestHost.frame();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre in the list's own coordinates, which is what dispatchTouchEvent on the
        // list expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point make a tap, well under the long-press timeout,
        // delivered through the list so its touch handling sees it as a user's tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Reads a private float[] field of the editor by name; a missing field throws
     * NoSuchFieldException and a field of another type a ClassCastException.
     */
    private static float[] values(EditorActivity editor, String name) throws Exception {
        Field field = EditorActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (float[]) field.get(editor);
    }

    /**
     * Finds the button by its text inside the given panel, so one panel's SAVE is never mistaken
     * for another's.
     */
    private static void clickPanelButton(EditorActivity editor, int panel, String word) {
        TestHost.clickText(editor.findViewById(panel), word);
    }

    @Test
    public void opensThePictureUnderTheControls() throws Exception {
        EditorActivity editor = open();
        assertEquals("Editor", ((TextView) editor.findViewById(R.id.txtToolbarTitle)).getText().toString());
        RecyclerView controls = editor.findViewById(R.id.rvControl);
        // Six controls; row 1, laid out without scrolling, is Crop.
        assertEquals(6, controls.getAdapter().getItemCount());
        assertEquals("Crop", ((TextView) controls.getLayoutManager().findViewByPosition(1).findViewById(R.id.txtName)).getText().toString());
        Bitmap shown = ((GPUImageView) editor.findViewById(R.id.gpuImageView)).getGPUImage().getBitmapWithFilterApplied();
        assertEquals(64, shown.getWidth());
        // Thresholds instead of exact red allow for JPEG and scaling drift: red above 240 and
        // green below 16 at (10, 10).
        assertTrue(Color.red(shown.getPixel(10, 10)) > 240 && Color.green(shown.getPixel(10, 10)) < 16);
    }

    @Test
    public void filterPanelPreviewsTheTappedFilterAndMovesTheHighlight() throws Exception {
        EditorActivity editor = open();
        tap(editor.findViewById(R.id.rvControl), 0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.filterLayout).getVisibility());
        // A frame lays out the filter thumbnails so findViewByPosition can find them.
        TestHost.frame();

        RecyclerView filters = editor.findViewById(R.id.recyclerViewFilter);
        // Thumbnail 2 is the sepia filter; clicking it only previews it on the image.
        filters.getLayoutManager().findViewByPosition(2).findViewById(R.id.imgFilter).performClick();
        TestHost.idle();
        GPUImageView image = editor.findViewById(R.id.gpuImageView);
        assertTrue(image.getFilter() instanceof GPUImageSepiaFilter);
        // The highlight border moves to the tapped thumbnail and leaves thumbnail 0.
        assertEquals(View.VISIBLE, filters.getLayoutManager().findViewByPosition(2).findViewById(R.id.border).getVisibility());
        assertEquals(View.INVISIBLE, filters.getLayoutManager().findViewByPosition(0).findViewById(R.id.border).getVisibility());

        clickPanelButton(editor, R.id.filterLayout, "SAVE");
        assertEquals(View.GONE, editor.findViewById(R.id.filterLayout).getVisibility());
        // After SAVE the image's filter is a GPUImageFilterGroup whose first member is the chosen
        // sepia filter.
        assertTrue(((GPUImageFilterGroup) image.getFilter()).getFilters().get(0) instanceof GPUImageSepiaFilter);
    }

    @Test
    public void eachAdjustmentMapsItsSeekBarOntoItsRange() throws Exception {
        EditorActivity editor = open();
        RecyclerView controls = editor.findViewById(R.id.rvControl);
        // Rows 2 to 5, their panels and their seek bars, matched index by index.
        int[] positions = {2, 3, 4, 5};
        int[] panels = {R.id.brightnessLayout, R.id.contrastLayout, R.id.saturationLayout, R.id.hueLayout};
        int[] bars = {R.id.brightnessSeekbar, R.id.contrastSeekbar, R.id.saturationSeekbar, R.id.hueSeekbar};
        for (int i = 0; i < 4; i++) {
            tap(controls, positions[i]);
            assertEquals(View.VISIBLE, editor.findViewById(panels[i]).getVisibility());
            ((DiscreteSeekBar) editor.findViewById(bars[i])).setProgress(25);
            clickPanelButton(editor, panels[i], "SAVE");
            assertEquals(View.GONE, editor.findViewById(panels[i]).getVisibility());
        }
        assertArrayEquals(new float[]{-0.25f, 0.8f, 0f, 0.5f, 90f}, values(editor, "savedValues"), 1e-5f);
    }

    @Test
    public void closeDropsTheChangeAndBackClosesAPanel() throws Exception {
        EditorActivity editor = open();
        RecyclerView controls = editor.findViewById(R.id.rvControl);
        tap(controls, 3);
        ((DiscreteSeekBar) editor.findViewById(R.id.contrastSeekbar)).setProgress(100);
        // currentValues follows the bar while the panel is open: 100 gives 0.4 + 0.016 × 100 =
        // 2.0.
        assertEquals(2.0f, values(editor, "currentValues")[1], 1e-5f);
        // CLOSE drops the change: the bar returns to 38 and savedValues keeps 0.4 + 0.016 × 38 =
        // 1.008, the contrast the editor started with.
        clickPanelButton(editor, R.id.contrastLayout, "CLOSE");
        assertEquals(38, ((DiscreteSeekBar) editor.findViewById(R.id.contrastSeekbar)).getProgress());
        assertEquals(1.008f, values(editor, "savedValues")[1], 1e-5f);

        tap(controls, 5);
        // Back with the hue panel open hides that panel instead of leaving the editor.
        editor.onBackPressed();
        assertEquals(View.GONE, editor.findViewById(R.id.hueLayout).getVisibility());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void cropReplacesThePictureWithTheCroppedPart() throws Exception {
        EditorActivity editor = open();
        tap(editor.findViewById(R.id.rvControl), 1);
        // Tapping Crop starts the cropping library's activity for a result under the library's own
        // request code.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);

        // Robolectric does not launch the started activity, so it is built from the captured
        // intent and driven here.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // A 32 × 24 rectangle at the top-left of the red picture; its ratio 32/24 ≈ 1.333 is
        // checked once the result returns.
        crop.getCropImageView().setCropRect(new RectF(0, 0, 32, 24));
        TestHost.clickText(crop.getWindow().getDecorView(), "CROP");
        ShadowActivity shadowCrop = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, shadowCrop.getResultCode());

        // The result intent carries the cropped file's URI under CROP_IMAGE_EXTRA_RESULT; decoding
        // its path checks the written image.
        Bitmap cropped = android.graphics.BitmapFactory.decodeFile(shadowCrop.getResultIntent().<android.net.Uri>getParcelableExtra("CROP_IMAGE_EXTRA_RESULT").getPath());
        assertEquals(32, cropped.getWidth());
        assertTrue(Color.red(cropped.getPixel(5, 5)) > 240 && Color.green(cropped.getPixel(5, 5)) < 16);

        // Handing the crop's own result back to the editor, as the system would, makes it load the
        // cropped picture.
        shadowOf(editor).receiveResult(request.intent, shadowCrop.getResultCode(), shadowCrop.getResultIntent());
        Field ratio = EditorActivity.class.getDeclaredField("imageRatio");
        ratio.setAccessible(true);
        assertEquals(32f / 24f, (float) ratio.get(editor), 1e-5f);
        Bitmap shown = ((GPUImageView) editor.findViewById(R.id.gpuImageView)).getGPUImage().getBitmapWithFilterApplied();
        // A changed width shows the displayed picture was replaced, not just re-filtered.
        assertTrue(shown.getWidth() != 64);
    }

    @Test
    public void saveWritesAJpegIntoTheAlbumFolderAndCloses() throws Exception {
        EditorActivity editor = open();
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        TestHost.idle();
        String message = ShadowToast.getTextOfLatestToast();
        // The toast carries the full path, in the album folder with an IMG_ name prefix; its
        // remainder is read back as the saved file.
        assertTrue(message.startsWith("Image saved to " + GalleryUtils.getAlbumDirectory() + "/IMG_"));
        File saved = new File(message.substring("Image saved to ".length()));
        assertNotNull(android.graphics.BitmapFactory.decodeFile(saved.getAbsolutePath()));
        // One row for that path in the media store's Files table shows the saved picture was added
        // once.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{saved.getAbsolutePath()}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aFailedSaveKeepsTheEditorOpen() throws Exception {
        EditorActivity editor = open();
        // A plain file where the album folder goes: the picture cannot be written there.
        File folder = GalleryUtils.getAlbumDirectory();
        folder.delete();
        folder.createNewFile();
        // With the album folder replaced by a file the save fails, so a toast reports it and the
        // editor must stay open.
        shadowOf(editor).clickMenuItem(R.id.menu_done);
        TestHost.idle();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
