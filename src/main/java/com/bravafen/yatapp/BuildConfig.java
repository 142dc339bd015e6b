package com.bravafen.yatapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bravafen.yatappfms";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Fms";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "2.0.15";
}
