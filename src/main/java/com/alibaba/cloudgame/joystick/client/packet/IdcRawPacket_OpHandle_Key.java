/*
 * Decodes a length-prefixed JSON array of axis key descriptions into axisArray and up to two
 * AxisKey objects. Only decoding does work here, since encoding writes nothing. The first two
 * array entries are sorted into axisKeyX and axisKeyY by their axis number, and axisKeyType
 * records which range that number fell into.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpHandle_Key extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpHandle_Key() {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_AXIS);
    }

    public int axisKeyType = 0;
    public JSONArray axisArray;
    public AxisKey axisKeyX;
    public AxisKey axisKeyY;

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        return 8;
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        int len = byteBuffer.getInt();
        int remainLen = byteBuffer.remaining();

        // The length prefix must exactly equal the bytes that remain: a prefix of 40 with 40 bytes
        // left passes, but with 41 bytes left it fails.
        if (len != remainLen) {
            Log.e("shine", "param_DDecode getPacketID="+getPacketID()+"json len err, jsonLen=" + len + ", remainLen=" + remainLen);
            return false;
        }
        byte[] bytes = new byte[len];
        byteBuffer.get(bytes, 0, len);
        try {
            // The bytes become a String using the platform default charset.
            axisArray = JSONArray.parseArray(new String(bytes));
            // Arrays with fewer than two entries decode successfully but set no keys, and entries
            // after the second are ignored.
            if (axisArray.size() > 1) {
                for (int i = 0; i < 2;i++) {
                    try {
                        AxisKey key = JSON.parseObject(((JSONObject)axisArray.get(i)).toJSONString(), AxisKey.class);
                        // Axis 0 or 1 sets type 0 and axis 2 to 5 sets type 1. Other values leave
                        // the type unchanged, and a later entry in range overrides an earlier one.
                        if (key.axis < 2) {
                            axisKeyType = 0;
                        } else if (key.axis < 6) {
                            axisKeyType = 1;
                        }
                        // Axis 0 or 2 fills X and axis 1 or 5 fills Y. For example, entries with
                        // axis 2 and 5 give type 1 with both keys set, while axis 3, 4, or 6 and
                        // above fills neither.
                        if (key.axis == 0 || key.axis == 2) {
                            axisKeyX = key;
                        } else if (key.axis == 1 || key.axis == 5) {
                            axisKeyY = key;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A bad entry stops the loop but keeps the keys set so far, and the decode
                        // still returns true.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A payload that is no JSON array fails the decode.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String param_toString() {
        return "";
    }


}
