/*
 * Declares IRcsAcceptor, whose implementers report their Rcs port number.
 */
package com.alibaba.cloudgame.joystick.server.socksvr;

public class RcsPublic {

    public interface IRcsAcceptor {
        public int getRcsPort();
    }

}
