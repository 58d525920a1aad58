/*
 * Carries a login response: three fixed ints, then a JSON string of device details, then a
 * sequence of binary parameter values. param_preEncode writes the device strings and the list of
 * parameter keys into mJStr. param_length and param_encode then read mJStr and walk mDdhParams, so
 * preEncode must run first and the map must not change in between. The keys travel inside the JSON
 * while the values follow it as separate blocks, and param_decode pairs them by position.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_LoginResp extends BaseIdcPacket
{
    public int mVer;
    public int mConnKey;
    public int mUdpPort;
    public String mDevModel;
    public String mDevName;
    public String mDevUuid;
    public String mDevOs;
    public String mDevOsVer;
    /**
     * Keyed binary parameters: keys go into the JSON list and values into the blocks after it,
     * both in this map's iteration order.
     */
    public Map<String, byte[]> mDdhParams = new HashMap<String, byte[]>();

    private String mJStr;

    private String tag()
    {
        return LogEx.tag(this);
    }

    public IdcPacket_LoginResp()
    {
        super(IdcPacketFactory.IDC_PACKET_ID_LoginResp);
    }

    @Override
    public void param_preEncode()
    {
        JSONObject jj = new JSONObject();

        JSONArray keys_jarr = new JSONArray();

        try
        {
            // An unmodified HashMap iterates keySet here and entrySet in param_encode in the same
            // order. That is what lets the decoder match the i-th key with the i-th value block.
            for (final String k : this.mDdhParams.keySet())
            {
                keys_jarr.put(k);
            }

            // Strings rejected by StrUtil.isValidStr are sent as "", so every device key is always
            // present in the JSON.
            jj.put("dev_name", (StrUtil.isValidStr(this.mDevName)) ? (this.mDevName) : (""));
            jj.put("dev_model", (StrUtil.isValidStr(this.mDevModel)) ? (this.mDevModel) : (""));
            jj.put("dev_uuid", (StrUtil.isValidStr(this.mDevUuid)) ? (this.mDevUuid) : (""));
            jj.put("dev_os", (StrUtil.isValidStr(this.mDevOs)) ? (this.mDevOs) : (""));
            jj.put("dev_os_ver", (StrUtil.isValidStr(this.mDevOsVer)) ? (this.mDevOsVer) : (""));
            jj.put("dev_ddhparamkeys", keys_jarr);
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
        int ddhparams_len = 0;

        for (final Map.Entry<String, byte[]> entry : this.mDdhParams.entrySet())
        {
            ddhparams_len += ByteBufPacketUtil.getByteArrEncodeSize(entry.getValue());
        }

        // The body is three 4-byte ints (version, connection key, UDP port), plus the JSON string,
        // plus every value block. With two params that is 12 + getStringEncodeSize(mJStr) +
        // getByteArrEncodeSize(v1) + getByteArrEncodeSize(v2).
        return 4 + 4 + 4 + ByteBufPacketUtil.getStringEncodeSize(this.mJStr) + ddhparams_len;
    }

    @Override
    public void param_encode(ByteBuffer buf)
    {
        // Layout: version, connection key and UDP port as 4-byte ints in the buffer's byte order,
        // then the JSON string, then one block per parameter value.
        buf.putInt(this.mVer);
        buf.putInt(this.mConnKey);
        buf.putInt(this.mUdpPort);

        String str = "param_EEecode mVer=" + this.mVer + ", mConnKey=" + this.mConnKey + ", mUdpPort=" + this.mUdpPort;
        Log.e("pktdebug", str);

        ByteBufPacketUtil.encodeStringToByteBuffer(this.mJStr, buf);

        for (final Map.Entry<String, byte[]> entry : this.mDdhParams.entrySet())
        {
            ByteBufPacketUtil.encodeByteArrToByteBuffer(entry.getValue(), buf);
        }
    }

    @Override
    public boolean param_decode(ByteBuffer buf)
    {
        this.mVer = buf.getInt();
        this.mConnKey = buf.getInt();
        this.mUdpPort = buf.getInt();

        // A body holding only the three ints is a complete response; the device fields and the map
        // are left untouched.
        if (!buf.hasRemaining())
        {
            LogEx.i(tag(), "no more information");
            return true;
        }

        String str = "param_DDecode mVer=" + this.mVer + ", mConnKey=" + this.mConnKey + ", mUdpPort=" + this.mUdpPort;
        Log.e("pktdebug", str);

        this.mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

        // A JSON string rejected by StrUtil.isValidStr fails the decode before any key or value
        // block is read.
        if (!StrUtil.isValidStr(this.mJStr))
        {
            return false;
        }

        try
        {
            JSONObject jj = new JSONObject(this.mJStr);
            // optString yields "" for any device key that is absent.
            this.mDevName = jj.optString("dev_name");
            this.mDevModel = jj.optString("dev_model");
            this.mDevUuid = jj.optString("dev_uuid");
            this.mDevOs = jj.optString("dev_os");
            this.mDevOsVer = jj.optString("dev_os_ver");

            final JSONArray ddhparams_keys_arr = jj.optJSONArray("dev_ddhparamkeys");

            // the key list is optional
            if (ddhparams_keys_arr != null)
            {
                for (int i = 0; i < ddhparams_keys_arr.length(); i++)
                {
                    final String k = ddhparams_keys_arr.getString(i);

                    // Each key consumes the next value block from buf, so the number of keys must
                    // equal the number of blocks the sender wrote.
                    final byte[] v_buf = ByteBufPacketUtil.decodeByteArrFromByteBuffer(buf);

                    // Decoded entries are added to the existing map, which is not cleared first,
                    // so reusing an instance keeps older entries. For a repeated key both blocks
                    // are read, but only the last one is kept.
                    this.mDdhParams.put(k, v_buf);
                }
            }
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
        String detail = "ver: " + mVer + ", conn key: " + mConnKey + ", udp port: " + mUdpPort + ", name: " + mDevName + ", model: " + mDevModel
                + ", uuid: " + mDevUuid + ", os: " + mDevOs + ", os ver: " + mDevOsVer + "; ";

        detail += "ddh params count: " + this.mDdhParams.size();
        detail += (this.mDdhParams.isEmpty()) ? (". ") : (", details: ");

        int cnt = 0;

        for (final Map.Entry<String, byte[]> entry : this.mDdhParams.entrySet())
        {
            cnt++;

            final byte[] buf = entry.getValue();
            // A null value is reported as length -1.
            final int len = (buf != null) ? (buf.length) : (-1);

            detail += "(" + cnt + ") key: " + entry.getKey() + ", params length: " + len + " ";
        }

        return detail;
    }
}
