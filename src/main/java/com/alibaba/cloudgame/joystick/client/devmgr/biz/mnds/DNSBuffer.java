/*
 * Reads and writes the fields of DNS messages: single bytes, 16- and 32-bit big-endian numbers,
 * raw byte runs and names. One cursor, pos, serves both reading and writing, starting at the
 * window's offset. Every byte access goes through checkRemaining, so no read or write moves past
 * end. A message is written by sizing a buffer from DNSComponent.length() and then serializing
 * into it.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Big-endian reader and writer of DNS wire data over a window of a byte array. Compression
 * pointers in names count from the window's start. Reading or writing past the window's end
 * throws DNSException.
 */
public class DNSBuffer {
    /**
     * This is the caller's array itself, so writes through this buffer change it.
     */
    public final byte[] bytes;
    private final int start;
    private final int end;
    private int pos;

    /**
     * An empty buffer of the given size to write into; bytes holds the result.
     */
    public DNSBuffer(int length) {
        this(new byte[length], 0, length);
    }

    /**
     * offset is where the cursor starts and what compression pointers count from. The window ends
     * at offset + length.
     */
    public DNSBuffer(byte[] data, int offset, int length) {
        bytes = data;
        start = offset;
        end = offset + length;
        pos = offset;
    }

    public void checkRemaining(int length) {
        // The check compares against the bytes left in the window, not the array's length.
        if (end - pos < length) {
            throw new DNSException("need " + length + " bytes, " + (end - pos) + " left");
        }
    }

    int position() {
        return pos;
    }

    void position(int newPos) {
        pos = newPos;
    }

    public int readByte() {
        checkRemaining(1);
        // The value is masked to 0..255 so that a byte such as 0xF0 reads as 240, not -16.
        return bytes[pos++] & 0xff;
    }

    public short readShort() {
        // Java evaluates the left operand first, so the first byte becomes the high one: 0x12 0x34
        // gives 0x1234. The cast to short makes 0xFF 0xFE give -2, so callers mask with 0xffff for
        // unsigned values.
        return (short) ((readByte() << 8) | readByte());
    }

    public int readInt() {
        // The low half is masked so its sign cannot spill into the top half. The high half's sign
        // extension is shifted out.
        return (readShort() << 16) | (readShort() & 0xffff);
    }

    public byte[] readBytes(int length) {
        checkRemaining(length);
        pos += length;
        // The bytes are returned as a copy, so later changes to the array do not reach the caller.
        return Arrays.copyOfRange(bytes, pos - length, pos);
    }

    public void writeByte(int val) {
        checkRemaining(1);
        // Only the low 8 bits of val are stored.
        bytes[pos++] = (byte) val;
    }

    public void writeShort(int val) {
        // The high byte is written first; bits above the low 16 are dropped.
        writeByte(val >> 8);
        writeByte(val);
    }

    /**
     * Bytes of the name's labels, each a length byte and its UTF-8 text, without the closing zero
     * byte: "a.bc" gives 5.
     */
    public static int nameByteLength(String name) {
        int length = 0;
        // split drops trailing empty strings, and an inner empty label (as in "a..b") counts 0,
        // which matches writeName skipping it. A written name takes this length plus 1 for the
        // zero byte.
        for (String label : name.split("\\.")) {
            length += label.isEmpty() ? 0 : 1 + label.getBytes(StandardCharsets.UTF_8).length;
        }
        return length;
    }

    /**
     * Writes the labels (empty ones, as from a trailing dot, are left out) and the closing zero
     * byte, without compression.
     */
    public void writeName(String name) {
        for (String label : name.split("\\.")) {
            if (!label.isEmpty()) {
                byte[] text = label.getBytes(StandardCharsets.UTF_8);
                // 63 is the largest length whose top two bits are 00; larger values would read as
                // pointers or bad labels.
                if (text.length > 63) {
                    throw new DNSException("label too long: " + label);
                }
                writeByte(text.length);
                for (byte b : text) {
                    writeByte(b);
                }
            }
        }
        // An empty name writes only this zero byte.
        writeByte(0);
    }

    /**
     * Reads a name, following compression pointers (two bytes whose top bits are 11 and whose
     * other 14 bits are an offset from the start). Each pointer must point before the previous
     * one's target, which rules out loops. Reading goes on after the first pointer.
     */
    public String readName() {
        StringBuilder name = new StringBuilder();
        // p walks the name without moving pos. resume holds where reading continues after the
        // first pointer, and limit is the bound that each pointer's target must lie below.
        int p = pos;
        int resume = -1;
        // limit starts at the name's own start, so the first pointer must point back before it.
        int limit = pos;
        while (true) {
            if (p >= end) {
                throw new DNSException("name runs past the end");
            }
            int len = bytes[p] & 0xff;
            if (len == 0) {
                p++;
                break;
            } else if ((len & 0xc0) == 0xc0) {
                if (p + 1 >= end) {
                    throw new DNSException("name pointer runs past the end");
                }
                // For example, 0xC0 0x0C points to start + 12.
                int target = start + (((len & 0x3f) << 8) | (bytes[p + 1] & 0xff));
                // limit only goes down with each pointer, so no byte is visited twice and the loop
                // always ends.
                if (target >= limit) {
                    throw new DNSException("name pointer does not point back: " + (target - start));
                }
                if (resume < 0) {
                    resume = p + 2;
                }
                limit = target;
                p = target;
            } else if ((len & 0xc0) != 0 || p + 1 + len > end) {
                throw new DNSException("bad label at " + (p - start));
            } else {
                if (name.length() > 0) {
                    name.append('.');
                }
                name.append(new String(bytes, p + 1, len, StandardCharsets.UTF_8));
                p += 1 + len;
            }
        }
        // "\3www" followed by a pointer moves pos 6 bytes: four bytes for the label and two for
        // the pointer. Without a pointer, pos ends just past the zero byte.
        pos = resume >= 0 ? resume : p;
        return name.toString();
    }
}
