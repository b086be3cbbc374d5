package photography.gallery.photovideo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.brabefen.patternlockview.PatternLockView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import standin.ExternalStorageDocumentsProvider;
import standin.MediaStoreProvider;

/**
 * The host's part for tests and the start: one external storage folder for the whole run (the app
 * keeps its path in static fields), the media-store and documents stand-ins, the permissions a user grants,
 * background tasks run in turn, and the app's static state as a fresh process has it.
 */
public final class TestHost {
    public static final File EXTERNAL = new File(System.getProperty("java.io.tmpdir"), "gallery-external-" + ProcessHandle.current().pid());
    public static final long DAY = 24L * 60 * 60 * 1000;

    private TestHost() {
    }

    /** A device with empty external storage and the store registered; returns the store. */
    public static MediaStoreProvider device(boolean grantPermissions) {
        deleteTree(EXTERNAL);
        EXTERNAL.mkdirs();
        cardRoot = null;
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL.toPath());
        // Background work runs on the main looper after what is queued there, in turn.
        Handler main = new Handler(Looper.getMainLooper());
        ShadowPausedAsyncTask.overrideExecutor(main::post);
        Application app = RuntimeEnvironment.getApplication();
        if (grantPermissions) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        GalleryState.mediaList.clear();
        GalleryState.albumList.clear();
        GalleryState.favoriteList = new ArrayList<>();
        GalleryState.hiddenList = new ArrayList<>();
        GalleryState.dateSectionList.clear();
        GalleryState.selectedCount = 0;
        GalleryState.refreshing = false;
        GalleryUtils.selectionMode = false;
        GalleryUtils.pickImages = false;
        GalleryUtils.viewMode = 0;
        GalleryUtils.mediaPreloaded = 0;
        GalleryUtils.showLoadProgress = false;
        App.adCounter = 0;
        startManifestProviders(app);
        Robolectric.setupContentProvider(ExternalStorageDocumentsProvider.class, ExternalStorageDocumentsProvider.AUTHORITY);
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
    }

    /** Creates the manifest's content providers, as the device does before the app runs. */
    @SuppressWarnings("unchecked")
    private static void startManifestProviders(Application app) {
        try {
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The removable volume's root, while a test has one (CardVolumeShadow shows it to the app). */
    public static File cardRoot;

    /**
     * Adds a removable volume ("1A2B-3C4D", empty), marked removable through Robolectric's
     * Environment settings and reachable through the documents provider stand-in; returns its root.
     */
    public static File card() {
        cardRoot = new File(new File(System.getProperty("java.io.tmpdir"), "gallery-card-" + ProcessHandle.current().pid()), "1A2B-3C4D");
        deleteTree(cardRoot);
        Application app = RuntimeEnvironment.getApplication();
        File filesDir = new File(cardRoot, "Android/data/" + app.getPackageName() + "/files");
        filesDir.mkdirs();
        ShadowEnvironment.setExternalStorageRemovable(filesDir, true);
        ExternalStorageDocumentsProvider.addVolume(cardRoot.getName(), cardRoot);
        return cardRoot;
    }

    /** Writes a real JPEG (or PNG, by the name) of one colour, dated as taken at the given time. */
    public static File picture(String folder, String name, int color, long takenAt) throws IOException {
        return picture(new File(EXTERNAL, folder), name, color, takenAt);
    }

    public static File picture(File folder, String name, int color, long takenAt) throws IOException {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(takenAt);
        return file;
    }

    /** A video file: the store tells it by its name. */
    public static File video(String folder, String name, long takenAt) throws IOException {
        File file = new File(new File(EXTERNAL, folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        file.setLastModified(takenAt);
        return file;
    }

    /** Pictures in two folders over two days and a video, as the start and the tests use. */
    public static void samplePictures(MediaStoreProvider store) throws IOException {
        long now = System.currentTimeMillis();
        picture("DCIM/Camera", "IMG_0001.jpg", Color.rgb(200, 60, 40), now - 60_000);
        picture("DCIM/Camera", "IMG_0002.jpg", Color.rgb(40, 120, 200), now - 120_000);
        picture("Pictures/Screenshots", "Screenshot_1.png", Color.rgb(60, 160, 80), now - DAY);
        video("Movies", "clip.mp4", now - 2 * DAY);
        store.scanTree(EXTERNAL);
    }

    /** Whether the media store holds a row for the file, once pending scans are done. */
    public static boolean inStore(File file) {
        idle();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"), null, "_data=?", new String[]{file.getAbsolutePath()}, null);
        boolean found = cursor.getCount() == 1;
        cursor.close();
        return found;
    }

    /** Runs what is queued on the main thread, as the device would between frames. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action mode that a list in multiple-choice mode has started. */
    public static android.view.ActionMode actionMode(android.widget.AbsListView list) throws ReflectiveOperationException {
        java.lang.reflect.Field modeField = android.widget.AbsListView.class.getDeclaredField("mChoiceActionMode");
        modeField.setAccessible(true);
        return (android.view.ActionMode) modeField.get(list);
    }

    /** Clicks an item of the action mode that a list in multiple-choice mode has started. */
    public static void actionItem(android.widget.AbsListView list, int itemId) throws ReflectiveOperationException {
        java.lang.reflect.Field callbackField = android.widget.AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        callbackField.setAccessible(true);
        android.view.ActionMode mode = actionMode(list);
        ((android.widget.AbsListView.MultiChoiceModeListener) callbackField.get(list)).onActionItemClicked(mode, mode.getMenu().findItem(itemId));
    }

    /** Lets the next frame draw, so views shown since are laid out. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Starts the app's activity that the given one started last, with the intent it used. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from) throws ClassNotFoundException {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The system's own screens, such as the permission prompt, have no class of the app.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            return null;
        }
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup();
    }

    /** The activity's window as pixels. */
    public static Bitmap screenshot(Activity activity) {
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws a pattern through the given nodes (0 to 8, row by row) with one finger. */
    public static void draw(PatternLockView lockView, int... nodes) {
        float[][] points = new float[Math.max(nodes.length, 1)][];
        for (int i = 0; i < nodes.length; i++) {
            points[i] = new float[]{lockView.getWidth() * (nodes[i] % 3 + 0.5f) / 3, lockView.getHeight() * (nodes[i] / 3 + 0.5f) / 3};
        }
        if (nodes.length == 0) {
            points[0] = new float[]{1, 1};
        }
        lockView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        for (float[] point : points) {
            lockView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, point[0], point[1], 0));
        }
        float[] last = points[points.length - 1];
        lockView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, last[0], last[1], 0));
    }

    /** The view of the window shown last: a popup, a dialog or an activity. */
    public static View latestWindow() {
        ArrayList<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        return views.get(views.size() - 1);
    }

    /** Clicks the view showing the text, or its nearest ancestor that takes clicks. */
    public static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
