package com.fenlalix.braincar;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenlalix.braincar";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "1.7.0";
  // The server's address, a build field (added by hand: this copy of BuildConfig is not generated)
  public static final String SERVER_URL = "http://203.0.113.10:8086";

  /**
   * The firmware and app-update server's base address: the system property braincar.server if set (read at
   * each call, so a run or a test can point the app at another server), else SERVER_URL.
   */
  public static String serverUrl() {
    return System.getProperty("braincar.server", SERVER_URL);
  }
}
