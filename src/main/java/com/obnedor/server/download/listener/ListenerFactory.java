/*
 * Turns a file-type code into a new listener, one instance per call, so each download keeps its
 * own tag and state.
 */
package com.obnedor.server.download.listener;

/**
 * 各个listener的封装
 */
public class ListenerFactory {

    /**
     * Any code outside 0 to 5 falls back to an MP4 listener through the default case.
     */
    public static final int MP4 = 0, MKV = 1, M3U8 = 2, SRT = 3, ISO = 4, NFO = 5;

    /**
     * The returned listener has tag 0 until the caller sets it.
     */
    public static BaseDownloadListener createListener(int type) {
        BaseDownloadListener listener;
        switch (type) {
            case MP4:
                listener = new MP4DownloadListener();
                break;
            case MKV:
                listener = new MKVDownloadListener();
                break;
            case M3U8:
                listener = new M3U8DownloadListener();
                break;

            case SRT:
                listener = new SrtDownloadListener();
                break;
            case ISO:
                listener = new ISODownloadListener();
                break;
            case NFO:
                listener = new NfoDownloadListener();
                break;
            default:
                listener = new MP4DownloadListener();
                break;
        }

        return listener;

    }

}
