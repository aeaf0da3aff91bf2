/*
 * Plain holder for a device serial number plus host, port, gid, the three topic strings, and a
 * username and password.
 */
package com.obnedor.server.bean;

public class SnBean {
    public String sn;
    public String host;
    public String ctopic;
    public String stopic;
    public String ktopic;
    public String gid;
    /**
     * Port stays a String; nothing here parses it.
     */
    public String port;
    public String username;
    public String password;

    @Override
    public String toString() {
        return "sn:" + sn + " + host:" + host + " + ctopic:" + ctopic + " + stopic:" + stopic +
                " + ktopic:" + ktopic + " + gid:" + gid + " + port:" + port+"+username:"+username+"+password:"+password;
    }
}
