package com.renratia.sms2grouppro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the intent that picks an image and reads the picked image back as a Bitmap.
 */
public class ImagePicker {

    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any app offering images can answer the request.
        pickIntent.setType("image/*");
        return pickIntent;
    }

    /**
     * Returns null when nothing was picked or the image cannot be read.
     */
    public static Bitmap getImageFromResult(Context context, int resultCode, Intent data) {
        // A cancelled pick, or a result without a uri, gives null.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        try {
            // An unreadable uri throws a FileNotFoundException, which is caught below as an
            // IOException.
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            // A stream that is not a decodable image yields null, and that null is returned.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
