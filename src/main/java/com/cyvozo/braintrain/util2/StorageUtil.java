/*
 * Picks and caches the app's root directory, a "ZMBrainTrain" folder on external storage, and
 * builds avatar and homework subfolders under it. When storage is mounted, the default external
 * storage path is used. Otherwise the storage volumes are listed through reflection, and the first
 * one that allows mass storage and is not the default path is chosen. initWorkDirectory creates
 * the root and stores it in rootDirPath only on success. The two getters fill rootDirPath
 * themselves while it is still null, falling back to the app's files directory.
 */
package com.cyvozo.braintrain.util2;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.cyvozo.braintrain.BTApplication;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StorageUtil {

    private static String TAG = "StorageUtil";

    /**
     * Absolute root path; null until initWorkDirectory succeeds or a getter fills it, then reused
     * by every later getter.
     */
    private static String rootDirPath = null;

    @WorkerThread
    public static boolean initWorkDirectory() {
        boolean result = false;
        String externalStorageDirPath = getStoragePath();
        if (TextUtils.isEmpty(externalStorageDirPath)) {
            Log.i(TAG, "Can't get external storage directory path");
            // Returns false with rootDirPath still null, so the getters will work out the root on
            // their own.
            return result;
        }

        File rootDir = new File(externalStorageDirPath + File.separator + "/ZMBrainTrain");
        if (ensureDirectory(rootDir)) {
            rootDirPath = rootDir.getAbsolutePath();
            result = true;
        } else {
            Log.i(TAG, "Init work directory failed");
        }

        return result;
    }

    private static boolean ensureDirectory(File dir) {
        // Success is judged by exists() after mkdirs; the return value of mkdirs is not used.
        if (dir.exists()) {
            return true;
        } else {
            dir.mkdirs();
            return dir.exists();
        }
    }

    private static String getStoragePath() {
        String storagePath = null;
        String storageState = Environment.getExternalStorageState();
        // Read before the branch so the fallback loop can skip the volume at the default path.
        String systemPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            storagePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            try {
                // 通过反射遍历存储卷，找到允许大容量存储且不是默认外部存储的路径
                StorageManager storageManager = (StorageManager) BTApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);
                // getVolumeList is not public API, so any reflection failure is caught below and
                // the method returns null.
                Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                getVolumeList.setAccessible(true);
                Object result = getVolumeList.invoke(storageManager);
                getVolumeList.setAccessible(false);

                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Field mAllowMassStorage = storageVolumeClazz.getDeclaredField("mAllowMassStorage");
                mAllowMassStorage.setAccessible(true);
                Method getPath = storageVolumeClazz.getMethod("getPath");
                getPath.setAccessible(true);

                int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    Object storageVolumeElement = Array.get(result, i);
                    boolean massStorage = mAllowMassStorage.getBoolean(storageVolumeElement);
                    String volumePath = (String) getPath.invoke(storageVolumeElement);
                    // The first volume that allows mass storage and lies elsewhere than the
                    // default path is returned at once.
                    if (massStorage && !systemPath.equals(volumePath)) {
                        mAllowMassStorage.setAccessible(false);
                        getPath.setAccessible(false);
                        return volumePath;
                    }
                }
                // No matching volume was found, so the code falls through and returns null.
                Log.e(TAG, "can't find enable storage");
                mAllowMassStorage.setAccessible(false);
                getPath.setAccessible(false);
            } catch (Exception e) {
                Log.e(TAG, "get storage path failed", e);
            }
        }

        return storagePath;
    }

    public static String getAvatarDir() {
        // Falls back to working out the root here when initWorkDirectory has not succeeded, in the
        // app's files directory when there is no storage. The result is cached for later calls.
        if (rootDirPath == null) {
            String externalStorageDirPath = getStoragePath();
            if (externalStorageDirPath == null) {
                // With no storage path, the root goes under the app's internal files directory.
                externalStorageDirPath = BTApplication.getContext().getFilesDir().getPath();
            }
            File rootDir = new File(externalStorageDirPath + File.separator + "/ZMBrainTrain");
            rootDirPath = rootDir.getAbsolutePath();
        }
        File dir = new File(rootDirPath + File.separator + "avatar");
        if (!dir.exists()) {
            // The mkdirs result is ignored, so the returned path may not exist if creating it
            // failed.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public static String getHomeworkDir() {
        // Uses the same root resolution as getAvatarDir; only the subfolder name differs.
        if (rootDirPath == null) {
            String externalStorageDirPath = getStoragePath();
            if (externalStorageDirPath == null) {
                externalStorageDirPath = BTApplication.getContext().getFilesDir().getPath();
            }
            File rootDir = new File(externalStorageDirPath + File.separator + "/ZMBrainTrain");
            rootDirPath = rootDir.getAbsolutePath();
        }
        File dir = new File(rootDirPath + File.separator + "homework");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
