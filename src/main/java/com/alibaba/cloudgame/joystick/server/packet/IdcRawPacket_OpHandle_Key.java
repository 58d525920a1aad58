/*
 * Decodes joystick axis input sent as a JSON array, framed as a 4-byte length followed by exactly
 * that many bytes of JSON. Only the first two array elements are read, each mapped to an AxisKey;
 * axis 0 or 2 fills axisKeyX, axis 1 or 5 fills axisKeyY, and axisKeyType records whether the last
 * element read had an axis below 2 or below 6.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpHandle_Key extends BaseIdcPacket {

  public int axisKeyType = 0;  // 0 for axis 0/1, 1 for axis 2..5
  public AxisKey axisKeyX;
  public AxisKey axisKeyY;

  /**
   * Holds the whole parsed array, including any elements after the first two.
   */
  public JSONArray axisArray;

  private String tag() {
    return LogEx.tag(this);
  }

  public IdcRawPacket_OpHandle_Key() {
    super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_AXIS);
  }

  @Override
  public void param_preEncode() {

  }

  @Override
  public int param_length() {
    return 8;
  }

  @Override
  public void param_encode(ByteBuffer bb) {

  }

  @Override
  public boolean param_decode(ByteBuffer bb) {
    boolean ok = true;
    int jsonLen = bb.getInt();
    int remainLen = bb.remaining();
    // The length prefix must account for every remaining byte, e.g. a prefix of 40 with 40 bytes
    // left passes, while 40 with 44 left fails before any JSON is read.
    if (jsonLen != remainLen) {
      ok = false;
      Log.e("shine", "param_DDecode getPacketID=" + getPacketID()+ "json len err, jsonLen=" +jsonLen +", remainLen=" +remainLen);
      return ok;
    }
    byte[] jsonBuffer = new byte[jsonLen];
    bb.get(jsonBuffer, 0, jsonLen);

    try {
      // new String uses the platform default charset, which is UTF-8 on Android.
      axisArray = JSONArray.parseArray((new String(jsonBuffer)));
      // An array with fewer than two elements still decodes as true but leaves both axis keys and
      // the type unchanged.
      if(axisArray.size() > 1){
        for (int i = 0; i < 2; i++){
          try {
            JSONObject object = (JSONObject) axisArray.get(i);
            AxisKey axisKey = JSON.parseObject(object.toJSONString(), AxisKey.class);
            if(axisKey.axis < 2){
              axisKeyType = 0;
            }
            else if(axisKey.axis < 6){
              axisKeyType = 1;
            }
            // Axis values 3 and 4 set the type to 1 but fill neither key.
            if(axisKey.axis == 0 || axisKey.axis == 2){
              axisKeyX = axisKey;
            }
            else if(axisKey.axis == 1 || axisKey.axis == 5){
              axisKeyY = axisKey;
            }
          }
          catch (Exception e)
          {
            // An element that is not an object or does not map to AxisKey stops the loop, yet the
            // decode still returns true with whatever the first element set.
            e.printStackTrace();
            break;
          }
        }
      }
    }
    catch (Exception e)
    {
      // A payload that is no JSON array fails the decode.
      e.printStackTrace();
      ok = false;
    }

    return ok;
  }

  @Override
  public String param_toString() {
    return "";
  }
}
