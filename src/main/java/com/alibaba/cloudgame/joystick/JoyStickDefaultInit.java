package com.alibaba.cloudgame.joystick;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;

public class JoyStickDefaultInit {
    /**
     * 默认注册服务
     * */
    public static void registerService(){
        // Binds CGJoyStickProtocol to a new CGJoyStickDefaultAdapter in the CloudGameService registry.
        CloudGameService.registerService(CGJoyStickProtocol.class, new CGJoyStickDefaultAdapter());
    }
}
