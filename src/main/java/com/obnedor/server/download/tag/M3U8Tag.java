/*
 * Tags a download as an m3u8 playlist or a numbered ts segment.
 */
package com.obnedor.server.download.tag;

public class M3U8Tag extends BaseDownloadTag {

    public static int TYPE_M3U8 = 1;
    public static int TYPE_TS = 2;

    public int type = TYPE_M3U8;
    
    public int tsIndex;
}
