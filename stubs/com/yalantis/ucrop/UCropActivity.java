// Small working replacement for uCrop's UCropActivity (com.yalantis:ucrop 2.2.0 needs
// appcompat-v7, which no registry here serves): crops the centre of the source to the aspect
// ratio, scales it down to fit the max size, writes it to the destination and returns its Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows no UI and finishes in onCreate with a fixed centre crop. In uCrop's activity the user
 * moves and scales the crop.
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap source = BitmapFactory.decodeFile(((Uri) request.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        if (source != null) {
            int width = source.getWidth();
            int height = source.getHeight();
            float ratio = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, width) / request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, height);
            int cropWidth = Math.min(width, Math.round(height * ratio));
            int cropHeight = Math.min(height, Math.round(width / ratio));
            Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
            float scale = Math.min(1, Math.min((float) request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, cropWidth) / cropWidth,
                    (float) request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, cropHeight) / cropHeight));
            if (scale < 1) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropWidth * scale)),
                        Math.max(1, Math.round(cropHeight * scale)), true);
            }
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(request.getStringExtra(UCrop.EXTRA_COMPRESSION_FORMAT));
            try (FileOutputStream stream = new FileOutputStream(output.getPath())) {
                if (cropped.compress(format, 90, stream)) {
                    setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // On failure no result is set, so the caller sees RESULT_CANCELED rather than uCrop's
        // RESULT_ERROR.
        finish();
    }
}
