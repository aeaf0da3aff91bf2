/*
 * Measures storage capacity with StatFs and finds mounted external drives. getMntPath first asks
 * the hidden "mount" binder service for typed devices. Only when that yields nothing does it fall
 * back to StorageManager volume paths filtered by device-name substrings; getMntPathString reduces
 * either result to plain paths. getFileSystem reads the output of the mount command to find the
 * filesystem type for a file. The size methods keep no state and report 0 or "0GB" when StatFs
 * rejects the path.
 */
package com.obnedor.server.websocket.util;

import android.os.Build;
import android.os.IBinder;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.obnedor.server.App;
import com.obnedor.server.bean.StorageBean;
import com.obnedor.server.util.ALog;
import com.obnedor.server.util.ReflectionUtils;
import com.obnedor.server.websocket.util.Storage.ExtraInfo;
import com.obnedor.server.websocket.util.Storage.IMountService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HimdiaStorageUtil {

    /**
     * Returns capacity as block count times block size, or 0 if StatFs throws
     * IllegalArgumentException for the path. Below API 18 the int getters are used, but their
     * results land in long locals first, so the product is computed in long.
     */
    public static long getTotalSize(String path) {
        long totalSize = 0l;
        try {
            StatFs statFs = new StatFs(path);
            //4.3 之前
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockTotal = statFs.getBlockCount();
                long blockSize = statFs.getBlockSize();
                totalSize = blockTotal * blockSize;
            } else {
                long blockSize = statFs.getBlockSizeLong();
                long blockTotal = statFs.getBlockCountLong();
                totalSize = blockSize * blockTotal;
                ALog.d( "getTotalSize==" +"blockSize" + blockSize+ "  ,blockTotal==" + blockTotal);
            }

        } catch (IllegalArgumentException e) {

        }
        return totalSize;
    }

    /**
     * Same product as getTotalSize, but through the int getters at every API level. Widening to
     * long before multiplying keeps, say, 4096 × 1,000,000 blocks at 4,096,000,000 instead of
     * wrapping in int.
     */
    public static long getTotalSizeGoovis(String path) {
        long totalSize = 0l;
        try {
            StatFs statFs = new StatFs(path);

            long blockTotal = statFs.getBlockCount();
            long blockSize = statFs.getBlockSize();
            totalSize = blockTotal * blockSize;

        } catch (IllegalArgumentException e) {

        }
        return totalSize;
    }

    /**
     * Bytes available to applications, computed as available blocks times block size; 0 when the
     * path is rejected.
     */
    public static long getAvailableSize(String path) {
        long availableSize = 0l;
        try {
            StatFs statFs = new StatFs(path);
            //4.3 之前
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {

                long blockAvailable = statFs.getAvailableBlocks();
                long blockSize = statFs.getBlockSize();
                availableSize = blockAvailable * blockSize;
            } else {
                long blockSize = statFs.getBlockSizeLong();
                long blockAvailable = statFs.getAvailableBlocksLong();
                availableSize = blockSize * blockAvailable;
                ALog.d( "getAvailableSize==" +"blockSize" + blockSize+ "  ,blockAvailable==" + blockAvailable);
            }

        } catch (IllegalArgumentException e) {

        }
        return availableSize;
    }

    /**
     * Formats free space as whole GiB using integer division, so any fraction is dropped. For
     * example, 4096-byte blocks × 655,360 free = 2,684,354,560 bytes, divided by 1,073,741,824
     * gives 2, returned as "2GB". Less than 1 GiB and a rejected path both give "0GB".
     */
    public static String getAvailableSizeString(String path) {
        String availableSizeString = "0GB";
        long gb = 1024 * 1024 * 1024;
        try {
            StatFs statFs = new StatFs(path);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = statFs.getBlockSize();
                long blockAvailable = statFs.getAvailableBlocks();
                float size = (float) blockSize * blockAvailable / (float) gb;
                availableSizeString = blockSize * blockAvailable / gb + "GB";

            } else {
                long blockSize = statFs.getBlockSizeLong();
                long blockAvailable = statFs.getAvailableBlocksLong();
                float size = (float) blockSize * blockAvailable / (float) gb;
                availableSizeString = blockSize * blockAvailable / gb + "GB";
            }

        } catch (IllegalArgumentException e) {

        }
        return availableSizeString;
    }

    /**
     * Returns the devices the mount service reports, if there are any. Otherwise it lists each
     * StorageManager volume path through reflection and keeps only those matching the substrings
     * below.
     */
    public static List<StorageBean> getMntPath() {

        // An empty list covers both "no kept devices" and any failure inside the mount-service
        // lookup, because that method swallows its exceptions.
        List<StorageBean> storageBeanList = getMntPathByIMountService();
        if (storageBeanList.isEmpty()) {
            StorageManager mountManager = (StorageManager) App.getContext().getSystemService("storage");
            Method getVolumePathsMethod = ReflectionUtils.findMethod(StorageManager.class, "getVolumePaths");
            String[] paths = (String[]) ReflectionUtils.invokeMethod(getVolumePathsMethod, mountManager);
            for (String path : paths) {
                StorageBean storageBean = new StorageBean();
                storageBean.path = path;
                // Keeps sda, sdb, sdc, sdd, sde and extsd mounts. "sdcard" also contains "sdc", so it
                // is excluded explicitly. Every kept fallback entry is typed 硬盘.
                if (path.contains("sda") || path.contains("sdb") || (path.contains("sdc") && !path.contains("sdcard")) || path.contains("sdd") || path.contains("sde") || path.contains("extsd")) {
                    storageBean.type = "硬盘";
                    ALog.d(path + " will be used !!");
                    storageBeanList.add(storageBean);
                } else {
                    ALog.d(path + " will be ignored !!");
                }
            }
        } else {
            ALog.d("AIDL的方式获取mount设备成功");
        }

        return storageBeanList;
    }

    /**
     * Gets the system "mount" binder through reflection on android.os.ServiceManager and turns
     * each ExtraInfo into a StorageBean keyed by its mount point. Only SATA (stored as "硬盘"),
     * USB2.0 and USB3.0 devices are kept. Any exception is printed and the list built so far is
     * returned, so the result may be partial or empty.
     */
    public static List<StorageBean> getMntPathByIMountService() {
        List<StorageBean> storageBeanList = new ArrayList<>();
        try {
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = ServiceManager.getMethod("getService", String.class);
            Object st = getService.invoke(ServiceManager.newInstance(), "mount");
            // A null binder means nothing is registered under "mount"; the empty list then makes
            // getMntPath fall back.
            if (st != null) {
                IBinder binder = (IBinder) st;
                IMountService iMountService = IMountService.Stub.asInterface(binder);
                List<ExtraInfo> extraInfos = iMountService.getAllExtraInfos();
                if (extraInfos != null) {
                    for (ExtraInfo extraInfo : extraInfos) {
                        StorageBean storageBean = new StorageBean();
                        storageBean.path = extraInfo.mMountPoint;
                        switch (extraInfo.mDevType) {
                            case "SATA":
                                storageBean.type = "硬盘";
                                break;
                            case "USB2.0":
                                storageBean.type = "USB2.0";
                                break;
                            case "USB3.0":
                                storageBean.type = "USB3.0";
                                break;
                            default:
                                ALog.d(extraInfo.mMountPoint + " will be ignored !!");
                                // This continue applies to the enclosing for loop, so an unknown
                                // device type is skipped before it is logged as used or added.
                                continue;
                        }

                        ALog.d(extraInfo.mMountPoint + " will be used !!");
                        storageBeanList.add(storageBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storageBeanList;
    }

    /**
     * Keeps getMntPath's order and runs the full device lookup on every call.
     */
    public static List<String> getMntPathString() {
        List<String> pathList = new ArrayList<>();
        List<StorageBean> mntPath = getMntPath();
        for (StorageBean bean :
                mntPath) {
            pathList.add(bean.path);
        }
        return pathList;
    }

    /**
     * Runs mount and returns the token after the longest token that prefixes the file's absolute
     * path. Returns null if nothing matches or the command fails. For example, the line
     * "/dev/block/sda1 /mnt/sda1 vfat rw" and /mnt/sda1/a.mp4 give "vfat".
     */
    public static String getFileSystem(File file) {
        String type = null;
        int matched = 0;
        try {
            Process process = Runtime.getRuntime().exec("mount");
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            process.waitFor();
            String line;
            while ((line = br.readLine()) != null) {
                String[] datas = line.split("\\s+");
                for (int i = 0; i < datas.length - 1; i++) {
                    // Every token except the last is tried as a mount point, with the token after
                    // it taken as the type. "/" is excluded because it prefixes every absolute
                    // path. The length check keeps the longest prefix, so /mnt/sda1 wins over
                    // /mnt.
                    if (!datas[i].equals("/") && file.getAbsolutePath().startsWith(datas[i]) && datas[i].length() > matched) {
                        matched = datas[i].length();
                        type = datas[i + 1];
                    }

                }
            }
            br.close();
            process.destroy();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return type;
    }
}
