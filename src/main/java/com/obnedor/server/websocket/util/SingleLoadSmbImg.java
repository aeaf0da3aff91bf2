/*
 * Loads one picture from an SMB path on a new thread, shows it in an ImageView and keeps a PNG
 * copy on external storage. The worker thread reads and decodes the file, then posts either the
 * bitmap or a default drawable to the UI thread. On success it writes the cache copy itself after
 * posting. The ImageView's context must be an Activity, because posting and the destroyed check
 * both go through it.
 */
package com.obnedor.server.websocket.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.obnedor.server.R;
import com.obnedor.server.websocket.ImageViewLoader.ImageLoaderUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SingleLoadSmbImg {
    private static SingleLoadSmbImg instance;


    /**
     * Lazily creates one shared instance on first call; the loading methods are static and need no
     * instance.
     */
    public static SingleLoadSmbImg getInstance() {
        if (instance == null) {
            instance = new SingleLoadSmbImg();
        }
        return instance;
    }

    //手动写的异步加载图片
    public static void loadSmbImg(Context context, ImageView imageView, String url, String name){

        // One new thread per call with no cache lookup, so repeated calls for the same picture
        // read it again over SMB.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readSmbFileToBitmap(context, imageView, url, name);
                if (bitmap != null) {
                    ((Activity)imageView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the update if the Activity has been destroyed by the time the
                            // UI thread runs this.
                            if (!((Activity)imageView.getContext()).isDestroyed()) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                    try {
                        // Runs on the worker thread after the UI update is posted, so disk writing
                        // does not delay display; a write error is printed and ignored.
                        saveMyBitmap(name, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ((Activity)imageView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!((Activity)imageView.getContext()).isDestroyed()) {
                                ImageLoaderUtils.displayImage(context, imageView, R.drawable.default_video2x);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns null when the file is missing or any read fails. The buffer is sized to the reported
     * content length, filled by successive reads and decoded once.
     */
    private static Bitmap readSmbFileToBitmap(Context context, ImageView imageView, String picPath, String name){
        Bitmap bitmap = null;
        try {
            SmbFile smbFile = new SmbFile(picPath);
            if (smbFile.exists()){
                int len = smbFile.getContentLength();
                byte[] data = new byte[len];
                SmbFileInputStream in = new SmbFileInputStream(smbFile);
                int off = 0, n;
                // Example: a length of 5000 read as 4096 then 904 bytes stops at off 5000; if the
                // stream ends early, only the off bytes actually read are decoded.
                while (off < len && (n = in.read(data, off, len - off)) != -1){
                    off += n;
                }
                bitmap = BitmapFactory.decodeByteArray(data, 0, off);
                in.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void saveMyBitmap(String bitName, Bitmap bitmap) throws IOException {
        // Writes into external storage /Android/data/obnedor/cache and creates the folder if
        // needed.
        File file_cache_path = new File(Environment.getExternalStorageDirectory() + "/Android/data/obnedor/cache");
        if (!file_cache_path.exists()) {
            file_cache_path.mkdirs();
        }
        //小图命名
        int index = bitName.lastIndexOf(".");
        // Drops only the last extension: "poster.jpg" becomes poster.png, "a.b.jpg" becomes
        // a.b.png, and a name without a dot is used whole.
        String name_sub = index != -1 ? bitName.substring(0, index) : bitName;
        Log.e("重新命名", name_sub);
        File f = new File(Environment.getExternalStorageDirectory() + "/Android/data/obnedor/cache/"+name_sub+".png");
        // If the file already exists, opening the output stream below truncates it, so an earlier
        // copy is overwritten.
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

}
