/*
 * Stand-in for Android-Image-Cropper's crop screen (not served by any registry): the picture in a
 * CropImageView, and CROP, which writes the framed part to a JPEG in the cache and returns its Uri,
 * or CANCEL.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("CANCEL");
        cancel.setOnClickListener(v -> finish());
        Button crop = new Button(this);
        crop.setText("CROP");
        crop.setOnClickListener(v -> crop());
        buttons.addView(cancel);
        buttons.addView(crop);
        layout.addView(buttons);
        setContentView(layout);
        try (InputStream in = getContentResolver().openInputStream((Uri) getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            cropImageView.setImageBitmap(BitmapFactory.decodeStream(in));
            cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(getIntent().getStringExtra(CropImage.EXTRA_GUIDELINES)));
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    public CropImageView getCropImageView() {
        return cropImageView;
    }

    private void crop() {
        File out = new File(getCacheDir(), "cropped" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, stream);
            finishWith(RESULT_OK, Uri.fromFile(out), null);
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        Intent data = new Intent();
        data.putExtra(CropImage.EXTRA_RESULT, uri);
        data.putExtra(CropImage.EXTRA_ERROR, error);
        setResult(resultCode, data);
        finish();
    }
}
