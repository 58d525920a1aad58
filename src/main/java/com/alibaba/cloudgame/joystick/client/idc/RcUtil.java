/*
 * Wraps the remote-control API at IdcApiBu.api().rc() in a single static instance. It forwards
 * key, click, stick, mouse and text input to that API, and after some key sends it calls the
 * vibration hooks. createInst and freeInstIf manage the instance; UtilsBu calls them when its
 * bundle is created and destroyed. vibrateIf and longVibrateIf have empty bodies, so vibration
 * requests have no effect.
 */
package com.alibaba.cloudgame.joystick.client.idc;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu;
import com.alibaba.cloudgame.joystick.client.idc.ib.IbPublic;
import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;

public class RcUtil {
	private static RcUtil mInst;

	public static void createInst() {
		// createInst expects that no instance exists yet.
		AssertEx.logic(null==mInst);
		mInst = new RcUtil();
	}
	
	/**
	 * The field is cleared before closeObj runs, so haveInst already returns false while the old
	 * instance is being closed.
	 */
	public static void freeInstIf() {
		if (null!=mInst) {
			RcUtil t = mInst;
			mInst = null;
			t.closeObj();
		}
	}
	
	/**
	 * Asserts that an instance exists; if the assertion lets execution continue, an instance is
	 * created lazily.
	 */
	public static RcUtil getInst() {
		AssertEx.logic(null!=mInst);
		if (null==mInst) {
			mInst = new RcUtil();
		}
		return mInst;
	}
	
	public static boolean haveInst(){
		return null!=mInst;
	}
	
	private String tag() {
		return LogEx.tag(this);
	}
	
	private RcUtil() {
	}

	private void closeObj() {
		
	}
	
	/**
	 * Vibrates only on a press when requireVibrate is true, never on a release. requireHaptic is
	 * not read.
	 */
	public void sendKeyEventIf(IbPublic.IbKey key_, boolean isPressed_, boolean requireVibrate, int requireHaptic) {
		IdcApiBu.api().rc().sendKeyEventIf(key_, isPressed_);
		if (isPressed_ && requireVibrate) {
			vibrateIf();
		}
	}

	/**
	 * 发送按键事件
	 *
	 * @param keyCode 按键码
	 * @param action 差异事件种类
	 * @param longPress 是否为长按
	 */
	public void sendKeyEvent(int keyCode, boolean action, boolean longPress)
	{
		// Only keyCode and action are forwarded; longPress is not used.
		IdcApiBu.api().rc().sendKeyEvent(keyCode, action);
	}

	/**
	 * Maps the key to an Android KeyEvent with ACTION_DOWN or ACTION_UP and the key's mAndroidVal
	 * as the key code.
	 */
	private KeyEvent getKeyEventByIbKey(final IbPublic.IbKey ibKey, boolean isDown) {
		return new KeyEvent(isDown? KeyEvent.ACTION_DOWN: KeyEvent.ACTION_UP, ibKey.mAndroidVal);
	}
	
	/**
	 * Sends a press, and sends the release only if the press call returned true. The haptic
	 * request is honored whether or not the press was processed.
	 */
	public void sendKeyClickEventIf(IbPublic.IbKey key_, boolean requireHaptic) {
		boolean processed = IdcApiBu.api().rc().sendKeyEventIf(key_, true);
		if (processed) {
			IdcApiBu.api().rc().sendKeyEventIf(key_, false);
		}
		if (requireHaptic) {
			vibrateIf();
		}
	}
	
	public void sendStickEventIf(boolean isLeftStick_, int x_, int y_, int maxX_, boolean isPressing_) {
		IdcApiBu.api().rc().sendStickEventIf(isLeftStick_, x_, y_, maxX_, isPressing_);
	}
	
	public void sendMouseEvent(final int eventType_, final int keyCode_, final float touchX_, final float touchY_) {
		// Logs every mouse event at error level under the tag RcVirualMouseView before forwarding
		// it.
		Log.e("RcVirualMouseView", "init,event=" + eventType_ + ",action=" + keyCode_ + ",xValue=" + touchX_ + ",yValue" + touchY_);
		IdcApiBu.api().rc().sendMouseEvent(eventType_, keyCode_, touchX_, touchY_);
	}

	@SuppressLint("MissingPermission")
	public void vibrateIf() {
	}
	
	public void sendText(String text){
		IdcApiBu.api().rc().sendText(text);
	}

	@SuppressLint("MissingPermission")
	public void longVibrateIf() {
	}
}
