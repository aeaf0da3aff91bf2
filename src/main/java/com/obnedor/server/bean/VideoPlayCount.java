/*
 * Serializable record of one playback report: device model, Android and app versions, package
 * name, location, a videoInfo string, play time, peripheral and flag, each stored as a String.
 */
package com.obnedor.server.bean;

import java.io.Serializable;

public class VideoPlayCount implements Serializable {
    public String deviceModel;
    public String location;
    public String videoInfo;
    public String playTime;
    public String androidVersion;
    public String appVersion;
    public String packageName;
    public String peripheral;
    public String flag;

    /**
     * Quotes every field; a null field appears as null inside the quotes.
     */
    @Override
    public String toString() {
        return "VideoPlayCount{" +
                "deviceModel='" + deviceModel + '\'' +
                ", location='" + location + '\'' +
                ", videoInfo='" + videoInfo + '\'' +
                ", playTime='" + playTime + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", packageName='" + packageName + '\'' +
                ", peripheral='" + peripheral + '\'' +
                ", flag='" + flag + '\'' +
                '}';
    }
}
