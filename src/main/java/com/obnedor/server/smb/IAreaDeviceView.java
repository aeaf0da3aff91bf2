package com.obnedor.server.smb;

import java.util.List;

/**
 * 设备视图  文件共享页面
 *
 */
public interface IAreaDeviceView {
	/**
	 *更新显示设备
	 * @param isChange
	 * @param numDevice
	 * @param attachedDeviceList
	 */
	void upListData(boolean isChange, int numDevice, List<AreaDeviceBean> attachedDeviceList);

	/**
	 * 更新选中
	 * @param localBean
	 */
	void upLocalData(AreaDeviceBean localBean);
}
