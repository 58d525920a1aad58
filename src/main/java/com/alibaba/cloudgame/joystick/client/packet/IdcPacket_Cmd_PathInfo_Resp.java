/*
 * Reports a path's file details to the requester: whether it exists, its kind and size, its
 * permissions, and its parent, absolute and canonical forms. The sender fills the public fields,
 * param_preEncode packs all of them into one JSON text in mJStr, and param_length and param_encode
 * size and write that text after the base response fields, so param_preEncode must come first.
 * param_decode reads them back in the same layout, and param_toString prints the details only for
 * a path that exists.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.cloudgame.joystick.commonutil.ByteBufPacketUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class IdcPacket_Cmd_PathInfo_Resp extends IdcPacket_CmdRespBase {
    private String tag() { return LogEx.tag(this); }

    public IdcPacket_Cmd_PathInfo_Resp() {
        super(IdcPacketFactory.IDC_PACKET_ID_Cmd_PathInfo_Resp);
    }

    public String mPath;

    /**
     * When this is false the other fields are still sent, and all of them except parent are still
     * required on decode.
     */
    public boolean exists;

    // valid if exists is true
    public boolean isDirectory;
    public boolean isFile;
    // valid if isFile is true
    public long length;

    public boolean canExecute;
    public boolean canRead;
    public boolean canWrite;

    public String parent;
    public boolean isAbsolute;
    /**
     * Must be non-null on the sender, and so must canonicalPath: a null value sends no key, and
     * getString on the receiver then fails the whole decode, even for a path that does not exist.
     */
    public String absolutePath;
    public String canonicalPath;

    /**
     * Holds the JSON text built by param_preEncode; param_length and param_encode use it without
     * rebuilding it.
     */
    private String mJStr;

    @Override
    public void param_preEncode() {
        super.param_preEncode();

        JSONObject jo = new JSONObject();
        try {
            jo.put("path", mPath);
            jo.put("exists", exists);
            jo.put("isDirectory", isDirectory);
            jo.put("isFile", isFile);
            jo.put("length", length);

            jo.put("canExecute", canExecute);
            jo.put("canRead", canRead);
            jo.put("canWrite", canWrite);

            jo.put("parent", parent);
            jo.put("isAbsolute", isAbsolute);
            jo.put("absolutePath", absolutePath);
            jo.put("canonicalPath", canonicalPath);

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
            // Encoding stops with an unchecked exception, and mJStr is not updated.
            throw new RuntimeException(e);
        }

        mJStr = jo.toString();
    }

    @Override
    public int param_length() {
        return super.param_length()
                + ByteBufPacketUtil.getStringEncodeSize(mJStr);
    }

    @Override
    public void param_encode(ByteBuffer out) {
        super.param_encode(out);
        ByteBufPacketUtil.encodeStringToByteBuffer(mJStr, out);
    }

    /**
     * Every key but parent is required here, even when exists is false. A single missing or
     * mistyped one makes the whole decode return false and log. A path with no parent sends no
     * parent key, and parent is then null.
     */
    @Override
    public boolean param_decode(ByteBuffer in) {
        super.param_decode(in);
        mJStr = ByteBufPacketUtil.decodeStringFromByteBuffer(in);
        boolean decodeRet = false;

        try {
            JSONObject jo = new JSONObject(mJStr);
            mPath = jo.getString("path");

            if (!StrUtil.isValidStr(mPath)) {
                throw new JSONException("null path");
            }

            exists = jo.getBoolean("exists");
            isDirectory = jo.getBoolean("isDirectory");
            isFile = jo.getBoolean("isFile");
            length = jo.getLong("length");

            canExecute = jo.getBoolean("canExecute");
            canRead = jo.getBoolean("canRead");
            canWrite = jo.getBoolean("canWrite");

            // The null fallback keeps a missing parent as null rather than the empty string, so
            // param_toString prints "parent: null" in that case.
            parent = jo.optString("parent", null);
            isAbsolute = jo.getBoolean("isAbsolute");
            absolutePath = jo.getString("absolutePath");
            canonicalPath = jo.getString("canonicalPath");

            decodeRet = true;

        } catch (JSONException e) {
            LogEx.e(tag(), "JSONException: " + e);
        }

        return decodeRet;
    }

    @Override
    public String param_toString() {
        String fullInfo = "path: " + mPath + ", existed: " + exists;

        // Details are added only for an existing path, and the length only when isFile is set. For
        // example, an existing 10-byte file prints "isFile: true, length: 10", while a directory
        // prints no length at all.
        if (exists) {
            fullInfo += ", isDirectory: " + isDirectory + ", isFile: " + isFile;

            if (isFile) {
                fullInfo += ", length: " + length;
            }

            fullInfo += ", canExecute: " + canExecute + ", canRead: " + canRead
                    + ", canWrite: " + canWrite;
            fullInfo += ", parent: " + parent + ", isAbsolute: " + isAbsolute
                    + ", absolutePath:" + absolutePath + ", canonicalPath:" + canonicalPath;
        }

        return super.param_toString() + "; " + fullInfo;
    }
}
