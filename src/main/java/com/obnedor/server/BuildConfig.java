package com.obnedor.server;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.werouter.hometheater";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hometheater";
  public static final int VERSION_CODE = 122;
  public static final String VERSION_NAME = "1.2.0";
  public static final boolean OKHTTP_LOG = true;
}
