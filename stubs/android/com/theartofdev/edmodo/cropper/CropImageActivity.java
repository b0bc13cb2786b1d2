// Stand-in for the Android Image Cropper library: the crop screen; it copies the whole picture to a cache file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads the picture at the intent's Uri and writes its whole frame as a PNG in the app's cache
 * folder. Finishes with RESULT_OK and the file's Uri, or with
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error when the picture cannot be read or written.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        try {
            File output = copyPicture(getIntent().getData());
            result.setData(Uri.fromFile(output));
            setResult(RESULT_OK, result);
        } catch (IOException e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    private File copyPicture(Uri source) throws IOException {
        if (source == null) {
            throw new IOException("No picture given");
        }
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Cannot read a picture from " + source);
        }
        File output = File.createTempFile("cropped", ".png", getCacheDir());
        try (OutputStream out = new FileOutputStream(output)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Cannot write " + output);
            }
        }
        return output;
    }
}
