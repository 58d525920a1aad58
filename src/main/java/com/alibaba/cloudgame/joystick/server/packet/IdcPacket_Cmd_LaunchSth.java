/*
 * Describes a launch command with a launch type, an action, an extra string and a target package,
 * serialized together as one JSON string in the packet body. The sender sets the public fields and
 * calls param_preEncode, which builds mJStr for param_length and param_encode. On the receiving
 * side, param_decode parses that string back and rejects the packet for an unknown launch type or
 * an action that StrUtil.isValidStr refuses.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_LaunchSth extends BaseIdcPacket {
    public IdcCmd_LaunchType mLaunchType;
    public String mAction;
    public String mExtraStr;
    public String mTargetPkg;

    private String mJStr;

    /**
     * Sent as its ordinal, so the declaration order is the wire format: activity is 0, service 1
     * and activity_new 2. A new constant has to go at the end to keep existing values.
     */
    public enum IdcCmd_LaunchType {
        @Deprecated activity,
        service,
        activity_new,
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcPacket_Cmd_LaunchSth() {
        // The packet ID comes from the client-side IdcPacketFactory constant, not from this
        // package's factory.
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_LaunchSth);
    }

    @Override
    public void param_preEncode() {
        JSONObject jObj = new JSONObject();

        try {
            // mLaunchType must be set before this call, because ordinal() is taken on it. org.json
            // drops a key whose value is null, so a null mAction or mExtraStr leaves that key out,
            // and the receiver's param_decode then fails on getString.
            jObj.put("launch_type", mLaunchType.ordinal());
            jObj.put("action", mAction);
            jObj.put("extra_str", mExtraStr);
            jObj.put("target_pkg", mTargetPkg);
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
    public void param_encode(ByteBuffer buf) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf) {
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        boolean ret = true;
        do {
            try {
                JSONObject jObj = new JSONObject(mJStr);

                int launchType = jObj.getInt("launch_type");
                try {
                    // An out-of-range number such as 3 or -1 makes the array index throw. It is
                    // turned into a JSONException so that it takes the same failure path.
                    mLaunchType = IdcCmd_LaunchType.values()[launchType];
                } catch (Exception e) {
                    throw new JSONException("invalid launch_type val: " + launchType);
                }
                mAction = jObj.getString("action");
                if (!StrUtil.isValidStr(mAction)) {
                    throw new JSONException("null action");
                }
                mExtraStr = jObj.getString("extra_str");
                mTargetPkg = jObj.optString("target_pkg"); // optional field, empty string if absent
            } catch (JSONException e) {
                // Fields assigned before the failing key keep their new values. For example, a
                // valid launch_type with an empty action leaves mLaunchType updated while ret is
                // false.
                LogEx.e(tag(), "JSONException: " + e);
                ret = false;
            }
        } while (false);

        return ret;
    }

    @Override
    public String param_toString() {
        return "launch type: " + mLaunchType + ", action: " + mAction + ", extra: " + mExtraStr + ", target pkg " + mTargetPkg;
    }
}
