/*
 * Lifecycle hooks of a LegoBundle that set up and tear down shared singletons. On create, the
 * socket module is initialised first, then ConnectivityMgr, AppStatObserver and
 * PermissionObserver, then RcUtil. On destroy, the three observers are freed in reverse order and
 * the socket module after them, and RcUtil is freed last.
 */
package com.alibaba.cloudgame.joystick.client.idc;

import android.util.Log;

import com.alibaba.cloudgame.joystick.client.idc.lego.LegoBundle;
import com.alibaba.cloudgame.joystick.client.idc.nioasynsock.AsynSockModule;
import com.alibaba.cloudgame.joystick.client.idc.util.AppStatObserver;
import com.alibaba.cloudgame.joystick.client.idc.util.ConnectivityMgr;
import com.alibaba.cloudgame.joystick.client.permission.PermissionObserver;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

class UtilsBu extends LegoBundle {
	private String tag() {
		return LogEx.tag(this);
	}
				
	@Override
	protected void onBundleCreate() {
		sharelibs_init();
		RcUtil.createInst();
	}
	
	@Override
	protected void onBundleDestroy() {
		sharelibs_freeIf();
		RcUtil.freeInstIf();
	}
	
	private void sharelibs_init() {
		Log.e("=====", "UtilsBu");
		// 网络库初始化
		AsynSockModule.initModule();
				
		ConnectivityMgr.createInst();
		AppStatObserver.createInst();
		PermissionObserver.createInst();
	}

	/**
	 * The observers are freed in the reverse of their creation order, and the socket module after
	 * them, so the module outlives everything created after it.
	 */
	private void sharelibs_freeIf() {
		PermissionObserver.freeInstIf();
		AppStatObserver.freeInstIf();
		ConnectivityMgr.freeInstIf();
		AsynSockModule.freeModule();
	}
}
