/*
 * Only constants live here, shared by input-bridge protocol code: a five-field mouse command
 * format, mouse event and button values, and protocol message type codes.
 */
package com.alibaba.cloudgame.joystick.client.idc.ib.protocol;

public class IbType {
    /*
     * about mouse
     */
    static public final String MOUSE_CMD_FMT = "[%d,%d,%d,%d,%d]";
    static public final int EV_KEY = 1;
    static public final int EV_REL = 2;
    static public final int BTN_LEFT = 272;
    static public final int BTN_RIGHT = 273;

    /*
     * about protocol
     */
    static public final int PROTO_NOTIFY_MODULE_CMD = 0x40;
    static public final int PROTO_REQ_MODULE_CMD_COMMON = 0x10;
    static public final int PROTO_RSP_MODULE_CMD_COMMON = 0x20;

    static public final int PROTO_REQ_KEEPALIVE = 0x00;
    /**
     * Keepalive, hello and status responses are their request codes with bit 0x10000000 set, e.g.
     * 0x01 | 0x10000000 = 0x10000001.
     */
    static public final int PROTO_RSP_KEEPALIVE = 0x10000000;

    static public final int PROTO_REQ_HELLO = 0x01;
    static public final int PROTO_RSP_HELLO = 0x10000001;
    static public final int PROTO_REQ_STATUS = 0x02;
    static public final int PROTO_RSP_STATUS = 0x10000002;

    static public final int PROTO_REQ_MODULEINFO = 0x08;
    /**
     * Module info pairs differently: response is request plus 0x100, 0x08 + 0x100 = 0x108.
     */
    static public final int PROTO_RSP_MODULEINFO = 0x108;

    static public final int PROTO_G_SENSOR = 0x101;
    static public final int PROTO_O_SENSOR = 0x103;
    static public final int PROTO_GYRO_SENSOR = 0x104;
    static public final int PROTO_MULTITOUCH = 0x110;
    static public final int PROTO_MOUSE = 0x107;
    static public final int PROTO_CURRENTAPP = 0x112;
    static public final int PROTO_REQ_CHANGETYPE = 0x118;
    static public final int PROTO_JOYSTICK = 0x128;
}
