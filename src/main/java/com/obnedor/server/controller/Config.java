/*
 * Constant keys and allowed values for stored settings. Each KEY_ constant names a setting, the V_
 * constants give its values, and each *_DEFAULT aliases one of those values so the defaults stay
 * equal to a listed value.
 */
package com.obnedor.server.controller;

public final class Config {

    public static final String KEY_GUEST_SWITCH = "key_guest_switch";
    public static final String V_GUEST_SWITCH_ON = "on";
    public static final String V_GUEST_SWITCH_OFF = "off";
    /**
     * The default is the off value itself, so equals against V_GUEST_SWITCH_OFF holds for it.
     */
    public static final String V_GUEST_SWITCH_DEFAULT = V_GUEST_SWITCH_OFF;

    /* 宿主机网关下载开关
    *  on
    *  off 如果通过路由器外网下载，服务器应该暂停下载
    */
    public static final String KEY_DOWNLOAD_ON_LTE = "key_download_on_lte";
    public static final String V_DOWNLOAD_ON_LTE_ON = "on";
    public static final String V_DOWNLOAD_ON_LTE_OFF = "off";
    public static final String V_DOWNLOAD_ON_LTE_DEFAULT = V_DOWNLOAD_ON_LTE_OFF;

    /* 超过下载阈值时的事件
    *  KEY_OVER_THRESHOLD_EVENT
    *  notify
    *  stop  如果超过下载阈值，做通知还是停止下载
    */
    public static final String KEY_OVER_THRESHOLD_EVENT = "key_over_threshold_event";
    public static final String V_THRESHOLD_EVENT_NOTIFY = "notify";
    public static final String V_THRESHOLD_EVENT_STOP= "stop";
    /**
     * Defaults to stop, so without a stored value the stop behaviour applies.
     */
    public static final String V_THRESHOLD_EVENT_DEFAULT = V_THRESHOLD_EVENT_STOP;

    public static final String KEY_DOWNLOAD_THRESHOLD = "key_download_threshold";
    /**
     * The only setting here with a numeric default rather than one of a set of strings.
     */
    public static final int V_DOWNLOAD_THRESHOLD_DEFAULT = 1024;

    /**
     * 首选项KEY
     */
    public static final String KEY_VIDEO_STORAGE = "pref_video_storage";

    public static final String KEY_COMPATIBILITY_VERSION_116 = "key_compatibility_version_116";
    public static final String KEY_COMPATIBILITY_VERSION_115 = "key_compatibility_version_115";

    /**
     * Keys for a stored QR code URL and its associated time value.
     */
    public static final String QRCODE_URL = "qrcode_url";
    public static final String QRCODE_TIME = "qrcode_time";

}
