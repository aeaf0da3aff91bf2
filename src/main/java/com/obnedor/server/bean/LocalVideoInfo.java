/*
 * Serializable record for a video on local storage, holding its name, path and picture. Equality
 * and hash go by name alone and ignore case, so two records whose names differ only in case count
 * as one in a HashSet.
 */
package com.obnedor.server.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class LocalVideoInfo implements Serializable {

    public String id;
    public String name;
    public String newname;

    public String pic;
    public String path;
    public boolean status;

    @Override
    public String toString() {
        // Shows name, path and pic only; id, newname and status are left out.
        return "name:" + name + '+' + "path:" + path + '+' + "pic:" + pic;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LocalVideoInfo){
            LocalVideoInfo other = (LocalVideoInfo) o;
            // Equal only when both names are non-empty and match ignoring case, so records with
            // empty or null names never equal one another.
            if (!TextUtils.isEmpty(other.name)
                    &&!TextUtils.isEmpty(this.name) &&
                    this.name.equalsIgnoreCase(other.name)){
                return true;
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Agrees with equals: names that differ only in case give the same code.
     */
    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; name != null && i < name.length(); i++) {
            // Upper then lower casing folds each char the way equalsIgnoreCase compares it, so
            // "Ab" and "aB" both hash as "ab".
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }
}
