/*
 * Carries a launch command (launch type, action, extra string and target package) as one JSON
 * string. param_preEncode() serializes the public fields into mJStr for param_length() and
 * param_encode() to reuse. param_decode() parses them back and returns false when the launch type,
 * action or extra string is missing or invalid.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动 intent 指令
 *
 */
public class IdcPacket_Cmd_LaunchSth extends BaseIdcPacket {
    /**
     * Sent by ordinal: activity 0, service 1, activity_new 2, so reordering these values changes
     * the wire format.
     */
    public enum IdcCmd_LaunchType {
        @Deprecated activity,
        service,
        activity_new,
    }

    public IdcCmd_LaunchType mLaunchType;
    public String mAction;
    public String mExtraStr;
    public String mTargetPkg;

    private String mJStr;

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcPacket_Cmd_LaunchSth() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_LaunchSth);
    }

    @Override
    public void param_preEncode() {
        JSONObject tJObj = new JSONObject();

        try {
            // mLaunchType must be set before encoding. org.json drops a key whose value is null,
            // so a null action or extra string is left out.
            tJObj.put("launch_type", mLaunchType.ordinal());
            tJObj.put("action", mAction);
            tJObj.put("extra_str", mExtraStr);
            tJObj.put("target_pkg", mTargetPkg);
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);

            throw new RuntimeException(e);
        }

        mJStr = tJObj.toString();
    }

    @Override
    public int param_length() {
        return ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer vBuffer) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, vBuffer);
    }

    @Override
    public boolean param_decode(ByteBuffer vBuffer) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(vBuffer);

        try {
            JSONObject tJObj = new JSONObject(mJStr);

            {
                int tLaunchTypeOrdinal = tJObj.getInt("launch_type");

                try {
                    // An out-of-range ordinal such as 3 or -1 throws from the array index and is
                    // reported as a JSONException.
                    mLaunchType = IdcCmd_LaunchType.values()[tLaunchTypeOrdinal];
                } catch (Exception e) {
                    throw new JSONException("invalid launch_type val: " + tLaunchTypeOrdinal);
                }
            }

            mAction = tJObj.getString("action");

            // Action must pass StrUtil.isValidCharSequence or the packet is rejected.
            if (!StrUtil.isValidCharSequence(mAction)) {
                throw new JSONException("null action");
            }

            // extra_str is required, while target_pkg below is optional and becomes an empty
            // string when absent.
            mExtraStr = tJObj.getString("extra_str");
            mTargetPkg = tJObj.optString("target_pkg");
        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);

            return false;
        }

        return true;
    }

    @Override
    public String param_toString() {
        return "launch type: " + mLaunchType
                + ", action: " + mAction
                + ", extra: " + mExtraStr
                + ", target pkg " + mTargetPkg;
    }
}
