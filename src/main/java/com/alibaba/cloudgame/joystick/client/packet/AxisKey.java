/*
 * Holds one axis event as an axis code and its raw value; toString renders both public fields as a
 * JSON string.
 */
package com.alibaba.cloudgame.joystick.client.packet;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 包含轴事件相关数据
 */
public class AxisKey implements Serializable {
    /**
     * 轴事件键值
     */
    public int axis;
    /**
     * 轴事件物理值
     */
    public int value;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
