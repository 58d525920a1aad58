/*
 * Scans the local network for devices, covering the addresses that share all but the last
 * dot-separated part of the current IP. traverseLan() queues those addresses, then a handler
 * runnable starts one detector every 50 ms until the queue is empty. Every detector reports
 * through one shared listener, which frees it, counts it, and forwards found devices and progress
 * to the traversal listeners. Once every address is counted, it resets and notifies them in
 * reverse order. A single static instance is created, fetched and freed through the static
 * methods.
 */
package com.alibaba.cloudgame.joystick.client.idc.biz.traverse;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcDetectorListener;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcTraversal;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IIdcTraversalListener;
import com.alibaba.cloudgame.joystick.client.idc.api.IdcPublic.IdcDevInfo;
import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApp;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public class IdcTraversal implements IIdcTraversal {
    private static IdcTraversal mInst;

    private LinkedList<IIdcTraversalListener> mListeners;

    private ArrayList<String> mToDetectIpList;
    /**
     * The total number of addresses queued for this scan. Zero means no scan is running, which is
     * what isTraversing() checks.
     */
    private int mToDetectCnt;
    /**
     * Counts the results received so far, failures included. When it equals mToDetectCnt the scan
     * is over.
     */
    private int mDetectedCnt;

    /**
     * Detectors that have started but not yet reported; reset() drains them.
     */
    private HashSet<IdcPublic.IIdcDetector> mDetectors;

    private IIdcDetectorListener mIdcDetectorListener = new IIdcDetectorListener() {
        @Override
        public void onDetectResult(IdcPublic.IIdcDetector detector, IdcDevInfo devInfo) {
            // Removes and frees the detector whatever the outcome, so failed probes advance
            // progress just as found devices do.
            mDetectors.remove(detector);
            IdcApiBu.api().freeDetectorIf(detector);

            if (null != devInfo) {
                Log.d(tag(), "new dev detected: " + devInfo);
                for (Object item : mListeners.toArray()) {
                    ((IIdcTraversalListener) item).onDevDetected(devInfo);
                }
            }
            ++mDetectedCnt;
            for (Object item : mListeners.toArray()) {
                ((IIdcTraversalListener) item).onDetectProgress(mToDetectCnt, mDetectedCnt);
            }
            if (mDetectedCnt == mToDetectCnt) {
                Log.i(tag(), "traversal done");
                reset();
                Object[] listeners = mListeners.toArray();
                // Listeners are called last-registered first, after reset(), so isTraversing()
                // already returns false inside onFinishDetectIf().
                for (int i = listeners.length - 1; i >= 0; --i) {
                    ((IIdcTraversalListener) listeners[i]).onFinishDetectIf();
                }
            }
        }
    };

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            traverseNext();
        }
    };

    public static void createInst() {
        mInst = new IdcTraversal();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static reference is cleared before closing, so getInst() and haveInst() see no
            // instance during teardown.
            IdcTraversal tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static IdcTraversal getInst() {
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private IdcTraversal() {
        mListeners = new LinkedList<>();
        mToDetectIpList = new ArrayList<>();
        mDetectors = new HashSet<>();
    }

    private void closeObj() {
        reset();
        String logMsg = "";
        if (!mListeners.isEmpty()) {
            for (IIdcTraversalListener item : mListeners) {
                Log.e(tag(), "remain item: " + item);
                logMsg += item + ";";
            }
            mListeners.clear();
        }
    }

    @Override
    public void registerTraversalListener(IIdcTraversalListener listener) {
        mListeners.add(listener);

        // A listener that joins mid-scan receives the start event and the current progress at
        // once.
        if (mToDetectCnt > 0) {
            listener.onStartDetect();
            listener.onDetectProgress(mToDetectCnt, mDetectedCnt);
        }
    }

    @Override
    public void unregisterTraversalListenerIf(IIdcTraversalListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean traverseLan() {
        // Cancels any earlier scan and drains its pending detectors first.
        reset();
        Log.i(tag(), "hit");
        String ip = ConnectivityMgr.getInst().getIPAddressOfCurrentConnectivity();
        Log.i(tag(), "ip: " + ip);
        boolean valid = true;
        if (!StrUtil.isValidStr(ip)) {
            Log.w(tag(), "invalid ip");
            valid = false;
        }
        if (valid) {
            String ipPrefix;
            int ipMask = 255;
            int selfIdx = 0;

            // The prefix keeps everything up to and including the last dot. The rest is parsed as
            // our own host number, which stays 0 if it is not numeric.
            int lastDotIdx = ip.lastIndexOf('.');
            ipPrefix = ip.substring(0, lastDotIdx + 1);

            try {
                selfIdx = Integer.parseInt(ip.substring(lastDotIdx + 1));
            } catch (NumberFormatException e) {
                // just omit
            }

            // start a little below our own address and wrap around the subnet
            int startIdx = selfIdx - Math.min(selfIdx, 10);

            // Example: host 20 gives startIdx 10, so idx runs 10..254 and then 0..9. Skipping 0
            // and 20 queues 253 addresses. Host 5 gives startIdx 0 and also queues 253 addresses.
            for (int i = 0; i < ipMask; ++i) {
                int idx = (startIdx + i) % ipMask;
                if (0 == idx || ipMask == idx || selfIdx == idx) {
                    continue;
                }
                mToDetectIpList.add(ipPrefix + idx);
            }

            mToDetectCnt = mToDetectIpList.size();
            mDetectedCnt = 0;

            for (Object item : mListeners.toArray()) {
                ((IIdcTraversalListener) item).onStartDetect();
            }

            // Starts the first detector now; each later one comes from mRunnable, which
            // traverseNext() reposts while addresses remain.
            traverseNext();
        }
        return valid;
    }

    @Override
    public void cancelIf() {
        Log.i(tag(), "hit");
        reset();
    }

    @Override
    public boolean isTraversing() {
        return mToDetectCnt > 0;
    }

    private void reset() {
        LegoApp.handler().removeCallbacks(mRunnable);
        mToDetectIpList.clear();
        Log.i(tag(), "remain detector count: " + mDetectors.size());
        if (!mDetectors.isEmpty()) {
            // Each pending detector is pushed through the result callback with null. That removes
            // it from mDetectors, hence the array copy, and counts it. When no addresses remain
            // queued, this can complete the scan and fire onFinishDetectIf() before the counters
            // are zeroed below.
            for (Object item : mDetectors.toArray()) {
                mIdcDetectorListener.onDetectResult((IdcPublic.IIdcDetector) item, null);
            }
        }
        mToDetectCnt = 0;
        mDetectedCnt = 0;
    }

    private void traverseNext() {
        if (!mToDetectIpList.isEmpty()) {
            // Takes addresses from the front, in the wrap-around order that traverseLan() built.
            String ip = mToDetectIpList.remove(0);
            IdcPublic.IIdcDetector detector = IdcApiBu.api().createDetector(ip, 18275, mIdcDetectorListener);
            detector.detect();
            // Added after detect(). IdcDetector posts its socket creation failure instead of
            // reporting it inline, so that result arrives after the detector is in the set.
            mDetectors.add(detector);
            // The next address is scheduled 50 ms later, so probes overlap instead of waiting for
            // each result.
            LegoApp.handler().postDelayed(mRunnable, 50L);
        }
    }

    private String tag() {
        return "IdcTraversal";
    }
}
