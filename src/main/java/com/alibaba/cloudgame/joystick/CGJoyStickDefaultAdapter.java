/*
 * Connects the phone to a TV-side device by IP and reports each outcome as a game event.
 * connectWithIp stores the context, registers mCommListenerEx, then builds a detector for the ip
 * and port and starts it. The detector result goes to mDetectorListener: a found device is added
 * to the device manager, otherwise error 3002020 is broadcast. mCommListenerEx later reports
 * success or failure on establishment and removes itself; a connect error only removes it. Events
 * can go out only after connectWithIp has set mContext. showInContainer opens the joystick screen
 * by URI, and disconnect drops the link.
 */
package com.alibaba.cloudgame.joystick;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.OTTConnectEntry;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrApiBu;
import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrPublic;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGJoyStickProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameEventProtocol;

public class CGJoyStickDefaultAdapter implements CGJoyStickProtocol {
    /**
     * Set only by connectWithIp; while it is null, sendACGGameEventBroadcast drops every event.
     */
    private Context mContext;
    /**
     * Detector currently running; created in connectWithIp and cleared once it reports.
     */
    private IdcPublic.IIdcDetector mIdcDetector;
    private IdcPublic.IIdcDetectorListener mDetectorListener = new IdcPublic.IIdcDetectorListener() {
        @Override
        public void onDetectResult(IdcPublic.IIdcDetector detector, IdcPublic.IdcDevInfo found) {

            // Each detector reports once, so the reporting one (not a later connect's) is freed
            // here, and the field cleared, before the result is handled.
            IdcApiBu.api().freeDetectorIf(detector);
            mIdcDetector = null;

            if (found != null) {
                // tv detected, add to list
                addDevToDevmgr(found);
            } else {
                Log.d("JoyStick", "onDetectResult");
                // No connect follows, so the one-shot listener is removed here.
                IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
				sendACGGameEventBroadcast(300, "3002020", "您当前当网络状况异常，请保持手机和电视在同wifi下，或重启路由器及关闭防火墙");
            }

        }

        // Copies the detected name, address, uuid, ddh params and port into a new DevInfo, with
        // loginMagicNumber fixed at 0, and hands it to the device manager.
        private void addDevToDevmgr(IdcPublic.IdcDevInfo found) {
            DevmgrPublic.DevInfo devInfo = new DevmgrPublic.DevInfo();
            devInfo.name = found.mDevName;
            devInfo.ip = found.mDevAddr;
            devInfo.uuid = found.mDevUuid;
            devInfo.ddhParams = found.mDdhParams;
            devInfo.loginMagicNumber = 0;
            devInfo.projectionPort = found.mDevPort;

            DevmgrApiBu.api().addDevice(devInfo);
        }
    };

    private IdcPublic.IIdcCommListenerEx mCommListenerEx = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            Log.d("JoyStick", "onEstablished");
            // An index of -1 means there is no current device, which is reported with the same
            // code, 3002020, as a failed detection.
            if (DevmgrApiBu.api().getCurrentDevIdx() != -1)
            {
                if (IdcApiBu.api().idcComm().isEstablished())
				{
					sendACGGameEventBroadcast(300, "3001010", "大屏连接成功");
				}else
				{
                    Log.d("JoyStick", "isEstablished=false");
					sendACGGameEventBroadcast(300, "3002040", "您当前当网络状况异常，请保持手机和电视在同wifi下，或重启路由器及关闭防火墙");
				}
            }else
			{
                Log.d("JoyStick", "getCurrentDevIdx=-1");
				sendACGGameEventBroadcast(300, "3002020", "您当前当网络状况异常，请保持手机和电视在同wifi下，或重启路由器及关闭防火墙");
			}
            // Removed whatever the outcome, so each registration handles one establishment.
            IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerEx);
        }

        // A disconnect produces no event.
        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr errCode) {
            // No event is broadcast for a connect error; only the listener is removed.
            Log.d("JoyStick", "onConnectDevErr");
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

    @Override
    public void connectWithIp(Context context, String ip, String port) {
        Log.d("JoyStick", "connectWithIp");
        mContext = context;
        OTTConnectEntry.getInstance().init(mContext);
        DevmgrPublic.DevInfo devInfo = new DevmgrPublic.DevInfo();
        devInfo.ip = ip;
        // A non-numeric port makes parseInt throw before any listener is registered.
        if(!TextUtils.isEmpty(port)){
            devInfo.projectionPort = Integer.parseInt(port);
        }
        // Only ip and projectionPort from devInfo reach createDetector.
        devInfo.uuid = "tvscan" + System.currentTimeMillis();
        // Registered before detection starts; it is removed in onEstablished or onConnectDevErr,
        // or when detection finds nothing.
        IdcApiBu.api().idcComm().registerCommListener(mCommListenerEx);
        // A port that is not positive falls back to 18275; for example, port "8000" detects on
        // 8000.
        mIdcDetector = IdcApiBu.api().createDetector(devInfo.ip, devInfo.projectionPort > 0 ? devInfo.projectionPort: 18275,mDetectorListener);
        mIdcDetector.detect();
    }

    /**
     * Silently does nothing when mContext is null or no CGGameEventProtocol service is available.
     */
    private void sendACGGameEventBroadcast(int eventType, String code, String eventMessage) {
        if (mContext == null) {
            return;
        }
        CGGameEventProtocol gameEventProtocol = CloudGameService.getService(CGGameEventProtocol.class);
        if (gameEventProtocol != null) {
            Log.d("JoyStick",  "eventType=" + eventType + ",code=" + code + ",eventMessage=" + eventMessage);
            gameEventProtocol.sendACGGameEvent(mContext, eventType, code, eventMessage);
        }
    }

    @Override
    public void showInContainer(Context context) {
        Log.e("CGJoyStickDefaultAdapter", "");
        // The URI has scheme alicg, authority remotecontrol and path joystick/show, so the
        // activity is chosen by intent filter rather than by class.
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("alicg")
                .authority("remotecontrol")
                .path("joystick/show");
        Intent intent = new Intent();
        intent.setData(uriBuilder.build());
        // With a null context the intent is built but never started; NEW_TASK lets a non-Activity
        // context start it.
        if (context != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Leaves the detector and the comm listener untouched.
     */
    public void disconnect() {
        IdcApiBu.api().idcComm().disconnectIf();
    }

}
