package com.obnedor.server.smb;

/**
 * One host of the local subnet, by its IPv4 address.
 */
public class AreaDeviceBean {
    private final String ip;

    public AreaDeviceBean(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
