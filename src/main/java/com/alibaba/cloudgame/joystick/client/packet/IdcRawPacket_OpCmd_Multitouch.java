/*
 * Sends a batch of touch points as JSON of the form
 * {"evts":[{"x_scale":..,"y_scale":..,"id":..,"act":..}, ...]}. Callers fill mTouchEvts,
 * param_preEncode serializes the list into mJStr, and param_length and param_encode then use that
 * string, so preEncode must run first. Decoding parses the array back into TouchEvt objects and
 * appends them to mTouchEvts.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcRawPacket_OpCmd_Multitouch extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpCmd_Multitouch() {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Multitouch);
    }

    /**
     * One touch point: scaled x and y coordinates, a pointer id and an action code.
     */
    public static class TouchEvt {
        public int mXScale;
        public int mYScale;
        public int mId;
        public int mAct;

        public boolean isValid() {
            // Only action codes 0, 1 and 2 are accepted; the coordinates and the id are not
            // checked.
            if (mAct < 0 || mAct > 2) {
                return false;
            }
            return true;
        }
    }

    private String mJStr; //json
    public ArrayList<TouchEvt> mTouchEvts = new ArrayList<TouchEvt>();

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            for (TouchEvt evt : this.mTouchEvts) {
                // An invalid event ends the build before mJStr is assigned, so mJStr keeps
                // whatever value it held before this call.
                if (evt.isValid() == false) {
                    return;
                }
                JSONObject jobjItem = new JSONObject();
                jobjItem.put("x_scale", evt.mXScale);
                jobjItem.put("y_scale", evt.mYScale);
                jobjItem.put("id", evt.mId);
                jobjItem.put("act", evt.mAct);
                jArray.put(jobjItem);
            }
            jObj.put("evts", jArray);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }
        mJStr = jObj.toString();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, byteBuffer);
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(byteBuffer);
        try {
            JSONObject jObj = new JSONObject(mJStr);
            // getJSONArray and getInt throw on a missing key or a wrong type, so every field is
            // required.
            JSONArray jArray = jObj.getJSONArray("evts");
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject item = jArray.getJSONObject(i);
                TouchEvt evt = new TouchEvt();
                evt.mXScale = item.getInt("x_scale");
                evt.mYScale = item.getInt("y_scale");
                evt.mId = item.getInt("id");
                evt.mAct = item.getInt("act");
                if (evt.isValid() == false) {
                    // An out-of-range action is raised as the same exception as a malformed item,
                    // so it goes through the shared cleanup below.
                    throw new JSONException("invalid touch evt");
                }
                this.mTouchEvts.add(evt);
            }
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // Clearing removes every entry, so a failed decode leaves the list empty rather than
            // partly filled.
            this.mTouchEvts.clear();
            return false;
        }
        return true;
    }

    @Override
    public String param_toString() {
        String s = "";
        // An empty list prints "Empty" instead of a count.
        if (this.mTouchEvts.isEmpty()) {
            s = "Empty";
        } else {
            for (TouchEvt evt : this.mTouchEvts) {
                String sEvt = "(" + evt.mXScale + ", " + evt.mYScale + ", id: " + evt.mId + ", act: " + evt.mAct + ")";
                // The helper's check on s decides between adding the count prefix and adding a
                // comma separator before each event.
                if (StrUtil.isValidCharSequence(s)) {
                    s += ", ";
                } else {
                    s += "cnt: " + this.mTouchEvts.size() + ", ";
                }
                s += sEvt;
            }
        }
        return s;
    }


}
