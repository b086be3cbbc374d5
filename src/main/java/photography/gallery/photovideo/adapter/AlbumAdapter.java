/*
 * Shows the albums in the shared GalleryState.albumList as cells, each with a thumbnail, folder
 * name, item count and video badge, and handles two taps per cell. Tapping the cell opens
 * AlbumItemActivity for that album. Tapping the more button opens a popup whose actions make the
 * album private, delete it, or show its details. Delete and private run as AsyncTasks with three
 * steps: open a GalleryDatabase and a progress dialog on the UI thread, walk
 * GalleryState.mediaList on a worker thread, then close the database, refresh the adapter and
 * report back on the UI thread. getStoragePaths feeds the private task, which leaves files on
 * removable storage in place.
 */
package photography.gallery.photovideo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.activity.AlbumItemActivity;
import photography.gallery.photovideo.model.Album;
import photography.gallery.photovideo.model.MediaItem;
import photography.gallery.photovideo.popup.ActionItem;
import photography.gallery.photovideo.popup.QuickActionPopup;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.RandomNameGenerator;

/**
 * Positions map straight to indexes of GalleryState.albumList, so any change to that list needs
 * notifyDataSetChanged for the cells to match.
 */
public class AlbumAdapter extends BaseAdapter {

    /**
     * Used to inflate cells, load thumbnails, show dialogs and start activities, and as the
     * context for both tasks' database.
     */
    private Activity activity;

    public AlbumAdapter(Activity activity) {

        this.activity = activity;

    }

    /**
     * Finds the roots of removable or secondary storage volumes; the result may be empty, and
     * AddToPrivateTask reads only its first entry.
     */
    public String[] getStoragePaths() {
        // SECONDARY_STORAGE may be unset, so sdCard can be null; both branches check for that
        // before using it.
        String sdCard = System.getenv("SECONDARY_STORAGE");
        String[] storagePaths = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> list = new ArrayList<>();
            // getExternalFilesDirs returns one app-specific folder per volume, such as
            // /storage/ABCD-1234/Android/data/<package>/files; entries can be null when a volume
            // is unavailable.
            File[] files = activity.getExternalFilesDirs(null);
            for (File f : files) {
                String path = null;
                try {
                    // Cutting at "/Android" keeps the volume root, so the example above gives
                    // /storage/ABCD-1234; a null entry throws here and leaves path null, which
                    // skips it.
                    path = f.getPath().split("/Android")[0];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A root is kept when the platform reports its volume removable (Lollipop and up)
                // or when it appears inside SECONDARY_STORAGE, so a non-removable volume not named
                // there is dropped.
                if (path != null)
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Environment.isExternalStorageRemovable(f)) || (sdCard != null && sdCard.contains(path)))
                        list.add(path);
            }
            storagePaths = list.toArray(new String[0]);
        } else {
            // Older releases rely only on SECONDARY_STORAGE, a path-separator list such as
            // /mnt/sdcard2:/mnt/usb; the set drops duplicates but keeps no order, so index 0 need
            // not be the first listed path.
            Set<String> sorage = new HashSet<>();
            if (!TextUtils.isEmpty(sdCard)) {
                Collections.addAll(sorage, sdCard.split(File.pathSeparator));
            }
            storagePaths = sorage.toArray(new String[sorage.size()]);
        }

        return storagePaths;
    }

    /**
     * Reads the shared list on each call, so the count follows removals made by the tasks below;
     * if reading it throws, the adapter shows no cells.
     */
    @Override
    public int getCount() {
        int value = 0;
        try {

            return GalleryState.albumList.size();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns the position itself, boxed, not the Album; this class reads the Album from
     * GalleryState.albumList wherever it needs it.
     */
    @Override
    public Object getItem(int position) {

        Object object = null;
        try {

            return position;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh cell on every call, ignoring convertView, and fills it from
     * GalleryState.albumList at position; if inflation itself throws, the passed-in convertView is
     * returned unchanged.
     */
    @SuppressLint({"WrongConstant", "ViewHolder", "SetTextI18n"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_album, parent, false);

            ImageView imgAlbum = convertView.findViewById(R.id.imgAlbum);
            TextView txtAlbum = convertView.findViewById(R.id.txtAlbum);
            ImageView imgVideo = convertView.findViewById(R.id.imgVideo);
            ImageView imgTag = convertView.findViewById(R.id.imgTag);
            TextView txtCount = convertView.findViewById(R.id.txtCount);

            DrawableTypeRequest<String> glide;

            try {
                // The album name is treated as a path and File.getName keeps its last segment, so
                // "/storage/emulated/0/DCIM/Camera" shows as "Camera" and that name also picks the
                // cover badge.
                File selectedAlbum = new File(GalleryState.albumList.get(position).getName());

                imgTag.setImageResource(GalleryUtils.getAlbumCoverResId(selectedAlbum.getName()));

                txtAlbum.setText(selectedAlbum.getName());
                // An album holding 12 items shows "(12)".
                txtCount.setText("(" + GalleryState.albumList.get(position).getCount() + ")");

            } catch (ArrayIndexOutOfBoundsException e) {

                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Media type 3 only turns on the imgVideo badge; both branches load the same thumbnail
            // path with the no-media placeholder and a 200 by 200 pixel size.
            if (GalleryState.albumList.get(position).getMediaType() == 3) {
                imgVideo.setVisibility(View.VISIBLE);
                glide = Glide.with(activity).load(GalleryState.albumList.get(position).getThumbnailPath());
                glide.placeholder(R.drawable.img_no_media);
                glide.override(200, 200);
            } else {
                imgVideo.setVisibility(View.GONE);
                glide = Glide.with(activity).load(GalleryState.albumList.get(position).getThumbnailPath());
                glide.placeholder(R.drawable.img_no_media);
                glide.override(200, 200);
            }
            glide.into(imgAlbum);

            // position is captured when the cell is bound and looked up in GalleryState.albumList
            // again only when an action runs, so the action applies to whatever album sits at that
            // index at that moment.
            convertView.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        class ActionHandler implements QuickActionPopup.ActionListener {

                            @Override
                            public void onActionSelected(QuickActionPopup quickAction, int actionPosition, int actionId) {
                                // The ids match the ActionItems built below: 1 runs
                                // AddToPrivateTask, 2 asks for confirmation before DeleteTask, 3
                                // shows the details dialog.
                                switch (actionId) {
                                    case 1: // private
                                        new AddToPrivateTask().execute(GalleryState.albumList.get(position));
                                        break;
                                    case 2: // delete
                                        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                                        dialog.setContentView(R.layout.dialog_delete);

                                        TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                                        TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                                        TextView txtWarning = dialog.findViewById(R.id.txtWarning);

                                        // Uses the album's stored count, e.g. "Are you sure to
                                        // delete 12 files?".
                                        txtWarning.setText("Are you sure to delete " + GalleryState.albumList.get(position).getCount() + " files?");

                                        txtCancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                DialogHelper.dismissDialog(dialog);
                                            }
                                        });

                                        txtConfirm.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The confirmation closes before the task starts,
                                                // and DeleteTask then shows its own progress dialog.
                                                DialogHelper.dismissDialog(dialog);
                                                new DeleteTask().execute(GalleryState.albumList.get(position));
                                            }
                                        });

                                        dialog.show();

                                        break;
                                    case 3: // details
                                        GalleryUtils.showAlbumDetails(activity, GalleryState.albumList.get(position));

                                        break;
                                }
                            }
                        }

                        class DismissHandler implements QuickActionPopup.DismissListener {
                            @Override
                            public void onDismiss() {

                            }
                        }

                        // Resources.getDrawable throws NotFoundException for a missing id, which
                        // the catch below logs, and then no popup appears.
                        Resources resources = activity.getResources();
                        Drawable iconDelete = resources.getDrawable(R.drawable.trash);
                        Drawable iconPrivate = resources.getDrawable(R.drawable.locked);
                        Drawable iconInfo = resources.getDrawable(R.drawable.info);
                        final ActionItem actionPrivate = new ActionItem(1, "Add to private", iconPrivate);
                        final ActionItem actionDelete = new ActionItem(2, "Delete", iconDelete);
                        final ActionItem actionDetails = new ActionItem(3, "Details", iconInfo);
                        final QuickActionPopup popup = new QuickActionPopup(activity, 0);
                        popup.addAction(actionPrivate);
                        popup.addAction(actionDelete);
                        popup.addAction(actionDetails);
                        popup.show(view);
                        // Listeners are set after show; this works because a choice can only
                        // arrive from a later tap.
                        popup.setActionListener(new ActionHandler());
                        popup.setDismissListener(new DismissHandler());

                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // refreshing becomes true only for the album whose name is "Favorite" (any
                        // case) and is reset to false for all other albums.
                        GalleryState.refreshing = GalleryState.albumList.get(position).getName().equalsIgnoreCase("Favorite");

                        Intent intent = new Intent(activity, AlbumItemActivity.class);
                        intent.putExtra(GalleryState.albumNameKey, GalleryState.albumList.get(position).getName());
                        intent.putExtra(GalleryState.bucketIdKey, GalleryState.albumList.get(position).getBucketId());

                        // In selection mode the album screen is started for a result with request
                        // code 1, so what it returns reaches the activity's onActivityResult;
                        // otherwise it is started plainly.
                        if (GalleryUtils.selectionMode) {
                            activity.startActivityForResult(intent, 1);
                        } else {
                            activity.startActivity(intent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Deletes the media files of one album. onPreExecute opens the database and a non-cancelable
     * progress dialog on the UI thread, doInBackground does the deleting, and onPostExecute closes
     * both and refreshes. Only albums[0] is used.
     */
    @SuppressLint("StaticFieldLeak")
    private class DeleteTask extends AsyncTask<Album, Void, String> {

        GalleryDatabase dbHelper;

        Dialog progressDialog;

        @Override
        protected String doInBackground(Album... albums) {
            String str = null;
            try {

                MediaItem selectedMedia;

                // The loop runs from the end so remove(i) shifts only entries already visited;
                // walking forward would skip the item after each removal.
                for (int i = GalleryState.mediaList.size() - 1; i >= 0; i--) {
                    selectedMedia = GalleryState.mediaList.get(i);

                    // Media are matched to the album by bucket id; a null bucket id throws here,
                    // which ends the loop, leaves str null and so skips the refresh and toast.
                    if (selectedMedia.getMediaBucketId().equals(albums[0].getBucketId())) {
                        // A file that fails to delete keeps its list entry and its favorite
                        // record.
                        if (GalleryUtils.deleteMedia(activity, GalleryState.mediaList.get(i))) {
                            dbHelper.removeFavorite(selectedMedia.getMediaId());
                            GalleryState.mediaList.remove(i);
                        }
                    }
                }

                // The album is removed even when some of its files failed to delete.
                GalleryState.albumList.remove(albums[0]);

                // str is "success" only if nothing above threw; null makes onPostExecute skip the
                // refresh and the toast.
                str = "success";

            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            DialogHelper.dismissDialog(progressDialog);

            try {

                // If onPreExecute failed before the database opened, dbHelper is null and this
                // throws, which also skips the refresh and toast.
                dbHelper.close();

                if (str != null && str.equals("success")) {
                    notifyDataSetChanged();

                    Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                dbHelper = new GalleryDatabase(activity);

                progressDialog = new Dialog(activity, R.style.CustomDialog);
                progressDialog.setContentView(R.layout.dialog_progress);
                progressDialog.setCancelable(false);
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves one album's files into hidden copies recorded in the database. Each file on the volume
     * named by getStoragePaths is skipped. Every other file is copied to a new name in the same
     * folder, the original is deleted, and the copy is registered with addHidden. The work is
     * split across threads as in DeleteTask.
     */
    @SuppressLint("StaticFieldLeak")
    private class AddToPrivateTask extends AsyncTask<Album, Void, String> {
        /**
         * Set for each matching file in the loop, so afterwards it reflects only the last file
         * examined, the matching item with the lowest index; with an SD file at index 5 and an
         * internal file at index 2 it ends false, so the album is removed and no SD message
         * appears.
         */
        Boolean moved = false;

        GalleryDatabase dbHelper;

        Dialog progressDialog;

        @Override
        protected String doInBackground(Album... albums) {
            String str = null;
            try {

                MediaItem selectedMedia;
                File selectedFile;
                File hiddenFile;

                for (int i = GalleryState.mediaList.size() - 1; i >= 0; i--) {

                    selectedMedia = GalleryState.mediaList.get(i);


                    if (selectedMedia.getMediaBucketId().equals(albums[0].getBucketId())) {

                        selectedFile = new File(GalleryState.mediaList.get(i).getMediaPath());

                        // The hidden copy sits in the same folder as the original, under a freshly
                        // generated name from RandomNameGenerator.
                        hiddenFile = new File(selectedFile.getParent() + File.separator +
                                new RandomNameGenerator(30).generate());
                        String sdCardPathOld;
                        try {
                            // Only the first storage path is compared; an empty array throws here,
                            // and the fixed path string below, which still has three
                            // slash-separated segments, is used instead.
                            sdCardPathOld = getStoragePaths()[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                            sdCardPathOld = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
                        }
                        // Both paths are compared on their third segment after splitting on "/":
                        // "/storage/ABCD-1234/DCIM/a.jpg" gives "", "storage", "ABCD-1234",
                        // "DCIM/a.jpg", so "ABCD-1234" is compared with the same element of
                        // "/storage/ABCD-1234"; an internal file gives "emulated" there.
                        String[] splitr = selectedFile.getAbsolutePath().split("/", 5);
                        String splitstr = splitr[0], strwe = splitr[1], strwes = splitr[2];

                        String[] sesplitr = sdCardPathOld.split("/", 5);
                        String strdfgs = sesplitr[0], strwess = sesplitr[1], strwesff = sesplitr[2];

                        // Files on the removable storage are not moved to the private folder
                        if (strwes.equals(strwesff)) {
                            moved = true;
                            // viewMode is reset to 0 each time a file is skipped this way.
                            GalleryUtils.viewMode = 0;
                            // The file stays where it is and the loop goes on with the rest. The
                            // album then stays listed, and onPostExecute shows the message because
                            // moved is checked before str.
                            continue;
                        } else {
                            moved = false;
                        }


                        // A failed copy leaves both the original file and its list entry
                        // untouched.
                        if (GalleryUtils.copyFile(selectedFile.getAbsolutePath(), hiddenFile.getAbsolutePath())) {

                            if (hiddenFile.exists()) {

                                // The item is recorded as hidden only when its original is gone;
                                // otherwise the copy is dropped and the item stays public.
                                if (!GalleryUtils.deleteMedia(activity, GalleryState.mediaList.get(i))) {
                                    hiddenFile.delete();
                                    continue;
                                }

                                // The database records the media item together with the path of
                                // its hidden copy, and its favorite entry is dropped.
                                dbHelper.addHidden(GalleryState.mediaList.get(i), hiddenFile.getAbsolutePath());
                                dbHelper.removeFavorite(selectedMedia.getMediaId());

                                GalleryState.mediaList.remove(i);
                            }
                        }
                    }
                }

                // The album is removed when the last examined file was not skipped, even if some
                // copies or deletions failed.
                if (!moved) {
                    GalleryState.albumList.remove(albums[0]);
                }

                str = "success";

            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            DialogHelper.dismissDialog(progressDialog);

            try {

                dbHelper.close();

                // When moved is set the adapter is not refreshed and no toast appears, even if
                // files handled earlier in the loop are already gone from GalleryState.mediaList.
                if (moved) {
                    moved = false;
                    androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    dialog.setTitle("SD Card Image");
                    dialog.setMessage("Your Sd Card Image Not Add to Private Folder!");
                    // Not cancelable, so only the OK button closes it; its handler adds nothing
                    // beyond the dialog's own dismissal.
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.create().show();
                } else {

                    if (str != null && str.equals("success")) {

                        notifyDataSetChanged();

                        Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                dbHelper = new GalleryDatabase(activity);

                progressDialog = new Dialog(activity, R.style.CustomDialog);
                progressDialog.setContentView(R.layout.dialog_progress);
                progressDialog.setCancelable(false);
                progressDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
