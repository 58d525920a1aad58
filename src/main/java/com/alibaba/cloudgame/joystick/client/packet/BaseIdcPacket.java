/*
 * Frames IDC packets as a 16-byte header of four big-endian ints (magic number, key, packet ID,
 * total length) followed by parameter bytes from a subclass, which can be AES-encrypted. encode()
 * calls param_preEncode() first, then param_length() to size the buffer and param_encode() to fill
 * it. decode() checks the header, decrypts when a key is given, and passes the rest to
 * param_decode(), which must consume every byte. The key and packet ID fields serve both
 * directions, so decode() replaces whatever was set before.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;
import com.alibaba.cloudgame.joystick.commonutil.CipherUtils;

import java.io.Serializable;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public abstract class BaseIdcPacket implements Serializable {
    public static final int IDC_PACKET_MAGIC_NUMBER = 130311;
    public static final int IDC_PACKET_UNASSIGNED_KEY = -130324;
    /**
     * Four 4-byte ints; both length() and the encrypted branch of encode() add this to the
     * parameter size.
     */
    public static final int IDC_PACKET_HEADER_LENGTH = 16;

    /**
     * Written as the header's second int; it starts unassigned and only setKey() or decode()
     * change it.
     */
    private int mKey;
    /**
     * Starts as the factory's invalid ID 9999, which getPacketID() asserts has been replaced.
     */
    private int mPacketID;

    public BaseIdcPacket() {
        mKey = IDC_PACKET_UNASSIGNED_KEY;
        mPacketID = IdcPacketFactory.IDC_PACKET_ID_INVALID;
    }

    public BaseIdcPacket(int vPacketID) {
        mKey = IDC_PACKET_UNASSIGNED_KEY;
        mPacketID = IdcPacketFactory.IDC_PACKET_ID_INVALID;

        setPacketID(vPacketID);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public abstract boolean param_decode(ByteBuffer vBuffer);
    public abstract void param_encode(ByteBuffer vBuffer);
    public abstract int param_length();

    /**
     * Runs first in encode() so a subclass can build the state that param_length() and
     * param_encode() read, such as a serialized string.
     */
    public abstract void param_preEncode();

    /**
     * 數據包参数信息
     */
    public abstract String param_toString();

    /**
     * Size of the unencrypted form: a 10-byte parameter block gives 26.
     */
    public final int length() {
        return IDC_PACKET_HEADER_LENGTH + param_length();
    }

    /**
     * @param vPacketSecretKey null if no encrypt; or length > 0
     *
     * @return null if failed
     */
    @Nullable
    public final ByteBuffer encode(@Nullable byte[] vPacketSecretKey) {
        // Must come before length() is taken, because subclasses derive their parameter size from
        // what is prepared here.
        param_preEncode();

        boolean tSucc = false;
        ByteBuffer rBuffer = null;

        if (vPacketSecretKey == null) {
            int tLength = length();

            rBuffer = ByteBuffer.allocate(tLength);

            rBuffer.putInt(IDC_PACKET_MAGIC_NUMBER);
            rBuffer.putInt(mKey);
            rBuffer.putInt(mPacketID);
            // The length field includes the header, so a 10-byte parameter block writes 26 here.
            rBuffer.putInt(tLength);

            Log.e("shine", "encode IDC_PACKET_MAGIC_NUMBER=" + IDC_PACKET_MAGIC_NUMBER + ", mKey=" + mKey + ", mPacketID=" + mPacketID + ", len=" + tLength);

            param_encode(rBuffer);

            tSucc = true;
        } else {
            AssertEx.logic(vPacketSecretKey.length > 0);

            // Only the parameter bytes go into this exactly sized buffer, so the header is never
            // encrypted.
            int tClearLen = length() - IDC_PACKET_HEADER_LENGTH;
            byte[] tEncryptedBytes;

            if (tClearLen > 0) {
                ByteBuffer tClearBuffer = ByteBuffer.allocate(tClearLen);

                param_encode(tClearBuffer);

                // Confirms param_encode() wrote exactly param_length() bytes before they are
                // encrypted.
                AssertEx.logic(tClearBuffer.remaining() == 0);

                byte[] tClearBytes = tClearBuffer.array();

                // encrypt
                tEncryptedBytes = CipherUtils.AES.encrypt(tClearBytes, vPacketSecretKey);

                if (tEncryptedBytes == null || tEncryptedBytes.length <= 0) {
                    LogEx.e(tag(), "empty encrypted");

                    return null;
                }
            } else {
                // With no parameters nothing is encrypted and an empty byte array is written
                // instead.
                tEncryptedBytes = new byte[0];
            }

            // In this branch the header's length covers the encoded ciphertext, so it can differ
            // from length().
            int tLength
                    = IDC_PACKET_HEADER_LENGTH
                    + ByteBufPacketUtil.getByteArrEncodeSize(tEncryptedBytes);

            rBuffer = ByteBuffer.allocate(tLength);
            rBuffer.putInt(IDC_PACKET_MAGIC_NUMBER);
            rBuffer.putInt(mKey);
            rBuffer.putInt(mPacketID);
            rBuffer.putInt(tLength);
            ByteBufPacketUtil.encodeByteArrToByteBuffer(tEncryptedBytes, rBuffer);

            tSucc = true;
        }

        if (tSucc) {
            AssertEx.logic(rBuffer.remaining() == 0);
            // Rewinds so the returned buffer is read from the magic number onward.
            rBuffer.rewind();
        }

        return rBuffer;
    }

    /**
     * @param vPacketSecretKey null if no encrypt; or length > 0
     */
    public final boolean decode(ByteBuffer vInBuffer, @Nullable byte[] vPacketSecretKey) {
        AssertEx.logic(vInBuffer != null);
        // The header is read from position 0, so the buffer must be unread and hold at least 16
        // bytes.
        AssertEx.logic(vInBuffer.position() == 0);
        AssertEx.logic(vInBuffer.capacity() >= IDC_PACKET_HEADER_LENGTH);

        int tMagicNumber = vInBuffer.getInt();

        if (tMagicNumber != IDC_PACKET_MAGIC_NUMBER) {
            LogEx.e(tag(), "invalid magic number");

            return false;
        }

        // Assigned directly, skipping setPacketID()'s check, and left overwritten even if a later
        // step fails.
        mKey = vInBuffer.getInt();
        mPacketID = vInBuffer.getInt();
        int tLength = vInBuffer.getInt();

        Log.e("shine", "decode buf.getInt()=" + tMagicNumber +", mKey=" + mKey + ", mPacketID=" + mPacketID + ", len=" + tLength + ", secretKey=" + vPacketSecretKey);

        // The declared length is compared only with the buffer's capacity.
        if (tLength > vInBuffer.capacity()) {
            LogEx.e(tag(), "invalid packet length");

            return false;
        }

        ByteBuffer tInputBuffer = vInBuffer;

        if (vPacketSecretKey != null) {
            AssertEx.logic(vPacketSecretKey.length > 0);

            // In encrypted form everything after the header is one byte array as written by
            // encode().
            byte[] tEncryptedBuffer = ByteBufPacketUtil.decodeByteArrFromByteBuffer(vInBuffer);

            if (tEncryptedBuffer == null) {
                LogEx.e(tag(), "decode byte arr failed");
                return false;
            }

            byte[] tPacketData;

            if (tEncryptedBuffer.length > 0) {
                // decrypt

                try {
                    tPacketData = CipherUtils.AES.decrypt(tEncryptedBuffer, vPacketSecretKey);
                } catch (GeneralSecurityException e) {
                    LogEx.e(tag(), "decrypt failed GeneralSecurityException: "
                            + e.toString());

                    return false;
                }

                if (tPacketData == null || tPacketData.length <= 0) {
                    LogEx.e(tag(), "empty decrypted");
                    return false;
                }

                Log.e("shine", "mPacketID = " + mPacketID + ", ACS decode");

            } else {
                // An empty ciphertext stands for a packet with no parameters, matching encode()'s
                // empty-array case.
                tPacketData = new byte[0];

                LogEx.w(tag(), "empty packet: " + mPacketID);
            }

            tInputBuffer = ByteBuffer.wrap(tPacketData);
        }

        boolean tParamDecodeSucc = false;

        // A subclass that reads past the data throws, and both buffer exceptions become a false
        // result.
        try {
            tParamDecodeSucc = param_decode(tInputBuffer);
        } catch (BufferUnderflowException e) {
            LogEx.e(tag(), "BufferUnderflowException: " + e.toString());
        } catch (BufferOverflowException e) {
            LogEx.e(tag(), "BufferOverflowException: " + e.toString());
        }

        if (!tParamDecodeSucc) {
            LogEx.e(tag(), "param decode failed");
        } else {
            // Leftover bytes reject the packet; unencrypted, the input buffer's limit must fall
            // exactly at the packet's end.
            if (tInputBuffer.remaining() == 0) {
                return true;
            }

            LogEx.e(tag(), "invalid remaining: " + tInputBuffer.remaining());
        }

        return false;
    }

    @Override
    public final String toString() {
        return "["
                + com.calbetra.agileplugin.redirect.Class.getSimpleName(getClass())
                + " (id=" + mPacketID + ", key=" + mKey + ") " + param_toString()
                + "]";
    }

    public final void setPacketID(int vPacketID) {
        // 9999 marks an unassigned ID, so it may not be set.
        AssertEx.logic(vPacketID != IdcPacketFactory.IDC_PACKET_ID_INVALID);

        mPacketID = vPacketID;
    }

    public final int getPacketID() {
        AssertEx.logic(mPacketID != IdcPacketFactory.IDC_PACKET_ID_INVALID);

        return mPacketID;
    }

    public final void setKey(int vKey) {
        mKey = vKey;
    }

    public final int getKey() {
        return mKey;
    }
}
