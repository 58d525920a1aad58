/*
 * Encodes one key command as two 4-byte ints: the key code and the ordinal of a KeyCmdOp, which is
 * click, down or up. Decoding rejects any op value outside the enum's range.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_Key extends BaseIdcPacket {

    private String tag() {
        return LogEx.tag(this);
    }

    public IdcRawPacket_OpCmd_Key() {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Key);
    }

    /**
     * The ordinals are the wire values (keyClick 0, keyDown 1, keyUp 2), so reordering or
     * inserting constants changes the protocol.
     */
    public enum KeyCmdOp {
        keyClick,
        keyDown,
        keyUp,
    }

    public int keyCode;
    public KeyCmdOp op;

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        return 8;
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
        byteBuffer.putInt(keyCode);
        // op must be set before encoding.
        byteBuffer.putInt(op.ordinal());
        Log.e("shine","param_EEncode keyCode="+keyCode+", op.ordinal()="+op.ordinal());
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        keyCode = byteBuffer.getInt();
        int val = byteBuffer.getInt();
        // For example, a val of 3 or -1 fails the decode, and keyCode has already been overwritten
        // by then.
        if (val >= 0 && val < KeyCmdOp.values().length) {
            op = KeyCmdOp.values()[val];
        }
        else {
            LogEx.e(tag(), "invalid op val: " + val);
            return false;
        }
        Log.e("shine","param_DDecode keyCode="+keyCode+", opVal="+val);
        return true;
    }

    @Override
    public String param_toString() {
        return " key code: " + keyCode + ", op: " + op;
    }

}
