package com.ralnorel.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.ralnorel.bean.OptionBean;
import com.ralnorel.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Writes each chosen image as a JPEG into the cache directory, scaled down to fit maxWidth x
 * maxHeight where they are set, at the option's quality.
 */
public class PerformCompress {

    public interface CompressCompleteListener {
        void onComplete(List<WritableMap> result);

        void onError(WritableMap response);
    }

    /**
     * Hands one {"uri", "width", "height"} map per path to onComplete, or stops at the first path
     * that can't be read or written and hands {"error"} to onError.
     */
    public void launchCompress(Context context, List<String> paths, CompressCompleteListener listener, OptionBean option) {
        List<WritableMap> result = new ArrayList<>();
        File dir = FileUtils.getCacheDirectory(context, true);
        for (String path : paths) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            File out = new File(dir, "compress_" + UUID.randomUUID() + ".jpg");
            if (bitmap != null) {
                float scale = 1;
                if (option.maxWidth > 0) {
                    scale = Math.min(scale, (float) option.maxWidth / bitmap.getWidth());
                }
                if (option.maxHeight > 0) {
                    scale = Math.min(scale, (float) option.maxHeight / bitmap.getHeight());
                }
                if (scale < 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
            }
            if (bitmap == null || !write(bitmap, out, option.quality)) {
                WritableMap error = Arguments.createMap();
                error.putString("error", "图片处理失败：" + path);
                listener.onError(error);
                return;
            }
            WritableMap image = Arguments.createMap();
            image.putString("uri", "file://" + out.getAbsolutePath());
            image.putInt("width", bitmap.getWidth());
            image.putInt("height", bitmap.getHeight());
            result.add(image);
        }
        listener.onComplete(result);
    }

    private boolean write(Bitmap bitmap, File out, float quality) {
        try (FileOutputStream stream = new FileOutputStream(out)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, Math.round(quality * 100), stream);
        } catch (IOException e) {
            return false;
        }
    }
}
