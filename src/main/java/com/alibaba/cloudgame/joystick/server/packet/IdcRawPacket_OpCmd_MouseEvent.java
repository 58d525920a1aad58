/*
 * Sends a mouse event with its action and x, y values as one JSON string. param_preEncode turns
 * the public fields into JSON in mJStr, which param_length and param_encode then size and write,
 * so it must run before either of them; param_decode reverses this by reading the string and
 * parsing its keys back into the fields.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_MouseEvent extends BaseIdcPacket {

  private String mJStr; // built in param_preEncode, written in param_encode
  public int mEvent;
  public int mAction;
  public double mXValue;
  public double mYValue;

  private String tag() {
    return LogEx.tag(this);
  }

  public IdcRawPacket_OpCmd_MouseEvent() {
    super(IdcPacketFactory.IDC_PACKET_ID_OpCmd_MouseEvent);
  }

  @Override
  public void param_preEncode() {
    JSONObject jObj = new JSONObject();
    try{
      jObj.put("event", mEvent);
      jObj.put("action", mAction);
      jObj.put("x", mXValue);
      jObj.put("y", mYValue);
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " +e);
      throw new RuntimeException(e);
    }
    mJStr = jObj.toString();
  }

  @Override
  public int param_length() {
    return ByteBufPacketUtil.getStringEncodeSize(mJStr);
  }

  @Override
  public void param_encode(ByteBuffer bb) {
    ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, bb);
  }

  @Override
  public boolean param_decode(ByteBuffer bb) {
    boolean ok = false;
    mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
    try {
      JSONObject jObj = new JSONObject(mJStr);
      // Missing keys do not fail the decode: optInt gives 0 and optDouble gives NaN, so only text
      // that is not a JSON object returns false.
      mEvent = jObj.optInt("event");
      mAction = jObj.optInt("action");
      mXValue = jObj.optDouble("x");
      mYValue = jObj.optDouble("y");
      ok = true;
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " +e);
    }
    return ok;
  }

  @Override
  public String param_toString() {
    return "event: " + mEvent + ", action: " + mAction + ", x: " + mXValue +
        ", y: " + mYValue;
  }
}
