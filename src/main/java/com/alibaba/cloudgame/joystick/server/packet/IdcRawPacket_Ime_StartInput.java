/*
 * Carries an input method session's editor settings (input type, IME options, action id and label,
 * hint and current text) between the two sides. The sender fills it from an EditorInfo with
 * retrieveAttributes, param_encode writes three ints and then three strings, and the receiver's
 * param_decode reads them back in the same order before assignAttributesToEditText applies them to
 * a local EditText. The same fields also travel through Android Parcels, whose separate field
 * order must be kept in step by writeToParcel and readFromParcel.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.cloudgame.joystick.client.packet.IdcPacketFactory;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_StartInput extends BaseIdcPacket implements Parcelable {

  private int mInputType;
  private int mOptions;
  private int mActionId;
  private String mActionLabel;
  private String mHintText;
  private String mExistedText;

  public IdcRawPacket_Ime_StartInput() {
    super(IdcPacketFactory.IDC_RAWPACKET_ID_Ime_StartInput);
  }

  @Override
  public int param_length() {
    // Three 4-byte ints make the fixed 12 bytes, and each string adds whatever ByteBufPacketUtil
    // reports as its encoded size, so this total must match exactly what param_encode writes.
    return 12 + ByteBufPacketUtil.getStringEncodeSize(mActionLabel) +
        ByteBufPacketUtil.getStringEncodeSize(mHintText) +
        ByteBufPacketUtil.getStringEncodeSize(mExistedText);
  }

  @Override
  public void param_preEncode() {

  }

  @Override
  public void param_encode(ByteBuffer bb) {
    bb.putInt(mInputType);
    bb.putInt(mOptions);
    bb.putInt(mActionId);
    Log.e("shine", "param_EEncode mInputType=" +mInputType +", mOptions=" +mOptions +", mActionId=" +mActionId);
    ByteBufPacketUtil.encodeStringToByteBuffer(mActionLabel, bb);
    ByteBufPacketUtil.encodeStringToByteBuffer(mHintText, bb);
    ByteBufPacketUtil.encodeStringToByteBuffer(mExistedText, bb);
  }

  @Override
  public boolean param_decode(ByteBuffer bb) {
    // Reads in the exact order param_encode wrote: the ints first, then label, hint and text;
    // swapping any step would shift every later field.
    mInputType = bb.getInt();
    mOptions = bb.getInt();
    mActionId = bb.getInt();
    Log.e("shine", "param_DDecode mInputType=" +mInputType +", mOptions=" +mOptions +", mActionId=" +mActionId);
    mActionLabel = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
    mHintText = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
    mExistedText = ByteBufPacketUtil.decodeStringFromByteBuffer(bb);
    return true;
  }

  @Override
  public String param_toString() {
    return "inputType=0x" + Integer.toHexString(mInputType) +
        ", options=0x" + Integer.toHexString(mOptions) +
        ", action id: " + mActionId +
        ", action lable: " + mActionLabel +
        ", hint: " + mHintText;
  }

  public void retrieveAttributes(EditorInfo editorInfo, String existedText) {
    mInputType = editorInfo.inputType;
    mOptions = editorInfo.imeOptions;
    mActionId = editorInfo.actionId;
    // Label and hint are only overwritten when StrUtil accepts the incoming value, so a rejected
    // value leaves the previous field contents in place.
    if(StrUtil.isValidCharSequence(editorInfo.actionLabel)) {
      mActionLabel = editorInfo.actionLabel.toString();
    }
    if(StrUtil.isValidCharSequence(editorInfo.hintText)) {
      mHintText = editorInfo.hintText.toString();
    }
    mExistedText = existedText;
  }

  public void assignAttributesToEditText(EditText editText) {
    editText.setInputType(mInputType);
    editText.setImeOptions(mOptions);
    editText.setHint(mHintText);
    // The action label and action id are applied together, and only when there is a label to show.
    if(StrUtil.isValidStr(mActionLabel)) {
      editText.setImeActionLabel(mActionLabel, mActionId);
    }
    // Text is set before the selection so the cursor can be placed at its end, e.g. existing text
    // "abc" puts the cursor at index 3; the guard skips the selection for text that StrUtil
    // rejects.
    editText.setText(mExistedText);
    if(StrUtil.isValidStr(mExistedText)) {
      editText.setSelection(mExistedText.length());
    }
  }

  //---------------------------------- parcelable ----------------------------------
  private IdcRawPacket_Ime_StartInput(Parcel source) {
    readFromParcel(source);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order here must mirror readFromParcel, because Parcel values carry no names.
    dest.writeInt(mInputType);
    dest.writeInt(mOptions);
    dest.writeInt(mActionId);
    dest.writeString(mActionLabel);
    dest.writeString(mHintText);
    dest.writeString(mExistedText);
  }

  private void readFromParcel(Parcel source) {
    mInputType = source.readInt();
    mOptions = source.readInt();
    mActionId = source.readInt();
    mActionLabel = source.readString();
    mHintText = source.readString();
    mExistedText = source.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Rebuilds packets from Parcels through the private constructor, which reads the fields in
   * writeToParcel's order.
   */
  public static final Creator<IdcRawPacket_Ime_StartInput> CREATOR = new Creator<IdcRawPacket_Ime_StartInput>() {

    @Override
    public IdcRawPacket_Ime_StartInput createFromParcel(Parcel source) {
      return new IdcRawPacket_Ime_StartInput(source);

    }

    @Override
    public IdcRawPacket_Ime_StartInput[] newArray(int size) {
      return new IdcRawPacket_Ime_StartInput[size];
    }
  };
}
