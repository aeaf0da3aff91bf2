package com.obnedor.server.bean;

/**
 * Sizes are kept as text; convert them before comparing, since as strings "9" sorts after "10".
 */
public class StorageBean {
	public String type;   //设备类型,包含usb-cdrom, cdrom, harddisk ,usb-harddisk  外接usb盘符：usb-harddisk  内置sd卡： harddisk
	public String path;	  //路径
	public String uuid; // 设备 UUID    //uuid只有移动硬盘才有
	public String blockSize;   //硬盘总大小
	public String aliveSize;   //空闲大小
	
	
	
	@Override
	public String toString() {
		return "StorageBean{" +
				"type='" + type + '\'' +
				", path='" + path + '\'' +
				", uuid='" + uuid + '\'' +
				", blockSize='" + blockSize + '\'' +
				", aliveSize='" + aliveSize + '\'' +
				'}';
	}
}
