/*
 * Fetches an image from a URL through Glide on whatever thread runs this Runnable, saves it as a
 * JPEG under the public Pictures directory, and reports the outcome to a callback. run does the
 * blocking Glide loads and passes a decoded bitmap to saveImageToGallery, which records the target
 * in currentFile; the finally block then reads that field to choose between success and failure.
 */
package com.obnedor.server.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 异步下载图片
 */
public class DownLoadImageService implements Runnable {

    private ImageDownLoadCallBack callBack;
    private String url;
    private Context context;

    /**
     * Set by saveImageToGallery before writing; run checks afterwards that this file exists.
     */
    private File currentFile;

    /**
     * These callbacks run on the thread executing run, not on the main thread.
     */
    public interface ImageDownLoadCallBack {
        void onDownLoadSuccess(File file);
        void onDownLoadSuccess(Bitmap bitmap);
        void onDownLoadFailed();
    }

    public DownLoadImageService(Context context, String url, ImageDownLoadCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
        this.context = context;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            File file = Glide.with(context).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();

            // get() blocks until Glide has decoded the bitmap; a failure here throws and leaves
            // bitmap null, so the finally block reports failure.
            bitmap = Glide.with(context).load(url).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            if (bitmap != null) {
                saveImageToGallery(context, bitmap);
            }
        } catch (Exception  e) {
            e.printStackTrace();
        } finally {
            // 图片未能保存到文件时按失败处理
            if (bitmap != null && currentFile.exists()) {
                callBack.onDownLoadSuccess(bitmap);
            } else {
                callBack.onDownLoadFailed();
            }
        }
    }

    /**
     * 保存图片到图库
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
        File appDir = new File(savePath, "img");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = "qrcode.jpg";
        // The name is fixed, so each save replaces the previous qrcode.jpg in Pictures/img.
        currentFile = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(currentFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
