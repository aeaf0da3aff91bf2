/*
 * Base tag that records the database key of one download.
 */
package com.obnedor.server.download.tag;

public class BaseDownloadTag {

    //dbs中对应的ID号
    public int dbKEY;
}
