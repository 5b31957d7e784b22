/*
 * saveBitmap writes the file first and asks the media scanner to index it only after the stream is
 * closed, showing a toast on success or on failure. An existing file with the same name is
 * overwritten.
 */
package com.cyvozo.braintrain.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as a JPEG into the homework folder and has the media scanner add it, so the
 * gallery shows it.
 */
public class ImageSaveUtils {

    public static boolean saveBitmap(Context context, Bitmap bitmap, String fileName) {
        File file = new File(StorageUtil.getHomeworkDir(), fileName + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            AppUtil.showToast("保存失败");
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only when no IOException was thrown. The scan runs asynchronously, and with a
        // null callback its outcome is never waited for.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
        AppUtil.showToast("已保存到相册");
        return true;
    }
}
