/*
 * Pairs a name with an int type code.
 */
package com.obnedor.server.bean;

/**
 * 视频类型.
 */
public class VideoType {
    public String name;
    public int type;

}
