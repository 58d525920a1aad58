package com.alibaba.cloudgame.joystick.server.packet;

import android.os.Build;
import android.provider.Settings;

import com.alibaba.cloudgame.joystick.JoystickContexttUtil;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.util.UUID;

public class TvSettings {

  public static String getDevName() {
    // Falls back to "MODEL@MANUFACTURER" when the device_name setting is not a valid string.
    String str = Settings.System.getString(JoystickContexttUtil.getContext().getContentResolver(), "device_name");
    if(!StrUtil.isValidStr(str)) {
      str = Build.MODEL + "@" + Build.MANUFACTURER;
    }

    return str;
  }

  public static String getDevModel() {
    return Build.MODEL;
  }

  /**
   * One random value for the whole process, so the detect login and the real login give the
   * phone the same uuid.
   */
  private static final String sDevUuid = UUID.randomUUID().toString();

  public static String getDevUuid() {
    return sDevUuid;
  }
}
