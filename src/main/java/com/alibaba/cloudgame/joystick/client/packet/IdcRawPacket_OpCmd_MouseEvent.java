/*
 * Sends a mouse event as JSON built from four public fields: event, action, and the x and y
 * coordinates. param_preEncode turns the fields into mJStr, which param_length and param_encode
 * then use, so it must run first whenever the fields change. Decoding parses the string back into
 * the fields.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 鼠标事件
 */
public class IdcRawPacket_OpCmd_MouseEvent extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpCmd_MouseEvent() {
        super(IdcPacketFactory.IDC_PACKET_ID_OpCmd_MouseEvent);
    }

    private String mJStr; //json

    public int mEvent;
    public int mAction;
    public double mXValue;
    public double mYValue;

    @Override
    public void param_preEncode() {
        // Produces, for example, {"event":1,"action":0,"x":0.5,"y":0.25}.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("event", mEvent);
            jObj.put("action", mAction);
            jObj.put("x", mXValue);
            jObj.put("y", mYValue);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // org.json rejects NaN or infinite doubles in put, so such coordinates abort encoding
            // with an unchecked exception.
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
            // Missing keys do not fail the decode: optInt yields 0 and optDouble yields NaN.
            mEvent = jObj.optInt("event");
            mAction = jObj.optInt("action");
            mXValue = jObj.optDouble("x");
            mYValue = jObj.optDouble("y");
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }
        return true;
    }

    @Override
    public String param_toString() {
        return "event: " + mEvent
                + ", action: " + mAction
                + ", x: " + mXValue
                + ", y: " + mYValue;
    }


}
