/*
 * Carries the editor settings for starting text input: input type, IME options, action id, action
 * label, hint and the text already in the field. retrieveAttributes fills the fields from an
 * EditorInfo, the param_encode and param_decode pair moves them through a ByteBuffer, and
 * assignAttributesToEditText applies them to an EditText. The same six fields can also be written
 * to and read from a Parcel, and the write and read orders match field by field.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

public class IdcRawPacket_Ime_StartInput extends BaseIdcPacket implements Parcelable {

    /**
     * Rebuilds packets through the private Parcel constructor, which reads the fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<IdcRawPacket_Ime_StartInput> CREATOR =
            new Creator<IdcRawPacket_Ime_StartInput>() {
        @Override
        public IdcRawPacket_Ime_StartInput createFromParcel(Parcel in) {
            return new IdcRawPacket_Ime_StartInput(in);
        }

        @Override
        public IdcRawPacket_Ime_StartInput[] newArray(int size) {
            return new IdcRawPacket_Ime_StartInput[size];
        }
    };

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
    public void param_preEncode() {
    }

    @Override
    public int param_length() {
        int len = 0;
        // Three 4-byte ints hold input type, options and action id. Each string adds the size the
        // helper reports for it, so the total covers what param_encode writes.
        len += 3*4;
        len += ByteBufPacketUtil.getStringEncodeSize(mActionLabel);
        len += ByteBufPacketUtil.getStringEncodeSize(mHintText);
        len += ByteBufPacketUtil.getStringEncodeSize(mExistedText);
        return len;
    }

    @Override
    public void param_encode(ByteBuffer byteBuffer) {
        // The wire layout is the three ints followed by the three strings, and param_decode reads
        // them back in exactly this order, so the two methods must change together.
        byteBuffer.putInt(mInputType);
        byteBuffer.putInt(mOptions);
        byteBuffer.putInt(mActionId);
        Log.e("shine","param_EEncode mInputType="+mInputType+", mOptions="+mOptions+", mActionId="+mActionId);

        ByteBufPacketUtil.encodeStringToByteBuffer(mActionLabel, byteBuffer);
        ByteBufPacketUtil.encodeStringToByteBuffer(mHintText, byteBuffer);
        ByteBufPacketUtil.encodeStringToByteBuffer(mExistedText, byteBuffer);
    }

    @Override
    public boolean param_decode(ByteBuffer byteBuffer) {
        mInputType = byteBuffer.getInt();
        mOptions = byteBuffer.getInt();
        mActionId = byteBuffer.getInt();
        Log.e("shine","param_DDecode mInputType="+mInputType+", mOptions="+mOptions+", mActionId="+mActionId);

        mActionLabel = ByteBufPacketUtil.decodeStringFromByteBuffer(byteBuffer);
        mHintText = ByteBufPacketUtil.decodeStringFromByteBuffer(byteBuffer);
        mExistedText = ByteBufPacketUtil.decodeStringFromByteBuffer(byteBuffer);
        // This always reports success; a buffer that is too short fails through the exceptions the
        // reads throw instead.
        return true;
    }

    @Override
    public String param_toString() {
        // The existing text is left out of this string.
        String s = "inputType=0x" + Integer.toHexString(mInputType) +
                ", options=0x" + Integer.toHexString(mOptions) +
                ", action id: " + mActionId +
                ", action lable: " + mActionLabel +
                ", hint: " + mHintText;
        return s;
    }

    public void retrieveAttributes(EditorInfo attrs, String existedText) {
        mInputType = attrs.inputType;
        mOptions = attrs.imeOptions;
        mActionId = attrs.actionId;
        // Label and hint are copied only when the helper accepts them, so a rejected value leaves
        // the field as it was before this call, which is null on a new packet.
        if (StrUtil.isValidCharSequence(attrs.actionLabel))
            mActionLabel = attrs.actionLabel.toString();
        if (StrUtil.isValidCharSequence(attrs.hintText))
            mHintText = attrs.hintText.toString();

        mExistedText = existedText;
    }

    public void assignAttributesToEditText(EditText editText) {
        editText.setInputType(mInputType);
        editText.setImeOptions(mOptions);
        editText.setHint(mHintText);

        // The action id is applied only together with a usable label.
        if(StrUtil.isValidCharSequence(mActionLabel)) {
            editText.setImeActionLabel(mActionLabel, mActionId);
        }

        editText.setText(mExistedText);
        // Moves the cursor to the end of the restored text, for example to index 5 for "hello".
        if (StrUtil.isValidCharSequence(mExistedText)) {
            editText.setSelection(mExistedText.length());
        }
    }

    /******************************************************************************* Parcel ***************************************************************/
    private IdcRawPacket_Ime_StartInput(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror readFromParcel.
        dest.writeInt(mInputType);
        dest.writeInt(mOptions);
        dest.writeInt(mActionId);
        dest.writeString(mActionLabel);
        dest.writeString(mHintText);
        dest.writeString(mExistedText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private void readFromParcel(Parcel in) {
        mInputType = in.readInt();
        mOptions = in.readInt();
        mActionId = in.readInt();
        mActionLabel = in.readString();
        mHintText = in.readString();
        mExistedText = in.readString();
    }
}
