/*
 * Adapts the cloud-game joystick-server protocol onto the OTTServer, IdcClientsMgr and
 * EventInjector singletons, mostly by direct delegation. The client-login listener is registered
 * only in init, right after the server is started on the given port. broadcastGamePadInfo reads
 * gamepads from the CGGameInfoProtocol service, keeps types 2 and 5, serializes them with fastjson
 * and hands the string to OTTServer. resetGamePadInfo sends an empty string through the same call.
 * The client queries read IdcClientsMgr's current client list.
 */
package com.alibaba.cloudgame.plugin;

import android.content.Context;

import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.joystick.server.OTTServer;
import com.alibaba.cloudgame.joystick.server.socksvr.EventInjector;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcClient;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcClientsMgr;
import com.alibaba.cloudgame.joystick.server.socksvr.IdcSrvDef;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.gamepad.CGGamepad;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickServerProtocol;
import com.alibaba.cloudgame.service.plugin_protocol.CGReceiveListener;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CGJoyStickServerAdapter implements CGJoyStickServerProtocol {

    @Override
    public void init(Context context, int serverPort) {
        LogUtil.e("CGJoyStickServerAdapter", "init");
        OTTServer.getInstance().init(context, serverPort);

        // Each client login sends the current filtered gamepad list again; client leaves trigger
        // nothing.
        IdcClientsMgr.getInst().registerClientListener(new IdcSrvDef.IRcsClientListener() {
            @Override
            public void onRcsClientLogin(IdcClient rcs) {
                broadcastGamePadInfo();
            }

            @Override
            public void onRcsClientLeave(IdcClient rcs) {
            }
        });
    }

    @Override
    public void drestyoy() {
        OTTServer.getInstance().drestyoy();
    }

    @Override
    public void setJoySticklistener(CGReceiveListener kListener) {
        OTTServer.getInstance().setJoySticklistener(kListener);
    }

    @Override
    public void broadcastGamePadInfo() {
        CGGameInfoProtocol cgGameInfoProtocol = CloudGameService.getService(CGGameInfoProtocol.class);
        // Without the game-info service nothing is broadcast at all, not even the empty string.
        if (cgGameInfoProtocol == null) {
            return;
        }
        List<CGGamepad> broadcastGamepads = new ArrayList<>();
        // getGamePads is called up to three times here, so the null and empty checks and the loop
        // may each see a separately fetched list.
        if (cgGameInfoProtocol.getGamePads() != null && !cgGameInfoProtocol.getGamePads().isEmpty()) {
            for (CGGamepad gamepad : cgGameInfoProtocol.getGamePads()) {
                // only gamepad types 2 and 5 are broadcast
                if (gamepad.type == 2 || gamepad.type == 5) {
                    broadcastGamepads.add(gamepad);
                }
            }
        }
        for (CGGamepad gamepad : broadcastGamepads) {
            LogUtil.e("broadcastGamePadInfo:", "type =" + gamepad.type + ",id=" + gamepad.id + gamepad.name + ",des=" + gamepad.desc);
        }
        // An empty filtered list sends "" rather than "[]", the same value resetGamePadInfo sends.
        // For example, gamepads of types 1 and 5 serialize only the type-5 one.
        String value = "";
        if (!broadcastGamepads.isEmpty()) {
            value = JSONObject.toJSONString(broadcastGamepads);
        }
        OTTServer.getInstance().broadcastGamePadInfo(value);
    }

    @Override
    public void resetGamePadInfo() {
        OTTServer.getInstance().broadcastGamePadInfo("");
    }

    @Override
    public void injectKeyCmd(int keycode, int keyDown, int type) {
        EventInjector.getInst().injectKeyCmd(keycode, keyDown, type);
    }

    @Override
    public HashMap<String, String> getCustomGamePadInfo() {
        HashMap<String, String> datas = new HashMap<>();
        LinkedList<IdcClient> clientList = IdcClientsMgr.getInst().getClientList();
        // Suffixes start at 1 and follow list order. Two clients give cus_gamepad_count "2" plus
        // keys such as cus_gamepad_name_1 and cus_gamepad_name_2. With no clients the map holds
        // only a count of "0".
        int gamePadNum = clientList.size();
        datas.put("cus_gamepad_count", "" + gamePadNum);
        if (gamePadNum > 0) {
            int index = 1;
            for (IdcClient socketClient : clientList) {
                datas.put("cus_gamepad_name_" + index, socketClient.getDevName("dev"));
                datas.put("cus_gamepad_pkg_" + index, socketClient.getAppName("com.yunos.tv.tvheper"));
                datas.put("cus_gamepad_vercode_" + index, socketClient.getAppVerCode() + "");
                datas.put("cus_gamepad_type_" + index, socketClient.getClientType("aios"));
                index++;
            }
        }
        return datas;
    }

    @Override
    public LinkedList<String> getClientList() {
        LinkedList<IdcClient> clientList = IdcClientsMgr.getInst().getClientList();
        LinkedList<String> keys = new LinkedList<>();
        for (IdcClient client : clientList) {
            // Each client's key is turned into text by concatenating it with an empty string.
            keys.add(client.key + "");
        }
        return keys;
    }

    @Override
    public int getClientCount() {
        return IdcClientsMgr.getInst().getClientCount();
    }
}
