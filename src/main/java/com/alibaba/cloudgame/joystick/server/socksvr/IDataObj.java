/*
 * A serializable data contract whose implementations report their own validity through checkValid.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public interface IDataObj extends Serializable {
    boolean checkValid();
}
