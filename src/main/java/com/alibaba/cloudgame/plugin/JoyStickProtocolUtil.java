/*
 * Binds four protocol interfaces to adapter instances in the shared CloudGameService registry,
 * making them available to later lookups by interface.
 */
package com.alibaba.cloudgame.plugin;

import com.alibaba.cloudgame.CGGamePadAdapter;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGRemoteControllerProtocol;
import com.alibaba.cloudgame.service.protocol.CGGamePadProtocol;

public class JoyStickProtocolUtil {
    /**
     * Creates new adapters on every call. Run it before any protocol is looked up.
     */
    public static void registerService() {
        // JoyStickPluginApplication.onCreate fetches this gamepad adapter right after this method
        // returns and calls initGamepad on it.
        CloudGameService.registerService(CGGamePadProtocol.class, new CGGamePadAdapter());
        CloudGameService.registerService(CGRemoteControllerProtocol.class, new CGRemoteControllerAdapter());
        CloudGameService.registerService(CGJoyStickProtocol.class, new CGJoyStickAdapter());
        CloudGameService.registerService(CGJoyStickServerProtocol.class, new CGJoyStickServerAdapter());

    }
}
