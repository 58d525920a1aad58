/*
 * Frames a packet as a 16-byte header of four ints (magic number, key, packet id, total length),
 * followed by parameters that subclasses write and read through the param_ methods. Both encode
 * and decode take an optional message key. Without a key, the parameters follow the header as
 * plain bytes; with one, they are AES-encrypted and stored as a single byte array. decode checks
 * the header, decrypts when needed, calls param_decode and requires every byte to be consumed.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import android.util.Log;

import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.CipherUtils;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.server.socksvr.AssertEx;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import org.jetbrains.annotations.Nullable;

public abstract class BaseIdcPacket implements Serializable
{
    private String tag() {
        return LogEx.tag(this);
    }

    public static final int    IDC_PACKET_UNASSIGNED_KEY      = -130324;

    /**
     * decode rejects any buffer whose first int differs from this value.
     */
    public static final int    IDC_PACKET_MAGIC_NUMBER        = 130311;
    public static final int    IDC_PACKET_HEADER_LENGTH       = 16;

    // packet key
    private int                mKey                           = IDC_PACKET_UNASSIGNED_KEY;

    // packet id
    private int                mPacketID                      = 9999;



    public BaseIdcPacket()
    {
    }

    public BaseIdcPacket(int nPacketID)
    {
        setPacketID(nPacketID);
    }


    /**
     * Gives the plain-form size: a param_length of 8 yields 24 bytes. The encrypted form instead
     * takes its size from the ciphertext.
     */
    final public int length() {
        int paramLen = param_length();
        return paramLen + IDC_PACKET_HEADER_LENGTH;
    }

    @Nullable
    final public ByteBuffer encode(@Nullable byte[] bMsgKey) {

        // Runs before any length or parameter bytes are computed, so subclasses can prepare the
        // fields that param_length and param_encode depend on.
        param_preEncode();

        ByteBuffer buf = null;
        if (bMsgKey == null) {
            int len = length();
            buf = ByteBuffer.allocate(len);
            buf.putInt(IDC_PACKET_MAGIC_NUMBER);
            buf.putInt(mKey);
            buf.putInt(mPacketID);
            buf.putInt(len);
            Log.e("shine","encode "+"IDC_PACKET_MAGIC_NUMBER=" + IDC_PACKET_MAGIC_NUMBER + ", mKey=" + mKey + ", mPacketID=" + mPacketID + ", len=" + len);

            // param_encode must fill exactly param_length bytes, and the assert below checks that
            // no space is left over.
            param_encode(buf);
        } else {
            AssertEx.logic(bMsgKey.length > 0);

            byte[] encodeBytes;
            // Only the parameters are encrypted; the header stays in the clear because decode
            // reads the magic number, key and id before it decrypts.
            int paramLen = length() - IDC_PACKET_HEADER_LENGTH;
            if (paramLen > 0) {
                ByteBuffer paramBuf = ByteBuffer.allocate(paramLen);
                param_encode(paramBuf);

                AssertEx.logic(paramBuf.remaining() == 0);

                byte[] raw = paramBuf.array();
                encodeBytes = CipherUtils.AES.encrypt(raw, bMsgKey);
                if (encodeBytes == null || encodeBytes.length <= 0) {
                    LogEx.e(tag(), "empty encrypted");
                    // buf is still null at this point, so a failed encryption makes encode return
                    // null.
                    return buf;
                }
            } else {
                encodeBytes = new byte[0];
            }

            // The total is the header plus the encoded size of the ciphertext array as
            // ByteBufPacketUtil reports it, and this total is also written as the length field.
            int packetSize = IDC_PACKET_HEADER_LENGTH + ByteBufPacketUtil.getByteArrEncodeSize(encodeBytes);
            buf = ByteBuffer.allocate(packetSize);
            buf.putInt(IDC_PACKET_MAGIC_NUMBER);
            buf.putInt(mKey);
            buf.putInt(mPacketID);
            buf.putInt(packetSize);
            ByteBufPacketUtil.encodeByteArrToByteBuffer(encodeBytes, buf);
        }

        // Checks that the buffer is exactly full, then rewinds it so the caller reads from the
        // first header byte.
        if (buf != null) {
            AssertEx.logic(buf.remaining() == 0);
            ((Buffer) buf).rewind();
        }

        return buf;
    }

    /**
     * The buffer must start at position 0 and hold at least a header. The key must be the one
     * encode used; null means the parameters are read as plain bytes.
     */
    final public boolean decode(ByteBuffer buf, @Nullable byte[] bMsgKey)
    {
        AssertEx.logic(buf != null);
        AssertEx.logic(buf.position() == 0);

        {
            AssertEx.logic(buf.position() == 0);
            AssertEx.logic(buf.capacity() >= IDC_PACKET_HEADER_LENGTH);

            int magicNum = buf.getInt();
            if (magicNum != IDC_PACKET_MAGIC_NUMBER)
            {
                LogEx.e(tag(), "invalid magic number");
                return false;
            }

            // read packet header
            mKey = buf.getInt();
            mPacketID = buf.getInt();
            int len = buf.getInt();

            Log.e("shine","decode "+"buf.getInt()=" + magicNum  + ", mKey=" + mKey + ", mPacketID=" + mPacketID + ", len=" + len+ ", secretKey="+bMsgKey);
            // The length field is checked only against the buffer's capacity; any other mismatch
            // shows up when the parameters do not consume the buffer exactly.
            if (len > buf.capacity())
            {
                LogEx.e(tag(), "invalid packet length");
                return false;
            }
        }

        ByteBuffer decryptBuf = buf;
        if (bMsgKey != null)
        {
            AssertEx.logic(bMsgKey.length > 0);

            // The rest of the buffer must hold one encoded byte array containing the ciphertext.
            byte[] encryptedData = ByteBufPacketUtil.decodeByteArrFromByteBuffer(buf);
            if (encryptedData == null) {
                LogEx.e(tag(), "decode byte arr failed");
                return false;
            }

            byte[] raw = null;
            // An empty array stands for a packet with no parameters, so decryption is skipped and
            // param_decode gets an empty buffer.
            if (encryptedData.length > 0) {
                try {
                    raw = CipherUtils.AES.decrypt(encryptedData, bMsgKey);
                } catch (GeneralSecurityException e) {
                    LogEx.e(tag(), "decrypt failed GeneralSecurityException: " + e.toString());
                    return false;
                }

                if (raw == null || raw.length <= 0) {
                    LogEx.e(tag(), "empty decrypted");
                    return false;
                }
                Log.e("shine", "mPacketID = " + mPacketID + ", ACS decode");
                decryptBuf = ByteBuffer.wrap(raw);
            } else {
                LogEx.d(tag(), "empty packet: " + mPacketID);
                decryptBuf = ByteBuffer.allocate(0);
            }
        }

        boolean isOk = true;
        // If param_decode reads or writes past a buffer's limit, the exception is turned into a
        // failed decode.
        try {
            isOk = param_decode(decryptBuf);
        } catch (BufferUnderflowException e) {
            isOk = false;
            LogEx.e(tag(), "BufferUnderflowException: " + e.toString());
        } catch (BufferOverflowException e) {
            isOk = false;
            LogEx.e(tag(), "BufferOverflowException: " + e.toString());
        }

        if (!isOk) {
            LogEx.e(tag(), "param decode failed");
            return false;
        }

        // Leftover bytes mean the packet held more data than the subclass read, and this counts as
        // a failure.
        if (decryptBuf.remaining() != 0) {
            LogEx.e(tag(), "invalid remaining: " + decryptBuf.remaining());
            return false;
        }

        return true;
    }

    final public String toString()
    {
        return "[" + com.calbetra.agileplugin.redirect.Class.getSimpleName(getClass())
                + " (id=" + mPacketID + ", key=" + mKey + ") "
                + param_toString()
                +"]";
    }

    /**
     * 9999 marks an unset id, so it may not be assigned; getPacketID asserts that the constructor,
     * setPacketID or decode has set a real id.
     */
    final public void setPacketID(int nID)
    {
        AssertEx.logic(nID != 9999);
        mPacketID = nID;
    }

    final public int getPacketID()
    {
        AssertEx.logic(mPacketID != 9999);
        return mPacketID;
    }

    final public void setKey(int nKey)
    {
        mKey = nKey;
    }

    final public int getKey()
    {
        return mKey;
    }

    abstract public void param_preEncode();
    abstract public int param_length();
    abstract public void param_encode(ByteBuffer paramBuf);
    abstract public boolean param_decode(ByteBuffer byteBuffer);
    abstract public String param_toString();


}
