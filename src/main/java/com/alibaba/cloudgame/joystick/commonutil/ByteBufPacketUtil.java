/*
 * Writes and reads length-prefixed strings and byte arrays in a ByteBuffer, where each value is a
 * 4-byte int length in the buffer's byte order followed by its bytes. Callers first size the
 * buffer with the get...EncodeSize methods and then write fields with the encode methods. The
 * reader calls the matching decode methods in the same field order, and each one advances the
 * position past what it consumed.
 */
package com.alibaba.cloudgame.joystick.commonutil;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 常用于构建封装数据包
 */
public class ByteBufPacketUtil {

    private String tag() { return LogEx.tag(this); }

    /**
     * 为字符串预留所需缓存
     */
    public static int getStringEncodeSize(String str) {
        // Null or "" sizes to just the 4-byte prefix, while "abc" sizes to 3 + 4 = 7.
        int size = StrUtil.isValidStr(str) ? str.getBytes().length : 0;
        size += Integer.BYTES;  // 预留字符串长度
        return size;
    }

    /**
     * 向ByteBuffer编码字符串
     */
    public static void encodeStringToByteBuffer(String str, ByteBuffer buf) {
        if (StrUtil.isValidStr(str)) {
            byte[] tmp;
            try {
                tmp = str.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            buf.putInt(tmp.length);  // 指明字符串的长度
            buf.put(tmp);  // 放入字符串
            Log.e("shine", "encodeStringToByteBuffer len=" + tmp.length + ", str=" + str);
        }
        else {
            // Null and "" both encode as a bare zero length, and the decoder returns "" for
            // either.
            buf.putInt(0);
        }
    }

    /**
     * ByteBuffer解码字符串
     */
    public static String decodeStringFromByteBuffer(ByteBuffer buf) {
        // On a negative, zero or too-large length the payload is not skipped, so the position
        // stays right after the prefix.
        int len = buf.getInt();
        String decodeStr = null;
        boolean validLen = true;
        if (len < 0) {  // 约束
            validLen = false;
        } else if (len == 0) {
            // 为空字符串时直接走非法判断步骤返回""
            validLen = false;
        } else if (buf.remaining() < len) {  // 约束
            validLen = false;
        }

        if (validLen) {
            try {
                // Reads from the backing array, so the buffer must be array-backed; new String
                // leaves the position alone, which is why it is advanced by len below.
                decodeStr = new String(buf.array(), buf.position(), len, "UTF-8");
                Log.e("shine", "decodeStringFromByteBuffer len=" + len + ", decodeStr=" + decodeStr);
            } catch (UnsupportedEncodingException ue) {
                LogEx.e("", "Exception: " + ue.toString());
            }
            buf.position(buf.position() + len);
        }

        if (!StrUtil.isValidStr(decodeStr)) { // 返回"", 避免非法没判断导致使用了null
            decodeStr = "";
        }

        return decodeStr;
    }



    /**
     * 为byte[]数组预留所需缓存
     */
    public static int getByteArrEncodeSize(byte[] buf) {
        int size = buf != null ? buf.length : 0;
        size += Integer.BYTES;  // 预留byte[]数组长度
        return size;
    }

    /**
     * 向ByteBuffer编码byte[]数组
     */
    public static void encodeByteArrToByteBuffer(byte[] buf, ByteBuffer bf) {
        if (buf != null && buf.length > 0) {
            bf.putInt(buf.length);  // 指明byte[]数组的长度
            bf.put(buf);  // 放入byte[]数组
        }
        else {
            bf.putInt(0);
        }
    }

    /**
     * ByteBuffer解码byte[]数组
     */
    public static byte[] decodeByteArrFromByteBuffer(ByteBuffer buf) {
        // Negative or truncated lengths give null and zero gives an empty array; only a full read
        // moves the position past the payload.
        int len = buf.getInt();
        if (len < 0) {  // 约束
            return null;
        } else if (len == 0) {
            return new byte[0];
        } else if (buf.remaining() < len) {  // 约束
            return null;
        }

        byte[] decodeBuf = new byte[len];
        buf.get(decodeBuf);
        return decodeBuf;
    }

}
