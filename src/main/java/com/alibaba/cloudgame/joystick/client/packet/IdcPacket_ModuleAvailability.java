/*
 * Announces a module's name, version, optional extra property, ID and online state as one JSON
 * string. param_preEncode builds mJStr from the public fields, and param_length and param_encode
 * send it, so preEncode must come first. param_decode parses the string back and rejects bodies
 * missing required keys.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_ModuleAvailability extends BaseIdcPacket
{
    public String mModuleName;
    public int mModuleVer;
    public String mModuleExtProp;
    public int mModuleID;
    private String mJStr;
    public boolean mIsOnLine;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public IdcPacket_ModuleAvailability()
    {
        super(IdcPacketFactory.IDC_PACKET_ID_ModuleAvailability);
    }

    @Override
    public void param_preEncode()
    {
        JSONObject jj = new JSONObject();

        try
        {
            jj.put("m_name", this.mModuleName);
            jj.put("m_ver", this.mModuleVer);
            // The extra property is left out when StrUtil.isValidStr rejects it; the decoder reads
            // it with optString, so an absent key becomes "".
            if (StrUtil.isValidStr(this.mModuleExtProp))
            {
                jj.put("m_extprop", this.mModuleExtProp);
            }
            jj.put("m_id", this.mModuleID);
            jj.put("isOnline", this.mIsOnLine);

        } catch (JSONException e)
        {
            LogEx.e(tag(), "JSONException: " + e);
            throw new RuntimeException(e);
        }

        this.mJStr = jj.toString();
    }

    @Override
    public int param_length()
    {
        return ByteBufPacketUtil.getStringEncodeSize(this.mJStr);
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {
        ByteBufPacketUtil.encodeStringToByteBuffer(this.mJStr, buf);
    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        this.mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        try
        {
            JSONObject jj = new JSONObject(this.mJStr);
            this.mModuleName = jj.getString("m_name");
            // An empty name is raised as a JSONException so it takes the same log-and-return-false
            // path as a missing key.
            if (!StrUtil.isValidStr(this.mModuleName))
            {
                throw new JSONException("m_name is empty");
            }
            // m_ver, m_id and isOnline are required. If any is missing or not convertible, the
            // whole decode fails, and fields read before it stay overwritten.
            this.mModuleVer = jj.getInt("m_ver");
            this.mModuleExtProp = jj.optString("m_extprop");
            this.mModuleID = jj.getInt("m_id");
            this.mIsOnLine = jj.getBoolean("isOnline");

        } catch (JSONException e)
        {
            LogEx.e(tag(), "JSONException: " + e);
            return false;
        }

        return true;
    }

    @Override
    public String param_toString()
    {
        return "name: " + mModuleName + ", ver: " + mModuleVer + ", ext prop: " + mModuleExtProp + ", id: " + mModuleID + ", "
                + (this.mIsOnLine ? "Online" : "Offline");
    }
}
