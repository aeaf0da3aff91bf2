/*
 * Holds a video id and its playlist id as returned by the task request; toString formats both for
 * logging.
 */
package com.obnedor.server.download.task;

public class TaskVideoInfo {
    public int videoid;
    public int playlistid;

    @Override
    public String toString() {
        return "TaskVideoInfo{" +
                "videoid=" + videoid +
                ", playlistid=" + playlistid +
                '}';
    }
}
