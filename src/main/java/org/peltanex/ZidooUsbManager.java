/*
 * Keeps a list of mounted storage volumes in step with media broadcasts and reports each change to
 * one listener. init scans the volumes on a background thread and passes a copy to onInit, then
 * registers a receiver for mount, removal and bad-removal broadcasts on file URIs. Each broadcast
 * starts a thread that rescans the volumes and compares them with the kept list under this
 * object's lock, which getDevices also takes. Call release after init to unregister the receiver.
 */
package org.peltanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * USB storage manager
 */
public class ZidooUsbManager {
	private Context context;
	/**
	 * Last known volumes; every read and write takes this object's monitor.
	 */
	private ArrayList<ZDevice> devices = new ArrayList<ZDevice>();
	private OnUsbListener listener = null;
	private BroadcastReceiver usbReceiver = null;

	public ZidooUsbManager(Context context) {
        this.context = context;
	}
	
	/** Usb change listener */
	public interface OnUsbListener{
		/** Carries all volumes found at start */
		public void onInit(ArrayList<ZDevice> devices);
		public void onMount(ZDevice device, String mount);
		public void onUmount(ZDevice device, String mount);
	}
	
	public void setOnUsbListener(OnUsbListener listener) {
		this.listener = listener;
	}
	
	/** Start manager and listening */
	public void init() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<ZDevice> found;
				synchronized (ZidooUsbManager.this) {
					devices = DeviceUtils.getVolumesForMarshmallow(context);
					// The copy is taken inside the lock, so the listener gets a snapshot that
					// later mount or umount threads cannot change.
					found = new ArrayList<ZDevice>(devices);
				}
				if (listener != null) {
					listener.onInit(found);
				}
			}
		}).start();
		
		usbReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(final Context context, Intent intent) {
				try {
					final String path = intent.getData().getPath();
					String action = intent.getAction();
					// Skips broadcasts whose path contains the text null or lies under /dev/, so
					// only real mount paths start a rescan.
					if (path.contains("null") || path.startsWith("/dev/")) {
						return;
					}
					
					if (action.equals(Intent.ACTION_MEDIA_REMOVED) ||
						action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {

						new Thread(new Runnable() {
							@Override
							public void run() {
								umount(context, path);
							}
						}).start();

					} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								mount(context, path);
							}
						}).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addDataScheme("file");
		
		context.registerReceiver(usbReceiver, filter);
	}
	
	/** Get a copy of the currently known devices */
	public synchronized ArrayList<ZDevice> getDevices() {
		return new ArrayList<ZDevice>(devices);
	}
	
	/** Unregister listener */
	public void release() {
		if (usbReceiver != null) {
			context.unregisterReceiver(usbReceiver);
		}
	}
	
	private synchronized void umount(Context context, String path) {
		ArrayList<ZDevice> ds = DeviceUtils.getVolumesForMarshmallow(context);
		ZDevice zDevice = null;
		// Picks the first kept device whose path is missing from the fresh scan; e.g. kept [/a,
		// /b] with scan [/a] picks /b. The broadcast path is only handed on to the listener.
		for (ZDevice zd : devices) {
			boolean gone = true;
			for (int i = 0; i < ds.size(); i++) {
				if (zd.getPath().equals(ds.get(i).getPath())) {
					gone = false;
					break;
				}
			}
			if (gone) {
				zDevice = zd;
				break;
			}
		}
		
		if (listener != null && zDevice != null) {
			devices.remove(zDevice);
			listener.onUmount(zDevice, path);
		}
	}

	private synchronized void mount(Context context, String path) {
		ArrayList<ZDevice> ds = DeviceUtils.getVolumesForMarshmallow(context);
		ZDevice zDevice = null;
		// Mirror of umount: picks the first scanned volume whose path is not yet kept, so kept
		// [/a] with scan [/a, /b] adds /b.
		for (ZDevice zd : ds) {
			boolean haveit = false;
			for (ZDevice zDevice2 : devices) {
				if (zDevice2.getPath().equals(zd.getPath())) {
					haveit = true;
					break;
				}
			}
			if (!haveit) {
				zDevice = zd;
				break;
			}
		}

		if (listener != null && zDevice != null) {
			devices.add(zDevice);
			listener.onMount(zDevice, path);
		}
	}
}
