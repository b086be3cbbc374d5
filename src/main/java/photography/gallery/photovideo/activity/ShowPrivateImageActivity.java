/*
 * Shows the vault's hidden items in a full-screen pager where the user can swipe between them and
 * rename, set as, view details, slideshow, edit, delete or restore the current one. On create it
 * reads the requested media id, and LoadImagesTask refills the shared GalleryState.hiddenList from
 * GalleryDatabase in the background before opening the pager at the matching index.
 * ImagePagerAdapter builds pages straight from that shared list, so delete and restore remove the
 * entry from the list and then call notifyDataSetChanged. Popup actions read currentPosition,
 * which PageChangeListener keeps in step with swipes, while bottom-bar actions ask the pager for
 * its current item. Restoring runs in PublishImageTask, which copies the file back to its public
 * path before the hidden copy is deleted.
 */
package photography.gallery.photovideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.album.AlbumFragment;
import photography.gallery.photovideo.model.HiddenItem;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryDatabase;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.PageTransformer;
import photography.gallery.photovideo.widget.HackyViewPager;

/**
 * Activity that is also the click listener for its bottom bar and for the options popup, telling
 * them apart by view id in onClick.
 */
public class ShowPrivateImageActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView titleView;
    private HackyViewPager viewPager;
    private LinearLayout operationBar;
    /**
     * Media id passed in the intent; LoadImagesTask uses it to choose the starting page.
     */
    private int imageId;
    /** The albums page, which shows the items made public again. */
    public AlbumItemActivity.Refreshable refreshListener;
    private PopupWindow optionsPopup;
    private ImagePagerAdapter pagerAdapter;
    /**
     * Alias of this, used as the Context inside anonymous listeners and the inner tasks.
     */
    private Activity activity = this;
    /**
     * Fixed English locale, so month and AM/PM names in the detail dialog do not follow the device
     * language.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy hh:mm:ss a", Locale.ENGLISH);
    /**
     * Scratch file set by whichever action ran last; the rename confirm listener reads it later,
     * so it is set before that dialog opens.
     */
    private File currentFile;
    /**
     * True while the toolbar and operation bar are visible; it starts false to match the GONE
     * state set in onCreate.
     */
    private boolean controlsHidden = false;
    /**
     * Index into GalleryState.hiddenList of the page being shown; set by LoadImagesTask,
     * PageChangeListener, delete and restore.
     */
    private int currentPosition = 0;
    /**
     * Activity-wide connection used for permanent deletes and closed in onBackPressed; each task
     * opens and closes its own.
     */
    private GalleryDatabase dbHelper;
    Intent intent;

    /**
     * To initialize Views
     */
    private void initViews() {
        // Must run after setContentView, because findViewById searches the inflated layout.
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        operationBar = (LinearLayout) findViewById(R.id.llOperation);
        // The three bottom-bar buttons all route to this activity's onClick.
        findViewById(R.id.llPublic).setOnClickListener(this);
        findViewById(R.id.llEdit).setOnClickListener(this);
        findViewById(R.id.llDelete).setOnClickListener(this);
    }

    /**
     * To initialize Toolbar
     */
    @SuppressLint("SetTextI18n")
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so these
        // calls depend on that order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        titleView = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
        // Placeholder until LoadImagesTask sets the file name of the current item.
        titleView.setText("Private Image");
    }

    /**
     * To refresh current page
     */
    private void refreshOrFinish() {
        //Notify the listener to refresh
        refreshListener.refresh();

        //If there is no more image to show on current page, then close this page
        if (GalleryState.hiddenList.size() <= 0)
            finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reports RESULT_OK with no data to the caller.
        setResult(RESULT_OK, null);
        dbHelper.close();
        // finishAndRemoveTask exists only from API 21, hence the version check; it also takes the
        // task out of recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            finishAndRemoveTask();
        else
            finish();
    }

    @Override
    public void onClick(View v) {
        // Serves both the popup entries registered in onOptionsItemSelected and the bar buttons
        // registered in initViews; popup cases first dismiss optionsPopup.
        switch (v.getId()) {
            case R.id.popupSlide: //Open Slideshow

                DialogHelper.dismissDialog(optionsPopup);

                intent = new Intent(activity, SlideShowPrivateActivity.class);
                // The slideshow starts at the pager's current page index.
                intent.putExtra(GalleryState.positionKey, viewPager.getCurrentItem());
                startActivity(intent);
                break;

            case R.id.popupRename: //Rename image name

                GalleryUtils.viewMode = 1;

                DialogHelper.dismissDialog(optionsPopup);
                final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
                dialog.setContentView(R.layout.dialog_rename);
                TextView cancelButton = (TextView) dialog.findViewById(R.id.txtDialogCancel);
                TextView okButton = (TextView) dialog.findViewById(R.id.txtDialogConfirm);
                final EditText nameInput = (EditText) dialog.findViewById(R.id.txtRename);

                try {
                    // Prefills the name of the public path without its extension, so "holiday.jpg"
                    // gives "holiday" with the cursor at the end; a name with no dot makes
                    // lastIndexOf return -1, substring throws, the catch logs it and the field
                    // stays empty.
                    currentFile = new File(GalleryState.hiddenList.get(currentPosition).getMediaPath());
                    String imageName = currentFile.getName().substring(0, currentFile.getName().lastIndexOf("."));
                    nameInput.setText(imageName);
                    nameInput.setSelection(imageName.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.dismissDialog(dialog);
                    }
                });

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String inputName = nameInput.getText().toString();
                            // Empty input keeps the dialog open with an inline error instead of
                            // renaming.
                            if (!inputName.isEmpty()) {
                                // Takes the extension from the last dot, so for "a.b.png" it keeps
                                // ".png" and typing "beach" gives "beach.png".
                                String extension = currentFile.getName().substring(currentFile.getName().lastIndexOf("."), currentFile.getName().length());
                                String newName = inputName + extension;
                                // relocateHiddenItem returns the new path or null; on null the
                                // dialog stays open with a toast so another name can be tried.
                                String newPath = GalleryUtils.relocateHiddenItem(activity, GalleryState.hiddenList.get(currentPosition), newName);
                                if (newPath != null) {
                                    // Only mediaPath on the in-memory item and the title change;
                                    // pages load their image from getMediaNewPath.
                                    GalleryState.hiddenList.get(currentPosition).setMediaPath(newPath);
                                    titleView.setText(new File(newPath).getName());
                                    DialogHelper.dismissDialog(dialog);
                                } else
                                    Toast.makeText(activity, "Try different name", Toast.LENGTH_SHORT).show();
                            } else {
                                nameInput.requestFocus();
                                nameInput.setError("Image name can not be empty!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
                break;

            case R.id.popupSetAs: //Open the "Set as" chooser for the image

                DialogHelper.dismissDialog(optionsPopup);

                try {
                    currentFile = new File(GalleryState.hiddenList.get(currentPosition).getMediaNewPath());
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(currentFile), "image/*");
                    intent.putExtra("mimeType", "image/*");
                    activity.startActivity(Intent.createChooser(intent, "Set as"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.popupDetail: //To show image detail

                DialogHelper.dismissDialog(optionsPopup);

                final Dialog dialogDetail = new Dialog(activity, R.style.CustomDialog);
                dialogDetail.setContentView(R.layout.dialog_image_detail);

                try {

                    // Size and path come from the hidden file, while the title shows the name of
                    // the public path.
                    currentFile = new File(GalleryState.hiddenList.get(currentPosition).getMediaNewPath());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Reads only the image header, so outWidth and outHeight are filled without
                    // allocating a bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(GalleryState.hiddenList.get(currentPosition).getMediaNewPath(), options);

                    ((TextView) dialogDetail.findViewById(R.id.txtTitle)).setText(new File(GalleryState.hiddenList.get(currentPosition).getMediaPath()).getName());
                    ((TextView) dialogDetail.findViewById(R.id.txtTime)).setText(dateFormat.format(new Date(GalleryState.hiddenList.get(currentPosition).getMediaTakenMilli())));
                    ((TextView) dialogDetail.findViewById(R.id.txtSize)).setText(GalleryUtils.formatFileSize(currentFile.length()));
                    ((TextView) dialogDetail.findViewById(R.id.txtWidth)).setText(options.outWidth + "");
                    ((TextView) dialogDetail.findViewById(R.id.txtHeight)).setText(options.outHeight + "");
                    ((TextView) dialogDetail.findViewById(R.id.txtPath)).setText(currentFile.getAbsolutePath());

                    // Type 3 is handled as video throughout this class; BitmapFactory cannot read
                    // a video's size, so the width and height rows are hidden.
                    if (GalleryState.hiddenList.get(currentPosition).getMediaType() == 3) {
                        dialogDetail.findViewById(R.id.rlWidth).setVisibility(View.GONE);
                        dialogDetail.findViewById(R.id.rlHeight).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialogDetail.findViewById(R.id.txtDialogClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogHelper.dismissDialog(dialogDetail);
                    }
                });
                dialogDetail.show();
                break;

            case R.id.llPublic: //Get image out of vault(Remove from private)

                // Each bar action and rename sets the shared view mode to 1 before acting.
                GalleryUtils.viewMode = 1;
                // Restores the item on the pager's current page off the main thread; the task
                // removes it from the list when it finishes.
                new PublishImageTask().execute(GalleryState.hiddenList.get(viewPager.getCurrentItem()));
                break;

            case R.id.llEdit:

                GalleryUtils.viewMode = 1;

                // Videos cannot go to the editor; any other type opens EditorActivity on the
                // hidden file path.
                if (GalleryState.hiddenList.get(viewPager.getCurrentItem()).getMediaType() == 3) {
                    Toast.makeText(activity, "video can not edit", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(activity, EditorActivity.class);
                    intent.putExtra(GalleryState.imagePathKey, GalleryState.hiddenList.get(viewPager.getCurrentItem()).getMediaNewPath());
                    startActivity(intent);
                }
                break;

            case R.id.llDelete: //Delete files permanently

                GalleryUtils.viewMode = 1;
                final Dialog deleteDialog = new Dialog(activity, R.style.CustomDialog);
                deleteDialog.setContentView(R.layout.dialog_delete);
                TextView btnConfirm = (TextView) deleteDialog.findViewById(R.id.txtDialogConfirm);
                TextView btnCancel = (TextView) deleteDialog.findViewById(R.id.txtDialogCancel);

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        DialogHelper.dismissDialog(deleteDialog);
                    }
                });

                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads the page at confirm time rather than when the dialog opened.
                            currentPosition = viewPager.getCurrentItem();
                            // The file is deleted first; only if that succeeds are the database
                            // row and list entry removed, so a failed delete leaves all three as
                            // they were and the dialog just closes.
                            if (GalleryUtils.deleteHiddenFile(activity, GalleryState.hiddenList.get(currentPosition))) {
                                dbHelper.removeHidden(GalleryState.hiddenList.get(currentPosition).getMediaId());
                                GalleryState.hiddenList.remove(currentPosition);
                                // Called after the removal so the pager drops the page and
                                // recounts from the shortened list.
                                pagerAdapter.notifyDataSetChanged();
                                Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                                // An empty list would leave the pager blank, so the page closes.
                                if (GalleryState.hiddenList.size() <= 0)
                                    finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs in every outcome, including when an exception was caught above.
                        DialogHelper.dismissDialog(deleteDialog);
                    }
                });
                deleteDialog.show();
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_private_image);

        dbHelper = new GalleryDatabase(activity);
        // The extras must carry the media id; it selects the starting page.
        imageId = getIntent().getExtras().getInt(GalleryState.mediaIdKey);
        // Takes the listener from AlbumFragment's static field; refreshOrFinish calls it.
        refreshListener = AlbumFragment.fragmentListener;

        setupToolbar();
        initViews();

        // Controls start hidden; tapping a photo shows them through ToggleControlsListener.
        toolbar.setVisibility(View.GONE);
        operationBar.setVisibility(View.GONE);

        // The pager gets its adapter only after loading, in onPostExecute.
        new LoadImagesTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_showimage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_show: //Options like slideshow, rename, set-as, details
                // A new popup is built on each tap; its entries go to onClick, which dismisses it
                // through optionsPopup.
                final View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_menu_image, null);
                popupView.findViewById(R.id.popupSlide).setOnClickListener(this);
                popupView.findViewById(R.id.popupRename).setOnClickListener(this);
                popupView.findViewById(R.id.popupSetAs).setOnClickListener(this);
                popupView.findViewById(R.id.popupDetail).setOnClickListener(this);

                TextView favID = (TextView) popupView.findViewById(R.id.popupFavorite);
                ImageView imageViewfavID = (ImageView) popupView.findViewById(R.id.popupFavorite_img);
                // The favorite entry and its icon are hidden on this private view.
                favID.setVisibility(View.GONE);
                imageViewfavID.setVisibility(View.GONE);

                final Window window = activity.getWindow();
                optionsPopup = new PopupWindow(popupView, -2, -2);
                // Focusable and outside-touchable with a transparent background drawable, so taps
                // outside the popup close it.
                optionsPopup.setFocusable(true);
                optionsPopup.setOutsideTouchable(true);
                optionsPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
                // Restores full window opacity however the popup is dismissed.
                optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.alpha = 1.0F;
                        window.setAttributes(lp);
                    }
                });

                WindowManager.LayoutParams lp = window.getAttributes();
                // Dims the activity window to 70% opacity while the popup is open.
                lp.alpha = 0.7F;
                window.setAttributes(lp);
                optionsPopup.showAtLocation(popupView, 53, 0, 0);
                break;


            case android.R.id.home:
                // The up arrow takes the back path, so the cleanup in onBackPressed also runs.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Class used with HackyViewPager to show image.
     * Provides Interface between a View and the Data at that Position.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        // Number of pages
        @Override
        public int getCount() {
            // Read live from the shared list; ViewPager expects notifyDataSetChanged whenever this
            // count changes.
            return GalleryState.hiddenList.size();
        }

        // Position of the given item, or -2 when it is no longer in the list
        @Override
        public int getItemPosition(Object object) {
            // The object passed in is the page View returned by instantiateItem, which never
            // equals a list item, so -2 is returned; PagerAdapter treats -2 as POSITION_NONE, so
            // notifyDataSetChanged destroys and rebuilds every page from the current list.
            if (GalleryState.hiddenList.contains(object))
                return GalleryState.hiddenList.indexOf(object);
            return -2;
        }

        // Creates the page for the given position
        @SuppressLint("WrongConstant")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and added to the container by hand below.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_show_image_item, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photoView);

            final ImageView imgVideo = (ImageView) view.findViewById(R.id.imgVideo);
            // Integer.parseInt("3") is 3, the video type; only those pages get a play icon.
            if (GalleryState.hiddenList.get(position).getMediaType() == Integer.parseInt("3")) {
                //Show video play icon
                imgVideo.setVisibility(View.VISIBLE);
                imgVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // position is captured, so the click reads whatever item is at that index
                        // when tapped.
                        File videoFile = new File(GalleryState.hiddenList.get(position).getMediaNewPath());
                        // FileProvider builds a content Uri, which only works if a provider with
                        // this authority is declared.
                        Uri tempUri = FileProvider.getUriForFile(activity, "photography.gallery.photovideo.provider", videoFile);

                        ShareCompat.IntentBuilder shareCompat = ShareCompat.IntentBuilder.from(activity);
                        shareCompat.setStream(tempUri);
                        // ACTION_VIEW with a video type and a read grant lets the chosen player
                        // open the content Uri.
                        Intent shareIntent = shareCompat.getIntent().setAction(Intent.ACTION_VIEW).setDataAndType(tempUri, "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(shareIntent);
                    }
                });


            } else
                imgVideo.setVisibility(View.GONE);

            DrawableTypeRequest<String> r = Glide.with(container.getContext()).load((GalleryState.hiddenList.get(position).getMediaNewPath()));
            // Glide decodes at most 800 by 800 instead of full resolution.
            r.override(800, 800);
            r.into(photoView);
            // Every page gets its own listener, but all of them flip the same controlsHidden flag.
            photoView.setOnClickListener(new ToggleControlsListener());
            container.addView(view);
            // The page View itself is the key object, matching the identity check in
            // isViewFromObject.
            return view;
        }

        // Removes the page view
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Whether the page view belongs to the given object
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        class ToggleControlsListener implements View.OnClickListener {

            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Shown controls are hidden and hidden ones shown, so one tap on any page toggles
                // both bars.
                if (controlsHidden) {
                    toolbar.setVisibility(View.GONE);
                    operationBar.setVisibility(View.GONE);
                    controlsHidden = false;
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    operationBar.setVisibility(View.VISIBLE);
                    controlsHidden = true;
                }
            }
        }
    }

    /**
     * Callback used to refresh the images.
     */
    public interface Refreshable {
        void refresh();
    }

    /**
     * AsyncTask that loads the private images from the database.
     */
    @SuppressLint("StaticFieldLeak")
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Its own connection, closed in onPostExecute, separate from the activity's dbHelper.
         */
        GalleryDatabase dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the main thread before the load; the list object is then replaced
            // wholesale in doInBackground.
            GalleryState.hiddenList.clear();
            dbHelper = new GalleryDatabase(activity);
        }

        @Override
        protected Void doInBackground(Void... params) {
            GalleryState.hiddenList = dbHelper.loadHidden();
            for (int i = 0; i < GalleryState.hiddenList.size(); i++) {
                // If several items share the id the last one wins; no match leaves currentPosition
                // at 0 on a fresh activity.
                if (imageId == GalleryState.hiddenList.get(i).getMediaId()) {
                    currentFile = new File(GalleryState.hiddenList.get(i).getMediaNewPath());
                    currentPosition = i;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dbHelper.close();
            pagerAdapter = new ImagePagerAdapter();
            // The adapter is attached before jumping to the start page.
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            viewPager.setPageTransformer(true, new PageTransformer(PageTransformer.TransformType.DEPTH));
            // Added after setCurrentItem, so the initial jump does not reach it; the title is set
            // directly on the next line instead.
            viewPager.addOnPageChangeListener(new PageChangeListener());
            titleView.setText(new File(GalleryState.hiddenList.get(currentPosition).getMediaPath()).getName());
        }

        /**
         * Listens for when the page changes.
         */
        class PageChangeListener implements ViewPager.OnPageChangeListener {

            // Page scrolled
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Scroll state changed
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Page selected
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with swipes for the popup actions and shows the
                // public file name as the title.
                currentPosition = position;
                titleView.setText(new File(GalleryState.hiddenList.get(currentPosition).getMediaPath()).getName());
            }
        }
    }

    /**
     * Async task to move the image out of the private vault.
     */
    @SuppressLint("StaticFieldLeak")
    public class PublishImageTask extends AsyncTask<HiddenItem, Void, String> {
        Dialog progressDialog;
        GalleryDatabase dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new GalleryDatabase(activity);
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            // Not cancelable, so the user cannot interact while the copy runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(HiddenItem... params) {
            try {
                // Copies from the hidden location (getMediaNewPath) back to the public path
                // (getMediaPath).
                File mainFile = new File(params[0].getMediaNewPath());
                File newFile = new File(params[0].getMediaPath());
                if (GalleryUtils.copyFile(mainFile.getAbsolutePath(), newFile.getAbsolutePath())) {
                    // Success needs both a true copy result and an existing destination; then the
                    // database row is removed and the media scanner is told about the restored
                    // file.
                    if (newFile.exists()) {
                        dbHelper.removeHidden(params[0].getMediaId());
                        GalleryUtils.scanMediaFile(activity, newFile);
                        return "success";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null after a failed copy or an exception, which onPostExecute treats as failure.
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            DialogHelper.dismissDialog(progressDialog);
            dbHelper.close();
            GalleryUtils.viewMode = 1;
            // Compares against the literal returned by doInBackground; a null result just fails
            // the comparison.
            if ("success".equalsIgnoreCase(result)) {
                try {
                    // Uses the pager's page at completion rather than the item passed in; the
                    // hidden copy is deleted only now that the public copy exists.
                    currentPosition = viewPager.getCurrentItem();
                    if (GalleryUtils.deleteHiddenFile(activity, GalleryState.hiddenList.get(currentPosition))) {
                        GalleryState.hiddenList.remove(currentPosition);
                        pagerAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Remove from private", Toast.LENGTH_SHORT).show();
                    }
                    // When the last item is restored, the page closes and the listener is told to
                    // refresh through refreshOrFinish.
                    if (GalleryState.hiddenList.size() <= 0) {
                        finish();
                        refreshOrFinish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
