/*
 * Connects to a remote device at a given IP, reports the outcome as game events, and opens the
 * joystick screen. connectWithIp stores the context, initializes the connection entry, registers
 * the one-shot comm listener and starts a detector on the given or default port. When the detector
 * reports, its listener frees it and either hands the found device to the device manager or
 * unregisters the comm listener and reports a network error. The comm listener's onEstablished
 * reports success or failure, and sendACGGameEventBroadcast delivers every event through
 * CGGameEventProtocol using the context stored by connectWithIp.
 */
package com.alibaba.cloudgame.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.cloudgame.joystick.client.OTTConnectEntry;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrApiBu;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrPublic;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;

public class CGJoyStickAdapter implements CGJoyStickProtocol {

    /**
     * Set only by connectWithIp; while it is null, sendACGGameEventBroadcast drops every event.
     */
    private Context mContext;
    /**
     * Detector of the latest connect; it is cleared whenever a detect result arrives.
     */
    private IdcPublic.IIdcDetector mIdcDetector;

    public void connectWithIp(Context context, String ip, String port) {
        mContext = context;
        OTTConnectEntry.getInstance().init(mContext);
        final DevmgrPublic.DevInfo devInfo = new DevmgrPublic.DevInfo();
        devInfo.ip = ip;
        // A null or empty port leaves projectionPort as constructed, and the default port is then
        // used unless that value is positive. A non-numeric port makes Integer.parseInt throw
        // NumberFormatException before anything is registered.
        if (!TextUtils.isEmpty(port)) {
            devInfo.projectionPort = Integer.parseInt(port);
        }
        // The uuid is the prefix tvscan followed by the current millisecond time; for example,
        // time 1700 gives tvscan1700.
        devInfo.uuid = "tvscan" + System.currentTimeMillis();
        // The listener removes itself in onEstablished and onConnectDevErr (and is removed when
        // detection finds nothing), so every call registers it again.
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
        // 未指定端口时使用默认端口 18275
        mIdcDetector = IdcApiBu.api().createDetector(devInfo.ip, devInfo.projectionPort > 0 ? devInfo.projectionPort : 18275, mDetectorListener);
        // Starts the probe; the result arrives in mDetectorListener.onDetectResult.
        mIdcDetector.detect();
    }

    public void disconnect() {
        // Only disconnects through the comm layer; the listener and the stored context are left
        // unchanged.
        IdcApiBu.api().idcComm().disconnectIf();
    }

    private void sendACGGameEventBroadcast(int level, String errorCode, String msg) {
        // Events are dropped until connectWithIp has stored a context, and also when no
        // CGGameEventProtocol service is registered.
        if (mContext == null) {
            return;
        }
        CGGameEventProtocol gameEventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (gameEventProtocol != null) {
            gameEventProtocol.sendACGGameEvent(mContext, level, errorCode, msg);
        }
    }

    public void showInContainer(Context context) {
        // The screen uses the phone side (IdcApiBu, ConnectivityMgr) also before any connect.
        OTTConnectEntry.getInstance().init(context);
        // Builds an intent whose data URI has scheme alicg, authority remotecontrol and path
        // joystick/show, limited to this app's package, so only an activity in this package that
        // handles that URI can receive it.
        Intent intent = new Intent();
        Uri.Builder builder = new Uri.Builder();
        Uri uri = builder.scheme("alicg").
                authority("remotecontrol").
                path("joystick/show").build();
        intent.setData(uri);
        intent.setPackage(context.getPackageName());
        // Started from the plugin Application, which needs FLAG_ACTIVITY_NEW_TASK because it is
        // not an Activity; when that instance is null, nothing opens.
        Application application = JoyStickPluginApplication.getInstance();
        if (application != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        }
    }

    /**
     * One-shot listener that acts only on the establish and error callbacks and unregisters itself
     * in both.
     */
    public IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            // An index of -1 is reported with the same code 3002020 and message as a failed
            // detection. Otherwise the code separates an established link, 3001010, from one that
            // dropped, 3002040.
            if (DevmgrApiBu.api().getCurrentDevIdx() != -1) {
                if (IdcApiBu.api().idcComm().isEstablished()) {
                    sendACGGameEventBroadcast(300, "3001010",
                            "\u5927\u5c4f\u8fde\u63a5\u6210\u529f");
                } else {
                    sendACGGameEventBroadcast(300, "3002040",
                            "\u5927\u5c4f\u8fde\u63a5\u5f02\u5e38\u65ad\u5f00");
                }
            } else {
                sendACGGameEventBroadcast(300, "3002020",
                        "\u60a8\u5f53\u524d\u5f53\u7f51\u7edc\u72b6\u51b5\u5f02\u5e38\uff0c\u8bf7\u4fdd\u6301\u624b\u673a\u548c\u7535\u89c6\u5728\u540cwifi\u4e0b");
            }
            IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr idcCommErr) {
            IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
        }

        @Override
        public void onToConnectDevInfo(String s, IdcPublic.IdcDevType idcDevType) {

        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem idcDevUpdatedItem) {

        }

        @Override
        public void onRawPacket(BaseIdcPacket baseIdcPacket) {

        }
    };

    /**
     * Receives the result of the detect call started by connectWithIp.
     */
    private IdcPublic.IIdcDetectorListener mDetectorListener = new IdcPublic.IIdcDetectorListener() {

        @Override
        public void onDetectResult(IdcPublic.IIdcDetector idcDetector, IdcPublic.IdcDevInfo rmtDevInfo) {
            // The reporting detector (not a later connect's) is freed and the field cleared
            // whether or not a device was found.
            IdcApiBu.api().freeDetectorIf(idcDetector);
            mIdcDetector = null;
            if (rmtDevInfo != null) {
                addDevToDevmgr(rmtDevInfo);
            } else {
                // No connect follows, so the one-shot listener is removed here.
                IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
                sendACGGameEventBroadcast(300, "3002020",
                        "\u60a8\u5f53\u524d\u5f53\u7f51\u7edc\u72b6\u51b5\u5f02\u5e38\uff0c\u8bf7\u4fdd\u6301\u624b\u673a\u548c\u7535\u89c6\u5728\u540cwifi\u4e0b");
            }
        }

        // Copies the detected name, address, uuid, connection parameters and port into a
        // device-manager record with loginMagicNumber 0, then registers that record.
        private void addDevToDevmgr(IdcPublic.IdcDevInfo dev) {
            DevmgrPublic.DevInfo devmgrDevInfo = new DevmgrPublic.DevInfo();
            devmgrDevInfo.name = dev.mDevName;
            devmgrDevInfo.ip = dev.mDevAddr;
            devmgrDevInfo.uuid = dev.mDevUuid;
            devmgrDevInfo.ddhParams = dev.mDdhParams;
            devmgrDevInfo.loginMagicNumber = 0;
            devmgrDevInfo.projectionPort = dev.mDevPort;
            DevmgrApiBu.api().addDevice(devmgrDevInfo);
        }
    };
}
