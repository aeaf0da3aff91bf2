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
     * @param video
     * @param imageView
     */
    public static void loadImage(Context context, LocalVideoInfo video, ImageView imageView){
        // Uses video.pic as the picture path and video.name for naming.
        SmbImageLoaderUtil.loadImage(context, video, imageView);
    }

    /**
     * 清除缓存
     * @param context
     */
    public static void clearCache(Context context){
        SmbImageLoaderUtil.clearCache(context);
    }
}
