/*
 * Holds the build flavor name as the product name constant.
 */
package com.obnedor.server.websocket;

import com.obnedor.server.BuildConfig;

public class Contants {
    public static final String PRODUCTNAME = BuildConfig.FLAVOR;
}
