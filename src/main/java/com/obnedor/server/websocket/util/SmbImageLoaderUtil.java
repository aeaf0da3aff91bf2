/*
 * Shows pictures from SMB paths in ImageViews through an in-memory LRU cache keyed by the picture
 * path. The cache is a static field created on the first loadImage call, so that first call always
 * downloads. Later calls set a cached bitmap at once or start a MySmbAsyncTask. The task reads the
 * file in the background, then on the UI thread sets the bitmap and adds it to the same cache.
 * clearCache empties that shared cache and does nothing before the first load.
 */
package com.obnedor.server.websocket.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import com.obnedor.server.bean.LocalVideoInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SmbImageLoaderUtil {

    /**
     * Shared by every caller and every task; only ever assigned in loadImage.
     */
    static LruCacheUtils lruCacheUtils;

    /**
     * 加载图片
     * @param context
     * @param video
     * @param imageView
     */
    public static void loadImage(Context context, LocalVideoInfo video, ImageView imageView) {
        // The cache is created before the checks below, so it exists even when this first call
        // throws.
        if (lruCacheUtils == null) {
            lruCacheUtils = new LruCacheUtils();
            // Throws NullPointerException for a null or empty pic and for a null imageView, in
            // both branches.
            if (isUrlNull(video.pic)) {
                throw new NullPointerException("url is null or url is empty");
            }
            if (isImageNull(imageView)) {
                throw new NullPointerException("imageView is null");
            }
            MySmbAsyncTask mySmbAsyncTask = new MySmbAsyncTask(video.pic, imageView, video.name);
            // AsyncTask.execute must be called on the main thread, so loadImage carries the same
            // requirement.
            mySmbAsyncTask.execute(video.pic);
        }else {
            if (isUrlNull(video.pic)) {
                throw new NullPointerException("url is null or url is empty");
            }
            if (isImageNull(imageView)) {
                throw new NullPointerException("imageView is null");
            }
            // The lookup key is the picture path alone, matching the key used in onPostExecute.
            Bitmap bitmap = lruCacheUtils.getBitmapFromMemCache(video.pic);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }else {
                MySmbAsyncTask mySmbAsyncTask = new MySmbAsyncTask(video.pic, imageView, video.name);
                mySmbAsyncTask.execute(video.pic);
            }
        }
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public static void clearCache(Context context) {
        if (lruCacheUtils != null) {
            lruCacheUtils.clearCache();
        }
    }

    //保存到本地
    public static void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {

        File file_cache_path = new File(Environment.getExternalStorageDirectory() + "/Android/data/obnedor/cache");
        if (!file_cache_path.exists()) {
            file_cache_path.mkdirs();
        }

        // Uses the name as given plus .png without removing an existing extension, so "poster.jpg"
        // becomes poster.jpg.png; an existing file is overwritten.
        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/obnedor/cache/" + bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isUrlNull(String url) {
        return url == null || url.isEmpty();
    }

    private static boolean isImageNull(ImageView imageView) {
        return imageView == null;
    }

    /**
     * Each task holds the view, path and name for one load; the path passed to execute is the same
     * one stored in mUrl.
     */
    static class MySmbAsyncTask extends AsyncTask<String, Void, Bitmap> {
        ImageView mImageView;
        String mUrl;
        String mName;

        public MySmbAsyncTask(String url, ImageView imageView, String name) {
            mUrl = url;
            mImageView = imageView;
            mName = name;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            SmbFileInputStream inputStream = null;
            try {
                SmbFile smbFile = new SmbFile(params[0]);
                if (smbFile.exists()) {
                    int length = smbFile.getContentLength();
                    byte[] buffer = new byte[length];
                    inputStream = new SmbFileInputStream(smbFile);
                    int off = 0, n;
                    // Fills the buffer until the reported length is reached or the stream ends,
                    // and only the bytes read are decoded.
                    while (off < length && (n = inputStream.read(buffer, off, length - off)) != -1) {
                        off += n;
                    }
                    bitmap = BitmapFactory.decodeByteArray(buffer, 0, off);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed load leaves the view unchanged and caches nothing, so the next call for
            // that path reads over SMB again.
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
                //内存缓存
                lruCacheUtils.addBitmapToMemoryCache(mUrl, bitmap);
            }
        }
    }



}
