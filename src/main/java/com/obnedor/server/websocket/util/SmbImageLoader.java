package com.obnedor.server.websocket.util;

import android.content.Context;
import android.widget.ImageView;

import com.obnedor.server.bean.LocalVideoInfo;

/**
 * Thin entry point that passes every call on to SmbImageLoaderUtil.
 */
public class SmbImageLoader {

    /**
     * 加载图片,保存在内存中
     * @param context
     * @param url
     * @param imageView
     */
    public static void loadImage(Context context, LocalVideoInfo url, ImageView imageView){
        // Uses url.pic as the picture path and url.name for naming.
        SmbImageLoaderUtil.loadImage(context, url, imageView);
    }

    /**
     * 清除缓存
     * @param context
     */
    public static void clearCache(Context context){
        SmbImageLoaderUtil.clearCache(context);
    }
}
