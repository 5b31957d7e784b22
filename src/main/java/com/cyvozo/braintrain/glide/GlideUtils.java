/*
 * Wraps common Glide load chains for image views, view backgrounds and a text view's top drawable.
 * It also has helpers that download an image into Glide's cache, write bytes to external storage
 * and delete files. Each loader starts from Glide.with(context), so the request follows that
 * context's lifecycle. Most keep the original source on disk through DiskCacheStrategy.SOURCE, so
 * later loads of the same URL reuse the download. Loads are asynchronous, except downloadOnly,
 * which blocks until the file is ready.
 */
package com.cyvozo.braintrain.glide;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.uikit.DrawableTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

public class GlideUtils
{
    private GlideUtils()
    {
    }

    public static void loadImgFromUrl(Context context, String url, ImageView imageView)
    {
        // Crops the image to fill the view's bounds and cross-fades the result in.
        Glide.with(context).load(url).centerCrop().crossFade().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadImgFromUrl(Context context,
                                      String url,
                                      ImageView imageView,
                                      int defaultResId)
    {
        // Same chain as the three-argument overload, but defaultResId is shown if the load fails.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .crossFade()
                .error(defaultResId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadImgByTargetFromUrl(Context context,
                                              String url,
                                              final ImageView imageView,
                                              int defaultResId)
    {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .crossFade()
                .error(defaultResId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new SimpleTarget()
                {
                    @Override
                    public void onResourceReady(Object o, GlideAnimation glideAnimation)
                    {
                        // The raw SimpleTarget hands the resource over as Object; the cast holds
                        // because a URL load without asBitmap yields a GlideDrawable.
                        showDrawable((GlideDrawable) o, glideAnimation);
                    }

                    // The glideAnimation argument is not used, so the drawable is set on the view
                    // directly and appears without the cross-fade.
                    public void showDrawable(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> glideAnimation)
                    {
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    public static void loadImgFromUrlNoCrop(Context context, String url, ImageView imageView)
    {
        // With no transformation set, Glide picks centerCrop or fitCenter from the ImageView's
        // scale type.
        Glide.with(context).load(url).crossFade().diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadImgFromUrlNoCrop(Context context,
                                            String url,
                                            int defaultResId,
                                            ImageView imageView)
    {
        // Note the argument order: defaultResId comes before imageView, unlike the loadImgFromUrl
        // overload.
        Glide.with(context)
                .load(url)
                .error(defaultResId)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadImgFromFile(Context context, File file, ImageView imageView)
    {
        Glide.with(context)
                .load(file)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadImgFromLocal(Context context, String localPath, ImageView imageView)
    {
        // localPath is wrapped in a File and loaded exactly as in loadImgFromFile.
        File file = new File(localPath);
        Glide.with(context)
                .load(file)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadImgFromDrawable(Context context, int resource, ImageView imageView)
    {
        // An int passed to load is treated by Glide as a drawable resource id.
        Glide.with(context)
                .load(resource)
                .centerCrop()
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadImgFromUrlToRound(Context context,
                                             String url,
                                             int defaultImgRes,
                                             ImageView imageview,
                                             int roundNum)
    {
        // GlideRoundTransform, built from context and roundNum, takes the place of centerCrop;
        // defaultImgRes shows if the load fails.
        Glide.with(context)
                .load(url)
                .error(defaultImgRes)
                .transform(new GlideRoundTransform(context, roundNum))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageview);
    }

    public static String downloadOnly(Context context, String url)
    {
        String result = null;
        try
        {
            // future.get() blocks until Glide has downloaded the URL into its disk cache, so this
            // must be called off the main thread.
            FutureTarget<File> future = Glide.with(context).load(url).downloadOnly(
                    720, 1280);
            File cacheFile = future.get();
            // Only an existing, non-empty cache file counts. An empty file, or any exception
            // including interruption, leaves result null.
            if (cacheFile.exists() && cacheFile.length() > 0)
            {
                result = cacheFile.getPath();
            }
        } catch (Exception ignored)
        {
        }
        return result;
    }

    public static void setBackgroundWithSignature(Context context,
                                                  String url,
                                                  final View view)
    {
        // The drawable becomes the view's background rather than image content. It is set through
        // setBackgroundDrawable, which also exists on API levels older than setBackground.
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(
                new SimpleTarget()
                {
                    @Override
                    public void onResourceReady(Object o, GlideAnimation glideAnimation)
                    {
                        setBackground((GlideDrawable) o, glideAnimation);
                    }

                    public void setBackground(
                            GlideDrawable drawable,
                            GlideAnimation<? super GlideDrawable> glideAnimation)
                    {
                        //noinspection deprecation
                        view.setBackgroundDrawable(drawable);
                    }
                });
    }

    public static void loadDrawableTextView(
            Context context,
            final String url,
            final DrawableTextView view,
            int placeHolder)
    {
        Glide.with(context).load(url).centerCrop().placeholder(placeHolder).diskCacheStrategy(
                DiskCacheStrategy.SOURCE).into(new SimpleTarget()
        {
            @Override
            public void onResourceReady(Object o, GlideAnimation glideAnimation)
            {
                // The cast relies on a URL load without asBitmap producing a GlideDrawable, which
                // is then placed through setDrawableTop.
                setTopDrawable((GlideDrawable) o, glideAnimation);
            }

            public void setTopDrawable(GlideDrawable drawable,
                                       GlideAnimation<? super GlideDrawable> glideAnimation)
            {
                view.setDrawableTop(drawable);
            }
        });
    }

    /**
     * 下载文件到本地
     *
     * @param url       图片路径
     * @param localPath 本地保存地址
     */
    public static void loadFileToDisk(String url, final String localPath)
    {
        // Uses the application context from BTApplication rather than a caller's, so the request
        // is not tied to any screen's lifecycle. asBitmap().toBytes() encodes the decoded bitmap
        // into a byte array before delivery.
        Glide.with(BTApplication.getContext()).load(url).asBitmap().toBytes().into(new SimpleTarget<byte[]>()
        {
            @Override
            public void onResourceReady(byte[] bytes, GlideAnimation<? super byte[]> glideAnimation)
            {
                saveBytes(bytes, glideAnimation);
            }

            public void saveBytes(byte[] bytes,
                                  GlideAnimation<? super byte[]> glideAnimation)
            {
                try
                {
                    // Write failures are only printed; the caller is never told whether the file
                    // was saved.
                    saveFileToSD(localPath, bytes);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing, without any error, when external storage is not mounted. Otherwise an existing
     * file at filePath is overwritten, and the stream is closed even if the write throws.
     */
    public static void saveFileToSD(String filePath, byte[] bytes) throws IOException
    {
        //如果手机已插入sd卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            //将bytes写入到输出流中，写完或出错都关闭文件输出流
            try (FileOutputStream output = new FileOutputStream(filePath))
            {
                output.write(bytes);
            }
        }
    }

    public static void deleteFile(File file)
    {
        // Recurses so that a directory is emptied before its own delete, since File.delete fails
        // on a non-empty directory.
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            // listFiles can return null on an I/O error, and the loop guard treats that as no
            // children.
            for (int i = 0; files != null && i < files.length; i++)
            {
                deleteFile(files[i]);
            }
            file.delete();
        } else
        {
            if (file.exists())
            {
                file.delete();
            }
        }
    }

    /**
     * Works like downloadOnly but at original size and without the empty-file check. It blocks,
     * then returns the absolute path, or null after an interrupt or a failed download.
     */
    private String getImagePath(String imageUrl)
    {
        String imgPath = null;
        FutureTarget<File> future = Glide.with(BTApplication.getContext())
                .load(imageUrl)
                .downloadOnly(SimpleTarget.SIZE_ORIGINAL, SimpleTarget.SIZE_ORIGINAL);
        try
        {
            File cacheFile = future.get();
            imgPath = cacheFile.getAbsolutePath();
        } catch (InterruptedException | ExecutionException e)
        {
            e.printStackTrace();
        }

        return imgPath;
    }

    public void copyFile(String source, String dest)
    {
        try
        {
            int bytesum = 0;
            int byteread;
            File oldfile = new File(source);
            // A missing source makes the copy a no-op; dest is created or overwritten only when
            // the source exists.
            if (oldfile.exists())
            {
                // 读入原文件；两个流在出错时也会关闭
                try (InputStream is = new FileInputStream(source);
                     FileOutputStream fs = new FileOutputStream(dest))
                {
                    byte[] buffer = new byte[1444];
                    // read returns -1 at end of stream. Only byteread bytes of each chunk are
                    // written, because the last read may fill the buffer only partly.
                    while ((byteread = is.read(buffer)) != -1)
                    {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
