// Stand-in for the TV platform's Ethernet configuration; only reached on that TV, which KKOpenAPI never finds here.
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
