/*
 * Reports the edited text and cursor position from an input session; param_encode writes the
 * string first and the cursor int after it, and param_decode reads them in that same order.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_TextChange extends BaseIdcPacket {

  public String mText;
  public int mCursorPos;

  public IdcRawPacket_Ime_TextChange() {
    super(IdcPacketFactory.IDC_RAWPACKET_ID_Ime_TextChange);
  }

  @Override
  public int param_length() {
    // 4 bytes for the cursor int plus the encoded size of the text.
    return 4 + ByteBufPacketUtil.getStringEncodeSize(mText);
  }

  @Override
  public void param_preEncode() {

  }

  @Override
  public void param_encode(ByteBuffer bb) {
    ByteBufPacketUtil.encodeStringToByteBuffer(mText, bb);
    bb.putInt(mCursorPos);
    Log.e("shine", "param_EEncode mCursorPos=" +mCursorPos);
  }

  @Override
  public boolean param_decode(ByteBuffer bb) {
    // Text comes before the cursor here, unlike the int-first layout of the start-input packet, so
    // neither side may change this order alone.
    mText = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
    mCursorPos = bb.getInt();
    Log.e("shine", "param_DDncode mCursorPos=" +mCursorPos);
    return true;
  }

  @Override
  public String param_toString() {
    return "cursor pos: " + mCursorPos;
  }
}
