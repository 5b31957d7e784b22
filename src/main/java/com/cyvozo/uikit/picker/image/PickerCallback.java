/*
 * Callbacks through which an image picker reports the file it saved, uncropped or cropped, or the
 * exception that stopped it.
 */
package com.cyvozo.uikit.picker.image;

import java.io.File;

public interface PickerCallback {

    /**
     * 未开启裁剪时，选取（拍照或相册）的图片另存到保存目录后回调
     */
    void onPicked(File file);

    /**
     * 开启裁剪时，裁剪后的图片保存到保存目录后回调
     */
    void onCropped(File file);

    /**
     * 拍照、读取、裁剪或保存失败
     */
    void onError(Exception e);
}
