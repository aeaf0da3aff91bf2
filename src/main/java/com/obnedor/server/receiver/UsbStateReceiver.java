/*
 * Wraps a context-registered receiver that turns media and USB device broadcasts into calls on an
 * IUsbState callback supplied by its creator. Callers must call registerReceiver before any events
 * arrive and unRegisterReceiver when done. A single unregister removes both filter registrations,
 * because the same receiver instance is registered for both. Media mounted or checking becomes an
 * immediate "on", a USB device attach becomes "on" with a 2000 ms delay, and eject, removal or
 * detach all become "off".
 */
package com.obnedor.server.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import com.obnedor.server.util.ALog;

public class UsbStateReceiver extends BroadcastReceiver {
	private static final String TAG = "UsbStateReceiver";
	/**
	 * usb消息
	 */
	public static final int USB_STATE_MSG = 0x20;
	/**
	 * usb已mount事件
	 */
	public static final int USB_STATE_ON = 0x21;
	/**
	 * usb已eject事件
	 */
	public static final int USB_STATE_OFF = 0x22;
	/**
	 * 上下文得于广播初始化时用
	 */
	private Context mContext;
	/**
	 * 由创建者传入。
	 */
	private IUsbState iUsbState;

	public UsbStateReceiver(Context mContext, IUsbState iUsbState) {
		this.mContext = mContext;
		this.iUsbState = iUsbState;
	}

	/**
	 * 使用前，必须注册广播
	 */
	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry a file URI as their data, so this filter needs the "file" scheme
		// to match them; for that reason the device events go in a separate filter.
		intentFilter.addDataScheme("file");

		mContext.registerReceiver(this, intentFilter);

		// usb设备插拔事件，不带数据
		IntentFilter usbFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(this, usbFilter);
	}

	public void unRegisterReceiver() {
		mContext.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ALog.v("usb action = " + intent.getAction());
		// With no callback, every event is logged and then dropped.
		if (null == iUsbState)
			return;
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
				|| intent.getAction().equals(Intent.ACTION_MEDIA_CHECKING)) {
			iUsbState.OnUsbStateOn(0);
		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)
				|| intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
			iUsbState.OnUsbStateOff();
		} else if (intent.getAction().equals(
				UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
			// The delay is only passed along; the callback decides how to wait before acting.
			iUsbState.OnUsbStateOn(2000);
		} else if (intent.getAction().equals(
				UsbManager.ACTION_USB_DEVICE_DETACHED)) {
			iUsbState.OnUsbStateOff();
		}
	}

	/**
	 * usb状态接口
	 */
	public interface IUsbState {
		/**
		 * 当usb设备加电时触发事件
		 * @param delayMillis 延时毫秒数
		 */
		public abstract void OnUsbStateOn(int delayMillis);
		/**
		 * 当usb设备断电时触发事件
		 */
		public abstract void OnUsbStateOff();
	}
}
