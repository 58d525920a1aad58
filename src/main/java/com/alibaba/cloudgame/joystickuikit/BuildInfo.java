package com.alibaba.cloudgame.joystickuikit;

/**
 * Fixed build constants for this library. DEBUG is always false here.
 */
public final class BuildInfo {

  public static final String APPLICATION_ID="com.alibaba.cloudgame.joystickuikit";
  public static final String BUILD_TYPE="release";
  public static final String FLAVOR="";
  public static final boolean DEBUG=false;
  public static final int VERSION_CODE=5;
  public static final String VERSION_NAME="1.2.8";

}
