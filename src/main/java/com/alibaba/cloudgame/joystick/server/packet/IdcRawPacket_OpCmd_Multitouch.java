/*
 * Carries a list of touch points, each with x and y scale values, a pointer id and an action code,
 * as a JSON string of the form {"evts":[...]}. param_preEncode builds that string from mTouchEvts
 * into mJStr for param_length and param_encode to use, and param_decode parses it back into the
 * list, checking each event with TouchEvt.isValid.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_Multitouch extends BaseIdcPacket {

  /**
   * Filled by the caller before encoding, or appended to by param_decode.
   */
  public ArrayList<TouchEvt> mTouchEvts = new ArrayList<>();

  private String tag() {
    return LogEx.tag(this);
  }

  public IdcRawPacket_OpCmd_Multitouch() {
    super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Multitouch);
  }

  private String mJStr;

  @Override
  public void param_preEncode() {
    JSONObject jObj = new JSONObject();
    JSONArray jArray = new JSONArray();
    try{
      for(TouchEvt evt : mTouchEvts) {
        if(!evt.isValid()) {
          return;
        }
        JSONObject o = new JSONObject();
        o.put("x_scale", evt.mXScale);
        o.put("y_scale", evt.mYScale);
        o.put("id", evt.mId);
        o.put("act", evt.mAct);
        jArray.put(o);
      }
      jObj.put("evts", jArray);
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
    mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
    boolean ok = false;
    try {
      JSONObject jObj = new JSONObject(mJStr);
      // getJSONArray and getInt throw when a key is missing or not numeric, so every field of
      // every event is required, unlike the optional keys of the mouse event packet.
      JSONArray jArray = jObj.getJSONArray("evts");
      for(int i = 0; i <jArray.length(); i++) {
        JSONObject o = jArray.getJSONObject(i);
        TouchEvt evt = new TouchEvt();
        evt.mXScale = o.getInt("x_scale");
        evt.mYScale = o.getInt("y_scale");
        evt.mId = o.getInt("id");
        evt.mAct = o.getInt("act");
        // An action outside 0..2 is turned into a JSONException so it takes the same failure path
        // as malformed JSON.
        if(!evt.isValid()) {
          throw new JSONException("invalid touch evt");
        }
        mTouchEvts.add(evt);
      }
      ok = true;
    } catch (JSONException e) {
      LogEx.e(tag(), "JSONException: " +e);
      // Clearing on any error means a failed decode leaves the list empty rather than holding the
      // events parsed before the bad one.
      mTouchEvts.clear();
    }
    return ok;
  }

  @Override
  public String param_toString() {
    String str = "";
    // For example, two events give "cnt: 2, (10, 20, id: 0, act: 1), (30, 40, id: 1, act: 1)": the
    // count prefix goes in front of the first event when StrUtil.isValidStr rejects the
    // still-empty str, and later events follow a comma.
    if(mTouchEvts.isEmpty()) {
      str = "Empty";
    } else {
      for(TouchEvt evt : mTouchEvts) {
        String evtStr = "(" + evt.mXScale + ", " + evt.mYScale +
          ", id: " + evt.mId + ", act: " + evt.mAct + ")";
        if(StrUtil.isValidStr(str)) {
          str += ", ";
        } else {
          str += "cnt: "  +mTouchEvts.size() +", ";
        }
        str += evtStr;
      }
    }
    return str;
  }

  public static class TouchEvt {
    public int mXScale;
    public int mYScale;

    public int mId;
    // valid values: 0, 1, 2
    public int mAct;

    /**
     * Only the action is range-checked; coordinates and ids are accepted as any int.
     */
    public boolean isValid() {
      return mAct >= 0 && mAct <= 2;
    }
  }
}
