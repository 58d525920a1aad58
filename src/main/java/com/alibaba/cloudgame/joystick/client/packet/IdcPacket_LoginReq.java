/*
 * Carries a login request as a single JSON string in the packet body. Callers fill the public
 * fields, and param_preEncode serializes them into mJStr. param_length and param_encode both read
 * mJStr, so preEncode has to run first, and again after any field changes. param_decode goes the
 * other way: it reads the string, parses it, fills the fields and maps the numeric login type back
 * to the enum.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_LoginReq extends BaseIdcPacket
{
    public String mName;
    public int mAppVerCode;
    public String mClientType;

    public String mDevName;
    public IdcLoginType mLoginType = IdcLoginType.UNKNOWN;
    public int mLoginMagicNumber;
    public int mEncryptionAlgorithmVer;
    public String mEncryptionAlgorithmDetail;

    private String mJStr;

    private String tag()
    {
        return LogEx.tag(this);
    }

    /**
     * The wire value is the constant's ordinal, so this order is the protocol: UNKNOWN is 0,
     * NORMAL 1, DETECT 2, QRCODE 3. Reordering or inserting constants changes what every sender
     * and receiver means.
     */
    public enum IdcLoginType
    {
        UNKNOWN,
        NORMAL,
        DETECT,
        QRCODE
    }

    public IdcPacket_LoginReq()
    {
        super(IdcPacketFactory.IDC_PACKET_ID_LoginReq);
    }

    @Override
    public void param_preEncode()
    {
        JSONObject jj = new JSONObject();

        try
        {
            jj.put("name", this.mName);
            jj.put("app_ver_code", this.mAppVerCode);
            jj.put("client_type", this.mClientType);
            jj.put("dev_name", this.mDevName);
            jj.put("login_type", this.mLoginType.ordinal());
            jj.put("login_magic_number", this.mLoginMagicNumber);
            jj.put("encryption_algorithm_ver", this.mEncryptionAlgorithmVer);
            jj.put("encryption_algorithm_detail", this.mEncryptionAlgorithmDetail);
        } catch (JSONException e)
        {
            LogEx.e(tag(), "JSONException: " + e);
            // A failed put aborts encoding with an unchecked exception, so no partial body is
            // built.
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
        // An empty body is accepted and leaves every field at its current value.
        if (buf.remaining() > 0)
        {
            this.mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(buf);

            try
            {
                JSONObject jj = new JSONObject(this.mJStr);
                // name and client_type use getString, so a body missing either fails the decode;
                // the other keys fall back to 0 or "".
                this.mName = jj.getString("name");
                this.mAppVerCode = jj.optInt("app_ver_code");
                this.mClientType = jj.getString("client_type");
                this.mDevName = jj.optString("dev_name");

                int val = jj.optInt("login_type", IdcLoginType.UNKNOWN.ordinal());
                // Out-of-range values such as 7 or -1 decode as UNKNOWN instead of throwing; 3
                // decodes as QRCODE.
                if ((val >= 0) && (val < IdcLoginType.values().length))
                {
                    this.mLoginType = IdcLoginType.values()[val];
                } else
                {
                    this.mLoginType = IdcLoginType.UNKNOWN;
                }

                // The magic number is read only for QRCODE logins, even though encoding always
                // writes it. For other types the field keeps its earlier value, which is 0 on a
                // new instance.
                if (IdcLoginType.QRCODE == this.mLoginType)
                {
                    this.mLoginMagicNumber = jj.optInt("login_magic_number");
                }

                this.mEncryptionAlgorithmVer = jj.optInt("encryption_algorithm_ver");
                this.mEncryptionAlgorithmDetail = jj.optString("encryption_algorithm_detail");
            } catch (JSONException e)
            {
                LogEx.e(tag(), "JSONException: " + e);
                return false;
            }
        }

        return true;
    }

    @Override
    public String param_toString()
    {
        return "name: " + mName + ", ver: " + mAppVerCode + ", client type: " + mClientType
                + ", dev name: " + mDevName + ", login type: " + this.mLoginType
                + ", login magic number: " + this.mLoginMagicNumber
                + ", encryption algorithm ver: " + this.mEncryptionAlgorithmVer
                + ", encryption algorithm detail: " + this.mEncryptionAlgorithmDetail;
    }
}
