/*
 * The IDC TCP port is a mutable static, so assigning it changes the port for every later use.
 */
package com.alibaba.cloudgame.joystick.client.socksvr;

public class IdcConst {
    /**
     * The TV's IDC port. The phone connects to it when a device names no port; the TV assigns it
     * from init before it starts listening.
     */
    public static int IDC_TCP_PORT = 18275;
}
