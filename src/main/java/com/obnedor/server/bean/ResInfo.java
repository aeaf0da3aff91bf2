package com.obnedor.server.bean;

import com.j256.ormlite.field.DatabaseField;

public class ResInfo {
    public static final String _ID = "_id";
    @DatabaseField(generatedId = true)
    public int _id;
    @DatabaseField(columnName = "name")
    public String name;

    /**
     * Constant prefix; VideoInfo puts it in front of pic_local and file.
     */
    public String getVirtualPath() {
        return "/zj";
    }

    @Override
    public String toString() {
        return "ResInfo{" +
                "_id=" + _id +
                ", name='" + name + '\'' +
                '}';
    }
}
