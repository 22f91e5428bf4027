package com.ralnorel.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * Folder under the external pictures folder for new photos. Null keeps them in the cache
     * directory.
     */
    public static String folderName;

    /**
     * Makes a new empty .jpg for the camera to write into.
     */
    public static File createTmpFile(Context context) throws IOException {
        File dir = folderName == null ? getCacheDirectory(context, true)
                : new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        dir.mkdirs();
        return File.createTempFile("IMG_", ".jpg", dir);
    }

    /**
     * The external cache directory when preferred and mounted, else the internal one. It is made
     * when missing.
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir = preferExternal ? context.getExternalCacheDir() : null;
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
