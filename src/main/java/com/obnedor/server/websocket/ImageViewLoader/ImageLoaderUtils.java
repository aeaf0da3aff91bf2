/*
 * Wraps Glide so a caller can load an image into an ImageView in one call, from a URL string, a
 * drawable resource id or a local File. Each method builds one Glide request bound to the given
 * context's lifecycle and ends with into(), which starts the load asynchronously and replaces any
 * earlier request on the same view. The variants differ only in the placeholder and error
 * drawables they set and in whether caching is bypassed.
 */
package com.obnedor.server.websocket.ImageViewLoader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obnedor.server.R;

import java.io.File;

public class ImageLoaderUtils {

    public static void displayImage(Context context, ImageView imageView, String str_url) {
        Glide.with(context)
                .load(str_url)
                .into(imageView);
    }

    /**
     * The placeholder shows while the URL loads, and the error drawable replaces it if the load
     * fails.
     */
    public static void displayImage(Context context, ImageView imageView,
                                    int res_id_default,int res_id_error, String str_url) {
        Glide.with(context)
                .load(str_url)
                .error(res_id_error)
                .placeholder(res_id_default)
                .into(imageView);
    }


    public static void displayImage(Context context, ImageView imageView, int resId) {
        Glide.with(context)
                .load(resId)
                .into(imageView);
    }

    /**
     * The fixed default_video drawable stays in the view until the resource is decoded.
     */
    public static void displayImageWithNormal(Context context, ImageView img, int resId) {
        Glide.with(context)
                .load(resId)
                .placeholder(R.drawable.default_video)
                .into(img);
    }

    public static void displayDefaultImage(Context context, ImageView img, int id) {
        Glide.with(context)
                .load(id)
                .into(img);
    }

    public static void displayImageFile(Context context, ImageView imageView, File file) {
        Glide.with(context)
                .load(file)
                .placeholder(R.drawable.default_video)
                .into(imageView);
    }

    public static void displayImage(Context context, ImageView imageView,
                                    int res_id_default,int res_id_error, File file) {
        Glide.with(context)
                .load(file)
                .error(res_id_error)
                .placeholder(res_id_default)
                .into(imageView);
    }

    /**
     * Both the memory and disk caches are skipped, so each call decodes the resource again instead
     * of reusing a cached copy.
     */
    public static void displayImageNoDiskcache(Context context, ImageView img, int id) {
        Glide.with(context)
                .load(id)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(img);
    }
}
