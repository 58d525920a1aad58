/*
 * Registers a new CGGamePadAdapter with CloudGameService as the CGGamePadProtocol implementation
 * whenever defaultInit runs.
 */
package com.alibaba.cloudgame;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;

public class GamePad {

    public static void defaultInit() {
        CloudGameService.registerService(CGGamePadProtocol.class, new CGGamePadAdapter());
    }
}
