/*
 * reset has an empty body, so a call to it has no effect.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

/**
 * Global state of the TV side, reset by OTTServer.init before the managers are created. The state
 * lives in the managers that IdcBu creates, so there is nothing left to reset here.
 */
public class GLB {
    public static void reset() {
    }
}
