/*
 * Holds one url string, which toString prints.
 */
package com.obnedor.server.bean;

public class QrCodeBean {

    public String url;

    @Override
    public String toString() {
        return "QrCodeBean{" +
                "url=" + url +
                '}';
    }
}
