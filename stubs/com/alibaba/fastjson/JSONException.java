// Small stand-in for fastjson that hands the work to Gson (only the members the plug-in calls).
package com.alibaba.fastjson;

public class JSONException extends RuntimeException {

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
