/*
 * Wraps fastjson parsing so that bad input yields null plus a log line instead of an exception.
 * safeParseObject and safeParseArr bind text to a class or to a list of it, and safeParseJsonObj
 * gives an untyped JSONObject tree. safeParseDo adds an IDataObj.checkValid gate on top of
 * safeParseObject.
 */
package com.alibaba.cloudgame.joystick.commonutil;

import android.support.annotation.Nullable;

import com.alibaba.cloudgame.joystick.server.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.server.socksvr.IDataObj;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class JsonUtil
{
    @Nullable
    public static <T> T safeParseObject(String str, Class<T> clz)
    {
        // clz must be non-null, since it is used both for binding and for the log messages.
        AssertEx.logic(clz != null);

        T t = null;
        // Null or empty text never reaches the parser; it is logged as a warning and null is
        // returned.
        if (!StrUtil.isValidStr(str))
        {
            LogEx.w("", "empty text when parse " + com.calbetra.agileplugin.redirect.Class.getName(clz));
        }
        else
        {
            try
            {
                t = JSONObject.parseObject(str, clz);
            }
            catch (com.alibaba.fastjson.JSONException e)
            {
                LogEx.e("", "JSONException when parse " + com.calbetra.agileplugin.redirect.Class.getName(clz) + ": " + e.toString());
            }
            catch (Exception e)
            {
                LogEx.e("", "Exception when parse " + com.calbetra.agileplugin.redirect.Class.getName(clz) + ": " + e.toString());
            }
        }

        return t;
    }

    @Nullable
    public static <T extends IDataObj> T safeParseDo(String str, Class<T> clz)
    {
        // Null is returned both when parsing fails and when checkValid rejects the object, so
        // callers cannot tell the two apart.
        T t = safeParseObject(str, clz);

        // ---检查validity，若校验失败，视为解析失败---
        boolean valid = true;
        if (t == null)
            valid = false;

        if (valid)
        {
            if (!t.checkValid())
            {
                valid = false;
                LogEx.e("", "check valid do failed: " + com.calbetra.agileplugin.redirect.Class.getName(clz));
            }
        }

        return valid ? t : null;
    }

    @Nullable
    public static <T> List<T> safeParseArr(String str, Class<T> clz)
    {
        // Returns null, not an empty list, for empty or unparsable text, so callers must check for
        // null.
        List<T> list = null;
        if (!StrUtil.isValidStr(str))
        {
            LogEx.w("", "empty text when parse " + com.calbetra.agileplugin.redirect.Class.getName(clz));
        }
        else
        {
            try
            {
                list = JSONObject.parseArray(str, clz);
            }
            catch (com.alibaba.fastjson.JSONException e)
            {
                LogEx.e("", "JSONException when parse " + com.calbetra.agileplugin.redirect.Class.getName(clz) + ": " + e.toString());
            }
            catch (Exception e)
            {
                LogEx.e("", "Exception when parse " + com.calbetra.agileplugin.redirect.Class.getName(clz) + ": " + e.toString());
            }
        }

        return list;
    }

    /** 将字符串解析为json树 */
    @Nullable
    public static JSONObject safeParseJsonObj(String str)
    {
        JSONObject jsonObj = null;
        if (!StrUtil.isValidStr(str))
        {
            LogEx.w("", "empty text");
        }
        else
        {
            try
            {
                // Any parse failure is caught below, and the failing text itself is written into
                // the log message.
                jsonObj = JSON.parseObject(str);
            }
            catch (com.alibaba.fastjson.JSONException e)
            {
                LogEx.e("", "JSONException when parse " + str + ": " + e.toString());
            }
            catch (Exception e)
            {
                LogEx.e("", "Exception when parse " + str + ": " + e.toString());
            }
        }

        return jsonObj;
    }
}
