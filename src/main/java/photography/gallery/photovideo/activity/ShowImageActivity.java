/*
 * Shows GalleryState.favoriteList in a full-screen swipe pager starting at the position passed in
 * the intent, and runs per-item actions from the bottom bar (private, share, edit, delete) and the
 * toolbar popup (slideshow, rename, set as, copy, move, favorite, details). PageChangeListener
 * keeps currentIndex, currentFile and the title on the visible page, and the actions read the
 * shared list through them or the pager's current item. Actions that remove an entry refresh the
 * pager and close the screen once the list is empty. Copy, move and private compare a path's
 * volume with the first removable root to choose a plain copy or AlbumItemActivity's SD helpers.
 */
package photography.gallery.photovideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import photography.gallery.photovideo.App;
import photography.gallery.photovideo.R;
import photography.gallery.photovideo.adapter.FolderListAdapter;
import photography.gallery.photovideo.album.AlbumFragment;
import photography.gallery.photovideo.model.MediaItem;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.PageTransformer;
import photography.gallery.photovideo.utils.RandomNameGenerator;
import photography.gallery.photovideo.widget.HackyViewPager;

public class ShowImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created each time the toolbar's show item is tapped; the popup entries dismiss it before
     * acting.
     */
    private PopupWindow optionsPopup;
    private TextView titleView;
    private HackyViewPager viewPager;
    private LinearLayout operationBar;
    /**
     * Its page count is the list size, so every removal from favoriteList must be followed by
     * notifyDataSetChanged.
     */
    private ImagePagerAdapter imageAdapter;
    private Toolbar toolbar;
    /**
     * Opened in onCreate and closed in onBackPressed; used for the popup's favorite toggle and for
     * dropping rows on delete.
     */
    private GalleryDatabase favoriteDb;
    /**
     * The file of the visible page; set by setupViewPager, onPageSelected and the rename, set-as
     * and detail actions, and read by share.
     */
    private File currentFile;
    /**
     * Formats the item's taken time for the detail dialog with the full English month name, day,
     * year and a 12-hour clock with AM/PM marker.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Toggled by taps on a photo; true while the toolbar and the operation bar are gone.
     */
    private boolean barsHidden = false;
    Intent intent;
    /**
     * Package-visible so ConfirmAlbumListener can read the item to move; kept by onPageSelected
     * and re-read from the pager before delete and private.
     */
    int currentIndex = 0;
    ProgressDialog progressDialog;
    /**
     * Set in doInBackground on the worker thread and read back in onPostExecute to choose the
     * SD-card message.
     */
    Boolean fromSdCard = false;
    /**
     * This activity as a Context for dialogs and toasts; ConfirmAlbumListener reaches it through
     * CreateAlbumListener.
     */
    Activity activity = this;
    /**
     * Created with the activity on the main thread, so the delayed ad code posted to it runs there
     * too.
     */
    Handler handler=new Handler();
    private InterstitialAd interstitialAd;

    /**
     * Shows the shared move/copy layout titled "Copy To" with the album list; an album tap copies
     * the current item into that album's folder, and the create-new entry asks for a folder name
     * and copies into it. Neither path touches favoriteList or the database, so the pager is left
     * unchanged.
     */
    private void showCopyDialog() {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        dialog.setCancelable(true);
        TextView dialogTitle = dialog.findViewById(R.id.txtTitleBottomSheet);
        dialogTitle.setText("Copy To");
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog(dialog);
                    }
                }
        );
        ListView listView = dialog.findViewById(R.id.listViewFolder);
        // The same albumList drives the adapter and the click handler, so position i maps straight
        // to an album.
        listView.setAdapter(new FolderListAdapter(activity, GalleryState.albumList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                DialogHelper.dismissDialog(dialog);
                // Each album entry holds a media path and its parent is the album folder, so
                // "/storage/emulated/0/DCIM/Camera/IMG_1.jpg" gives
                // "/storage/emulated/0/DCIM/Camera".
                String newAlbumDir = new File(GalleryState.albumList.get(i).getMediaPath()).getParent();
                File sourceFile = new File(GalleryState.favoriteList.get(currentIndex).getMediaPath());
                File destinationFile = new File(newAlbumDir, sourceFile.getName());
                String sdcard;
                // No removable volume gives an empty array; the index then throws and the catch
                // assigns a fixed path before the comparison.
                try {
                    sdcard = getStorageRoots()[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    sdcard = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                }
                // The third path segment tells whether the target lies on the SD card
                String[] firstDir = newAlbumDir.split("/", 5);
                String firstMainDir = firstDir[0];
                String firstSubDir = firstDir[1];
                String firstIntSd = firstDir[2];
                String[] sddir = sdcard.split("/", 5);
                String mainDir = sddir[0];
                String subDir = sddir[1];
                String intSd = sddir[2];
                // For example, "/storage/1234-ABCD/Pictures".split("/", 5) is "", "storage",
                // "1234-ABCD", "Pictures", so it matches a root "/storage/1234-ABCD" and takes the
                // SD branch, while "/storage/emulated/0/DCIM" has "emulated" there and is copied
                // with copyFile.
                if (firstIntSd.equals(intSd)) {
                    // With no stored tree URI the picker is started instead and no copy is made;
                    // onActivityResult hands the picked tree to AlbumItemActivity, and the user
                    // copies again afterwards.
                    if (AlbumItemActivity.getSdUri(activity).isEmpty()) {
                        AlbumItemActivity.openSdTreePicker(activity);
                    } else {
                        // The SD helper gets the folder, not destinationFile, and this branch
                        // skips the "-copy" renaming; destinationFile is only used for the media
                        // scan.
                        if (AlbumItemActivity.copyToSdCard(sourceFile, newAlbumDir, activity)) {
                            GalleryUtils.scanMediaFile(activity, destinationFile);
                            Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "Copy failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // Copying into the item's own folder would overwrite the source, so the name
                    // gets a "-copy" suffix before the last dot. For example, "IMG_1.jpg" becomes
                    // "IMG_1-copy.jpg", "a.b.jpg" becomes "a.b-copy.jpg" and "a" becomes "a-copy".
                    if (destinationFile.getAbsolutePath().equals(sourceFile.getAbsolutePath())) {
                        int dot = sourceFile.getName().lastIndexOf('.');
                        String simpleName = dot < 0 ? sourceFile.getName() : sourceFile.getName().substring(0, dot);
                        String ext = dot < 0 ? "" : sourceFile.getName().substring(dot);
                        destinationFile = new File(newAlbumDir, simpleName + "-copy" + ext);
                    }
                    // Success needs both copyFile's result and the file's presence afterwards;
                    // either failing shows the failure toast.
                    if (GalleryUtils.copyFile(sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath())
                            && destinationFile.exists()) {
                        GalleryUtils.scanMediaFile(activity, destinationFile);
                        Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "Copy failed", Toast.LENGTH_SHORT).show();
                    }
                }
                GalleryUtils.viewMode = 1;
            }
        });
        // The create-new entry closes the list dialog before opening the name dialog, so only one
        // of them is on screen.
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog(dialog);
                        final Dialog createDialog = new Dialog(activity, R.style.CustomDialog);
                        createDialog.setContentView(R.layout.dialog_create_new);
                        final EditText dialogInput = createDialog.findViewById(R.id.txtNewAlbum);
                        createDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        DialogHelper.dismissDialog(createDialog);
                                    }
                                }
                        );
                        createDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    @SuppressLint("WrongConstant")
                                    public void onClick(View v) {
                                        String input = dialogInput.getText().toString();
                                        // An empty name marks the field and returns early, keeping
                                        // the name dialog open.
                                        if (input.isEmpty()) {
                                            dialogInput.requestFocus();
                                            dialogInput.setError("Album name can not be empty!");
                                            return;
                                        }
                                        // A folder that already exists under the album directory
                                        // is reused, so an existing album name copies into it.
                                        File albumFile = new File(GalleryUtils.getAlbumDirectory(), input);
                                        if (!albumFile.exists()) {
                                            albumFile.mkdir();
                                        }
                                        String albumPath = albumFile.getAbsolutePath();
                                        File sourceFile = new File(GalleryState.favoriteList.get(currentIndex).getMediaPath());
                                        File destinationFile = new File(albumPath, sourceFile.getName());
                                        // The name of the item's own folder gets the same "-copy"
                                        // suffix as a copy picked from the folder list.
                                        if (destinationFile.equals(sourceFile)) {
                                            int dot = sourceFile.getName().lastIndexOf('.');
                                            String simpleName = dot < 0 ? sourceFile.getName() : sourceFile.getName().substring(0, dot);
                                            String ext = dot < 0 ? "" : sourceFile.getName().substring(dot);
                                            destinationFile = new File(albumPath, simpleName + "-copy" + ext);
                                        }
                                        String sdcard;
                                        try {
                                            sdcard = getStorageRoots()[0];
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            sdcard = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                                        }
                                        String[] firstDir = albumPath.split("/", 5);
                                        String firstMainDir = firstDir[0];
                                        String firstSubDir = firstDir[1];
                                        String firstIntSd = firstDir[2];
                                        String[] sddir = sdcard.split("/", 5);
                                        String mainDir = sddir[0];
                                        String subDir = sddir[1];
                                        String intSd = sddir[2];
                                        // Same volume test as the list branch, here applied to the
                                        // new folder's path.
                                        if (firstIntSd.equals(intSd)) {
                                            if (AlbumItemActivity.getSdUri(activity).isEmpty()) {
                                                AlbumItemActivity.openSdTreePicker(activity);
                                            } else {
                                                if (AlbumItemActivity.copyToSdCard(sourceFile, albumPath, activity)) {
                                                    GalleryUtils.scanMediaFile(activity, destinationFile);
                                                    Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(activity, "Copy failed", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            if (GalleryUtils.copyFile(sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath())
                                                    && destinationFile.exists()) {
                                                GalleryUtils.scanMediaFile(activity, destinationFile);
                                                Toast.makeText(activity, "Copy successful", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(activity, "Copy failed", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        GalleryUtils.viewMode = 1;
                                        // The name dialog closes after every attempt except an
                                        // empty name, including when only the SD picker was
                                        // opened.
                                        DialogHelper.dismissDialog(createDialog);
                                    }
                                }
                        );
                        createDialog.show();
                    }
                }
        );
        dialog.show();
    }

    /**
     * Like the copy dialog but titled "Move To": the item is copied to the chosen album, and the
     * original, its favorite row and its favoriteList entry are removed only after the copy is
     * confirmed. The database opened here is shared with CreateAlbumListener so the create-new
     * path can drop the favorite row too, and whichever path finishes a move attempt closes it.
     */
    private void showMoveDialog() {
        final GalleryDatabase database = new GalleryDatabase(activity);
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_move_copy);
        dialog.setCancelable(true);
        TextView dialogTitle = dialog.findViewById(R.id.txtTitleBottomSheet);
        dialogTitle.setText("Move To");
        dialog.findViewById(R.id.txtDialogCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog(dialog);
                    }
                }
        );
        ListView listView = dialog.findViewById(R.id.listViewFolder);
        listView.setAdapter(new FolderListAdapter(activity, GalleryState.albumList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                String newAlbumDir = new File(GalleryState.albumList.get(i).getMediaPath()).getParent();
                File sourceFile = new File(GalleryState.favoriteList.get(currentIndex).getMediaPath());
                File destinationFile = new File(newAlbumDir, sourceFile.getName());
                // Moving into the item's own folder returns at once, leaving the dialog open and
                // nothing changed.
                if (sourceFile.equals(destinationFile)) {
                    return;
                }
                boolean moved = false;
                String sdcard;
                try {
                    sdcard = getStorageRoots()[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    sdcard = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                }
                String[] firstDir = newAlbumDir.split("/", 5);
                String firstMainDir = firstDir[0];
                String firstSubDir = firstDir[1];
                String firstIntSd = firstDir[2];
                String[] sddir = sdcard.split("/", 5);
                String mainDir = sddir[0];
                String subDir = sddir[1];
                String intSd = sddir[2];
                if (firstIntSd.equals(intSd)) {
                    if (AlbumItemActivity.getSdUri(activity).isEmpty()) {
                        AlbumItemActivity.openSdTreePicker(activity);
                    } else {
                        // A move is copy then delete, so a failed copy leaves the original, its
                        // row and its page as they were.
                        if (AlbumItemActivity.copyToSdCard(sourceFile, newAlbumDir, ShowImageActivity.this)) {
                            GalleryUtils.scanMediaFile(activity, destinationFile);
                            // A copy whose original cannot be deleted counts as a failed move and
                            // the entry stays, so the file then exists in both folders.
                            if (GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(currentIndex))) {
                                // The id must be read before remove, which shifts later entries
                                // down by one at currentIndex.
                                database.removeFavorite(GalleryState.favoriteList.get(currentIndex).getMediaId());
                                GalleryState.favoriteList.remove(currentIndex);
                                moved = true;
                            }
                        }
                        Toast.makeText(activity, moved ? "Move successful" : "Move failed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (GalleryUtils.copyFile(sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath())
                            && destinationFile.exists()) {
                        GalleryUtils.scanMediaFile(activity, destinationFile);
                        if (GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(currentIndex))) {
                            database.removeFavorite(GalleryState.favoriteList.get(currentIndex).getMediaId());
                            GalleryState.favoriteList.remove(currentIndex);
                            moved = true;
                        }
                    }
                    Toast.makeText(activity, moved ? "Move successful" : "Move failed", Toast.LENGTH_SHORT).show();
                }
                // Closed after every attempt past the same-folder check, including the path that
                // only opened the picker.
                database.close();
                GalleryUtils.viewMode = 1;
                // currentIndex is not changed, so after a removal the pager shows the item that
                // moved into that slot.
                finishIfEmpty();
                DialogHelper.dismissDialog(dialog);
            }
        });
        dialog.findViewById(R.id.txtDialogCreateNew).setOnClickListener(new CreateAlbumListener(this, dialog, database));
        dialog.show();
    }

    /**
     * Looks up the pager and bottom bar and routes the four bar buttons to this activity's
     * onClick; must run before setupViewPager, which uses viewPager.
     */
    private void bindViews() {
        viewPager = findViewById(R.id.viewpager);
        operationBar = findViewById(R.id.llOperation);
        findViewById(R.id.llPrivate).setOnClickListener(this);
        findViewById(R.id.llShare).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
    }

    /**
     * Installs the toolbar as the action bar with a back arrow, and keeps its title view for the
     * file names set later.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleView = toolbar.findViewById(R.id.txtToolbarTitle);
        titleView.setText("Image");
    }

    /**
     * Drops the moved page, lets the album screen reload, then closes this viewer once no items
     * are left to page through.
     */
    final void finishIfEmpty() {
        imageAdapter.notifyDataSetChanged();
        AlbumFragment.fragmentListener.refresh();
        if (GalleryState.favoriteList.size() <= 0) {
            finish();
        }
    }

    /**
     * Throws if the saved index is outside favoriteList; onCreate catches that, and the pager is
     * then left without an adapter.
     */
    private void setupViewPager() {
        currentFile = new File(GalleryState.favoriteList.get(currentIndex).getMediaPath());
        imageAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(imageAdapter);
        // The adapter must be set before setCurrentItem, or there are no pages to select.
        viewPager.setCurrentItem(currentIndex);
        viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.TransformType.DEPTH));
        // The listener only sees later swipes, which is why the starting title is set directly
        // below.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        titleView.setText(new File(GalleryState.favoriteList.get(viewPager.getCurrentItem()).getMediaPath()).getName());
    }

    // Collects the root paths of removable storage volumes
    public String[] getStorageRoots() {
        // Read before the version split because both branches use it; it is null when the variable
        // is unset.
        String secondaryStorages = System.getenv("SECONDARY_STORAGE");
        String[] roots;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> rootsList = new ArrayList<>();
            // On KitKat and later each app folder, such as
            // "/storage/1234-ABCD/Android/data/<package>/files", is cut at "/Android" to give
            // "/storage/1234-ABCD".
            File[] externalDirs = getExternalFilesDirs(null);
            for (File dir : externalDirs) {
                String path = null;
                // Entries for unavailable volumes can be null; the resulting exception is caught
                // and path stays null, so that entry is skipped.
                try {
                    path = dir.getPath().split("/Android")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A root is kept if its volume reports removable (Lollipop and later) or if
                // SECONDARY_STORAGE contains it as a substring.
                if (path != null && ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(dir)) || (secondaryStorages != null && secondaryStorages.contains(path)))) {
                    rootsList.add(path);
                }
            }
            roots = rootsList.toArray(new String[0]);
        } else {
            // Before KitKat the roots come only from SECONDARY_STORAGE, split on the path
            // separator; the set drops duplicates but keeps no order, so [0] is not tied to the
            // variable's first entry.
            Set<String> secondaryRoots = new HashSet<>();
            if (!TextUtils.isEmpty(secondaryStorages)) {
                Collections.addAll(secondaryRoots, secondaryStorages.split(File.pathSeparator));
            }
            roots = secondaryRoots.toArray(new String[secondaryRoots.size()]);
        }
        // An empty array is a normal result when no removable root is found; callers index [0]
        // inside a try for that reason.
        return roots;
    }

    @Override
    public void onBackPressed() {
        favoriteDb.close();
        int sdkVersion = Build.VERSION.SDK_INT;
        // The caller never gets a success result from this screen.
        setResult(RESULT_CANCELED, null);
        // API 21 and later also removes the task from recents; older versions only finish.
        if (sdkVersion >= 21) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popupSlide:
                DialogHelper.dismissDialog(optionsPopup);
                intent = new Intent(activity, SlideShowActivity.class);
                intent.putExtra(GalleryState.positionKey, viewPager.getCurrentItem());
                startActivity(intent);
                break;
            case R.id.popupRename:
                DialogHelper.dismissDialog(optionsPopup);
                Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_rename);
                TextView dialogCancel = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                final TextView dialogConfirm = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                final EditText dialogInput = dialog.findViewById(R.id.txtRename);
                // The field is prefilled with the name minus its extension, e.g. "IMG_1" for
                // "IMG_1.jpg"; a name with no dot makes substring throw, the catch logs it and
                // setText is skipped.
                try {
                    currentFile = new File(GalleryState.favoriteList.get(currentIndex).getMediaPath());
                    String imgName = currentFile.getName().substring(0, currentFile.getName().lastIndexOf("."));
                    dialogInput.setText(imgName);
                    dialogInput.setSelection(imgName.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogCancel.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissDialog(dialog);
                            }
                        }
                );
                dialogConfirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GalleryUtils.viewMode = 1;
                                try {
                                    String newName = dialogInput.getText().toString();
                                    if (newName.isEmpty()) {
                                        dialogInput.requestFocus();
                                        dialogInput.setError("Image name can not be empty!");
                                    } else {
                                        // The old extension is appended to the typed name, so
                                        // "Beach" typed for "IMG_1.jpg" becomes "Beach.jpg"; a
                                        // null result from renameMedia keeps the dialog open with
                                        // a toast.
                                        String newPath = GalleryUtils.renameMedia(activity, GalleryState.favoriteList.get(currentIndex), newName + currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length()));
                                        if (newPath != null) {
                                            // Updating the in-memory item and currentFile keeps
                                            // later actions and the title on the renamed file.
                                            GalleryState.favoriteList.get(currentIndex).setMediaPath(newPath);
                                            currentFile = new File(newPath);
                                            titleView.setText(new File(newPath).getName());
                                            DialogHelper.dismissDialog(dialog);
                                        } else {
                                            Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GalleryUtils.viewMode = 1;
                            }
                        }
                );
                dialog.show();
                break;
            case R.id.popupSetAs:
                DialogHelper.dismissDialog(optionsPopup);
                // Offers the image to other apps through a chooser for ACTION_ATTACH_DATA; any
                // exception while building or starting it is only logged.
                try {
                    currentFile = new File(GalleryState.favoriteList.get(currentIndex).getMediaPath());
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(currentFile), "image/*");
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.popupCopy:
                DialogHelper.dismissDialog(optionsPopup);
                showCopyDialog();
                break;
            case R.id.popupMove:
                DialogHelper.dismissDialog(optionsPopup);
                showMoveDialog();
                break;
            case R.id.llEdit:
                GalleryUtils.viewMode = 1;
                // Items of type 3 are refused here, matching the play button and disabled zoom the
                // adapter gives them.
                if (GalleryState.favoriteList.get(viewPager.getCurrentItem()).getMediaType() == 3) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(activity, EditorActivity.class);
                intent.putExtra(GalleryState.imagePathKey, ((GalleryState.favoriteList.get(viewPager.getCurrentItem()).getMediaPath())));
                GalleryUtils.sortAscending = !GalleryUtils.sortAscending;
                startActivity(intent);
                break;
            case R.id.llDelete:
                GalleryUtils.viewMode = 1;
                // The confirm handler reads the pager position at tap time, so the visible page is
                // the one deleted.
                final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                deleteDialog.setContentView(R.layout.dialog_delete);
                TextView deleteConfirm = (TextView) deleteDialog.findViewById(R.id.txtDialogConfirm);
                ((TextView) deleteDialog.findViewById(R.id.txtDialogCancel)).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissDialog(deleteDialog);
                            }
                        }
                );
                deleteConfirm.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            @SuppressLint("WrongConstant")
                            public void onClick(View v) {
                                try {
                                    currentIndex = viewPager.getCurrentItem();
                                    // The list entry and the favorite row are removed when the
                                    // file is gone, whether deleteMedia removed it or it was
                                    // already missing. A file that stays keeps its page.
                                    if (GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(currentIndex))) {
                                        favoriteDb.removeFavorite(GalleryState.favoriteList.get(currentIndex).getMediaId());
                                        GalleryState.favoriteList.remove(currentIndex);
                                        imageAdapter.notifyDataSetChanged();
                                        Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                    } else if (!new File(GalleryState.favoriteList.get(currentIndex).getMediaPath()).exists()) {
                                        favoriteDb.removeFavorite(GalleryState.favoriteList.get(currentIndex).getMediaId());
                                        GalleryState.favoriteList.remove(currentIndex);
                                        imageAdapter.notifyDataSetChanged();
                                        Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, "Delete failed", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                DialogHelper.dismissDialog(deleteDialog);
                                if (GalleryState.favoriteList.size() <= 0) {
                                    finish();
                                }
                                GalleryUtils.viewMode = 1;
                            }
                        }
                );
                deleteDialog.show();
                break;
            case R.id.llPrivate:
                GalleryUtils.viewMode = 1;
                PrivateTask privateTask = new PrivateTask();
                // The item goes to PrivateTask as its single parameter; the task re-reads the
                // pager position when it finishes.
                privateTask.execute(new MediaItem[]{GalleryState.favoriteList.get(viewPager.getCurrentItem())});
                break;
            case R.id.llShare:
                ArrayList<Uri> uriList = new ArrayList<>();
                try {
                    // The authority must match the app's FileProvider; if getUriForFile throws,
                    // for example for a path outside its configured folders, a file Uri is shared
                    // instead.
                    uriList.add(FileProvider.getUriForFile(activity, "photography.gallery.photovideo.provider", currentFile));
                } catch (Exception e) {
                    e.printStackTrace();
                    uriList.add(Uri.fromFile(currentFile));
                }
                GalleryUtils.shareImages(activity, uriList);
                break;
            case R.id.popupDetail:
                DialogHelper.dismissDialog(optionsPopup);
                final Dialog detailDialog = new Dialog(activity, R.style.CustomDialog);
                detailDialog.setContentView(R.layout.dialog_image_detail);
                try {
                    currentFile = new File(GalleryState.favoriteList.get(currentIndex).getMediaPath());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the image size is read into options, without decoding pixels; a file
                    // that cannot be decoded leaves outWidth and outHeight at -1.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(GalleryState.favoriteList.get(currentIndex).getMediaPath(), options);
                    ((TextView) detailDialog.findViewById(R.id.txtTitle)).setText(currentFile.getName());
                    ((TextView) detailDialog.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(GalleryState.favoriteList.get(currentIndex).getMediaTakenMilli())));
                    ((TextView) detailDialog.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(currentFile.length()));
                    ((TextView) detailDialog.findViewById(R.id.txtWidth)).setText("" + options.outWidth);
                    ((TextView) detailDialog.findViewById(R.id.txtHeight)).setText("" + options.outHeight);
                    ((TextView) detailDialog.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());
                    // Type 3 items hide the width and height rows, since the values above come
                    // from decoding the file as an image.
                    if (GalleryState.favoriteList.get(currentIndex).getMediaType() == 3) {
                        detailDialog.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        detailDialog.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                detailDialog.findViewById(R.id.txtDialogClose).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogHelper.dismissDialog(detailDialog);
                            }
                        }
                );
                detailDialog.show();
                break;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_image);
        favoriteDb = new GalleryDatabase(activity);
        // The starting intent must carry extras; a missing position key falls back to the first
        // item.
        currentIndex = getIntent().getExtras().getInt(GalleryState.positionKey, 0);
        setupToolbar();
        bindViews();
        // A bad index or an empty list is caught here, so the screen still opens with its toolbar
        // and bar.
        try {
            setupViewPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // App.adCounter is shared across screens; the ad runs only on the open whose increment
        // brings it to exactly 2.
        App.adCounter++;
        if(App.adCounter==2)
        {
            // The ad work starts 2000 ms after onCreate; the progress dialog then stays up until
            // the ad loads or reports an error.
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        progressDialog = new ProgressDialog(ShowImageActivity.this, R.style.AppThemeF);
                        progressDialog.setProgressStyle(0);
                        progressDialog.setMessage("Ads Showing. Please wait...");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
                        interstitialAd = new InterstitialAd(ShowImageActivity.this, App.nativeAdId);
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // An error only closes the progress dialog; no ad is shown.
                                progressDialog.cancel();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // The progress dialog is cancelled before the interstitial is
                                // shown over this screen.
                                progressDialog.cancel();
                                interstitialAd.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                        interstitialAd.loadAd();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            },2000);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_showimage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            if (id == R.id.menu_show) {
                View view = LayoutInflater.from(activity).inflate(R.layout.popup_menu_image, null);
                view.findViewById(R.id.popupSlide).setOnClickListener(this);
                view.findViewById(R.id.popupRename).setOnClickListener(this);
                view.findViewById(R.id.popupSetAs).setOnClickListener(this);
                view.findViewById(R.id.popupCopy).setOnClickListener(this);
                view.findViewById(R.id.popupMove).setOnClickListener(this);
                final TextView favoriteText = view.findViewById(R.id.popupFavorite);
                final ImageView favoriteImg = view.findViewById(R.id.popupFavorite_img);
                // The label and heart reflect the database state of the pager's current item when
                // the popup opens.
                if (!favoriteDb.isFavorite(GalleryState.favoriteList.get(viewPager.getCurrentItem()).getMediaId())) {
                    favoriteText.setText("Add to Favorite");
                    favoriteImg.setBackgroundResource(R.drawable.heart);
                } else {
                    favoriteText.setText("UnFavorite");
                    favoriteImg.setBackgroundResource(R.drawable.favheart);
                }
                favoriteText.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GalleryUtils.viewMode = 1;
                                // The click re-checks the database instead of trusting the label,
                                // then flips both label and icon.
                                if (!favoriteDb.isFavorite(GalleryState.favoriteList.get(viewPager.getCurrentItem()).getMediaId())) {
                                    favoriteDb.addFavorite(GalleryState.favoriteList.get(viewPager.getCurrentItem()));
                                    GalleryUtils.viewMode=1;
                                    favoriteText.setText("UnFavorite");
                                    favoriteImg.setBackgroundResource(R.drawable.favheart);
                                } else {
                                    favoriteText.setText("Add to Favorite");
                                    favoriteDb.removeFavorite(GalleryState.favoriteList.get(viewPager.getCurrentItem()).getMediaId());
                                    favoriteImg.setBackgroundResource(R.drawable.heart);
                                    GalleryUtils.viewMode=1;

                                }
                            }
                        }
                );
                view.findViewById(R.id.popupDetail).setOnClickListener(this);
                Window window = activity.getWindow();
                optionsPopup = new PopupWindow(view, -2, -2);
                // Focusable and outside-touchable with a transparent background, so a tap outside
                // or back closes it and the dismiss listener below runs.
                optionsPopup.setFocusable(true);
                optionsPopup.setOutsideTouchable(true);
                optionsPopup.setBackgroundDrawable(new ColorDrawable(0));
                optionsPopup.setOnDismissListener(
                        new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Restores the full opacity that was lowered when the popup
                                // opened.
                                WindowManager.LayoutParams params = window.getAttributes();
                                params.alpha = 1.0f;
                                window.setAttributes(params);
                            }
                        }
                );
                WindowManager.LayoutParams params = window.getAttributes();
                // Dims the whole window to 70% opacity while the popup is open.
                params.alpha = 0.7f;
                window.setAttributes(params);
                optionsPopup.showAtLocation(view, 53, 0, 0);
            }
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        AlbumItemActivity.onSdTreePicked(activity, requestCode, resultCode, intent);
    }

    /**
     * Keeps currentIndex, currentFile and the title on the page the user lands on; scrolling and
     * state changes are ignored.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        PageChangeListener() {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            currentFile = new File(GalleryState.favoriteList.get(position).getMediaPath());
            titleView.setText(currentFile.getName());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Builds one zoomable photo page per favoriteList entry, with a play button on type 3 items,
     * and makes every page be rebuilt whenever the list changes.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        class ToggleBarsListener implements View.OnClickListener {
            ToggleBarsListener() {
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                // Tapping a photo shows both bars if hidden, else hides both; the early return
                // stops the hide branch from running right after a show.
                if (barsHidden) {
                    toolbar.setVisibility(View.VISIBLE);
                    operationBar.setVisibility(View.VISIBLE);
                    barsHidden = false;
                    return;
                }
                toolbar.setVisibility(View.GONE);
                operationBar.setVisibility(View.GONE);
                barsHidden = true;
            }
        }

        ImagePagerAdapter() {
        }

        @Override
        public int getCount() {
            return GalleryState.favoriteList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // True because instantiateItem returns the page View itself as its key.
            return view == object;
        }

        @Override
        @SuppressLint("WrongConstant")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent; the view is attached with addView below and returned as
            // the page key.
            View imageLayout = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView photoImage = imageLayout.findViewById(R.id.photoView);
            ImageView playImage = imageLayout.findViewById(R.id.imgVideo);
            if (GalleryState.favoriteList.get(position).getMediaType() == 3) {
                playImage.setVisibility(View.VISIBLE);
                // Type 3 items show the play button and cannot be zoomed.
                photoImage.setZoomable(false);
                playImage.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent;
                                // The path is looked up when the button is tapped, using the
                                // position the page was built for; pages are rebuilt on every list
                                // change, so they stay aligned.
                                File videoFile = new File(GalleryState.favoriteList.get(position).getMediaPath());
                                Uri videoUri = FileProvider.getUriForFile(ShowImageActivity.this, "photography.gallery.photovideo.provider", videoFile);
                                ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(ShowImageActivity.this);
                                shareBuilder.setStream(videoUri);
                                intent = shareBuilder.getIntent();
                                // Without the read grant, the player cannot open the content URI.
                                intent.setAction(Intent.ACTION_VIEW).setDataAndType(videoUri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                            }
                        }
                );
            } else {
                playImage.setVisibility(View.GONE);
            }
            DrawableTypeRequest<String> requestCreator = Glide.with(container.getContext()).load(GalleryState.favoriteList.get(position).getMediaPath());
            // override caps the loaded size at 800 by 800 pixels, bounding memory per page.
            requestCreator.override(800, 800);
            requestCreator.into(photoImage);
            photoImage.setOnClickListener(new ToggleBarsListener());
            container.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the views themselves, so removing the object detaches that page.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The object is the page View returned by instantiateItem, which never equals a
            // MediaItem in the list, so this always gives -2, PagerAdapter.POSITION_NONE, and
            // notifyDataSetChanged rebuilds every page.
            return GalleryState.favoriteList.contains(object) ? GalleryState.favoriteList.indexOf(object) : -2;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class PrivateTask extends AsyncTask<MediaItem, Void, String> {
        GalleryDatabase database;
        Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            database = new GalleryDatabase(activity);
            loadingDialog = new Dialog(activity, R.style.CustomDialogTheme);
            loadingDialog.setContentView(R.layout.dialog_progress);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(MediaItem... params) {
            String sdcard;
            try {
                File sourceFile = new File(params[0].getMediaPath());
                // The hidden copy stays in the source's folder under the name
                // RandomNameGenerator(30) produces, with no extension added.
                File hideFile = new File(sourceFile.getParent() + File.separator + new RandomNameGenerator(30).generate());
                try {
                    sdcard = getStorageRoots()[0];
                } catch (Exception e) {
                    e.printStackTrace();
                    sdcard = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                }
                // The same third-segment test as copy and move, applied to the source file's own
                // path.
                String[] firstDir = sourceFile.getAbsolutePath().split("/", 5);
                String firstMainDir = firstDir[0];
                String firstSubDir = firstDir[1];
                String firstIntSd = firstDir[2];
                String[] sddir = sdcard.split("/", 5);
                String mainDir = sddir[0];
                String subDir = sddir[1];
                String intSd = sddir[2];
                // Files on the removable volume are neither copied nor recorded; only the flag is
                // set. The dialog in onPostExecute then tells the user.
                if (firstIntSd.equals(intSd)) {
                    fromSdCard = true;
                    // viewMode is set to 0 only on this path, and onPostExecute returns on the SD
                    // branch before its own resets, so it stays 0.
                    GalleryUtils.viewMode = 0;
                    return "success";
                } else {
                    fromSdCard = false;
                    // Both the copy result and the file's presence are required; otherwise no
                    // hidden row is written.
                    if (!GalleryUtils.copyFile(sourceFile.getAbsolutePath(), hideFile.getAbsolutePath()) || !hideFile.exists()) {
                        return "fail";
                    }
                }
                // The row links the original item to the hidden path and is written only once the
                // copy is confirmed.
                database.addHidden(params[0], hideFile.getAbsolutePath());
                return "success";
            } catch (Exception e) {
                e.printStackTrace();
                return "fail";
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        protected void onPostExecute(String id) {
            super.onPostExecute(id);
            // The database is only needed by doInBackground, so it is closed first on every
            // outcome.
            database.close();
            if (id.equalsIgnoreCase("success")) {
                try {
                    // The index is taken from the pager at completion time, since the page may
                    // have changed while the copy ran.
                    currentIndex = viewPager.getCurrentItem();
                    if (fromSdCard) {
                        DialogHelper.dismissDialog(loadingDialog);
                        fromSdCard = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("SD Card Image");
                        builder.setMessage("Your Sd Card Image Not Add to Private Folder!");
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    // The original is removed only now, after the hidden copy and its row exist;
                    // if the delete fails, the entry stays and the dialog is still dismissed
                    // below.
                    if (GalleryUtils.deleteMedia(activity, GalleryState.favoriteList.get(currentIndex))) {
                        GalleryState.favoriteList.remove(currentIndex);
                        imageAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Added into private", Toast.LENGTH_SHORT).show();
                        GalleryUtils.viewMode = 1;
                    }
                    DialogHelper.dismissDialog(loadingDialog);
                    if (GalleryState.favoriteList.size() <= 0) {
                        finish();
                    }
                    GalleryUtils.viewMode = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A failed copy just closes the loading dialog without a message.
                DialogHelper.dismissDialog(loadingDialog);
            }
        }
    }
}
