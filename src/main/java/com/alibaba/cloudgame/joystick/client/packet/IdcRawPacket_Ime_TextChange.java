/*
 * Sends the current text of an input field together with the cursor position. Unlike the other
 * packets here, the string goes first and the 4-byte cursor int follows it, and param_decode reads
 * them in that same order.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_TextChange extends BaseIdcPacket {

    public String mText;
    public int mCursorPos;

    public IdcRawPacket_Ime_TextChange() {
        super(IdcPacketFactory.IDC_RAWPACKET_ID_Ime_TextChange);
    }

    @Override
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        int len = 0;
        // Four bytes for mCursorPos, plus the encoded size of mText.
        len += 4;
        len += ByteBufPacketUtil.getStringEncodeSize(mText);
        return len;
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
        ByteBufPacketUtil.encodeStringToByteBuffer(mText, byteBuffer);
        byteBuffer.putInt(mCursorPos);
        Log.e("shine","param_EEncode mCursorPos="+mCursorPos);
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        mText = ByteBufPacketUtil.decodeStringFromByteBuffer(byteBuffer);
        mCursorPos = byteBuffer.getInt();
        Log.e("shine","param_DDncode mCursorPos="+mCursorPos);
        return true;
    }

    @Override
    public String param_toString() {
        // Only the cursor position is shown, not the text.
        return "cursor pos: " + mCursorPos;
    }
}
