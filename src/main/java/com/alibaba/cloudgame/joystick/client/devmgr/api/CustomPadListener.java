/*
 * Callback that receives custom pad data as a string.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.api;

public interface CustomPadListener {

    void onChangePadData(String str);

}
