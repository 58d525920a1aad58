/*
 * Looks up the device-manager implementation bundle by class name and caches it as IDevmgrApi.
 */
package com.alibaba.cloudgame.joystick.client.devmgr.api;

import com.alibaba.cloudgame.joystick.client.idc.lego.LegoApiBundle;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

public class DevmgrApiBu extends LegoApiBundle {
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onBundleCreate() {
        // Clearing the cache here makes the next api() call look the bundle up again.
        mApi = null;
    }

    @Override
    protected void onBundleDestroy() {
    }

    // ---------------------------------------------------------------

    private static IDevmgrApi mApi;

    /**
     * The cast requires the named bundle to implement IDevmgrApi.
     */
    public static IDevmgrApi api() {
        if (mApi == null) {
            mApi = (IDevmgrApi) getLegoBundle("com.alibaba.cloudgame.joystick.client.devmgr.biz.DevmgrBizBu");
        }
        return mApi;
    }
}
