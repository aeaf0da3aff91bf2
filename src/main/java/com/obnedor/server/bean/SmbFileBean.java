/*
 * jcifs SmbFile that also carries a name and an isExist flag, both set by the caller.
 */
package com.obnedor.server.bean;

import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

public class SmbFileBean extends SmbFile {

    public String name;
    public boolean isExist;

    public SmbFileBean(String url) throws MalformedURLException {
        super(url);
    }
}
