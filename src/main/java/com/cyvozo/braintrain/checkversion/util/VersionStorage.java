package com.cyvozo.braintrain.checkversion.util;

import android.os.Environment;

import com.cyvozo.braintrain.BTApplication;

import java.io.File;

public class VersionStorage {

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Uses external storage when it is mounted, otherwise the app's files directory. The returned path
     * ends with a slash.
     */
    public static String getVersionDir() {
        String path;
        if (isExternalStorageMounted()) {
            path = Environment.getExternalStorageDirectory()
                    + "/AllenVersionPath/";
        } else {
            path = BTApplication.getContext().getFilesDir().getPath()
                    + "/AllenVersionPath/";
        }
        File file = new File(path);
        if (!file.exists()) {
            // The mkdirs result is ignored, so the directory may still not exist.
            file.mkdirs();
        }
        return path;
    }

}
