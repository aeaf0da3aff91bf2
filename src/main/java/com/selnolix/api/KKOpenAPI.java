/*
 * Wraps vendor TV services for storage, wired MAC and screen capture behind a singleton that first
 * checks whether they exist by loading three vendor classes. When any is missing, every query
 * returns null or -1 and screen capture reports a null bitmap, so callers can run on other
 * devices. The Context from the first getInstance call is kept in the static instance for later
 * calls.
 */
package com.selnolix.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.selnolix.android.net.ethernet.EthernetDevInfo;
import com.selnolix.android.net.ethernet.EthernetManager;
import com.selnolix.android.storage.KKStorageManager;
import com.selnolix.android.tv.KKCommonManager;
import com.selnolix.android.tv.common.KKTVCamera;

import java.util.ArrayList;
import java.util.List;

public class KKOpenAPI {

    /**
     * Path fragments a volume must contain to be listed; matching uses contains, so subpaths such
     * as /mnt/usb/sda1 qualify.
     */
    private static final String USB_BASE_USB_PATH = "/mnt/usb/sd";
    private static final String USB_BASE_USB_PATH_2 = "/storage/udisk/sd";
    private static final String USB_BASE_SDCARD_PATH = "/mnt/sdcard";

    private boolean isSelnolixTV;
    private Context mContext;
    private static KKOpenAPI mKKCommonManager = null;

    private KKOpenAPI(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!!!");
        }
        mContext = context;
        // Class.forName throws when a class is absent, so isSelnolixTV is true only if all three
        // load.
        try {
            Class.forName("com.selnolix.android.net.ethernet.EthernetManager");
            Class.forName("com.selnolix.android.storage.KKStorageManager");
            Class.forName("com.selnolix.android.tv.KKCommonManager");
            isSelnolixTV = true;
        } catch (ClassNotFoundException e) {
            isSelnolixTV = false;
        }
    }

    /**
     * Later calls ignore their context argument and return the instance built from the first one.
     */
    public static KKOpenAPI getInstance(Context context) {
        if (mKKCommonManager == null) {
            synchronized (KKOpenAPI.class) {
                if (mKKCommonManager == null) {
                    mKKCommonManager = new KKOpenAPI(context);
                }
            }
        }
        return mKKCommonManager;
    }

    public boolean isSelnolixTV() {
        return isSelnolixTV;
    }

    /**
     * Returns null off the vendor platform, otherwise an array, possibly empty, of volumes that
     * match a prefix and whose state is exactly "mounted".
     */
    public String[] getVolumePaths() {
        if (!isSelnolixTV) {
            return null;
        }
        List<String> result = new ArrayList<>();
        final String[] pathList = KKStorageManager.getInstance(mContext).getVolumePaths();
        if (pathList != null) {
            for (String path : pathList) {
                if (path.contains(USB_BASE_SDCARD_PATH) || path.contains(USB_BASE_USB_PATH) || path.contains(USB_BASE_USB_PATH_2)) {
                    String state = KKStorageManager.getInstance(mContext).getVolumeState(path);
                    if ("mounted".equals(state)) {
                        result.add(path);
                    }
                }
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * -1 marks an unsupported platform; otherwise the size comes from the vendor storage class for
     * the given path.
     */
    public long getVolumeTotalSize(String path) {
        if (!isSelnolixTV) {
            return -1;
        }
        return KKStorageManager.getTotalMemorySize(path);
    }

    public long getVolumeFreeSize(String path) {
        if (!isSelnolixTV) {
            return -1;
        }
        return KKStorageManager.getAvailableMemorySize(path);
    }

    /**
     * Returns null off the vendor platform or when the manager is null; with no stored config, the
     * MAC is read from a fresh DHCP-mode config instead.
     */
    public String getWiredMac() {
        if (!isSelnolixTV) {
            return null;
        }
        String mac = null;
        EthernetManager mEthManager = EthernetManager.getInstance(mContext);
        if (mEthManager != null) {
            EthernetDevInfo mEthInfo = mEthManager.getConfig();
            if (mEthInfo == null) {
                mEthInfo = new EthernetDevInfo();
                mEthInfo.setConnectMode(EthernetDevInfo.CONN_MODE.CONN_MODE_DHCP);
            }
            mac = mEthInfo.getMacAddress();
        }
        return mac;
    }

    /**
     * A null callback makes this a no-op; off the vendor platform the callback gets null at once.
     */
    public void screenCapture(final ScreenCaptureCallback callback) {
        if (callback == null) {
            return;
        }
        if (!isSelnolixTV) {
            callback.onFinished(null);
            return;
        }
        // Requests a 1920x1080 capture of the full current picture, with the result delivered
        // through the callback.
        KKCommonManager.getInstance(mContext).takePictureofTV(1920, 1080, new KKTVCamera.TakePictureCallback() {
            @Override
            public void onPictureTaken(Bitmap bitmap) {
                // The bitmap is recycled right after onFinished returns, so a callback that needs
                // the pixels later must copy them first.
                callback.onFinished(bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }

            }
        }, KKCommonManager.EN_KK_CAPTURE_MODE.CURRENT_ALL);
    }

    /**
     * Receives the captured bitmap, or null on devices without the vendor services.
     */
    public interface ScreenCaptureCallback {
        void onFinished(Bitmap bitmap);
    }

}
