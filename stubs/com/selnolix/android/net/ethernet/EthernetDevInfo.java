// Compile-only stand-in for the TV platform's Ethernet configuration; the build leaves it out of the app.
package com.selnolix.android.net.ethernet;

public class EthernetDevInfo {

    public enum CONN_MODE {
        CONN_MODE_DHCP
    }

    private String mMacAddress;

    public void setConnectMode(CONN_MODE mode) {
    }

    public String getMacAddress() {
        return mMacAddress;
    }
}
