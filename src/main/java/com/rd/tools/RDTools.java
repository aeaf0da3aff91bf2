/*
 * Reads device facts: storage volumes under /storage, typed as SD, USB or SATA from their disk's
 * sysfs path; the eth0 MAC address, read from sysfs and cached in a static field; and the product
 * model system property.
 */
package com.rd.tools;

import android.content.Context;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RDTools {
	/**
	 * Type codes stored in MountInfo by getMountInfos; a volume that matches none keeps -1.
	 */
	public static final int MOUNT_TYPE_SD = 0;
	public static final int MOUNT_TYPE_USB = 1;
	public static final int MOUNT_TYPE_SATA = 2;
	//mac地址
	public static String MAC_ADDRESS = null;
	
	/**
	 * Returns null when the storage manager gives no volume list, otherwise a possibly empty list
	 * holding only volumes whose path starts with /storage.
	 */
	public static List<MountInfo> getMountInfos(Context context){
		List<MountInfo> mountInfos = new ArrayList<>();
		List<String> mDevices = new ArrayList<>();
		if(mountInfos!=null) mountInfos.clear();
		if(mDevices!=null) mDevices.clear();
		
		StorageManager sm = StorageManager.from(context);
		List<VolumeInfo> infos = null;
		if(sm!=null) infos = sm.getVolumes();
		if(infos==null) return null;
		
		for(int i=0;i<infos.size();i++){
		    VolumeInfo info = infos.get(i);
		    if(info.path!=null&& info.path.startsWith("/storage")){
		    	MountInfo newMountDev = new MountInfo();
		    	newMountDev.setMountPath(info.path);
		    	// The emulated volume path is a parent directory, so the path for user 0 is
		    	// substituted and typed as SD.
		    	if(info.path.equals("/storage/emulated")){
		    		newMountDev.setMountPath("/storage/emulated/0");
		    		newMountDev.setMountType(MOUNT_TYPE_SD);
		    	}
		    	// Runs after the emulated case, so a matching disk sysPath overrides that type;
		    	// volumes with no disk or an unmatched sysPath keep their earlier type.
		    	if(info.disk!=null){
		    		if(info.disk.sysPath.contains("98000000.sdmmc")){
						newMountDev.setMountType(MOUNT_TYPE_SD);
					}else if(info.disk.sysPath.contains("/usb")){
						newMountDev.setMountType(MOUNT_TYPE_USB);
					}else if(info.disk.sysPath.contains("9803f000.sata")){
						newMountDev.setMountType(MOUNT_TYPE_SATA);
					}
		    	}
		    	mountInfos.add(newMountDev);
		    }
		}
		return mountInfos;
	}
	public static String getEthMac(){
		// Cached after the first successful read; if the file is missing or unreadable, null is
		// returned and the read is retried on the next call.
		if(MAC_ADDRESS!=null) return MAC_ADDRESS;
		File file=new File("/sys/class/net/eth0/address");
		FileReader fr=null;
		String tempString = null;
        try {
			fr=new FileReader(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        if(fr!=null){
        	BufferedReader reader = new BufferedReader(fr);
			try {
				tempString = reader.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		if(tempString!=null){
			// Trimming removes surrounding whitespace from the sysfs line.
			MAC_ADDRESS=tempString.trim();
		}
		return MAC_ADDRESS;
	}
	public static String getDeviceMode(){
		return SystemProperties.get("ro.product.model");
	}
}
