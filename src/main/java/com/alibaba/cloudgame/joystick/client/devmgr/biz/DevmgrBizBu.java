/*
 * Keeps a list of controllable devices found on the local Wi-Fi and drives connecting to them,
 * including reconnecting when a LAN link drops. Devices enter the map in three ways: mDNS
 * announcements, which record an address-to-mac pair and then probe the address with a detector;
 * LAN traversal results; and the link listener once a connection is established. Callers can also
 * add devices directly. The map's insertion order defines the index reported as the current
 * device, and changes are announced to registered listeners through notifyDevChange on the shared
 * Handler. Bundle start, bundle stop and leaving Wi-Fi all clear the list and cancel traversal.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrPublic;
import com.alibaba.cloudgame.joystick.client.devmgr.api.IDevmgrApi;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.historydev.HistoryDevBean;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.historydev.HistoryDevMgr;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.DnsDevInfo;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.IDevListener;
import com.alibaba.cloudgame.joystick.client.devmgr.biz.mnds.MDNSManager;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApp;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoBundle;
import com.alibaba.cloudgame.joystick.client.idc.util.AppStatObserver;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr;
import com.alibaba.cloudgame.joystick.client.packet.BaseIdcPacket;
import com.alibaba.cloudgame.joystick.client.packet.IdcPacket_LoginReq;
import com.alibaba.cloudgame.joystick.client.socksvr.IdcConst;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class DevmgrBizBu extends LegoBundle implements IDevmgrApi {

    /**
     * Delay between reconnect attempts in milliseconds, here 15 seconds. It is also the later of
     * the two delays that retryConnect schedules.
     */
    private long RETRY_CONNECT_TIME = 15 * 1000;
    /**
     * Number of connect attempts mReConnectRunnable makes before it gives up and drops the last
     * linked device from the list.
     */
    private int MAX_RETRY_CONNECT_COUNT = 2;
    /**
     * Attempts made since the last reset. It is reset to zero by an established link, by screen-on
     * and by app-foreground. The runnable also resets it when it finds the link up or a WAN target
     * pending.
     */
    private int mRetryCount = 0;

    /**
     * Listeners told of list changes. It is set to null in onBundleDestroy, which the posted
     * notification checks before iterating.
     */
    private List<DevmgrPublic.IDevMgrListener> mDevListeners = new ArrayList<>();
    /**
     * Devices keyed by uuid. LinkedHashMap keeps insertion order, so a position found by
     * updateCurrentConnectDev stays valid until entries are removed or the map is cleared.
     */
    private LinkedHashMap<String, DevmgrPublic.DevInfo> mDevMap = new LinkedHashMap<>();
    //key address value mac
    private LinkedHashMap<String, String> mIpMacMap = new LinkedHashMap<>();
    /**
     * Created without a Looper argument, so it uses the Looper of the thread that constructs the
     * bundle. Retries, detector creation and listener callbacks all run there.
     */
    private Handler mHandler = new Handler();
    private IntentFilter filter = new IntentFilter();

    /**
     * On screen-on, resets the attempt count and tries the history device for the current Wi-Fi
     * again.
     */
    BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                Log.i("DevmgrBizBu", "screen on");
                mRetryCount = 0;
                connectCurrentSSIDLastDev();
            }
        }
    };
    /**
     * Returning to the foreground does the same as screen-on. Going to the background only logs.
     */
    AppStatObserver.IAppStatListener mAppStateListener = new AppStatObserver.IAppStatListener() {
        @Override
        public void onAppForeground() {
            Log.i("DevmgrBizBu", "onAppForeground");
            mRetryCount = 0;
            connectCurrentSSIDLastDev();
        }

        @Override
        public void onAppBackground() {
            Log.i("DevmgrBizBu", "onAppBackground");
        }
    };

    /**
     * Any switch away from Wi-Fi, including to NONE, cancels pending retries, cancels LAN
     * traversal and empties both the device list and the address-to-mac pairs.
     */
    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType toType) {
            if (toType != ConnectivityMgr.ConnectivityType.WIFI) {
                Log.i("cdw", "netowork 4g notifyFinshDetect ");
                mHandler.removeCallbacks(mReConnectRunnable);
                DevmgrBizBu.this.notifyFinshDetect();
                DevmgrBizBu.this.cleanDevList();
            }

        }
    };

    /**
     * Position of the connected device in mDevMap's iteration order, or -1 when no device is
     * marked.
     */
    private int mCurDevIndex = -1;
    private IdcPublic.IIdcTraversalListener mIdcTraversalListener = new IdcPublic.IIdcTraversalListener() {
        @Override
        public void onDevDetected(IdcPublic.IdcDevInfo info) {
            if (info != null) {
                boolean isHandWork = false;
                // A device reported without a uuid gets one built from its name plus the mac
                // learned from mDNS for its address. When no mac is known, the address itself is
                // used instead. For name N and mac M the key is N followed by M. Devices keyed
                // this way are flagged handworkUuid.
                if (info.mDevUuid == null) {

                    String mac = mIpMacMap.get(info.mDevAddr);
                    if (mac == null) {
                        info.mDevUuid = info.mDevName + info.mDevAddr;
                    } else {
                        info.mDevUuid = info.mDevName + mac;
                    }

                    isHandWork = true;
                }

                DevmgrPublic.DevInfo devInfo = transIDCDevToDevMgrDev(info);
                devInfo.handworkUuid = isHandWork;

                // The first report of a uuid wins; later reports with the same uuid neither
                // replace the entry nor notify.
                if (!mDevMap.containsKey(info.mDevUuid)) {
                    Log.i(tag(), "mIdcTraversalListener add device uuid " + info.mDevUuid + " name:" + info.mDevName);
                    mDevMap.put(devInfo.uuid, devInfo);
                    notifyDevChange();
                }

            }
        }

        @Override
        public void onFinishDetectIf() {
            ConnectivityMgr.ConnectivityType type = ConnectivityMgr.getInst().getCurrentConnectivity();
            String ip = "";
            // The local address is only requested when some connectivity exists; otherwise it
            // stays empty.
            if (type != ConnectivityMgr.ConnectivityType.NONE) {
                ip = ConnectivityMgr.getInst().getIPAddress(type);
            }

            // Appends one name and ip segment, ending in a comma, per listed device in map order.
            Iterator<Map.Entry<String, DevmgrPublic.DevInfo>> iterator = mDevMap.entrySet().iterator();
            StringBuilder dat = new StringBuilder();
            while (iterator.hasNext()) {
                Map.Entry<String, DevmgrPublic.DevInfo> entry = iterator.next();
                DevmgrPublic.DevInfo iterDev = entry.getValue();
                dat.append("name:" + iterDev.name + " ip:" + iterDev.ip + ",");
            }

            Properties p = new Properties();
            p.put("phone_network", type.toString());
            p.put("phone_ip", ip);

            // 连接状态
            if (IdcApiBu.api().idcComm().isEstablished()) {
                p.put("is_connected", String.valueOf(true));
            } else {
                p.put("is_connected", String.valueOf(false));
            }

            // 设备列表
            p.put("detected_list", dat.toString());
        }

        @Override
        public void onStartDetect() {
        }

        @Override
        public void onDetectProgress(int idx, int total) {
        }
    };

    /**
     * Kind of device the link layer is about to connect to, taken from onToConnectDevInfo. A WAN
     * value suppresses LAN retries in retryConnect, onDisconnected and mReConnectRunnable. It
     * starts as LAN and returns to LAN after a non-LAN link drops.
     */
    private IdcPublic.IdcDevType mToConnectDevType = IdcPublic.IdcDevType.LAN;
    private IdcPublic.IIdcCommListenerEx mIdcListener = new IdcPublic.IIdcCommListenerEx() {
        // Type of the currently established device, captured in onEstablished and cleared in
        // onDisconnected so the disconnect path knows which kind of link ended.
        private IdcPublic.IdcDevType mDevType;

        @Override
        public void onEstablished() {
            // A live link ends any retry cycle in progress.
            mHandler.removeCallbacks(mReConnectRunnable);
            mRetryCount = 0;

            IdcPublic.IdcDevInfo devInfo = IdcApiBu.api().idcComm().getEstablishedDevInfo();
            mDevType = devInfo.mDevType;
            // Only LAN links are added to the list and marked current; for other types, pending
            // retries are cancelled and nothing else changes.
            if (IdcPublic.IdcDevType.LAN == mDevType) {
                if (devInfo != null && !mDevMap.containsKey(devInfo.mDevUuid)) {
                    Log.i(tag(), "onEstablished add device uuid " + devInfo.mDevUuid + " name:" + devInfo.mDevName);
                    mDevMap.put(devInfo.mDevUuid, transIDCDevToDevMgrDev(devInfo));
                }
                HistoryDevBean bean = new HistoryDevBean();
                bean.ip = devInfo.mDevAddr;
                bean.uuid = devInfo.mDevUuid;
                // The index is marked before the uuid is recorded. The uuid stored here is what
                // connect compares against, and what resetConnectInfo moves to the backup slot on
                // disconnect.
                updateCurrentConnectDev(devInfo.mDevUuid);
                mConnectDevUUID = devInfo.mDevUuid;

                Log.i(tag(), "mIdcListener onEstablished:");
            } else {
                mHandler.removeCallbacks(mReConnectRunnable);
            }
        }

        @Override
        public void onDisconnected() {
            Log.i(tag(), "mIdcListener onDisconnected:");

            IdcPublic.IdcDevType oldType = mDevType;
            mDevType = null;

            // After a LAN drop, the current-device state moves to the backup slot and retries are
            // scheduled, unless the link layer already targets a WAN device. For a non-LAN drop,
            // the target is switched back to LAN first so retryConnect does not stop on its WAN
            // branch.
            if (IdcPublic.IdcDevType.LAN == oldType) {

                resetConnectInfo();
                Log.i(tag(), "onDisconnected mCurDevIndex = " + mCurDevIndex + " toConnectDevType:" + mToConnectDevType);

                if (IdcPublic.IdcDevType.WAN != mToConnectDevType) {
                    retryConnect();
                    notifyDevChange();
                }
            } else {
                mToConnectDevType = IdcPublic.IdcDevType.LAN;
                retryConnect();
            }
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem item) {
            // Only a name change is forwarded. It renames the listed entry of the connected uuid
            // in place.
            if (IdcPublic.IdcDevUpdatedItem.DEV_NAME == item) {
                updateConnectDevName(IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevName);
            }
        }

        @Override
        public void onToConnectDevInfo(String devInfo, IdcPublic.IdcDevType emType) {
            Log.i(tag(), "onToConnectDevInfo:" + devInfo + "emType:" + emType);
            // Remembered so the retry paths can check it. A WAN target also cancels any retry
            // already queued.
            mToConnectDevType = emType;
            if (emType == IdcPublic.IdcDevType.WAN) {
                mHandler.removeCallbacks(mReConnectRunnable);
            }
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr errReason) {
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
        }
    };

    /**
     * Attempts a LAN reconnect once per run and reschedules itself. Trace with the limit of 2: a
     * run at count 0 connects and raises the count to 1; a run at 1 connects and raises it to 2;
     * the next run sees 2 and stops without rescheduling.
     */
    private Runnable mReConnectRunnable = new Runnable() {
        @Override
        public void run() {
            // An established link or a pending WAN target ends the cycle and clears the count for
            // the next one.
            if (IdcApiBu.api().idcComm().isEstablished() || mToConnectDevType == IdcPublic.IdcDevType.WAN)
            {
                mRetryCount = 0;
                return;
            }

            // At the limit, the backup device is removed from the list once and the backup uuid
            // cleared, so later runs at the limit change nothing.
            if (mRetryCount >= MAX_RETRY_CONNECT_COUNT) {
                if (StrUtil.isValidStr(mConnectDevBakUUID)) {
                    mDevMap.remove(mConnectDevBakUUID);
                    mConnectDevBakUUID = "";
                    notifyDevChange();
                }
                return;
            }

            // A run that finds no history device with an address for the current Wi-Fi stops
            // without counting or rescheduling.
            HistoryDevBean bean = HistoryDevMgr.getInst().getLastConnectDevBySSID();
            if (bean != null && StrUtil.isValidStr(bean.ip)) {
                // A device picked through connect() is retried in preference to another history
                // entry. A non-positive port falls back to IDC_TCP_PORT.
                if (mClickConnectDev != null && !mClickConnectDev.uuid.equals(bean.uuid)) {
                    IdcApiBu.api().idcComm().connect(mClickConnectDev.ip,
                            mClickConnectDev.projectionPort <= 0 ? IdcConst.IDC_TCP_PORT : mClickConnectDev.projectionPort, IdcPacket_LoginReq.IdcLoginType.NORMAL);
                } else {
                    IdcApiBu.api().idcComm().connect(bean.ip,
                            bean.port <= 0 ? IdcConst.IDC_TCP_PORT : bean.port, IdcPacket_LoginReq.IdcLoginType.NORMAL);
                }

                // Each attempt counts and schedules the next run, whether or not the connect call
                // succeeds; onEstablished removes the pending run when it does.
                mRetryCount++;
                Log.i("DevmgrBizBu", "mReConnectRunnable count:" + mRetryCount);
                mHandler.postDelayed(mReConnectRunnable, RETRY_CONNECT_TIME);
            }

        }
    };


    // 使用连接时的点击
    private DevmgrPublic.DevInfo mClickConnectDev;

    /**
     * Uuid of the LAN device currently linked. It is set in onEstablished and cleared by
     * resetConnectInfo and cleanDevList.
     */
    private String mConnectDevUUID;
    /**
     * Uuid of the last linked device, kept after a disconnect so mReConnectRunnable can drop it
     * from the list when attempts run out.
     */
    private String mConnectDevBakUUID;

    /**
     * Receives results of the probes started by handleDnsDevAdd. The detector is freed first, so
     * every return path releases it. A result with no uuid is dropped when a device with the same
     * address and name is already listed, which keeps repeated announcements from adding copies.
     */
    IdcPublic.IIdcDetectorListener mIdcDetetorListener = new IdcPublic.IIdcDetectorListener() {
        @Override
        public void onDetectResult(IdcPublic.IIdcDetector detector, IdcPublic.IdcDevInfo info) {
            IdcApiBu.api().freeDetectorIf(detector);
            if (info == null || (info.mDevUuid == null && isSameIpAndNameDevExist(info.mDevAddr, info.mDevName))) {
                return;
            }

            boolean isHandWork = false;
            // The uuid is the name plus whatever mac was recorded for the address, and the entry
            // is flagged handworkUuid.
            if (info.mDevUuid == null) {
                String mac = mIpMacMap.get(info.mDevAddr);
                info.mDevUuid = info.mDevName + mac;
                isHandWork = true;
            }

            DevmgrPublic.DevInfo devInfo = transIDCDevToDevMgrDev(info);
            devInfo.handworkUuid = isHandWork;
            // As with traversal results, the first entry for a uuid stays.
            if (!mDevMap.containsKey(info.mDevUuid)) {
                Log.i(tag(), "mIdcDetetorListener add device uuid " + info.mDevUuid + " name:" + info.mDevName);
                mDevMap.put(info.mDevUuid, devInfo);
                notifyDevChange();
            }
        }
    };

    /**
     * Forwards mDNS add and remove events to handleDnsDevAdd and handleDnsDevRemove.
     */
    private IDevListener mDnsDevListener = new IDevListener() {
        @Override
        public void onDevAdded(DnsDevInfo info) {
            handleDnsDevAdd(info);
        }

        @Override
        public void onDevRemoved(DnsDevInfo info) {
            handleDnsDevRemove(info);
        }
    };

    /**
     * Log tag derived from this instance.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * The history manager is created before the listeners that read it are registered. mDNS, link
     * and traversal listeners stay registered until onBundleDestroy.
     */
    @Override
    protected void onBundleCreate() {
        Log.i("MDNSManager", "hit onBundleCreate");
        HistoryDevMgr.createInst();

        initMdns();

        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
        IdcApiBu.api().idcTraversal().registerTraversalListener(mIdcTraversalListener);
    }

    /**
     * Releases what onBundleCreate set up. The listener list is nulled so notifications posted
     * afterwards return early, and any pending retry is removed.
     */
    @Override
    protected void onBundleDestroy() {
        Log.i("MDNSManager", "hit onBundleDestroy");
        deinitMdns();
        HistoryDevMgr.freeInst();
        mDevListeners.clear();
        mDevListeners = null;

        IdcApiBu.api().idcTraversal().unregisterTraversalListenerIf(mIdcTraversalListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);

        mHandler.removeCallbacks(mReConnectRunnable);
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();

        // Firing NONE before registering means each bundle start begins from an empty list with
        // traversal cancelled.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        ConnectivityMgr.getInst().registerConnectivityListener(mConnectivityListener);

        AppStatObserver.getInst().registerListener(mAppStateListener);

        registerScreenListener();
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();

        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnectivityListener);
        // Unregistering first makes this NONE event the last one the listener handles until the
        // next start. It clears the list in the same way.
        mConnectivityListener.onConnectivityChanged(ConnectivityMgr.ConnectivityType.NONE);
        AppStatObserver.getInst().unregisterListenerIf(mAppStateListener);

        unregisterScreenListener();
    }


    /**
     * Adds screen-on to the filter and registers the receiver with the app context. It is paired
     * with unregisterScreenListener in onBundleStop.
     */
    private void registerScreenListener() {
        filter.addAction(Intent.ACTION_SCREEN_ON);
        Log.i("DevmgrBizBu", "registerReceiver");
        LegoApp.ctx().registerReceiver(mScreenOnReceiver, filter);
    }


    private void unregisterScreenListener() {
        LegoApp.ctx().unregisterReceiver(mScreenOnReceiver);
    }

    /**
     * Connects to the current Wi-Fi's last history device on IDC_TCP_PORT, not on the entry's
     * stored port, unless a link is already up. With no history entry or an empty address, nothing
     * happens.
     */
    public void connectCurrentSSIDLastDev() {
        HistoryDevBean bean = HistoryDevMgr.getInst().getLastConnectDevBySSID();
        if (bean != null && StrUtil.isValidStr(bean.ip)) {
            if (IdcApiBu.api().idcComm().isEstablished()) {
                return;
            }
            IdcApiBu.api().idcComm().connect(bean.ip,
                    IdcConst.IDC_TCP_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        }
    }

    /**
     * Resets the list, the mac pairs, the connected uuid and the index together, then notifies.
     * The backup uuid and the device chosen through connect are kept.
     */
    public void cleanDevList() {
        mDevMap.clear();
        mIpMacMap.clear();
        mConnectDevUUID = null;
        mCurDevIndex = -1;
        notifyDevChange();
    }

    /**
     * Duplicates are ignored. A newly added listener gets onDevChange synchronously, so it can
     * read the current list at once.
     */
    @Override
    public void registerDevMgrListener(DevmgrPublic.IDevMgrListener lis) {
        if (!mDevListeners.contains(lis)) {
            Log.i(tag(), "registerDevMgrListener");
            mDevListeners.add(lis);
            lis.onDevChange();
        }
    }

    @Override
    public void unregisterDevMgrListener(DevmgrPublic.IDevMgrListener lis) {
        if (mDevListeners.contains(lis)) {
            Log.i(tag(), "unregisterDevMgrListener");
            mDevListeners.remove(lis);
        }
    }

    @Override
    public void search() {
        Log.i(tag(), "search");
        //do not search other connectivity
        if (ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.WIFI) {
            return;
        }
        cleanNotConnectDevice();
        MDNSManager.getInstance().startDiscover();
        IdcApiBu.api().idcTraversal().traverseLan();
    }

    /**
     * When a link with a valid uuid is up, every other entry is removed through the iterator;
     * removing through the map inside the loop would throw ConcurrentModificationException. The
     * connected device, if listed, is then the sole entry, hence index 0. When no link is up,
     * everything goes and the index stays -1.
     */
    private void cleanNotConnectDevice() {
        mCurDevIndex = -1;
        if (!IdcApiBu.api().idcComm().isEstablished()) {
            mDevMap.clear();
        } else {
            String connectUUID = IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid;
            if (StrUtil.isValidStr(connectUUID)) {
                Iterator<Map.Entry<String, DevmgrPublic.DevInfo>> iterator = mDevMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DevmgrPublic.DevInfo> entry = iterator.next();
                    DevmgrPublic.DevInfo devInfo = entry.getValue();
                    if (!devInfo.uuid.equals(connectUUID)) {
                        //the diff be removed
                        iterator.remove();
                    }
                }

                mCurDevIndex = 0;
            }
        }

        notifyDevChange();
    }

    /**
     * Returns a fresh unmodifiable list in map order, so getCurrentDevIdx indexes into it. The
     * DevInfo objects are the ones held in the map, so in-place edits such as a rename show up in
     * earlier snapshots.
     */
    @Override
    public List<DevmgrPublic.DevInfo> getDevList() {
        List<DevmgrPublic.DevInfo> copyDevList = new ArrayList<>();
        Iterator<Map.Entry<String, DevmgrPublic.DevInfo>> iterator = mDevMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DevmgrPublic.DevInfo> entry = iterator.next();
            copyDevList.add(entry.getValue());
        }
        return Collections.unmodifiableList(copyDevList);
    }

    /**
     * Cancels queued retries first so a scheduled run does not compete with the chosen device. An
     * unknown uuid is logged and the method stops.
     */
    @Override
    public void connect(String uuid) {
        mHandler.removeCallbacks(mReConnectRunnable);

        // 不是切换设备则不需要重连
        if (IdcApiBu.api().idcComm().isEstablished() && uuid.equals(mConnectDevUUID)) {
            return;
        }

        DevmgrPublic.DevInfo d = getDevInfo(uuid);
        if (d == null) {
            Log.e(tag(), "find device by id fail id=" + uuid);
            return;
        }
        // Remembered so mReConnectRunnable prefers this device over a different history entry. The
        // index is marked right away, before any link is established.
        mClickConnectDev = d;
        // 无论何种情况先关闭连接
        IdcApiBu.api().idcComm().disconnectIf();
        IdcApiBu.api().idcComm().connect(d.ip, d.projectionPort <= 0 ? IdcConst.IDC_TCP_PORT : d.projectionPort, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        updateCurrentConnectDev(d.uuid);
    }

    /**
     * Inserts or replaces the entry for dev.uuid without connecting. A replaced key keeps its old
     * position in the LinkedHashMap.
     */
    @Override
    public void addVirtualDevice(DevmgrPublic.DevInfo dev) {
        mDevMap.put(dev.uuid, dev);
        Log.i(tag(), "addVirtualDevice add device uuid " + dev.uuid + " name:" + dev.name);
        notifyDevChange();
    }

    /**
     * A null device or uuid is ignored. Otherwise, a link to a different device is dropped,
     * retries are cancelled and the device is listed. A connect then always follows, using QRCODE
     * login with dev.loginMagicNumber and the projection port, or IDC_TCP_PORT when that port is
     * zero or negative.
     */
    @Override
    public void addDevice(DevmgrPublic.DevInfo dev) {
        if (dev == null || dev.uuid == null) {
            return;
        }

        if (IdcApiBu.api().idcComm().isEstablished() && !dev.uuid.equals(IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid)) {
            // 关闭一切连接
            IdcApiBu.api().idcComm().disconnectIf();
        }

        mHandler.removeCallbacks(mReConnectRunnable);

        if (!mDevMap.containsValue(dev.uuid)) {
            mDevMap.put(dev.uuid, dev);
        }

        // When already linked to this very device, its index is marked, which also notifies;
        // otherwise listeners are only told the list changed.
        if (IdcApiBu.api().idcComm().isEstablished() && IdcApiBu.api().idcComm().getEstablishedDevInfo().mDevUuid.equals(dev.uuid)) {
            updateCurrentConnectDev(dev.uuid);
        } else {
            notifyDevChange();
        }

        IdcApiBu.api().idcComm().connect(dev.ip,
                dev.projectionPort <= 0 ? IdcConst.IDC_TCP_PORT : dev.projectionPort, IdcPacket_LoginReq.IdcLoginType.QRCODE, dev.loginMagicNumber);
    }

    /**
     * The index is the position of the first entry whose uuid matches, in iteration order. For
     * example, with order A, B, C and uuid B, the index becomes 1. When nothing matches, the
     * previous index is left unchanged. Listeners are notified either way.
     */
    private void updateCurrentConnectDev(String uuid) {
        Iterator<Map.Entry<String, DevmgrPublic.DevInfo>> iterator = mDevMap.entrySet().iterator();
        int idx = 0;
        while (iterator.hasNext()) {
            Map.Entry<String, DevmgrPublic.DevInfo> entry = iterator.next();
            DevmgrPublic.DevInfo devInfo = entry.getValue();
            if (devInfo.uuid.equals(uuid)) {
                mCurDevIndex = idx;
                break;
            }
            idx++;
        }
        Log.i(tag(), "updateCurrentConnectDev mCurDevIndex = " + mCurDevIndex);
        notifyDevChange();
    }

    @Override
    public int getCurrentDevIdx() {
        return mCurDevIndex;
    }

    /**
     * Skips devices without a valid uuid, devices with a handwork uuid, and any call made while a
     * link is up. The history lookup prefers the current Wi-Fi's last device and falls back to the
     * entry for this uuid.
     */
    private void checkAutoConnect(DevmgrPublic.DevInfo info) {

        if (info == null || !StrUtil.isValidStr(info.uuid)) {
            return;
        }

        if (IdcApiBu.api().idcComm().isEstablished()) {
            return;
        }

        if (info.handworkUuid) {
            Log.i(tag(), "dev uuid is hand worked not need auto connect:");
            return;
        }

        HistoryDevBean bean = HistoryDevMgr.getInst().getLastConnectDevBySSID();

        if (bean == null) {
            bean = HistoryDevMgr.getInst().getLastConnectDevByUUID(info.uuid);
        }

        // Connects when a history entry exists and carries this uuid, or when no entry exists but
        // some Wi-Fi connect record does. A history entry for another uuid blocks the connect.
        if ((bean != null || HistoryDevMgr.getInst().haveWifiConnectRecord())
                && (bean == null || bean.uuid.equals(info.uuid))) {
            IdcApiBu.api().idcComm().connect(info.ip,
                    info.projectionPort <= 0 ? IdcConst.IDC_TCP_PORT : info.projectionPort, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        }
    }

    /**
     * Moves the connected uuid to the backup slot and clears the index, so the list shows no
     * current device while retries run.
     */
    private void resetConnectInfo() {
        mCurDevIndex = -1;
        mConnectDevBakUUID = mConnectDevUUID;
        mConnectDevUUID = null;
        notifyDevChange();
    }

    /**
     * Has three outcomes. Off Wi-Fi, it cancels retries, clears the list and cancels traversal.
     * With a WAN target, it only cancels retries. Otherwise, it schedules the retry runnable when
     * the current Wi-Fi has a history device with an address.
     */
    private void retryConnect() {
        ConnectivityMgr.ConnectivityType type = ConnectivityMgr.getInst().getCurrentConnectivity();
        Log.i(tag(), "getCurrentConnectivity:" + type.toString());

        if (ConnectivityMgr.getInst().getCurrentConnectivity() != ConnectivityMgr.ConnectivityType.WIFI) {
            mHandler.removeCallbacks(mReConnectRunnable);
            cleanDevList();
            notifyFinshDetect();
        } else if (mToConnectDevType == IdcPublic.IdcDevType.WAN) {
            mHandler.removeCallbacks(mReConnectRunnable);
        } else if (HistoryDevMgr.haveInst()) {
            HistoryDevBean bean = HistoryDevMgr.getInst().getLastConnectDevBySSID();
            if (bean == null || !StrUtil.isValidStr(bean.ip)) {
                return;
            }

            // The runnable is queued twice, once after 5 seconds and once after
            // RETRY_CONNECT_TIME. Each run that connects queues a further run of its own.
            mHandler.postDelayed(mReConnectRunnable, 5000);
            mHandler.postDelayed(mReConnectRunnable, RETRY_CONNECT_TIME);
        }
    }


    /**
     * Returns null when the uuid is not listed.
     */
    public DevmgrPublic.DevInfo getDevInfo(String uuid) {
        return mDevMap.get(uuid);
    }

    /**
     * The projection port is set to 0, so connect paths fall back to IDC_TCP_PORT. The mac comes
     * from the mDNS pairs for the address. The uuid is the reported one when non-empty, otherwise
     * the name followed by that mac.
     */
    private DevmgrPublic.DevInfo transIDCDevToDevMgrDev(IdcPublic.IdcDevInfo idcInfo) {
        DevmgrPublic.DevInfo devInfo = new DevmgrPublic.DevInfo();
        devInfo.ip = idcInfo.mDevAddr;
        devInfo.name = idcInfo.mDevName;
        devInfo.mac = mIpMacMap.get(idcInfo.mDevAddr);
        devInfo.projectionPort = 0;
        devInfo.deviceModel = idcInfo.mDevModel;

        if (idcInfo.mDevUuid != null && idcInfo.mDevUuid.length() != 0) {
            devInfo.uuid = idcInfo.mDevUuid;
        } else {
            devInfo.uuid = devInfo.name + devInfo.mac;
        }

        return devInfo;
    }


    /**
     * Only registers the listener; discovery is started by search.
     */
    public void initMdns() {
        MDNSManager.getInstance();
        MDNSManager.getInstance().registerMdnsListener(mDnsDevListener);
    }

    /**
     * Stops listening and discovery before freeing the singleton.
     */
    public void deinitMdns() {
        MDNSManager.getInstance().unregisterMdnsListener();
        MDNSManager.getInstance().stopDiscover();
        MDNSManager.getInstance();
        MDNSManager.freeInst();
    }

    /**
     * Records the address-to-mac pair for every announcement, including non-IPv4 addresses, so
     * later uuid building can use it. Only IPv4 addresses are probed, on the handler thread at
     * port 18275; the result arrives at mIdcDetetorListener.
     */
    public void handleDnsDevAdd(DnsDevInfo info) {
        mIpMacMap.put(info.getIp(), info.getMac());
        final String ip = info.getIp();
        if (!StrUtil.isIPv4Address(ip)) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IdcPublic.IIdcDetector detector = IdcApiBu.api().createDetector(ip, 18275, mIdcDetetorListener);
                detector.detect();
            }
        });

    }

    /**
     * Removes the listed device whose address matches. When none matches, nothing is removed and
     * no notification is sent.
     */
    public void handleDnsDevRemove(DnsDevInfo info) {
        String uuid = getDevUuidByip(info.getIp());
        if (mDevMap.containsKey(uuid)) {
            mDevMap.remove(uuid);
            notifyDevChange();
        }
    }


    public void updateConnectDevName(String connectDevName) {
        // Does nothing when not connected, when the name is null or when the device is no longer
        // listed.
        if (connectDevName == null || mConnectDevUUID == null || !mDevMap.containsKey(mConnectDevUUID)) {
            return;
        }

        mDevMap.get(mConnectDevUUID).name = connectDevName;
        notifyDevChange();
    }

    /**
     * Posts to the handler, so listeners run on the handler thread after the current call returns
     * rather than inside it.
     */
    public void notifyDevChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating a copy lets a listener unregister during its callback. Each call to
                // notifyDevChange posts its own round of callbacks; none after the bundle is destroyed.
                if (mDevListeners == null) {
                    return;
                }
                Object[] lsrs = mDevListeners.toArray();

                for (Object lsr : lsrs) {
                    DevmgrPublic.IDevMgrListener lis = (DevmgrPublic.IDevMgrListener) lsr;
                    lis.onDevChange();
                }
            }
        });
    }

    /**
     * Ends LAN traversal if it is running; the list is left as it is.
     */
    public void notifyFinshDetect() {
        IdcApiBu.api().idcTraversal().cancelIf();
    }

    /**
     * Linear scan that returns true at the first entry whose address and name both equal the
     * arguments.
     */
    boolean isSameIpAndNameDevExist(String ip, String name) {
        boolean isSameIpandDevPresent = false;
        Iterator<Map.Entry<String, DevmgrPublic.DevInfo>> iterator = mDevMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DevmgrPublic.DevInfo> entry = iterator.next();
            DevmgrPublic.DevInfo iterDev = entry.getValue();

            if (iterDev.ip.equals(ip) && iterDev.name.equals(name)) {
                isSameIpandDevPresent = true;
                break;
            }
        }
        return isSameIpandDevPresent;
    }

    /**
     * Returns the uuid of the first entry in map order whose address ends with the given string,
     * and an empty string when none does.
     */
    private String getDevUuidByip(String ip) {
        String uuid = "";
        Iterator<Map.Entry<String, DevmgrPublic.DevInfo>> iterator = mDevMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DevmgrPublic.DevInfo> entry = iterator.next();
            DevmgrPublic.DevInfo iterDev = entry.getValue();

            if (iterDev.ip.endsWith(ip)) {
                uuid = iterDev.uuid;
                break;
            }
        }
        return uuid;
    }

    private void addTestDevIp() {
    }
}
