/*
 * Lets the user crop a bitmap handed over through Shared.croppedImage, at an aspect ratio and
 * optional output size taken from the launching intent. On done, it writes the cropped result back
 * into the same static field and finishes with RESULT_OK. On close, it finishes with
 * RESULT_CANCELED and leaves the field as it was. The caller must set Shared.croppedImage before
 * starting the activity and read it back in its result handler.
 */
package com.renratia.sms2grouppro.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renratia.sms2grouppro.R;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;

public class CropActivity extends AppCompatActivity {
    private ImageCropView imageCropView;
    /**
     * A target size of zero in either dimension means the crop is returned at its natural size,
     * with no rescaling.
     */
    private int outX = 0;
    private int outY = 0;
    /**
     * The aspect ratio defaults to 1:1 when the intent carries no ratio extras.
     */
    private int outXR = 1;
    private int outYR = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_crop);

        Intent i = getIntent();
        outX = i.getIntExtra("outX", 0);
        outY = i.getIntExtra("outY", 0);
        outXR = i.getIntExtra("outXR", 1);
        outYR = i.getIntExtra("outYR", 1);

        imageCropView = (ImageCropView) findViewById(R.id.image);

        // The input comes from the static field, not the intent, so a null field at this point
        // leaves the view without an image.
        imageCropView.setImageBitmap(Shared.croppedImage);
        imageCropView.setAspectRatio(outXR, outYR);

        setTheme();
    }

    /**
     * Returns false only when the image is smaller than the request in both width and height. A
     * 100x50 image checked against 200x40 returns true, because its height is not smaller.
     */
    private boolean isPossibleCrop(int width, int height) {
        int imageW = imageCropView.getViewBitmap().getWidth();
        int imageH = imageCropView.getViewBitmap().getHeight();

        if (imageW < width && imageH < height)
            return false;
        return true;
    }

    private View.OnClickListener onDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            // Rescales only when both target sizes are positive; the false argument turns off
            // filtering during scaling.
            if (outX > 0 && outY > 0) {
                Shared.croppedImage = Bitmap.createScaledBitmap(imageCropView.getCroppedImage(), outX, outY, false);
            } else {
                Shared.croppedImage = imageCropView.getCroppedImage();
            }
            // The result intent carries no extras, so the caller must read the crop from
            // Shared.croppedImage.
            setResult(RESULT_OK, data);
            finish();
        }
    };
    private View.OnClickListener onBackClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    /**
     * The shared action-bar setup reads Shared.selectedThemes, so a theme must already be chosen
     * before this activity opens.
     */
    public void setTheme() {
        ActionBar actionBar = getSupportActionBar();
        Utils.setupActionBar(this, actionBar, "Crop Image", R.drawable.close, R.drawable.tick,
                onBackClickedListener, onDoneListener);
    }
}
