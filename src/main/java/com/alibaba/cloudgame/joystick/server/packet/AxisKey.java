/*
 * Holds an axis number and its value; toString renders both as JSON through fastjson.
 */
package com.alibaba.cloudgame.joystick.server.packet;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class AxisKey implements Serializable {
    public int value;
    public int axis;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
