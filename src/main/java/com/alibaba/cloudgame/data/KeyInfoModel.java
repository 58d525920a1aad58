/*
 * Holds the numbers and name for one layout child; every field is public and set directly.
 */
package com.alibaba.cloudgame.data;

import java.io.Serializable;

/**
 * Position, size, type and name of one child of the gamepad layout, as reported by
 * getKeyLayoutInfo.
 */
public class KeyInfoModel implements Serializable {
    public int x;
    public int y;
    public int width;
    public int height;
    public int type;
    public String name;
}
