/*
 * Process-wide singleton that keeps an ordered list of permission-change listeners and calls them
 * back. createInst must run before getInst, and freeInstIf clears the singleton before handing any
 * leftover listeners to a check. Registering a listener calls it once straight away, and
 * notifyChanged calls every registered listener in registration order.
 */
package com.alibaba.cloudgame.joystick.client.permission;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;

import java.util.LinkedList;

public class PermissionObserver {
    private static PermissionObserver mInst;
    private LinkedList<PermissionDef.IPermissionChangeListener> mListeners = new LinkedList<>();

    public static void createInst() {
        // Precondition: no instance exists yet; pair each createInst with a later freeInstIf.
        AssertEx.logic(mInst == null);
        mInst = new PermissionObserver();
    }

    public static void freeInstIf() {
        if (mInst != null) {
            // The static field is cleared before closeObj runs, so haveInst already reports false
            // during teardown.
            PermissionObserver _inst = mInst;
            mInst = null;
            _inst.closeObj();
        }
    }

    public static PermissionObserver getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private PermissionObserver() {
    }

    private void closeObj() {
        // Hands any listeners still registered to checkEmptyArr, labelled with a name derived from
        // getClass().
        AssertEx.checkEmptyArr(mListeners.toArray(), com.calbetra.agileplugin.redirect.Class.getName(getClass()));
    }

    public void registerListener(PermissionDef.IPermissionChangeListener l) {
        AssertEx.logic(l != null);
        AssertEx.logic("duplicated register", !mListeners.contains(l));
        mListeners.add(l);
        // The new listener is called once immediately, so it can read the current permission state
        // without waiting for a change.
        l.onPermissionChanged();
    }

    public void unregisterListenerIf(PermissionDef.IPermissionChangeListener l) {
        AssertEx.logic(l != null);
        mListeners.remove(l);
    }

    public void notifyChanged() {
        // Iterates over an array copy, so a listener may register or unregister inside its
        // callback without a ConcurrentModificationException.
        for (Object item : mListeners.toArray()) {
            ((PermissionDef.IPermissionChangeListener) item).onPermissionChanged();
        }
    }

    private String tag() {
        return "PermissionObserver";
    }
}
