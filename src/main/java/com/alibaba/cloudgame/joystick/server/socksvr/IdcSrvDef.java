/*
 * Holds the server's callback interface; the class has no other members.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

public class IdcSrvDef {

    /**
     * Told by IdcClientsMgr when a phone logs in and when it leaves.
     */
    public interface IRcsClientListener {
        void onRcsClientLogin(IdcClient client);

        void onRcsClientLeave(IdcClient client);
    }
}
