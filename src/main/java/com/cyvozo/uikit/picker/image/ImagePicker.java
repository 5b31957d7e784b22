/*
 * Starts either the camera or the system image picker. The camera writes into a file created under
 * the save directory and shared through a FileProvider URI. onActivityResult decodes the returned
 * image, can crop it to the aspect ratio and scale it to outputX x outputY, compresses it at
 * quality 90 into a new file named by timestamp, and reports that file through PickerCallback.
 * cameraFile carries state from openCamera to the camera result, so the same instance must handle
 * both calls. Exceptions in these steps go to callback.onError instead of being thrown.
 */
package com.cyvozo.uikit.picker.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片选取：拍照（openCamera）或从相册选取（openAlbum），再按 aspectX:aspectY 居中裁剪、缩放到
 * outputX x outputY，以 compressFormat 保存到外部存储的 saveDir 下，结果通过 PickerCallback 返回。
 * 宿主 Activity 须把 onActivityResult 转给本类。
 */
public class ImagePicker {

    /**
     * These request codes let the picker tell its own results apart from others routed through the
     * same onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0x3101;
    private static final int REQUEST_ALBUM = 0x3102;

    private Activity activity;
    private int aspectX;
    private int aspectY;
    private int outputX;
    private int outputY;
    private boolean cropEnabled;
    private Bitmap.CompressFormat compressFormat;
    private String authority;
    private String saveDir;
    private PickerCallback callback;
    /**
     * 拍照时相机写入的文件
     */
    private File cameraFile;

    private ImagePicker(Builder builder) {
        activity = builder.activity;
        aspectX = builder.aspectX;
        aspectY = builder.aspectY;
        outputX = builder.outputX;
        outputY = builder.outputY;
        cropEnabled = builder.cropEnabled;
        compressFormat = builder.compressFormat;
        authority = builder.authority;
        saveDir = builder.saveDir;
        callback = builder.callback;
    }

    /**
     * 从相册选取
     */
    public void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    /**
     * 拍照，照片经 FileProvider（authority）写入保存目录
     */
    public void openCamera() {
        try {
            // The timestamp puts each capture in its own file, and getSaveDir creates the
            // directory first.
            cameraFile = new File(getSaveDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(activity, authority, cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The grant flags let the camera app read and write the content URI. If no
            // FileProvider is configured for authority, getUriForFile throws and the error reaches
            // onError.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * 处理拍照、相册的返回结果；其它请求码及取消时不处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes return with no callback at all, so a cancel
        // produces neither onPicked nor onError.
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_ALBUM) || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            InputStream in = requestCode == REQUEST_CAMERA ? new FileInputStream(cameraFile)
                    : activity.getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream returns null for data it cannot decode; turning that into an
            // IOException sends it to onError.
            if (bitmap == null) {
                throw new IOException("Cannot decode the picked image");
            }
            if (cropEnabled) {
                bitmap = crop(bitmap);
            }
            // The extension is the format's enum name in lower case: JPEG gives .jpeg and PNG
            // gives .png.
            File file = new File(getSaveDir(), "img_" + System.currentTimeMillis() + "." + compressFormat.name().toLowerCase());
            FileOutputStream out = new FileOutputStream(file);
            // Quality 90 affects lossy formats; PNG ignores the quality value.
            bitmap.compress(compressFormat, 90, out);
            out.close();
            // The camera's own file stays on disk; only the processed copy is reported.
            if (cropEnabled) {
                callback.onCropped(file);
            } else {
                callback.onPicked(file);
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * 取居中、宽高比为 aspectX:aspectY 的最大区域，缩放到 outputX x outputY
     */
    private Bitmap crop(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        // Cropping starts from the full width. Example: a 4000x3000 image at 1:1 first gives
        // cropHeight 4000, which is too tall, so it falls back to 3000x3000. The offsets are then
        // (500, 0). Integer division can drop up to a pixel.
        int cropHeight = width * aspectY / aspectX;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        // When cropping is enabled, outputX and outputY must be set to positive sizes, since they
        // default to 0 in the builder and createScaledBitmap needs positive dimensions.
        return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
    }

    private File getSaveDir() {
        // The directory is resolved under the external storage root. mkdirs does nothing if the
        // directory already exists, and a directory that cannot be created shows up as an error
        // when the file is opened, which then reaches onError.
        File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
        dir.mkdirs();
        return dir;
    }

    public static class Builder {
        private Activity activity;
        /**
         * The default aspect ratio is 1:1, so cropping without setting it gives a centred square.
         */
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputX;
        private int outputY;
        private boolean cropEnabled;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String authority;
        private String saveDir;
        private PickerCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder setAspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        /**
         * 裁剪后的宽，单位像素
         */
        public Builder setOutputX(int outputX) {
            this.outputX = outputX;
            return this;
        }

        /**
         * 裁剪后的高，单位像素
         */
        public Builder setOutputY(int outputY) {
            this.outputY = outputY;
            return this;
        }

        public Builder setCropEnabled(boolean cropEnabled) {
            this.cropEnabled = cropEnabled;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        /**
         * 清单中声明的 FileProvider 的 authority
         */
        public Builder setAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        public Builder setCallback(PickerCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * 保存目录，相对外部存储根目录
         */
        public Builder setSaveDir(String saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        /**
         * The ImagePicker constructor copies each field, so changing the builder after build()
         * does not affect the picker.
         */
        public ImagePicker build() {
            return new ImagePicker(this);
        }
    }
}
