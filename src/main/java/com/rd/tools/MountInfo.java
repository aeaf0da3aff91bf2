/*
 * Mutable holder pairing a mount path with a device type; the path stays null and the type -1
 * until set.
 */
package com.rd.tools;

public class MountInfo {
    //挂载点路径
    private String mountPath=null;
    //挂载设备类型
    private int mountType=-1;
    public String getMountPath(){
        return mountPath;
    }
    public void setMountPath(String mountPath){
        this.mountPath = mountPath;
    }
    public int getMountType(){
        return mountType;
    }
    public void setMountType(int type){
        this.mountType = type;
    }
}
