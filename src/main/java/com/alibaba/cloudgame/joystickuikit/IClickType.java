package com.alibaba.cloudgame.joystickuikit;

/**
 * Implementers receive the clicked button as an integer code.
 */
public interface IClickType {

    /**
     * Notifies which button was clicked.
     *
     * @param clickType which button is clicked
     */
    void setClickType(int clickType);
}
