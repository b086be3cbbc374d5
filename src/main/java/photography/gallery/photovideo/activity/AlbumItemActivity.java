/*
 * Shows one album's media in a grid and runs bulk actions on a selection of it: copy, move,
 * delete, hide into the private store, favorite, unfavorite and share. LoadAlbumTask fills the
 * static GalleryState.favoriteList, either from the database's favorites when
 * GalleryState.refreshing is set or by filtering GalleryState.mediaList on the bucket id from the
 * intent, and AlbumAdapter, the tap handler and every task index that same list by grid position.
 * A long press starts the grid's modal multi-choice mode, whose callback sizes
 * AlbumAdapter.checkedStates and shows the operation bar. Each bar button starts an AsyncTask that
 * reads checkedStates, changes files, the database and the list, then finishes the mode and calls
 * refreshAlbum. Writes to the removable card go through a persisted document-tree grant, requested
 * with openSdTreePicker and stored by onSdTreePicked.
 */
package photography.gallery.photovideo.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.documentfile.provider.DocumentFile;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import photography.gallery.photovideo.App;
import photography.gallery.photovideo.R;
import photography.gallery.photovideo.StorageUtils;
import photography.gallery.photovideo.adapter.FolderListAdapter;
import photography.gallery.photovideo.album.AlbumFragment;
import photography.gallery.photovideo.model.MediaItem;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.PreferenceHelper;
import photography.gallery.photovideo.utils.RandomNameGenerator;
import photography.gallery.photovideo.utils.UriHelper;

/**
 * All the AsyncTasks and listeners below are inner classes, so they share this instance's adapter,
 * actionMode, targetDir, copyMode and card flags rather than receiving them as arguments.
 */
public class AlbumItemActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Album name from the intent extras; setupToolbar displays it, so onCreate must read it before
     * that call.
     */
    private String title;
    /**
     * Set by refreshAlbum from AlbumFragment.fragmentListener just before each call to refresh, so
     * it holds the last listener used.
     */
    public Refreshable refresher;
    /**
     * Null until LoadAlbumTask finds at least one item. onResume checks it for null, and an empty
     * album never gets an adapter or a selection listener.
     */
    private AlbumAdapter adapter;
    private GridView gridView;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. getView shows the checked
     * overlay only while it is set, and each task's onPostExecute finishes it, which clears the
     * selection.
     */
    private ActionMode actionMode;
    /**
     * When true, the next press of the select menu item checks every cell; when false, that press
     * unchecks them. Each new action mode starts it at true.
     */
    private boolean allSelected;
    /**
     * Destination folder for CopyTask and MoveTask, written by showCopyMoveDialog just before the
     * task starts. The tasks split it on '/' and read index 2, so it must be an absolute path with
     * at least two segments, such as /storage/emulated.
     */
    private String targetDir;
    /**
     * Grid position of the last tap, used as an index into GalleryState.favoriteList.
     */
    int selectedPosition;
    private Activity activity = this;
    private LinearLayout operationLayout;
    Intent videoIntent;
    /**
     * Bucket id from the intent. Outside favorites mode, only media items with this bucket id are
     * listed.
     */
    private String folderKey;
    /**
     * True for copy, false for move. The copy and move buttons set it before showCopyMoveDialog,
     * which reads it both for its title and to choose the task it starts.
     */
    private boolean copyMode = true;
    /**
     * Created and loaded only when onCreate finds App.adCounter equal to 1; onBackPressed touches
     * it only under the same test.
     */
    private InterstitialAd interstitialAd;
    /**
     * The background step of MoveToPrivateTask, CopyTask or MoveTask sets one of these when an
     * item meets the removable card. The same task's onPostExecute reads it on the main thread and
     * resets it to false.
     */
    Boolean sdCardPrivate = false, sdCardCopy = false, sdCardMove = false;

    /**
     * Callback that refreshAlbum invokes through AlbumFragment.fragmentListener after any task has
     * changed the list.
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * Expects extras carrying the album name and bucket id; with no extras, getExtras() gives null
     * and the reads below throw. The toolbar needs title, and LoadAlbumTask needs the gridView
     * that initViews finds, so these calls must keep their order.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and the fullscreen flag must both be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_album_item);
        title = getIntent().getExtras().getString(GalleryState.albumNameKey);
        folderKey = getIntent().getExtras().getString(GalleryState.bucketIdKey);
        // App.adCounter is static and counts visits across instances of this screen. Only the
        // visit that brings it to 1 builds an interstitial.
        App.adCounter++;
        if (App.adCounter == 1) {
            AdSettings.addTestDevice("INTERSTITIAL_TEST_DEVICE_HASH");
            interstitialAd = new InterstitialAd(this, App.interstitialAdId);
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Closing the ad finishes this screen.
                    AlbumItemActivity.this.finish();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Loading starts now, and onBackPressed shows the ad only if isAdLoaded reports that
            // it has arrived.
            interstitialAd.loadAd();
        }


        setupToolbar();
        initViews();
        // Runs after initViews because its onPostExecute attaches the adapter and listeners to
        // gridView.
        new LoadAlbumTask().execute();
    }

    /**
     * Maps a plain file path to a DocumentFile under one of the app's persisted tree grants. For
     * the first grant whose tree path is a prefix of the file's path, it climbs from the file up
     * to that root collecting names, then descends from the tree root with findFile. For root
     * /storage/card and file /storage/card/DCIM/Cam, pathParts becomes [Cam, DCIM], so the walk
     * finds DCIM and then Cam. It returns null when no grant matches or the found document does
     * not exist, and later grants are not tried once one has matched.
     */
    public static DocumentFile findSdDocumentFile(File file, Context context) {
        DocumentFile documentFile = null;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            DocumentFile treeRoot = DocumentFile.fromTreeUri(context, permission.getUri());
            String rootPath = UriHelper.getTreeUriPath(permission.getUri(), context);
            if (file.getAbsolutePath().startsWith(rootPath)) {
                ArrayList pathParts = new ArrayList();
                File current = file;
                // Climbs one parent per step and stops when the path equals rootPath exactly, so
                // names are added innermost first.
                while (!rootPath.equals(current.getAbsolutePath())) {
                    pathParts.add(current.getName());
                    current = current.getParentFile();
                }
                // No collected names means the file is the tree root itself, so the tree's own
                // document is used.
                if (pathParts.size() == 0) {
                    documentFile = DocumentFile.fromTreeUri(
                            context, treeRoot.getUri());
                } else {
                    documentFile = null;
                    // Walks the names from the last one added, which lies directly under the root,
                    // down to the file itself.
                    for (int index = pathParts.size() - 1; index >= 0; index--) {
                        if (documentFile == null) {
                            documentFile = treeRoot.findFile((String) pathParts.get(index));
                        } else {
                            documentFile = documentFile.findFile((String) pathParts.get(index));
                        }
                    }
                }
                if (documentFile == null || !documentFile.exists()) {
                    return null;
                }
                return documentFile;
            }
        }
        return null;
    }

    /**
     * Returns the stored tree URI string, or the empty default when no grant has been saved.
     * MoveTask and CopyTask treat an empty result as the signal to open the picker.
     */
    public static String getSdUri(Activity activity) {
        return activity.getSharedPreferences("sdUri", 0).getString("selectedSD", "");
    }

    /**
     * Derives the MIME type from the URL's extension through the platform MimeTypeMap, so an
     * extension the map does not know gives null. copyToSdCard passes the result to createFile.
     */
    public static String getMimeType(String url) {
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
        return fileExtensionFromUrl != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl) : null;
    }

    /**
     * Clears the whole preference file before writing, so only the latest granted URI is kept
     * under selectedSD.
     */
    private static void saveSdUri(Activity activity, String uri) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("sdUri", 0);
        sharedPreferences.edit().clear().apply();
        sharedPreferences.edit().putString("selectedSD", uri).apply();
    }

    /**
     * Creates a file with the same name inside the granted document for targetPath and streams the
     * bytes into it. It returns false if targetPath does not resolve, because findSdDocumentFile
     * returns null there.
     */
    public static boolean copyToSdCard(File file, String targetPath, Context context) {
        DocumentFile folder = findSdDocumentFile(new File(targetPath), context);
        if (folder == null) {
            return false;
        }
        DocumentFile target = folder.createFile(getMimeType(file.toURI().toString()),
                file.getName());
        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        boolean copied = false;
        try {
            fileInputStream = new FileInputStream(file);
            outputStream = context.getContentResolver().openOutputStream(target.getUri());
            // Copies in 16384-byte chunks. A 40000-byte file takes reads of 16384, 16384 and 7232
            // bytes, and then read returns -1 and the loop ends.
            byte[] buffer = new byte[16384];
            int read;
            while ((read = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            // Set only after the whole loop has finished without an exception.
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The return value comes from this block. It is true only when every byte was copied
            // and both streams close.
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                return copied;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when closing a stream throws, since the return inside finally decides the
        // result in every other case.
        return false;
    }

    /**
     * Opens the system folder picker for a document tree. onSdTreePicked checks for request code
     * 20 when the answer arrives.
     */
    @SuppressLint({"WrongConstant"})
    public static void openSdTreePicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 20);
    }

    /**
     * Builds the banner ad, configures the grid and wires the operation bar buttons to onClick.
     * The grid's multi-choice listener stays null here and is set only when LoadAlbumTask finds
     * items, so an empty album never enters selection mode.
     */
    @SuppressLint({"WrongConstant"})
    private void initViews() {
        LinearLayout linearLayout = findViewById(R.id.ads_linn);
        AdSettings.addTestDevice("BANNER_TEST_DEVICE_HASH");
        AdView adView = new AdView(this, App.bannerAdId, AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        linearLayout.addView(adView);
        gridView = findViewById(R.id.gvAlbumItem);
        // The gridColumn preference must hold an integer string, because parseInt throws on
        // anything else.
        gridView.setNumColumns(Integer.parseInt(PreferenceHelper.getValue(activity, "gridColumn")));
        // 3 is AbsListView.CHOICE_MODE_MULTIPLE_MODAL: a long press starts an action mode that
        // SelectionModeCallback drives.
        gridView.setChoiceMode(3);
        gridView.setMultiChoiceModeListener(null);

        gridView.setTextFilterEnabled(true);
        operationLayout = findViewById(R.id.llOperation);
        // Hidden until onPrepareActionMode shows it, so the buttons are reachable only while the
        // action mode is active.
        operationLayout.setVisibility(View.GONE);
        // View.setElevation exists from Lollipop; older versions go through ViewCompat instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            operationLayout.setElevation(GalleryUtils.dpToPx(activity, 400.0F));
        } else {
            ViewCompat.setElevation(operationLayout, GalleryUtils.dpToPx(activity, 400.0F));
        }
        findViewById(R.id.llPrivate).setOnClickListener(this);
        findViewById(R.id.llUnFavorite).setOnClickListener(this);
        findViewById(R.id.llFavorite).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
        findViewById(R.id.btn_cpy).setOnClickListener(this);
        findViewById(R.id.btn_move).setOnClickListener(this);
        findViewById(R.id.llMore).setOnClickListener(this);

        // With GalleryState.refreshing set, the screen lists favorites, so it offers Unfavorite in
        // place of Favorite.
        if (GalleryState.refreshing) {
            findViewById(R.id.llFavorite).setVisibility(View.GONE);
            findViewById(R.id.llUnFavorite).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llFavorite).setVisibility(View.VISIBLE);
            findViewById(R.id.llUnFavorite).setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the action bar with the layout's toolbar and adds the back arrow that
     * onOptionsItemSelected handles. The album title goes into the toolbar's own title view.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) toolbar.findViewById(R.id.txtToolbarTitle)).setText(title);
    }

    /**
     * Fills GalleryState.favoriteList off the main thread, then attaches the adapter and
     * listeners. The list is a shared static, so onPreExecute empties it first; without that step,
     * album-mode filtering would append to the items of an earlier screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadAlbumTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase database;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            GalleryState.favoriteList.clear();
            // Clearing adapter stops onResume from redrawing a grid whose data is being rebuilt.
            adapter = null;
            database = new GalleryDatabase(activity);
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            database.close();
            // Only the database branch assigns the list, so a null here can come only from
            // loadFavorites; it closes the screen.
            if (GalleryState.favoriteList == null) {
                finish();
            } else if (GalleryState.favoriteList.size() > 0) {
                adapter = null;
                adapter = new AlbumAdapter(activity);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new ItemClickListener());
                gridView.setMultiChoiceModeListener(new SelectionModeCallback());
            } else {
                // With no items the grid gets no adapter and no selection listener, so it stays
                // empty.
                Toast.makeText(activity, "No Image", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // In favorites mode the list is replaced by the database's favorites. Otherwise, items
            // of GalleryState.mediaList whose bucket id equals folderKey are appended in their
            // existing order.
            if (GalleryState.refreshing) {
                GalleryState.favoriteList = database.loadFavorites();
            } else {
                for (MediaItem mediaItem : GalleryState.mediaList) {
                    if (mediaItem.getMediaBucketId().equals(folderKey)) {
                        GalleryState.favoriteList.add(mediaItem);
                    }
                }
            }
            return null;
        }


        /**
         * Handles a tap in one of two ways. In normal browsing it opens the item: a video goes to
         * an external player through a content URI, and an image goes to ShowImageActivity by list
         * position. When GalleryUtils.selectionMode is set, the screen acts as a picker and hands
         * the chosen file back to its caller.
         */
        class ItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedPosition = position;
                File file;

                Uri uri;
                if (!GalleryUtils.selectionMode) {
                    // media type 3 marks a video
                    if (GalleryState.favoriteList.get(selectedPosition).getMediaType() == 3) {
                        file = new File(GalleryState.favoriteList.get(selectedPosition).getMediaPath());

                        // getUriForFile needs an authority that the app's FileProvider answers to.
                        // The read grant added below lets the player open the content URI.
                        uri = FileProvider.getUriForFile(AlbumItemActivity.this, "photography.gallery.photovideo.provider", file);

                        androidx.core.app.ShareCompat.IntentBuilder builder = androidx.core.app.ShareCompat.IntentBuilder.from(AlbumItemActivity.this);
                        builder.setStream(uri);
                        videoIntent = builder.getIntent().setAction(Intent.ACTION_VIEW).setDataAndType(uri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(videoIntent);
                    } else {
                        Intent intent = new Intent(activity, ShowImageActivity.class);
                        // ShowImageActivity receives only the index, so it must read the same
                        // GalleryState.favoriteList.
                        intent.putExtra(GalleryState.positionKey, selectedPosition);
                        startActivity(intent);
                    }
                    return;
                }
                Intent resultIntent;
                // GalleryUtils.pickImages chooses between picking an image and picking a video. The
                // other media type is refused with a toast.
                if (GalleryUtils.pickImages) {
                    if (GalleryState.favoriteList.get(selectedPosition).getMediaType() == 3) {
                        Toast.makeText(activity, "Please Select Image!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    file = new File(GalleryState.favoriteList.get(selectedPosition).getMediaPath());

                    try {
                        // getUriForFile throws when the path lies outside the provider's
                        // configured roots; the caller then receives a file URI instead.
                        uri = FileProvider.getUriForFile(activity, "photography.gallery.photovideo.provider", file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = Uri.fromFile(file);
                    }


                    resultIntent = new Intent();
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    resultIntent.setData(uri);
                    // The process is killed right after finishing, so nothing after this point runs.
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else if (GalleryState.favoriteList.get(selectedPosition).getMediaType() != 3) {
                    Toast.makeText(activity, "Please Select Video!", Toast.LENGTH_SHORT).show();
                } else {
                    file = new File(GalleryState.favoriteList.get(selectedPosition).getMediaPath());

                    try {
                        uri = FileProvider.getUriForFile(activity, "photography.gallery.photovideo.provider", file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uri = Uri.fromFile(file);
                    }

                    resultIntent = new Intent();
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    resultIntent.setData(uri);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }

        /**
         * Connects the grid's modal choice mode to AlbumAdapter's selection arrays and to the
         * operation bar. Each check change from the grid arrives in onItemCheckedStateChanged,
         * which mirrors it into the adapter and updates the count in the title.
         */
        class SelectionModeCallback implements AbsListView.MultiChoiceModeListener {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                allSelected = true;
                // Sizes checkedStates to the current list, so during this action mode the tasks'
                // indexes match grid positions.
                adapter.resetSelection();
                mode.getMenuInflater().inflate(R.menu.menu_select, menu);
                return true;
            }

            @Override
            @SuppressLint({"WrongConstant"})
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework that the menu itself was not changed.
                operationLayout.setVisibility(View.VISIBLE);
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                String title;
                if (menuItem.getItemId() == R.id.menu_select) {


                    // With five items and allSelected true, a press checks all five, shows 5
                    // Selected, swaps the icon and sets allSelected to false; the next press
                    // unchecks them all and shows 0 Selected. Each gridView.setItemChecked call
                    // also fires onItemCheckedStateChanged, and the title set at the end
                    // overwrites the one set there.
                    if (!allSelected) {

                        menuItem.setIcon(R.mipmap.doubletickindicator);
                        allSelected = true;
                        for (int i = 0; i < adapter.checkedStates.length; i++) {
                            adapter.checkedStates[i] = false;
                            gridView.setItemChecked(i, false);
                        }
                        title = "0 Selected";
                    } else {
                        menuItem.setIcon(R.mipmap.icon_select_none);
                        allSelected = false;
                        for (int i = 0; i < adapter.checkedStates.length; i++) {
                            adapter.checkedStates[i] = true;
                            gridView.setItemChecked(i, true);
                        }
                        title = gridView.getCheckedItemCount() + " Selected";
                    }
                    mode.setTitle(title);
                }
                return false;
            }

            @Override
            @SuppressLint({"WrongConstant"})
            public void onDestroyActionMode(ActionMode mode) {
                operationLayout.setVisibility(View.GONE);
                // Clears both the boolean array and the sparse set, so no overlay remains the next
                // time getView runs. actionMode is set to null last.
                for (int i = 0; i < adapter.checkedStates.length; i++) {
                    adapter.checkedStates[i] = false;
                }
                adapter.clearChecked();
                actionMode = null;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(gridView.getCheckedItemCount() + " Selected");
                // Keeps checkedStates aligned with the grid's own checked positions, which the
                // tasks read.
                adapter.setItemChecked(position, checked);
            }
        }
    }

    /**
     * Moves each checked item into a file with a generated name in its own folder, records it
     * through database.addHidden, and removes it from favorites and from the list. Items on the
     * removable card are skipped and raise sdCardPrivate instead, which onPostExecute turns into
     * an alert.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveToPrivateTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        GalleryDatabase database;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDatabase(activity);
            // The dialog cannot be cancelled, so the user cannot act on the grid while the
            // background step changes the shared list.
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogHelper.dismissDialog(progressDialog);
            database.close();
            // Finishing the action mode runs onDestroyActionMode, which clears the selection
            // arrays now that the background step has used them.
            if (actionMode != null) {
                actionMode.finish();
            }
            // When any card item was met, the alert replaces the toast, and the method returns
            // before the redraw and refreshAlbum.
            if (sdCardPrivate.booleanValue()) {
                sdCardPrivate = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("SD Card Image");
                builder.setMessage("Your Sd Card Image Not Add to Private Folder!");
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                builder.create().show();
                return;
            }
            Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            refreshAlbum();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Counts down so that favoriteList.remove(index) shifts only entries already
                // visited. checkedStates keeps its length and still lines up for every lower
                // index. With positions 1 and 3 of five checked, 3 is removed first and then 1,
                // which is still the same item.
                for (int index = adapter.checkedStates.length - 1; index >= 0; index--) {
                    if (adapter.checkedStates[index]) {
                        File file = new File(GalleryState.favoriteList.get(index).getMediaPath());
                        // The hidden copy stays in the source folder but takes a generated name in
                        // place of the original name.
                        File privateFile = new File(file.getParent() + File.separator + new RandomNameGenerator(30).generate());
                        String sdRoot;
                        try {
                            // getStorageRoots returns an empty array when no removable root is
                            // found. Index 0 then throws, and the fixed fallback string takes its
                            // place.
                            sdRoot = getStorageRoots()[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                            sdRoot = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                        }
                        // the third path segment names the storage volume
                        String[] pathParts = file.getAbsolutePath().split("/", 5);
                        // For /storage/emulated/0/DCIM/a.jpg, split with limit 5 gives "",
                        // storage, emulated, 0 and DCIM/a.jpg, so index 2 is emulated; a root of
                        // /storage/sdcard1 gives sdcard1 at index 2, and the two do not match.
                        String pathFirst = pathParts[0];
                        String pathSecond = pathParts[1];
                        String pathVolume = pathParts[2];
                        String[] rootParts = sdRoot.split("/", 5);
                        String rootFirst = rootParts[0];
                        String rootSecond = rootParts[1];
                        if (pathVolume.equals(rootParts[2])) {
                            sdCardPrivate = true;
                            // The button that started this task set viewMode to 1; meeting a card
                            // item sets it to 0.
                            GalleryUtils.viewMode = 0;
                        } else {
                            // The original is deleted and the database updated only after the copy
                            // exists. A failed copy leaves the item where it was, and so does a
                            // failed delete, which drops the copy.
                            if (GalleryUtils.copyFile(file.getAbsolutePath(), privateFile.getAbsolutePath()) && privateFile.exists()) {
                                if (!GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(index))) {
                                    privateFile.delete();
                                    continue;
                                }
                                database.addHidden(GalleryState.favoriteList.get(index), privateFile.getAbsolutePath());
                                database.removeFavorite(GalleryState.favoriteList.get(index).getMediaId());
                                GalleryState.favoriteList.remove(index);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Renders GalleryState.favoriteList by position and holds the selection that the tasks read.
     * checkedStates and checkedItems exist only after resetSelection, which onCreateActionMode
     * calls, so the selection methods must not run before the first action mode. getView reads
     * checkedStates only while actionMode is set.
     */
    private class AlbumAdapter extends BaseAdapter {
        Context context;
        public boolean[] checkedStates;
        private SparseBooleanArray checkedItems;

        public AlbumAdapter(Context context) {
            this.context = context;
        }

        public void clearChecked() {
            checkedItems.clear();
            notifyDataSetChanged();
        }

        public void setItemChecked(int index, boolean checked) {

            checkedStates[index] = checked;
            if (checked) {
                // The sparse array keeps only checked positions, so unchecking deletes the key
                // rather than storing false.
                checkedItems.put(index, checked);
            } else {
                checkedItems.delete(index);
            }
            // Redraws so the overlay follows the new state.
            notifyDataSetChanged();
        }

        public void resetSelection() {
            checkedStates = new boolean[GalleryState.favoriteList.size()];
            checkedItems = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            // The count comes straight from the shared list, so removals made by a task appear on
            // the next notifyDataSetChanged.
            try {
                return GalleryState.favoriteList.size();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            try {
                // Items are identified only by their position; no other item object backs the
                // grid.
                return Integer.valueOf(i);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.adapter_album_item, null);
                viewHolder = new ViewHolder();
                viewHolder.thumbnail = (ImageView) view.findViewById(R.id.imgView);
                viewHolder.videoIcon = (ImageView) view.findViewById(R.id.imgVideo);
                viewHolder.selectedOverlay = (RelativeLayout) view.findViewById(R.id.llSelected);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // With an empty list, the cell is returned as it is, without binding.
            if (GalleryState.favoriteList.size() > 0) {
                // The overlay needs both an active action mode and a checked position; with no
                // action mode, checkedStates is not read at all.
                if (actionMode == null || !checkedStates[i]) {
                    viewHolder.selectedOverlay.setVisibility(View.GONE);

                } else {
                    viewHolder.selectedOverlay.setVisibility(View.VISIBLE);
                }
                if (GalleryState.favoriteList.get(i).getMediaType() == 3) {
                    viewHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.videoIcon.setVisibility(View.GONE);
                }

                // Glide loads the file sized to 300 by 300 pixels and shows the placeholder until
                // the load completes. A recycled cell gets a new request into the same ImageView.
                DrawableTypeRequest<String> request = Glide.with(context).load(GalleryState.favoriteList.get(i).getMediaPath());
                request.placeholder(R.drawable.img_no_media);
                request.override(300, 300);
                request.into(viewHolder.thumbnail);
            }
            return view;
        }

        public class ViewHolder {
            ImageView videoIcon;
            ImageView thumbnail;
            RelativeLayout selectedOverlay;
        }
    }

    /**
     * Moves each checked item into targetDir in order: copy, media scan of the new file, delete of
     * the original, then removal from favorites and the list. An item leaves the list only when
     * both the copy and the delete succeed. A card target without a stored grant stops the loop,
     * and onPostExecute then opens the picker.
     */
    @SuppressLint("StaticFieldLeak")
    private class MoveTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase database;
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            database.close();
            GalleryUtils.viewMode = 1;
            DialogHelper.dismissDialog(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            if (sdCardMove.booleanValue()) {
                sdCardMove = false;
                openSdTreePicker(activity);
            } else {
                Toast.makeText(activity, "Move successful", Toast.LENGTH_SHORT).show();
            }
            refreshAlbum();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = adapter.checkedStates.length - 1; i >= 0; i--) {
                    if (adapter.checkedStates[i]) {
                        File file = new File(GalleryState.favoriteList.get(i).getMediaPath());
                        File destination = new File(targetDir, file.getName());
                        // An item that already sits in targetDir ends the whole background step,
                        // so the lower-index items are not moved either.
                        if (file.equals(destination)) {
                            return null;
                        }
                        String sdRoot;
                        try {
                            sdRoot = getStorageRoots()[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                            sdRoot = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                        }
                        // the third path segment names the storage volume
                        String[] targetParts = targetDir.split("/", 5);
                        String targetFirst = targetParts[0];
                        String targetSecond = targetParts[1];
                        String targetVolume = targetParts[2];
                        String[] rootParts = sdRoot.split("/", 5);
                        String rootFirst = rootParts[0];
                        String rootSecond = rootParts[1];
                        if (targetVolume.equals(rootParts[2])) {
                            // No saved tree URI means the app has no write access to the card yet.
                            // sdCardMove asks onPostExecute to open the picker, and no item is
                            // moved on this run.
                            if (getSdUri(activity).isEmpty()) {
                                sdCardMove = true;
                                return null;
                            } else if (copyToSdCard(file, targetDir, AlbumItemActivity.this)) {
                                GalleryUtils.scanMediaFile(activity, destination);
                                // The original is deleted only after the card copy has succeeded.
                                // If the delete fails, the item stays listed and both files
                                // remain.
                                if (GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(i))) {
                                    database.removeFavorite(GalleryState.favoriteList.get(i).getMediaId());
                                    GalleryState.favoriteList.remove(i);
                                }
                            }
                        } else if (GalleryUtils.copyFile(file.getAbsolutePath(), destination.getAbsolutePath()) && destination.exists()) {
                            GalleryUtils.scanMediaFile(activity, destination);
                            if (GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(i))) {
                                database.removeFavorite(GalleryState.favoriteList.get(i).getMediaId());
                                GalleryState.favoriteList.remove(i);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Deletes each checked item's file through GalleryUtils.deleteMedia, counting down for the
     * same index reason as the other tasks. Either branch below removes a checked item from
     * favorites and from the list; the result of deleteMedia only decides which branch runs.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase database;
        Dialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            database.close();
            DialogHelper.dismissDialog(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            GalleryUtils.viewMode = 1;
            Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            refreshAlbum();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int index = adapter.checkedStates.length - 1; index >= 0; index--) {
                    if (adapter.checkedStates[index] && GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(index))) {
                        database.removeFavorite(GalleryState.favoriteList.get(index).getMediaId());
                        GalleryState.favoriteList.remove(index);
                    } else if (adapter.checkedStates[index]) {
                        database.removeFavorite(GalleryState.favoriteList.get(index).getMediaId());
                        GalleryState.favoriteList.remove(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Collects a URI for each checked item and hands the list to GalleryUtils.shareImages on the
     * main thread. Nothing is removed, so the loop walks upward from 0 and the URIs follow grid
     * order.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;
        ArrayList<Uri> sharedUris = new ArrayList<>();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
            sharedUris.clear();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogHelper.dismissDialog(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            GalleryUtils.shareImages(activity, sharedUris);
        }

        @Override
        protected Void doInBackground(Void... params) {
            int i = 0;
            while (i < adapter.checkedStates.length) {
                try {
                    if (adapter.checkedStates[i]) {
                        File file = new File(GalleryState.favoriteList.get(i).getMediaPath());
                        try {
                            // Falls back to a file URI when the path lies outside the provider's
                            // roots.
                            sharedUris.add(FileProvider.getUriForFile(activity, "photography.gallery.photovideo.provider", file));
                        } catch (Exception e) {
                            e.printStackTrace();
                            sharedUris.add(Uri.fromFile(file));
                        }
                    }
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Removes each checked item from the favorites table and from the list, counting down. A
     * constraint error on one row is caught inside the loop, so that item stays listed while the
     * others are still processed.
     */
    @SuppressLint("StaticFieldLeak")
    private class RemoveFavoriteTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase database;
        Dialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogHelper.dismissDialog(progressDialog);
            database.close();
            if (actionMode != null) {
                actionMode.finish();
            }
            GalleryUtils.viewMode = 1;
            Toast.makeText(activity, "Remove from favorite", Toast.LENGTH_SHORT).show();
            adapter.notifyDataSetChanged();
            refreshAlbum();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int index = adapter.checkedStates.length - 1; index >= 0; index--) {
                    if (adapter.checkedStates[index]) {
                        try {
                            // The list entry is removed only after removeFavorite has returned
                            // without throwing.
                            database.removeFavorite(GalleryState.favoriteList.get(index).getMediaId());
                            GalleryState.favoriteList.remove(index);
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Adds each checked item to the favorites table. The list is not changed, so the direction of
     * the loop makes no difference here. A constraint error on one item is logged and the loop
     * goes on.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddFavoriteTask extends AsyncTask<Void, Void, Void> {
        GalleryDatabase database;
        Dialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogHelper.dismissDialog(progressDialog);
            database.close();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(activity, "Added to favorite", Toast.LENGTH_SHORT).show();
            refreshAlbum();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int index = adapter.checkedStates.length - 1; index >= 0; index--) {
                    if (adapter.checkedStates[index]) {
                        try {
                            database.addFavorite(GalleryState.favoriteList.get(index));
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Tells the album list to reload through AlbumFragment.fragmentListener, which must already be
     * set. The screen closes when the tasks have emptied the list.
     */
    private void refreshAlbum() {
        refresher = AlbumFragment.fragmentListener;
        refresher.refresh();
        if (GalleryState.favoriteList.size() <= 0) {
            finish();
        }
    }

    /**
     * Finds the paths of removable storage roots. From KitKat on, it cuts each app-specific
     * external directory at /Android and keeps that root if the platform reports it removable or
     * if SECONDARY_STORAGE contains it. Before KitKat, it splits SECONDARY_STORAGE on the path
     * separator. When nothing qualifies it returns an empty array, which makes the callers' index
     * 0 throw.
     */
    public String[] getStorageRoots() {
        Object[] roots;
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List rootList = new ArrayList();
            for (File file : getExternalFilesDirs(null)) {
                String root;
                try {
                    // For /storage/sdcard1/Android/data/pkg/files the root is /storage/sdcard1. A
                    // null entry from getExternalFilesDirs throws here, so the root becomes null
                    // and the entry is skipped.
                    root = file.getPath().split("/Android")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    root = null;
                }
                // isExternalStorageRemovable(File) exists from Lollipop, so on KitKat only the
                // SECONDARY_STORAGE text decides.
                if (root != null && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(file)) || (secondaryStorage != null && secondaryStorage.contains(root)))) {
                    rootList.add(root);
                }
            }
            roots = rootList.toArray(new String[0]);
            return (String[]) roots;
        }
        Set rootSet = new HashSet();
        if (!TextUtils.isEmpty(secondaryStorage)) {
            // The set drops any repeated entries in the variable.
            Collections.addAll(rootSet, secondaryStorage.split(File.pathSeparator));
        }
        roots = rootSet.toArray(new String[rootSet.size()]);
        return (String[]) roots;
    }

    /**
     * Lets the user pick a destination album or create a new one, sets targetDir, and starts
     * CopyTask or MoveTask according to copyMode. The action mode is still active while the dialog
     * is shown, so the task reads the current checkedStates.
     */
    @SuppressLint({"SetTextI18n"})
    public void showCopyMoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        dialog.setCancelable(true);
        if (copyMode) {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Copy To");
        } else {
            ((TextView) dialog.findViewById(R.id.txtTitleBottomSheet)).setText("Move To");
        }
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.dismissDialog(dialog);
            }
        });
        ListView listView = (ListView) dialog.findViewById(R.id.listViewFolder);
        listView.setAdapter(new FolderListAdapter(activity, GalleryState.albumList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogHelper.dismissDialog(dialog);
                // The destination is the parent folder of the chosen entry's path.
                targetDir = new File(GalleryState.albumList.get(position).getPath()).getParent();
                if (copyMode) {
                    new CopyTask().execute();
                } else {
                    new MoveTask().execute();
                }
            }
        });
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.dismissDialog(dialog);
                final Dialog createDialog = new Dialog(activity, R.style.CustomDialog);
                createDialog.setContentView(R.layout.dialog_create_new);
                final EditText editText = (EditText) createDialog.findViewById(R.id.txtNewAlbum);
                createDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.dismissDialog(createDialog);
                    }
                });
                createDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String albumName = editText.getText().toString();
                        // An empty name is refused with an inline error, and the dialog stays
                        // open.
                        if (albumName.isEmpty()) {
                            editText.requestFocus();
                            editText.setError("Album name can not be empty!");
                            return;
                        }
                        File file = new File(GalleryUtils.getAlbumDirectory(), albumName);
                        // An existing folder with that name is reused rather than replaced.
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        targetDir = file.getAbsolutePath();
                        DialogHelper.dismissDialog(createDialog);
                        if (copyMode) {
                            new CopyTask().execute();
                        } else {
                            new MoveTask().execute();
                        }
                    }
                });
                createDialog.show();
            }
        });
        dialog.show();
    }

    /**
     * Copies each checked item into targetDir and scans each new file; the originals, the database
     * and the list are left as they were. A card target goes through copyToSdCard and needs a
     * saved grant. Without one the loop stops, and onPostExecute opens the picker.
     */
    @SuppressLint("StaticFieldLeak")
    private class CopyTask extends AsyncTask<Void, Void, Void> {
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            GalleryUtils.viewMode = 1;
            DialogHelper.dismissDialog(progressDialog);
            if (actionMode != null) {
                actionMode.finish();
            }
            if (sdCardCopy.booleanValue()) {
                sdCardCopy = false;
                openSdTreePicker(activity);
            } else {
                Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
            }
            refreshAlbum();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int index = adapter.checkedStates.length - 1; index >= 0; index--) {
                    if (adapter.checkedStates[index]) {
                        File file = new File(GalleryState.favoriteList.get(index).getMediaPath());
                        File destination = new File(targetDir, file.getName());
                        String sdRoot;
                        try {
                            sdRoot = getStorageRoots()[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                            sdRoot = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                        }
                        // the third path segment names the storage volume
                        String[] targetParts = targetDir.split("/", 5);
                        String targetFirst = targetParts[0];
                        String targetSecond = targetParts[1];
                        String targetVolume = targetParts[2];
                        String[] rootParts = sdRoot.split("/", 5);
                        String rootFirst = rootParts[0];
                        String rootSecond = rootParts[1];
                        if (targetVolume.equals(rootParts[2])) {
                            // The grant test works as in MoveTask: an empty saved URI stops the
                            // copy before any card item is written.
                            if (getSdUri(activity).isEmpty()) {
                                sdCardCopy = true;
                                return null;
                            }
                            // A failed card copy skips the scan for that item only.
                            if (!copyToSdCard(file, targetDir, AlbumItemActivity.this)) {
                                continue;
                            }
                        } else {
                            // Copying a file into its own folder adds a -copy suffix before the
                            // extension, so a.b.jpg becomes a.b-copy.jpg and a name without a dot
                            // just gets the suffix.
                            if (file.getAbsolutePath().equals(destination.getAbsolutePath())) {
                                int dot = file.getName().lastIndexOf('.');
                                String baseName = dot < 0 ? file.getName() : file.getName().substring(0, dot);
                                String extension = dot < 0 ? "" : file.getName().substring(dot);
                                destination = new File(targetDir, baseName + "-copy" + extension);
                            }
                            if (!GalleryUtils.copyFile(file.getAbsolutePath(), destination.getAbsolutePath()) || !destination.exists()) {
                                continue;
                            }
                        }
                        // Reached only after a successful copy to either volume.
                        GalleryUtils.scanMediaFile(activity, destination);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Routes the folder picker's answer to onSdTreePicked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        onSdTreePicked(this, requestCode, resultCode, intent);
    }

    /**
     * The card's folder picker answer, for this screen and the viewer, which both open it.
     */
    @SuppressLint({"WrongConstant"})
    @TargetApi(21)
    public static void onSdTreePicked(Activity activity, int requestCode, int resultCode, Intent intent) {
        // -1 is RESULT_OK, and 20 is the request code that openSdTreePicker uses.
        if (resultCode == -1 && requestCode == 20 && intent != null) {
            try {
                // Only a pick of the card's root is kept, so findSdDocumentFile can resolve any
                // path on the card from that one grant. Any other pick shows a toast and reopens
                // the picker, which repeats until the root is chosen or the picker is cancelled.
                if (StorageUtils.isSecondaryStorageRoot(intent.getData())) {
                    saveSdUri(activity, String.valueOf(intent.getData()));
                    Uri data = intent.getData();
                    // Masking the flags with 3 keeps only the read and write grant bits. The
                    // persisted grant then survives restarts and is listed by
                    // getPersistedUriPermissions.
                    activity.getContentResolver().takePersistableUriPermission(data, intent.getFlags() & 3);
                    Toast.makeText(activity, activity.getString(R.string.success), Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(activity, "Did not select root, Please select root of SD Card", Toast.LENGTH_SHORT).show();
                openSdTreePicker(activity);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // On the first visit the ad, once loaded, is shown and finishes the activity when
        // dismissed. When the counter reaches App.adFrequency it returns to 0 for the next cycle.
        if (App.adCounter == 1) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            }
        } else if (App.adCounter == App.adFrequency) {
            App.adCounter = 0;
        } else {
            // At any other count, the screen is closed directly.
            finish();
        }
    }

    /**
     * Dispatches the operation bar buttons. Every button except share first sets
     * GalleryUtils.viewMode to 1. Delete asks for confirmation, showing the grid's checked count,
     * before it starts DeleteTask.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cpy:
                GalleryUtils.viewMode = 1;
                copyMode = true;
                showCopyMoveDialog();
                return;
            case R.id.btn_move:
                GalleryUtils.viewMode = 1;
                copyMode = false;
                showCopyMoveDialog();
                return;
            case R.id.llDelete:

                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_delete);
                TextView cancelView = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                TextView confirmView = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                TextView warningView = (TextView) dialog.findViewById(R.id.txtWarning);
                // The count comes from the grid, which onItemCheckedStateChanged keeps in step
                // with checkedStates.
                warningView.setText("Are you sure to delete " + gridView.getCheckedItemCount() + " files?");
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.dismissDialog(dialog);
                    }
                });
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.dismissDialog(dialog);
                        GalleryUtils.viewMode = 1;
                        new DeleteTask().execute();
                    }
                });
                dialog.show();
                return;
            case R.id.llFavorite:
                GalleryUtils.viewMode = 1;
                new AddFavoriteTask().execute();
                return;
            case R.id.llMore:
                new ShareTask().execute();
                return;
            case R.id.llPrivate:
                GalleryUtils.viewMode = 1;
                new MoveToPrivateTask().execute();
                return;
            case R.id.llUnFavorite:
                GalleryUtils.viewMode = 1;
                new RemoveFavoriteTask().execute();
                return;
            default:
                return;
        }
    }

    /**
     * Home acts as back, so the ad logic in onBackPressed also runs for the toolbar arrow. Every
     * item is still passed on to the superclass.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_setting:
                Toast.makeText(activity, "Setting", Toast.LENGTH_SHORT).show();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * On returning to this screen, redraws the grid if the list still has items, and closes the
     * screen if the list has been emptied. This is skipped while an action mode is active and
     * before the first load sets the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (actionMode == null && adapter != null) {
            if (GalleryState.favoriteList.size() > 0) {
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
        }
    }
}
