package com.syrotro.office.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.syrotro.office.base";
  public static final String BUILD_TYPE = "release";
  // Field from build type: release
  public static final boolean BRUSH_TOGGLE = true;
  // Field from build type: release
  public static final boolean COMMENT_TOGGLE = true;
  // Field from build type: release
  public static final boolean TASK_TOGGLE = false;
}
