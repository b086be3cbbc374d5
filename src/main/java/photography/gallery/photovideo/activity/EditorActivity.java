/*
 * Edits one image file named in the launching intent. It shows the image in a GPUImageView, lets
 * the user pick a preset filter and tune brightness, contrast, saturation and hue in slide-up
 * panels, crops through the cropper library, and saves the filtered result as a JPEG. Control
 * clicks open a panel, and seekbar moves and filter picks preview live edits kept in currentValues
 * and currentFilterIndex. saveLayout commits those edits into savedValues and savedFilterIndex,
 * while closeLayout and back only close the panel, and all three end in showPanel, which renders
 * the committed chain. Saving runs in SaveImageTask and finishes the activity on success.
 */
package photography.gallery.photovideo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import photography.gallery.photovideo.R;
import photography.gallery.photovideo.adapter.ControlAdapter;
import photography.gallery.photovideo.adapter.FilterAdapter;
import photography.gallery.photovideo.utils.DialogHelper;
import photography.gallery.photovideo.utils.GalleryState;
import photography.gallery.photovideo.utils.GalleryUtils;
import photography.gallery.photovideo.utils.RecyclerItemTouchListener;
import photography.gallery.photovideo.utils.SecurityQuestions;

/**
 * Implements both the filter-adapter and seekbar listener interfaces, so the filter list and all
 * four seekbars call straight back into this activity.
 */
public class EditorActivity extends AppCompatActivity implements FilterAdapter.OnFilterSelectedListener, DiscreteSeekBar.OnProgressChangeListener {

    private Activity activity = this;
    private GPUImageView gpuImageView;
    private LinearLayout filterLayout, brightnessLayout, contrastLayout, saturationLayout, hueLayout;
    private RecyclerView controlRecycler, filterRecycler;
    private DiscreteSeekBar brightnessSeekbar, contrastSeekbar, saturationSeekbar, hueSeekbar;

    /**
     * currentPanel is 0 when no panel is open, 1 for filters and 2 to 5 for brightness, contrast,
     * saturation and hue. savedProgress is one value shared by whichever adjustment panel is open.
     * It is read from that panel's seekbar when the panel opens.
     */
    private int currentPanel = 0, currentProgress, savedProgress, currentFilterIndex, savedFilterIndex;
    /**
     * Slots are 0 brightness, 1 contrast, 2 exposure, 3 saturation, 4 hue. Slot 2 is
     * written by no seekbar here, so it keeps the value set in onCreate. currentValues holds live
     * edits and savedValues the committed ones.
     */
    private float[] currentValues = new float[5];
    private float[] savedValues = new float[5];

    private Animation slideUpAnimation, slideDownAnimation;
    private FilterAdapter filterAdapter;
    private File imageFile;

    /**
     * minValue and maxValue are scratch fields rewritten before every mapping, so no value carries
     * from one call to the next.
     */
    private float imageRatio, minValue, maxValue;


    /**
     * Decodes only the bounds, so no pixels are loaded, and divides width by height. A 4000 by
     * 3000 image gives 1.333. Any exception yields 0. The raw pixel size also becomes the view's
     * minimum size.
     */
    private float computeAspectRatio(Uri uri) {
        float imageRatio;
        int width, height;
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getPathFromUri(uri), option);
            height = option.outHeight;
            width = option.outWidth;
            imageRatio = (float) width / height;
            gpuImageView.setMinimumWidth(width);
            gpuImageView.setMinimumHeight(height);
        } catch (Exception e) {
            e.printStackTrace();
            imageRatio = 0;
        }
        return imageRatio;
    }


    /**
     * Each layout gets the matching argument as its visibility. Callers pass
     * GalleryState.selectedCount for the panel being opened and GalleryState.columnCount for the
     * rest.
     */
    private void setPanelVisibility(int filterVisibility, int brightnessVisibility, int contrastVisibility, int unusedVisibility, int saturationVisibility, int hueVisibility) {
        filterLayout.setVisibility(filterVisibility);
        brightnessLayout.setVisibility(brightnessVisibility);
        contrastLayout.setVisibility(contrastVisibility);
        saturationLayout.setVisibility(saturationVisibility);
        hueLayout.setVisibility(hueVisibility);
    }


    /**
     * gpuImageView must be looked up before computeAspectRatio runs, because that method sets its
     * minimum size. controlRecycler must exist before setupControlList attaches the click
     * listener.
     */
    private void initViews() {
        try {

            // Initializing views
            gpuImageView = (GPUImageView) findViewById(R.id.gpuImageView);
            gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            // The file's path string is wrapped as a Uri, and getPathFromUri later turns it back
            // into a path for decoding.
            Uri imageUri = Uri.parse(String.valueOf(imageFile));
            imageRatio = computeAspectRatio(imageUri);
            gpuImageView.setRatio(imageRatio);

            controlRecycler = (RecyclerView) findViewById(R.id.rvControl);
            controlRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // The order of the list from getControlItems must match the positions that
            // ControlItemClickListener switches on.
            controlRecycler.setAdapter(new ControlAdapter(activity, SecurityQuestions.getControlItems()));

            filterLayout = (LinearLayout) findViewById(R.id.filterLayout);
            brightnessLayout = (LinearLayout) findViewById(R.id.brightnessLayout);
            contrastLayout = (LinearLayout) findViewById(R.id.contrastLayout);
            saturationLayout = (LinearLayout) findViewById(R.id.saturationLayout);
            hueLayout = (LinearLayout) findViewById(R.id.hueLayout);

            slideUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
            slideDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);

            filterRecycler = (RecyclerView) findViewById(R.id.recyclerViewFilter);
            filterRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // filterAdapter is kept in a field so showPanel can move the selection back to the
            // committed filter.
            filterAdapter = new FilterAdapter(activity, SecurityQuestions.getFilterItems());
            filterRecycler.setAdapter(filterAdapter);

            brightnessSeekbar = (DiscreteSeekBar) findViewById(R.id.brightnessSeekbar);
            contrastSeekbar = (DiscreteSeekBar) findViewById(R.id.contrastSeekbar);
            saturationSeekbar = (DiscreteSeekBar) findViewById(R.id.saturationSeekbar);
            hueSeekbar = (DiscreteSeekBar) findViewById(R.id.hueSeekbar);

            // All four seekbars share this one callback, and onProgressChanged tells them apart by
            // view id.
            brightnessSeekbar.setOnProgressChangeListener(this);
            contrastSeekbar.setOnProgressChangeListener(this);
            saturationSeekbar.setOnProgressChangeListener(this);
            hueSeekbar.setOnProgressChangeListener(this);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Method which sets up the toolbar for the activity
     */
    private void setupToolbar() {
        try {

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.selector_btn_back);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            TextView txtToolbarTitle = (TextView) toolbar.findViewById(R.id.txtToolbarTitle);
            txtToolbarTitle.setText("Editor");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method which resolves the file path of the given uri
     */
    public String getPathFromUri(Uri contentUri) {
        // Queries the MediaStore DATA column and returns the first row's value. When the query
        // returns no cursor, it falls back to the Uri's own path. A null Uri returns null, and an
        // IllegalArgumentException, such as a missing DATA column, also leaves the result null.
        String res = null;
        if (null == contentUri) return null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The result of moveToFirst is not checked, so an empty cursor reaches getString
                // with no current row.
                cursor.moveToFirst();
                res = cursor.getString(column_index);
            } else res = contentUri.getPath();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * Seekbar touch tracking callback, not used
     */
    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
    }


    /**
     * This method is called when the progress of a discrete - seekbar changes
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {

        // Maps the 0 - 100 seekbar progress into the range of the adjustment
        switch (seekBar.getId()) {

            // Each case maps progress linearly with min + value × (max − min) / 100, so progress 0
            // gives min and 100 gives max.
            case R.id.brightnessSeekbar:
                minValue = -0.5F;
                maxValue = 0.5F;
                // Progress 50 gives 50 × 1.0 / 100 − 0.5 = 0.0, the brightness default set in
                // onCreate.
                currentValues[0] = (((float) value * (maxValue - minValue)) / 100) + minValue;
                break;

            case R.id.contrastSeekbar:
                minValue = 0.4F;
                maxValue = 2.0F;
                // Progress 50 gives 50 × 1.6 / 100 + 0.4 = 1.2. The onCreate default of 1.0
                // corresponds to progress 37.5, which no integer step reaches exactly.
                currentValues[1] = (((float) value * (maxValue - minValue)) / 100) + minValue;
                break;

            case R.id.saturationSeekbar:
                minValue = 0;
                maxValue = 2.0F;
                // Progress 50 gives 1.0, the neutral saturation set in onCreate.
                currentValues[3] = (((float) value * (maxValue - minValue)) / 100) + minValue;
                break;

            case R.id.hueSeekbar:
                minValue = 0;
                maxValue = 360F;
                // Progress 25 gives 25 × 360 / 100 = 90 for hue.
                currentValues[4] = (((float) value * (maxValue - minValue)) / 100) + minValue;
                break;

        }

        try {
            List<GPUImageFilter> list = new LinkedList<>();
            // The preview uses savedFilterIndex, not currentFilterIndex, so a filter picked but
            // not yet saved does not appear under the adjustments.
            list.add(SecurityQuestions.getFilter(activity, savedFilterIndex));
            list.add(new GPUImageBrightnessFilter(currentValues[0]));   // brightness
            list.add(new GPUImageContrastFilter(currentValues[1]));   // contrast
            list.add(new GPUImageExposureFilter(currentValues[2]));
            list.add(new GPUImageSaturationFilter(currentValues[3]));     // saturation
            list.add(new GPUImageHueFilter(currentValues[4]));   // hue
            gpuImageView.setFilter(new GPUImageFilterGroup(list));
            gpuImageView.requestRender();
            // currentProgress holds the last seekbar value. saveLayout copies it into
            // savedProgress, and showPanel recomputes the committed slot from that.
            currentProgress = value;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Seekbar touch tracking callback, not used
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
    }


    /**
     * This method is called when user selects filter from list
     */
    @Override
    public void onFilterSelected(int index) {

        try {
            // The preview shows only the preset filter, without the adjustments. The full chain
            // returns the next time showPanel or a seekbar rebuilds the group.
            gpuImageView.setFilter(SecurityQuestions.getFilter(activity, index));
            gpuImageView.requestRender();
            currentFilterIndex = index;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Maps a tap on the control list to an action by adapter position: 0 opens filters, 1 starts
     * cropping, and 2 to 5 open the adjustment panels.
     */
    class ControlItemClickListener implements RecyclerItemTouchListener.OnItemClickListener {


        /**
         * This method is called when user clicks on list item
         */
        @Override
        public void onItemClick(View view, int position) {

            switch (position) {

                // crop image
                case 1:
                    // Cropping always starts from imageFile, which this class never reassigns. The
                    // cropped image comes back through onActivityResult.
                    CropImage.ActivityBuilder activityBuilder = CropImage.activity(Uri.fromFile(imageFile));
                    activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
                    activityBuilder.start(activity);
                    break;


                // set filter
                case 0:
                    currentPanel = 1;
                    filterLayout.startAnimation(slideUpAnimation);
                    // Only filterLayout gets the selectedCount visibility. currentPanel is set so
                    // that save, close and back know which panel to close.
                    setPanelVisibility(GalleryState.selectedCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount);
                    break;


                // set brightness
                case 2:

                    currentPanel = 2;
                    // The seekbar's progress at opening is remembered. If the panel is closed
                    // without saving, showPanel restores the seekbar and the committed slot from
                    // it.
                    savedProgress = brightnessSeekbar.getProgress();
                    brightnessLayout.startAnimation(slideUpAnimation);
                    setPanelVisibility(GalleryState.columnCount, GalleryState.selectedCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount);
                    break;


                // set contrast
                case 3:
                    currentPanel = 3;
                    savedProgress = contrastSeekbar.getProgress();
                    contrastLayout.startAnimation(slideUpAnimation);
                    setPanelVisibility(GalleryState.columnCount, GalleryState.columnCount, GalleryState.selectedCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount);
                    break;


                // set saturation
                case 4:
                    currentPanel = 4;
                    savedProgress = saturationSeekbar.getProgress();
                    saturationLayout.startAnimation(slideUpAnimation);
                    setPanelVisibility(GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.selectedCount, GalleryState.columnCount);
                    break;


                // set hue
                case 5:
                    currentPanel = 5;
                    savedProgress = hueSeekbar.getProgress();
                    hueLayout.startAnimation(slideUpAnimation);
                    setPanelVisibility(GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.columnCount, GalleryState.selectedCount);
                    break;

            }
        }
    }


    /**
     * This method is called when user creates the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {

            setContentView(R.layout.activity_editor);

            // The intent must carry the image path under GalleryState.imagePathKey. If the extras
            // are missing, the exception falls into the catch below, and all remaining setup is
            // skipped.
            String imagePath = getIntent().getExtras().getString(GalleryState.imagePathKey);
            imageFile = new File(imagePath);

            setupToolbar();
            // initViews must run before setupControlList, which uses controlRecycler.
            initViews();
            setupControlList();

            // Both arrays start at the neutral values, so the first saved render leaves the image
            // unchanged apart from the preset filter.
            savedValues[0] = currentValues[0] = 0.0F;  // brightness
            savedValues[1] = currentValues[1] = 1.0F;  // contrast
            savedValues[2] = currentValues[2] = 0.0F;
            savedValues[3] = currentValues[3] = 1.0F;  // saturation
            savedValues[4] = currentValues[4] = 0.0F;  // hue

            // Integer.MIN_VALUE for both sizes asks Glide for the bitmap at its original size. The
            // bitmap is set on the view once it is ready.
            Glide.with(this).load(imageFile).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(Integer.MIN_VALUE, Integer.MIN_VALUE) {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                    gpuImageView.setImage(resource);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method is called when user creates the options menu for the activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_done, menu);

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * This method is called when user selects options menu for the activity
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_done:
                // Saving runs on a background task. The activity finishes only when that task
                // reports a written file.
                new SaveImageTask().execute();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * This method is called when user clicks the save button for the edit panels
     */
    public void saveLayout(View v) {
        try {
            // Commits the live edits: the progress, the filter index and every adjustment slot.
            // showPanel then closes the open panel and renders the committed chain.
            savedProgress = currentProgress;
            savedFilterIndex = currentFilterIndex;
            System.arraycopy(currentValues, 0, savedValues, 0, currentValues.length);
            showPanel(currentPanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method is called when user clicks the close button for the edit panels, discarding the changes
     */
    public void closeLayout(View v) {
        try {
            // Puts the committed values back into currentValues. currentFilterIndex is left as it
            // is, but rendering uses savedFilterIndex, so the preview still shows the committed
            // filter.
            System.arraycopy(savedValues, 0, currentValues, 0, currentValues.length);
            showPanel(currentPanel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method hides the given edit panel and applies the saved adjustments
     */
    @SuppressLint("WrongConstant")
    private void showPanel(int position) {

        // Hides the panel for position. For adjustment panels, it recomputes the committed slot
        // from savedProgress and resets the seekbar to it. It then renders the saved filter plus
        // savedValues and marks no panel open. Position 0 skips the switch but still re-renders.
        switch (position) {

            case 1:
                filterAdapter.setSelected(savedFilterIndex);
                filterLayout.startAnimation(slideDownAnimation);
                filterLayout.setVisibility(View.GONE);
                break;

            case 2:
                minValue = -0.5F;
                maxValue = 0.5F;
                // Uses the same mapping as onProgressChanged, so with savedProgress 80 brightness
                // commits 80 × 1.0 / 100 − 0.5 = 0.3.
                savedValues[0] = (((float) savedProgress * (maxValue - minValue)) / 100) + minValue;
                brightnessLayout.startAnimation(slideDownAnimation);
                // The adjustment panels are hidden with the GalleryState.columnCount value, the
                // same one used when hiding panels in setPanelVisibility. The filter panel is
                // hidden with View.GONE.
                brightnessLayout.setVisibility(GalleryState.columnCount);
                brightnessSeekbar.setProgress(savedProgress);
                break;

            case 3:
                minValue = 0.4F;
                maxValue = 2.0F;
                savedValues[1] = (((float) savedProgress * (maxValue - minValue)) / 100) + minValue;
                contrastLayout.startAnimation(slideDownAnimation);
                contrastLayout.setVisibility(GalleryState.columnCount);
                contrastSeekbar.setProgress(savedProgress);
                break;

            case 4:
                minValue = 0;
                maxValue = 2.0F;
                savedValues[3] = (((float) savedProgress * (maxValue - minValue)) / 100) + minValue;
                saturationLayout.startAnimation(slideDownAnimation);
                saturationLayout.setVisibility(GalleryState.columnCount);
                saturationSeekbar.setProgress(savedProgress);
                break;

            case 5:
                minValue = 0;
                maxValue = 360F;
                savedValues[4] = (((float) savedProgress * (maxValue - minValue)) / 100) + minValue;
                hueLayout.startAnimation(slideDownAnimation);
                hueLayout.setVisibility(GalleryState.columnCount);
                hueSeekbar.setProgress(savedProgress);
                break;
        }

        try {

            List<GPUImageFilter> list = new LinkedList<>();
            // This chain has the same filter order as the live preview in onProgressChanged, but
            // it is built only from the committed fields.
            list.add(SecurityQuestions.getFilter(activity, savedFilterIndex));
            list.add(new GPUImageBrightnessFilter(savedValues[0]));    // brightness
            list.add(new GPUImageContrastFilter(savedValues[1]));    // contrast
            list.add(new GPUImageExposureFilter(savedValues[2]));
            list.add(new GPUImageSaturationFilter(savedValues[3]));      // saturation
            list.add(new GPUImageHueFilter(savedValues[4]));    // hue

            gpuImageView.setFilter(new GPUImageFilterGroup(list));
            gpuImageView.requestRender();
            // Resetting currentPanel makes the next back press leave the activity instead of
            // closing a panel.
            currentPanel = 0;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * This method is called when the crop screen returns its result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            // The crop result is read before resultCode is checked, so it is available on both the
            // success and error branches.
            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {

                Uri resultUri = result.getUri();

                try {
                    imageRatio = computeAspectRatio(resultUri);
                    gpuImageView.setRatio(imageRatio);
                    // The shared bitmap is cleared first, so if getBitmap throws, the null check
                    // below skips applying a stale image.
                    GalleryState.placeholderBitmap = null;
                    GalleryState.placeholderBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                if (GalleryState.placeholderBitmap != null) {
                    try {
                        // The old image is removed before the filter chain is rebuilt from the
                        // saved state. The cropped bitmap is then set, so committed edits carry
                        // over to the crop.
                        gpuImageView.getGPUImage().deleteImage();

                        List<GPUImageFilter> list = new LinkedList<>();
                        list.add(SecurityQuestions.getFilter(activity, savedFilterIndex));
                        list.add(new GPUImageBrightnessFilter(savedValues[0]));    // brightness
                        list.add(new GPUImageContrastFilter(savedValues[1]));    // contrast
                        list.add(new GPUImageExposureFilter(savedValues[2]));
                        list.add(new GPUImageSaturationFilter(savedValues[3]));      // saturation
                        list.add(new GPUImageHueFilter(savedValues[4]));    // hue

                        gpuImageView.setFilter(new GPUImageFilterGroup(list));
                        gpuImageView.requestRender();
                        gpuImageView.setImage(GalleryState.placeholderBitmap);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }


    /**
     * This method is called when user clicks back button
     */
    @Override
    public void onBackPressed() {


        // With a panel open, back closes it through showPanel. Unlike closeLayout, this does not
        // copy savedValues into currentValues first.
        if (currentPanel != 0)
            showPanel(currentPanel);
        else {
            super.onBackPressed();
            finish();
        }
    }


    private void setupControlList() {
        // The click listener is attached to the recycler created in initViews, so this must be
        // called after it.
        controlRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(activity, new ControlItemClickListener()));
    }


    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        File savedFile;
        Dialog progressDialog;
        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(activity, R.style.CustomDialogTheme);
            progressDialog.setContentView(R.layout.dialog_progress);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The filtered bitmap is taken on the main thread before doInBackground runs, so the
            // background step only compresses and writes it.
            bitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
        }


        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            bitmap = null;
            DialogHelper.dismissDialog(progressDialog);
            // A failed write clears savedFile; the editor then stays open with the edits.
            if (savedFile == null) {
                Toast.makeText(activity, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(activity, "Image saved to " + savedFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
            // GalleryUtils.viewMode is set to 1 before finishing.
            GalleryUtils.viewMode = 1;
            finish();
        }


        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The file name is IMG_ plus GalleryUtils.getTimestampName() and .jpg, placed in
                // the album directory.
                savedFile = new File(GalleryUtils.getAlbumDirectory(), "IMG_" + GalleryUtils.getTimestampName() + ".jpg");
                OutputStream fileOutputStream = new FileOutputStream(savedFile);
                // JPEG quality 100 keeps the maximum quality the encoder offers.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();
                // The new file is passed to GalleryUtils.scanMediaFile after the stream is closed,
                // so the complete file is on disk when that call runs.
                GalleryUtils.scanMediaFile(activity, savedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                savedFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                savedFile = null;
            }
            return null;
        }
    }

}
