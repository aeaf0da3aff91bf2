// Stand-in for the firmware mount service's volume record: mount point and device type.
package com.obnedor.server.websocket.util.Storage;

public class ExtraInfo {

    public String mMountPoint;
    public String mDevType;
}
