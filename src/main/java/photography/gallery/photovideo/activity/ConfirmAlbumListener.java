/*
 * Handles the confirm button of the new-album dialog opened from the viewer's move dialog: it
 * creates the named folder under the album directory, moves the viewer's current item into it,
 * then refreshes the viewer. A move is a copy followed by deleting the original, and the favorite
 * row and the shared list entry are dropped only once that delete succeeds. Destinations on the
 * removable volume go through AlbumItemActivity's SD tree helpers instead of a plain file copy.
 * The database it uses belongs to the move dialog and is closed here.
 */
package photography.gallery.photovideo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;

class ConfirmAlbumListener implements View.OnClickListener {
    /**
     * Gives access to the viewer activity, its currentIndex, and the database opened by the move
     * dialog.
     */
    final CreateAlbumListener createListener;
    final EditText dialogInput;
    final Dialog dialog;


   ConfirmAlbumListener(CreateAlbumListener createalbumlistener, EditText edittext, Dialog dialog) {
        createListener=createalbumlistener;
        dialogInput=edittext;
        this.dialog=dialog;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        String input = dialogInput.getText().toString();
        // An empty name marks the field with an error and returns, leaving the dialog open for
        // another try.
        if (input.isEmpty()) {
           dialogInput.requestFocus();
           dialogInput.setError("Album name can not be empty!");
            return;
        }
        // A folder that already exists under the album directory is reused, so typing a current
        // album name moves the item into that album.
        File albumFile = new File(GalleryUtils.getAlbumDirectory(), input);
        if (!albumFile.exists()) {
           albumFile.mkdir();
        }
        String albumPath = albumFile.getAbsolutePath();
        File sourceFile = new File(GalleryState.favoriteList.get(createListener.activity.currentIndex).getMediaPath());
        File destinationFile = new File(albumPath, sourceFile.getName());
        // A move into the folder the file is already in does nothing, as in the folder list.
        if (destinationFile.equals(sourceFile)) {
            return;
        }
        boolean moved = false;
        String sdcard;
        // getStorageRoots returns an empty array when no removable volume is found; indexing it
        // then throws, and the catch puts a fixed path in its place before the comparison.
        try {
            sdcard = createListener.activity.getStorageRoots()[0];
        } catch (Exception e) {
            e.printStackTrace();
            sdcard = "yhrtuj/fgjgy/xdfyhf/dfhfggfj";
        }
        String[] createAlbumDir = albumPath.split("/", 5);
        String createAlbumMainDir = createAlbumDir[0];
        String createAlbumSubDir = createAlbumDir[1];
        String createAlbumIntSdDir = createAlbumDir[2];
        String[] sddir = sdcard.split("/", 5);
        String mainDir = sddir[0];
        String subDir = sddir[1];
        String intSd = sddir[2];
        // Element 2 of each split is the volume segment: "/storage/1234-ABCD/Pictures/Trip" splits
        // into "", "storage", "1234-ABCD", "Pictures", "Trip", so a root "/storage/1234-ABCD"
        // matches and the move takes the SD branch.
        if (createAlbumIntSdDir.equals(intSd)) {
            if (AlbumItemActivity.getSdUri(createListener.activity.activity).isEmpty()) {
                // Without a stored tree URI the picker is opened and nothing is moved or reported;
                // the user repeats the move after granting access.
                AlbumItemActivity.openSdTreePicker(createListener.activity.activity);
            } else {
                if (AlbumItemActivity.copyToSdCard(sourceFile, albumPath, createListener.activity.activity)) {
                    GalleryUtils.scanMediaFile(createListener.activity.activity, destinationFile);
                    // The id is read before the list entry is removed, since both use the same
                    // index.
                    if (GalleryUtils.deleteMedia(createListener.activity.activity, GalleryState.favoriteList.get(createListener.activity.currentIndex))) {
                       createListener.database.removeFavorite(GalleryState.favoriteList.get(createListener.activity.currentIndex).getMediaId());
                        GalleryState.favoriteList.remove(createListener.activity.currentIndex);
                        moved = true;
                    }
                }
                Toast.makeText(createListener.activity.activity, moved ? "Move successful" : "Move failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (GalleryUtils.copyFile(sourceFile.getAbsolutePath(), destinationFile.getAbsolutePath())
                    && destinationFile.exists()) {
                GalleryUtils.scanMediaFile(createListener.activity.activity, destinationFile);
                if (GalleryUtils.deleteMedia(createListener.activity.activity, GalleryState.favoriteList.get(createListener.activity.currentIndex))) {
                   createListener.database.removeFavorite(GalleryState.favoriteList.get(createListener.activity.currentIndex).getMediaId());
                    GalleryState.favoriteList.remove(createListener.activity.currentIndex);
                    moved = true;
                }
            }
            Toast.makeText(createListener.activity.activity, moved ? "Move successful" : "Move failed", Toast.LENGTH_SHORT).show();
        }
       // Runs on every path past the same-folder check, including the one that only opened the
       // picker.
       createListener.database.close();
        GalleryUtils.viewMode = 1;
        createListener.activity.finishIfEmpty();
        DialogHelper.dismissDialog(dialog);
    }



}
