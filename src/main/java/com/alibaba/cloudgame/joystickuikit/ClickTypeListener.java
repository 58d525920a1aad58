/*
 * Extends IClickType with one method that accepts an integer click mode.
 */
package com.alibaba.cloudgame.joystickuikit;

public interface ClickTypeListener extends IClickType {

    void setClickType(int mode);

}
