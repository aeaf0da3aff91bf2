/*
 * Lists the kinds of storage device and folder this package distinguishes.
 */
package org.peltanex;

public enum DeviceType{
	FLASH,
	TF,
	USB,
	HDD,
	SMB,
	NFS,
	FOLDER_FLASH,
	FOLDER_EXTRA,
	FOLDER_NET,
	SPECIAL_A,
	SPECIAL_B,
	SPECIAL_C,
}
