/*
 * Serializable data contract exposing checkValid; @Keep guards it from code shrinking.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public interface IDataObj extends Serializable {
    boolean checkValid();
}
