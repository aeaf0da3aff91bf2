/*
 * ORMLite entity for the samba table, one row per saved SMB share with its server name and IP,
 * share path, and integer sort and type values.
 */
package com.obnedor.server.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "samba")
public class Samba {
    /**
     * ORMLite assigns this key on insert; a new object holds 0 here until it is created.
     */
    @DatabaseField(generatedId = true)
    public long id;
    @DatabaseField(columnName = "firstCalledName")
    public String firstCalledName;//首次查询的名字
    @DatabaseField(columnName = "nextCalledName")
    public String nextCalledName;//服务器设置的名字
    @DatabaseField(columnName = "serverName")
    public String serverName;
    @DatabaseField(columnName = "serverIp")
    public String serverIp;
    @DatabaseField(columnName = "path")
    public String path;
    /**
     * Kept as an int, though toString prints it in quotes like the text fields.
     */
    @DatabaseField(columnName = "sort")
    public int sort;
    @DatabaseField(columnName = "type")
    public int type;

    @Override
    public String toString() {
        return "Samba{" +
                "id=" + id +
                ", firstCalledName='" + firstCalledName + '\'' +
                ", nextCalledName='" + nextCalledName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", path='" + path + '\'' +
                ", sort='" + sort + '\'' +
                '}';
    }
}
