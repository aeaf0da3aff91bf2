// Stand-in for the box vendor's volume scan: the mounted volumes that StorageManager reports.
package org.peltanex;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.util.ArrayList;

/**
 * Lists as ZDevice each StorageManager volume path whose state is mounted, in reported order.
 */
public class DeviceUtils {

    public static ArrayList<ZDevice> getVolumesForMarshmallow(Context context) {
        ArrayList<ZDevice> devices = new ArrayList<>();
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = storageManager.getVolumePaths();
        if (paths != null) {
            for (String path : paths) {
                if (Environment.MEDIA_MOUNTED.equals(storageManager.getVolumeState(path))) {
                    devices.add(new ZDevice(path));
                }
            }
        }
        return devices;
    }
}
