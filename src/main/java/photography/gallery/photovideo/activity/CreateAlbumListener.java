/*
 * Opens the name-entry dialog for moving the viewer's current item into a new album, after closing
 * the move dialog it was launched from. The confirm button gets a ConfirmAlbumListener holding
 * this object, through which it reaches the activity and the move dialog's database; cancel just
 * closes the new dialog.
 */
package photography.gallery.photovideo.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryDatabase;

class CreateAlbumListener implements View.OnClickListener {
    final ShowImageActivity activity;
    /**
     * Opened by the move dialog and closed by ConfirmAlbumListener, not here.
     */
    final GalleryDatabase database;
    final Dialog parentDialog;



    CreateAlbumListener(ShowImageActivity ShowImageActivity, Dialog dialog, GalleryDatabase database) {
        activity=ShowImageActivity;
        parentDialog=dialog;
        this.database=database;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.dismissDialog(this.parentDialog);
        final Dialog createDialog = new Dialog(activity.activity, R.style.CustomDialog);
        createDialog.setContentView(R.layout.dialog_create_new);
        final EditText dialogInput = (EditText) createDialog.findViewById(R.id.txtNewAlbum);
        createDialog.findViewById(R.id.txtDialogCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissDialog(createDialog);
                    }
                }
        );
        createDialog.findViewById(R.id.txtDialogConfirm).setOnClickListener(new ConfirmAlbumListener(this, dialogInput, createDialog));
        createDialog.show();
    }


}
