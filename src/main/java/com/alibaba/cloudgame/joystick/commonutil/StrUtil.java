/*
 * Small stateless string helpers: emptiness checks, IPv4 and MAC address matching, UUID and hex
 * formatting and parsing, hex dumps to the log, reading a whole asset or file into a String, and
 * number parsing that falls back to a default. isValidStr is the shared null-or-empty test that
 * the other helpers here, and those in the same package, call before doing any work. Nothing is
 * kept between calls except the precompiled patterns.
 */
package com.alibaba.cloudgame.joystick.commonutil;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.regex.Pattern;

public class StrUtil {

    /**
     * Falls back to "\n" when the line.separator property is absent.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

    /**
     * IPv4格式匹配
     */
    private static final Pattern IPV4_PATTERN = Pattern.compile(
            "^(" + "25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\." + "(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");

    /**
     * mac地址格式
     */
    private static final Pattern MAC_ADDR_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$");

    public static boolean isValidStr(String str) {
        return str != null && str.length() > 0;
    }

    public static boolean isValidCharSequence(CharSequence cs) {
        return cs != null && cs.length() > 0;
    }


    /**
     * 判断字符串是否为ipv4地址
     */
    public static boolean isIPv4Address(String str)
    {
        boolean isIpv4Addr = isValidStr(str);
        if (isIpv4Addr) {
            isIpv4Addr = IPV4_PATTERN.matcher(str).matches();
        }

        return isIpv4Addr;
    }

    /**
     * 指定字节数组转成mac格式字符串(以':'间隔)
     */
    public static String formatMacAddress(byte[] bytes)
    {
        StringBuilder macStr = new StringBuilder();
        if (bytes.length >= 0) {
            for (int i = 0; i < bytes.length; ++i) {
                macStr.append(i > 0 ? ":" : "");
                // Each byte prints as two lowercase hex digits, so {0x0a, (byte) 0xff} becomes
                // "0a:ff", and an empty array gives "".
                macStr.append(String.format("%02x", bytes[i]));  // 转成16进制
            }
        }

        return macStr.toString();
    }

    /**
     * 判断字符串是否为mac地址
     */
    public static boolean isValidMacAddress(String str)
    {
        boolean isMacAddr = isValidStr(str);
        if (isMacAddr) {
            isMacAddr = MAC_ADDR_PATTERN.matcher(str).matches();
        }

        return isMacAddr;
    }

    /**
     * 将uuid标准化
     */
    public static String formatUuid(String uuidStr)
    {
        // Only the first 32 characters are grouped 8-4-4-4-12; a string shorter than 32 does not
        // match and comes back unchanged, and null throws NullPointerException.
        return uuidStr.replaceFirst("(.{8})(.{4})(.{4})(.{4})(.{12})", "$1-$2-$3-$4-$5");
    }

    /**
     * 字节数组 转 16进制字符串(ascii码定长)
     */
    public static String hex2String(byte[] hexStr)
    {
        StringBuilder result = new StringBuilder();
        for (byte c : hexStr)
        {
            // ---因为需要定长输出，不能用toHexString---
            result.append(String.format(Locale.US, "%02x", c));
        }

        // Formatter treats a negative byte as unsigned, so (byte) 0xab prints "ab" and the result
        // is always twice the input length.
        return result.toString();
    }

    /**
     * 16进制字符串(定长) 转 字节数组
     * 如：stringToHex("ab35ed")  ==>  new byte[] {0xab, 0x35, 0xed}
     */
    public static byte[] stringToHex(String destStr) throws NumberFormatException
    {
        // Odd-length input drops the last character ("ab3" gives one byte), and a non-hex pair
        // throws NumberFormatException; the (byte) cast wraps values above 0x7f, e.g. "ab" becomes
        // -85.
        ByteBuffer transformBuffer = ByteBuffer.allocate(destStr.length() / 2);

        for (int i = 0; i < destStr.length() / 2; i++)
            transformBuffer.put(
                (byte)Integer.parseInt(destStr.substring(i * 2, i * 2 + 2), 16));

        return transformBuffer.array();
    }

    public static void dumpHex(byte[] dump, int lineLen, String tag)
    {
        // ---修正异常lineLen,避免除0等异常---
        if (lineLen <= 1)
            lineLen = 64;

        LogEx.d("", tag + ", start dump, total len: " + dump.length);
        StringBuilder sb;
        int i, j;
        // Full lines come first: with 70 bytes and lineLen 32 this prints 2 lines covering bytes
        // 0-63.
        for (i = 0; i < dump.length / lineLen; ++i)
        {
            sb = new StringBuilder();
            for (j = 0; j < lineLen; ++j)
            {
                // ---必须用String.format()，才能使输出定长---
                byte temp = dump[i * lineLen + j];
                sb.append(String.format(Locale.US, "%02x", temp));
            }
            LogEx.d("", tag + ": " + sb.toString());
        }

        if (dump.length % lineLen > 0)
        {
            // ---打印剩余的---
            sb = new StringBuilder();
            // Resumes at the first byte after the last full line, index 64 in that example, and
            // prints the last 6 bytes.
            for (i = dump.length / lineLen * lineLen; i < dump.length; ++i)
            {
                byte temp = dump[i];
                sb.append(String.format(Locale.US,"%02x", temp));
            }

            LogEx.d("", tag + ": " + sb.toString());
        }

        LogEx.d("", tag + ", dump done");
    }

    public static String readStringFromAssets(Context context, String assetsPath)
    {
        InputStream in = null;
        String ret = "";
        try {
            in = context.getResources().getAssets().open(assetsPath);
            // Any IOException, including a missing asset, is logged and leaves ret as "", so empty
            // content and failure look the same to the caller.
            ret = readStringFromInputstream(in);
        }
        catch (IOException e)
        {
            LogEx.e("", "IOException: " + e.toString());
        }
        finally
        {
            if (in != null)
            {
                try{
                    in.close();
                }
                catch (IOException ie)
                {
                    LogEx.e("", "IOException while close input stream: " + ie.toString());
                }
            }
        }

        return ret;
    }

    public static String readStringFromFile(Context context, String path)
    {
        InputStream in = null;
        String ret = "";
        try
        {
            in  = new FileInputStream(new File(path));
            // Same contract as readStringFromAssets: "" on any IOException, and the stream is
            // closed in finally whenever it was opened.
            ret = readStringFromInputstream(in);
        }
        catch (IOException e)
        {
            LogEx.e("", "IOException: " + e.toString());
        }
        finally
        {
            if (in != null)
            {
                try{
                    in.close();
                }
                catch (IOException ie)
                {
                    LogEx.e("", "IOException while close input stream: " + ie.toString());
                }
            }
        }

        return ret;
    }

    private static String readStringFromInputstream(InputStream in) throws IOException
    {
        // Sizes the buffer from available() and reads until that many bytes are in, so the result
        // holds only what available() reported, decoded with the platform default charset.
        int len = in.available();
        ByteBuffer bytes = ByteBuffer.allocate(len);
        int offset = 0;
        while(len > 0) {
            int readLen = in.read(bytes.array(), offset, len);
            offset += readLen;
            len -= readLen;
        }

        return new String(bytes.array());
    }

    public static int safeParseNumber(String str, int dflt)
    {
        int val = dflt;
        if (StrUtil.isValidStr(str))
        {
            try
            {
                // Null, empty or unparsable text, e.g. "12a" or "3000000000", which is beyond int
                // range, yields dflt.
                val = Integer.parseInt(str);
            }
            catch (NumberFormatException e)
            {
                LogEx.w("", "NumberFormatException: " + e.toString() + ", use default: " + dflt);
            }
        }

        return val;
    }

    public static long safeParseNumber(String str, long dflt)
    {
        long val = dflt;
        if (StrUtil.isValidStr(str))
        {
            try
            {
                val = Long.parseLong(str);
            }
            catch (NumberFormatException e)
            {
                LogEx.w("", "NumberFormatException: " + e.toString() + ", use default: " + dflt);
            }
        }

        return val;
    }

    public static float safeParseNumber(String str, float dflt)
    {
        float val = dflt;
        if (StrUtil.isValidStr(str))
        {
            try
            {
                // Float.parseFloat also accepts forms such as "1e3", "NaN" and "Infinity";
                // anything else falls back to dflt.
                val = Float.parseFloat(str);
            }
            catch (NumberFormatException e)
            {
                LogEx.w("", "NumberFormatException: " + e.toString() + ", use default: " + dflt);
            }
        }

        return val;
    }
}
