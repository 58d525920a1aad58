/*
 * Serializable holder that pairs a mouse event object with two public long time values and has no
 * logic.
 */
package com.alibaba.cloudgame.data;

import com.alibaba.cloudgame.service.model.CGMouseEventObj;

import java.io.Serializable;

public class DelayMouseDodel implements Serializable {
    public long addTime;
    public long postDelayTime;
    public CGMouseEventObj mouseEventObj;
}
