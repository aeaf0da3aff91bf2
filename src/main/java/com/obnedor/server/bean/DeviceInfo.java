package com.obnedor.server.bean;

/**
 * Fields start as null, so unset values read as null, not empty.
 */
public class DeviceInfo {

    /**电池电量*/
    public String battery=null;

    /**wifi SSID*/
    public String ssid=null;

   /**中继器联网状态*/
    public String relay_state=null;
    
}
