/*
 * Sends one key code with a click, down or up operation as two ints: the key code and the
 * operation's enum ordinal.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_Key extends BaseIdcPacket {
  public int keyCode;

  /**
   * The wire value is the ordinal, so keyClick is 0, keyDown 1 and keyUp 2; reordering or
   * inserting constants changes what each number means.
   */
  public enum KeyCmdOp {
    keyClick,
    keyDown,
    keyUp
  }
  public KeyCmdOp op;

  private String tag() {
    return LogEx.tag(this);
  }

  public  IdcRawPacket_OpCmd_Key() {
    super(IdcPacketFactory.IDC_RAWPACKET_ID_OpCmd_Key);
  }

  @Override
  public void param_preEncode() {

  }

  @Override
  public int param_length() {
    // Two 4-byte ints: the key code and the operation.
    return 8;
  }

  @Override
  public void param_encode(ByteBuffer bb) {
    bb.putInt(keyCode);
    bb.putInt(op.ordinal());
    Log.e("shine", "param_EEncode keyCode=" +keyCode +", op.ordinal()=" +op.ordinal());
  }

  @Override
  public boolean param_decode(ByteBuffer bb) {
    boolean ok = true;
    keyCode = bb.getInt();
    int opVal = bb.getInt();
    // Any number outside the enum's range, e.g. 3 or -1, fails the decode and leaves op as it was,
    // while keyCode has already been overwritten.
    if(opVal >= 0 && opVal < KeyCmdOp.values().length) {
      op = KeyCmdOp.values()[opVal];
      Log.e("shine", "param_DDecode keyCode=" +keyCode +", opVal=" +opVal);
    } else {
      LogEx.e(tag(), "invalid op val: " +opVal);
      ok = false;
    }
    return ok;
  }

  @Override
  public String param_toString() {
    return " key code: " + keyCode + ", op: " + op;
  }
}
