/*
 * Serializable record for an app update entry: id, name, package, system version, upgrade notes,
 * download url and two int codes.
 */
package com.obnedor.server.bean;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public String id;//ID
    public String name; //应用名称
    public String package_name; //包名
    public String sys_version; //系统版本号
    public String upgrade_desc; //升级说明
    public String url; //下载地址
    public int flag;
    public int type;

    @Override
    public String toString() {
        // Shows only sys_version, url and flag; id, name, package_name, upgrade_desc and type
        // never appear.
        return
                "sys_version:" + sys_version +
                        "+url:" + url +
                        "+flag:" + flag +
                        "+sys_version:" + sys_version;
    }
}
