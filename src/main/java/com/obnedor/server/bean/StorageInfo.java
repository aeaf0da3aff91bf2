/*
 * Serializable holder of one storage root's path, filled by StorageUtil.listAvaliableStorage.
 */
package com.obnedor.server.bean;

import java.io.Serializable;

public class StorageInfo implements Serializable {
    public String path;
}
