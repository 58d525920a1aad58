/*
 * Carries a single int, showAction, under the room-toast packet id; it encodes as one 4-byte int
 * and decodes with no range check, so every value read is accepted and the decode returns true.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.nio.ByteBuffer;

public class IdcRawPacket_OpCmd_Room extends BaseIdcPacket {
  public int showAction;

  private String tag() {
    return LogEx.tag(this);
  }

  public  IdcRawPacket_OpCmd_Room() {
    super(IdcPacketFactory.IDC_RAWPACKET_ID_Room_Toast);
  }

  @Override
  public void param_preEncode() {

  }

  @Override
  public int param_length() {
    // One 4-byte int.
    return 4;
  }

  @Override
  public void param_encode(ByteBuffer bb) {
    bb.putInt(showAction);
    Log.e("shine", "param_EEncode showAction=" +showAction);
  }

  @Override
  public boolean param_decode(ByteBuffer bb) {
    showAction = bb.getInt();
    Log.e("shine", "param_DDecode showAction=" +showAction);
    return true;
  }

  @Override
  public String param_toString() {
    return "showAction : " + showAction;
  }
}
