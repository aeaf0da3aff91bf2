/*
 * Holds finished and total as long counts and speed as a double for one download.
 */
package com.obnedor.server.bean;

public class DownProgressInfo {
    public long finished;
    public double speed;
    public long total;
}
