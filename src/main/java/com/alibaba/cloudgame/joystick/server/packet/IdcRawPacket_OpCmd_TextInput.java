/*
 * Sends typed text wrapped in a JSON object under the key "text". param_preEncode builds that JSON
 * into mJStr, which param_length and param_encode then read, so it must come first; param_decode
 * reads the string back and extracts the text.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_TextInput extends BaseIdcPacket {

  private String mJStr; // built in param_preEncode, written in param_encode
  public String mText;
  public String mInputTextParams;

  private String tag() {
    return LogEx.tag(this);
  }

  public IdcRawPacket_OpCmd_TextInput() {
    super(IdcPacketFactory.IDC_PACKET_ID_OpCmd_TextInput);
  }

  @Override
  public void param_preEncode() {
    JSONObject jObj = new JSONObject();
    try{
      // With a null mText, org.json drops the key instead of storing it, and the receiving side's
      // optString then yields an empty string.
      jObj.put("text", mText);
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
    // The raw JSON is kept before parsing, so mInputTextParams holds the received string even when
    // parsing fails and the method returns false.
    mInputTextParams = mJStr;
    try {
      JSONObject jObj = new JSONObject(mJStr);
      mText = jObj.optString("text");

      ok = true;
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " +e);
    }
    return ok;
  }

  @Override
  public String param_toString() {
    return "text:" + mText;
  }
}
