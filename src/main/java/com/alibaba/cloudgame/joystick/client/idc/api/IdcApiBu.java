/*
 * Static access point to the IDC api. api() looks the bundle up and keeps it in a static field,
 * which onBundleCreate clears.
 */
package com.alibaba.cloudgame.joystick.client.idc.api;

import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApiBundle;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

public class IdcApiBu extends LegoApiBundle {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clears the cached api so the next api() call looks the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    // ---------------------------------------------------------------

    private static IIdcApi mApi;

    /**
     * Fetches the IdcBizBu bundle by class name once and caches it; the cast throws if that
     * bundle is not an IIdcApi.
     */
    public static IIdcApi api() {
        if (mApi == null) {
            mApi = (IIdcApi) getLegoBundle("com.alibaba.cloudgame.joystick.client.idc.biz.IdcBizBu");
        }
        return mApi;
    }
}
