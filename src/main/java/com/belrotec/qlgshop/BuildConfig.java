package com.belrotec.qlgshop;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LEO_DEBUG = false;
  public static final String APPLICATION_ID = "com.belrotec.qlgshop";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "com_belrotec_qlgshop_Release";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "v1.0.2";
}
