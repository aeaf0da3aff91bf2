/*
 * Generic response envelope with a result code and message and a typed data payload. It also has
 * public fields for a video, a playlist, a task video list and a local video list. Callers read
 * the private parts through getters and the rest as fields, and toString shows everything except
 * row.
 */
package com.obnedor.server.bean;

import com.obnedor.server.download.task.TaskVideoInfo;

import java.util.List;

public class HttpResult<T> {

    /**
     * resultcode has a getter but no setter, so code outside the class can only read it.
     */
    private String resultcode;
    private String resultinfo;
    private T data;

    public String getResultcode() {
        return resultcode;
    }

    public String getResultinfo() {
        return resultinfo;
    }

    public void setResultinfo(String resultinfo) {
        this.resultinfo = resultinfo;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResult{" +
                "resultcode='" + resultcode + '\'' +
                ", resultinfo='" + resultinfo + '\'' +
                ", data=" + data +
                ", playlistinfo=" + playlistinfo +
                ", videoInfo=" + videoinfo +
                ", videolist=" + videolist +
                '}';
    }

    /**
     * These public fields sit beside data, so one response can carry both a typed payload and
     * these objects.
     */
    public VideoInfo videoinfo;

    public PlayInfo playlistinfo;

    public List<TaskVideoInfo> videolist;

    public List<LocalVideoInfo> row;


}
