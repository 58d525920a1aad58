/*
 * One manager reads a JSON map from process name to bundle class names, picks the list for the
 * current process, and creates each listed class by reflection through its no-argument
 * constructor. Loaded bundles are held both in a name-keyed map and a load-order list: load
 * creates all of them, then starts them in order, and unload stops then destroys them in reverse.
 * A class that fails to load is logged and skipped. The expected sequence is createInst, load,
 * unload, freeInstIf, and freeing asserts nothing is still loaded.
 */
package com.alibaba.cloudgame.joystick.client.idc.lego;

import com.alibaba.cloudgame.joystick.client.socksvr.AssertEx;
import com.alibaba.cloudgame.joystick.client.util.ProcUtil;
import com.alibaba.cloudgame.joystick.commonutil.StrUtil;
import com.alibaba.cloudgame.joystick.commonutil.LogEx;
import com.alibaba.fastjson.JSON;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// load bundle config define
// create bundle by class name
// hold bundle instance
// search bundle
class LegoBundleMgr {
    //
    // data
    //
    // bundle class names per process
    private final static String LEGO_BUNDLES_JSON =
        "{\n" +
            "  \"default_proc\": [\n" +
            "    \"com.alibaba.cloudgame.joystick.client.idc.UtilsBu\",\n" +
            "    \"com.alibaba.cloudgame.joystick.client.idc.biz.IdcBizBu\",\n" +
            "    \"com.alibaba.cloudgame.joystick.client.idc.api.IdcApiBu\",\n" +
            "    \"com.alibaba.cloudgame.joystick.client.devmgr.biz.DevmgrBizBu\",\n" +
            "    \"com.alibaba.cloudgame.joystick.client.devmgr.api.DevmgrApiBu\"\n" +
            "  ]\n" +
            "}";
    private final static String LEGO_BUNDLES = "lego_bundles.json";
    /**
     * Fallback key used when the process name is empty or has no entry in the bundle JSON.
     */
    private final static String LEGO_DEFAULT_PROC = "default_proc";

    /**
     * Both collections hold the same names: the map gives lookup, the list keeps load order for
     * start, stop and destroy sequencing.
     */
    private HashMap<String, LegoBundle> mBundles;
    private LinkedList<String> mBundleClsList;

    private static LegoBundleMgr mInst;

    //
    // create/free inst
    //
    public static void createInst() {
        // Asserts no manager exists yet, so a second createInst, or one after getInst has already
        // created a manager lazily, trips it.
        AssertEx.logic(null == mInst);
        mInst = new LegoBundleMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            LegoBundleMgr mgr = mInst;
            // The static field is cleared before closeObj runs, so haveInst already reports false
            // during the final checks.
            mInst = null;
            mgr.closeObj();
        }
    }

    //
    // getter
    //
    public static LegoBundleMgr getInst() {
        // Creates a manager lazily when none exists, bypassing the assert in createInst.
        if (null == mInst) {
            mInst = new LegoBundleMgr();
        }
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    //
    // ctor
    //
    private LegoBundleMgr() {
        LogEx.i(tag(), "hit");

        mBundles = new HashMap<>();
        mBundleClsList = new LinkedList<>();
    }

    //
    // lifecycle
    //
    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Fails if unload was skipped before freeing.
        AssertEx.logic(mBundleClsList.isEmpty());
        AssertEx.logic(mBundles.isEmpty());
    }

    //
    // api
    //
    public void load() {
        String proc_name = null;

        // get ep list
        Map<String, List<String> > bundles = null;
        // The do/while(false) lets each failure break out to the single null check below.
        do {
            String lego_boot_json;
            if (!StrUtil.isValidStr(LEGO_BUNDLES_JSON)) {
                LogEx.e(tag(), "failed to read assets");
                break;
            } else {
                lego_boot_json = LEGO_BUNDLES_JSON;
            }
            // fastjson returns a JSON object as a Map and arrays as Lists; the cast is unchecked,
            // so non-string list entries would only surface later.
            bundles = (Map<String, List<String> >) JSON.parse(lego_boot_json);
            if (null == bundles || bundles.isEmpty()) {
                LogEx.e(tag(), "parse lego_bundles.json failed");
                bundles = null;
                break;
            }

            proc_name = ProcUtil.getMyProcName();
            LogEx.i(tag(), "process name: " + proc_name);
            // The JSON holds only the default_proc key, so any process name other than that falls
            // back, e.g. "com.foo:remote" loads the default_proc list.
            if (!StrUtil.isValidStr(proc_name) || !bundles.containsKey(proc_name)) {
                LogEx.i(tag(), "no preset bundle for process: " + proc_name);
                proc_name = LEGO_DEFAULT_PROC;
            }
            AssertEx.logic("no preset for default proc", bundles.containsKey(proc_name));
        } while (false);
        // On a parse failure nothing is loaded and the manager stays empty, so unload later
        // returns early.
        if (null == bundles) {
            LogEx.i(tag(), "process name: " + proc_name + ", bundle count: " + mBundleClsList.size());
            return;
        }

        // load and init bundle
        for (String bundle_name : bundles.get(proc_name)) {
            loadOneBundle(bundle_name);
        }
        AssertEx.logic(mBundles.size() == mBundleClsList.size());
        AssertEx.logic(mBundles.size() <= bundles.get(proc_name).size());

        // start bundle
        LogEx.i(tag(), "will start bundle");
        // Every bundle has finished onBundleCreate before any onBundleStart runs.
        for (String bundle_name : mBundleClsList) {
            mBundles.get(bundle_name).onBundleStart();
        }
        LogEx.i(tag(), "all bundle start");

        LogEx.i(tag(), "process name: " + proc_name + ", bundle count: " + mBundleClsList.size());
    }

    public void unload() {
        LogEx.i(tag(), "hit");

        // no bundle loaded
        if (mBundleClsList.isEmpty()) {
            AssertEx.logic(mBundles.isEmpty());
            return;
        }
        // A snapshot array lets the loops walk the names backwards while entries are removed from
        // the map.
        Object[] ep_cls_list = mBundleClsList.toArray();

        // stop
        LogEx.i(tag(), "will stop bundle");
        // Reverse load order: if all five listed bundles loaded, DevmgrApiBu stops first and
        // UtilsBu last. All are stopped before any is destroyed.
        for (int i = ep_cls_list.length-1; i >= 0; --i) {
            String bundle_name = (String)ep_cls_list[i];
            mBundles.get(bundle_name).onBundleStop();
        }
        LogEx.i(tag(), "all bundle stop");

        // unload and destroy bundle
        for (int i = ep_cls_list.length-1; i >= 0; --i) {
            String bundle_name = (String)ep_cls_list[i];
            LogEx.d(tag(), "unload bundle: " + bundle_name);

            mBundles.get(bundle_name).onBundleDestroy();
            mBundles.remove(bundle_name);

            LogEx.d(tag(), "bundle destroyed: " + bundle_name);
        }
        mBundleClsList.clear();
        AssertEx.logic(mBundles.isEmpty());
    }

    //
    // getter
    //
    public LegoBundle getBundle(String bundle_name) {
        // Asserts the name is valid and the bundle loaded, so only names that loaded successfully
        // can be looked up.
        AssertEx.logic(StrUtil.isValidStr(bundle_name));
        LegoBundle bundle = mBundles.get(bundle_name);
        AssertEx.logic("bundle not existed: " + bundle_name, null != bundle);
        return bundle;
    }

    //
    // private
    //
    private void loadOneBundle(String name) {
        AssertEx.logic(StrUtil.isValidStr(name));
        // A duplicate name in the process list trips this assert.
        AssertEx.logic(!mBundles.containsKey(name));

        LegoBundle bundle = null;
        try {
            // Uses this class's own loader; the class must extend LegoBundle and declare a
            // no-argument constructor, which setAccessible lets be private.
            Constructor<? extends LegoBundle> ctor =
                    getClass().getClassLoader()
                            .loadClass(name)
                            .asSubclass(LegoBundle.class)
                            .getDeclaredConstructor();
            ctor.setAccessible(true);
            bundle = ctor.newInstance();
        } catch (ClassNotFoundException ce) {
            LogEx.e(tag(), ce.toString() + ":" + name);
        } catch (NoSuchMethodException ne) {
            LogEx.e(tag(), ne.toString() + ":" + name);
        } catch (InstantiationException ie) {
            LogEx.e(tag(), ie.toString() + ":" + name);
        } catch (IllegalAccessException ae) {
            LogEx.e(tag(), ae.toString() + ":" + name);
        } catch (InvocationTargetException te) {
            LogEx.e(tag(), te.toString() + ":" + name);
        } catch (ClassCastException ce) {
            LogEx.e(tag(), ce.toString() + ":" + name);
        }
        // Each reflection failure above, including an exception thrown by the constructor (wrapped
        // as InvocationTargetException), leaves bundle null and loading continues with the next
        // name.
        if (null != bundle) {
            LogEx.d(tag(), "load bundle succ: " + name);
            // Registered before onBundleCreate, so during it getBundle finds this bundle and
            // earlier ones but not those listed later.
            mBundles.put(name, bundle);
            mBundleClsList.add(name);
            bundle.onBundleCreate();
        } else {
            LogEx.e(tag(), "load bundle failed: " + name);
        }
    }

    //
    // debug info
    //
    private String tag() {
        return "LegoBundleMgr";
    }
}
