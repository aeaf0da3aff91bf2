package org.peltanex;

import java.util.ArrayList;

/**
 * Device reorganise
 */
public interface DeviceReorganise {
    /** Flash file or folder */
    public static final int TAG_FLASH = 1;
    /** USB file or folder */
    public static final int TAG_USB = 2;
    /** Samba file or folder */
    public static final int TAG_SMB = 4;
    /** NFS file or folder */
    public static final int TAG_NFS = 8;

    /**
     * Get device list
     * @param tags Flags of type {@link #TAG_FLASH},{@link #TAG_USB},{@link #TAG_SMB},{@link #TAG_NFS}.May define them together.
     *             E.g. TAG_FLASH | TAG_USB will get flash devices and USB devices.
     * @param refresh if is true refresh data
     * @return Device list
     */
    public ArrayList<ZDevice> getDeviceList(int tags, boolean refresh);
}
