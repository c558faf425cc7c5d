package com.brasavan.sdk.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String APPLICATION_ID = "com.imagesearch.reverseimage.searchwithcamera";
    public final static String BUILD_TYPE = "debug";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 107;
    public final static String VERSION_NAME = "1.0.7";
}
