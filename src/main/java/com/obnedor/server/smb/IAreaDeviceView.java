package com.obnedor.server.smb;

import java.util.List;

/**
 * 设备视图  文件共享页面
 *
 */
public interface IAreaDeviceView {
	/**
	 *更新显示设备
	 * @param isFirstPage
	 * @param areaType
	 * @param attachedDeviceList
	 */
	void upListData(boolean isFirstPage, int areaType, List<AreaDeviceBean> attachedDeviceList);

	/**
	 * 更新选中
	 * @param areaMemCount
	 */
	void upLocalData(AreaDeviceBean areaMemCount);
}
