/*
 * Static helpers for a touch-controller UI: screen size and status-bar height lookups, reading an
 * asset into a string, sending controller-click statistics through the CGUTProtocol service,
 * hit-testing a touch against a centered region of a view, converting points between a view and
 * one of its ancestors, and reading or writing system properties by reflection. The methods share
 * no state and can be called in any order. Failed lookups return a fallback such as 0, -1, an
 * empty string or the caller's default rather than throwing.
 */
package com.alibaba.cloudgame.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGUTProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * UI多情景下的工具类集合
 */
public class StickUikitUtils {


    // 返回屏幕宽度
    public static int getRealWidth(Context context) {
        // Gives the full physical width including system decorations. API 17+ uses getRealMetrics.
        // API 14-16 calls getRawWidth by reflection and falls back to getMetrics, which excludes
        // decorations, if that call fails. On anything older, width stays 0.
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                width = ((Integer) Display.class.getMethod("getRawWidth", new Class[0]).invoke(defaultDisplay)).intValue();
            } catch (Exception e) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
            }
        }
        return width;
    }

    // 返回屏幕高度
    public static int getRealHeight(Context context) {
        // Uses the same three-way version split as getRealWidth but reads heights; below API 14
        // the result is 0.
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(displayMetrics);
            height = displayMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                height = ((Integer) Display.class.getMethod("getRawHeight", new Class[0]).invoke(defaultDisplay)).intValue();
            } catch (Exception e) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                defaultDisplay.getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
            }
        }
        return height;
    }

    // 返回状态栏的高度
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks up the platform's status_bar_height dimension by name. An identifier of 0 means
        // the resource is absent, and -1 is returned then so callers can tell it apart from a real
        // height.
        int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? resources.getDimensionPixelSize(identifier) : -1;
    }

    /**
     * 从assets目录读取文本文件
     */
    public static String readStringFromAssets(Context context, String path) {
        // Returns an empty string when the asset cannot be opened or read. The stream is closed in
        // finally whether or not reading succeeded, and close errors are ignored.
        String result = "";
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(path);
            result = readStringFromInputstream(in);
        } catch (IOException exception) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException exception) {
                }
            }
        }
        return result;
    }

    private static String readStringFromInputstream(InputStream in) {
        try {
            // The buffer is sized from available(), so the result holds as many bytes as the
            // stream reported up front. The loop keeps reading into the backing array at offset
            // readLength until that count is used up.
            int length = in.available();
            ByteBuffer bos = ByteBuffer.allocate(length);
            int readCount;
            int readLength = 0;
            while (length > 0) {
                readCount = in.read(bos.array(), readLength, length);
                length -= readCount;
                readLength += readCount;
            }
            // Decodes the bytes with the platform default charset.
            return new String(bos.array());
        } catch (IOException exception) {
            return "";
        }
    }


    /**
     * 单击打点
     */
    public static void reportStickClick(int x, int y, int clickType) {
        // Does nothing when no CGUTProtocol implementation is registered with CloudGameService.
        // Otherwise the touch coordinates and clickType are sent as strings under the
        // click_controller event.
        CGUTProtocol cgutProtocol = CloudGameService.getService(CGUTProtocol.class);
        if (cgutProtocol != null) {
            CGUTProtocol.StatisticsBuild trackMap = new CGUTProtocol.StatisticsBuild();
            trackMap.addParamWith("spm", "a2o1lt.14175527.controller1.move");
            trackMap.addParamWith("model", String.valueOf(clickType));
            trackMap.addParamWith("x", String.valueOf(x));
            trackMap.addParamWith("y", String.valueOf(y));
            cgutProtocol.trackClick("PhoneCloudGamePlay", "click_controller",
                    (HashMap) trackMap.build());
        }
    }

    public static void reportKeyClick(String keyName, int inputAction) {
        CGUTProtocol cgutProtocol = CloudGameService.getService(CGUTProtocol.class);
        if (cgutProtocol != null) {
            CGUTProtocol.StatisticsBuild trackMap = new CGUTProtocol.StatisticsBuild();
            // The key name is appended to the spm value, so each key produces its own spm string.
            trackMap.addParamWith("spm", "a2o1lt.14175527.controller2." + keyName);
            trackMap.addParamWith("input_action", String.valueOf(inputAction));
            cgutProtocol.trackClick("PhoneCloudGamePlay", "click_controller",
                    (HashMap) trackMap.build());
        }
    }

    /**
     * 判断触摸点是否在view中央宽为width、高为height的区域内
     */
    public static boolean isTouchPointInView(View v, float x, float y, int width, int height) {
            // A null view never counts as hit.
            if (v == null) {
                return false;
            }

            int btnContainerWidth = v.getMeasuredWidth();
            int btnContainerHeight = v.getMeasuredHeight();
            int containerLeftMargin = 0;
            int containerTopMargin = 0;
            // Coordinates are taken relative to the view's own top-left corner and compared with
            // its measured size. Example: a 100x80 view with width 60 and height 40 gives margins
            // (100-60)/2 = 20 and (80-40)/2 = 20, so the hit box is x 20..80 and y 20..60, edges
            // included.
            containerTopMargin = containerTopMargin + (btnContainerHeight - height) / 2;
            containerLeftMargin = containerLeftMargin + (btnContainerWidth - width) / 2;
            return (y >= containerTopMargin && y <= containerTopMargin + height)
                    && (x >= containerLeftMargin && x <= containerLeftMargin + width);

    }


    /**
     * 判断触摸点是否在按scale缩放后的view中央区域内
     */
    public static boolean isTouchPointInView(View v, float x, float y, float scale) {
        if (v == null) {
            return false;
        }
        // An out-of-range scale such as 0, a negative value or 1.5 makes the whole view the hit
        // area. With 0.5, a 100x80 view tests only its central 50x40, and the products are
        // truncated to int.
        if (scale <= 0 || scale > 1) {  // 超出范围时不缩放
            scale = 1;
        }
        return isTouchPointInView(v, x, y, (int) (v.getMeasuredWidth() * scale),
                (int) (v.getMeasuredHeight() * scale));
    }


    /**
     * 从相对于root的点转化为相对于子视图的点
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Point convertViewCoordinate_down(Point point, ViewGroup root, View child) {
        // child在root中的偏移
        int location_root_x = 0;
        int location_root_y = 0;

        ViewGroup parent;
        View view = child;
        // Walks from child up to root, adding each view's left, top and translation and
        // subtracting its own scroll, which gives child's origin in root coordinates. child must
        // be root or a descendant of root, because the walk has to reach root through ViewGroup
        // parents.
        while (view != root) {
            location_root_x += -view.getScrollX();
            location_root_y += -view.getScrollY();
            location_root_x += view.getLeft();
            location_root_y += view.getTop();
            // The float translation is added through compound assignment, which truncates to int
            // at each step.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                //3.0以上有平移效果
                location_root_x += view.getTranslationX();
                location_root_y += view.getTranslationY();
            }

            ViewParent pp = view.getParent();
            if (pp != null && pp instanceof ViewGroup) {
                parent = (ViewGroup) pp;
                view = parent;
            } else {
                view = null;
            }
        }
        //此时view 已为root，计入root自身的滚动
        location_root_x += -view.getScrollX();
        // Root's own scroll is applied once here, because the loop stops before processing root.
        location_root_y += -view.getScrollY();
        // The offset is negated so that child's origin is subtracted, moving the point into
        // child's space. Example: with child at left 10, top 20 in an unscrolled, untranslated
        // root, root point (30,50) maps to (20,30).
        int d_x = -location_root_x + (0);
        int d_y = -location_root_y + (0);
        // A copy is offset, so the caller's Point is left unchanged.
        Point newPoint = new Point(point);
        newPoint.offset(d_x, d_y);
        return newPoint;
    }


    /**
     * 从相对于子视图的点转化为相对于root的点
     */
    public static Point convertViewCoordinate_up(Point point, View child, ViewGroup root) {

        ViewGroup parent;
        int location_child_x = 0;
        int location_child_y = 0;

        View view = child;
        // Uses the same walk as convertViewCoordinate_down to get child's origin in root
        // coordinates.
        while (view != root) {
            location_child_x += -view.getScrollX();
            location_child_y += -view.getScrollY();
            location_child_x += view.getLeft();
            location_child_y += view.getTop();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                //3.0以上有平移效果
                location_child_x += view.getTranslationX();
                location_child_y += view.getTranslationY();
            }

            ViewParent pp = view.getParent();
            if (pp != null && pp instanceof ViewGroup) {
                parent = (ViewGroup) pp;
                view = parent;
            } else {
                view = null;
            }
        }
        //此时view 已为root，计入root自身的滚动
        location_child_x += -view.getScrollX();
        location_child_y += -view.getScrollY();
        int d_x = -location_child_x + (0);
        int d_y = -location_child_y + (0);
        Point newPoint = new Point(point);

        // Negating d_x and d_y adds child's origin back, the inverse of
        // convertViewCoordinate_down: child point (20,30) with child at (10,20) becomes (30,50) in
        // root.
        newPoint.offset(-d_x, -d_y);
        return newPoint;
    }

    public static String getSystemProperty(String key, String defValue){
        try {
            // SystemProperties is reached by reflection. Any failure, such as a missing class or
            // method, denied access or an exception inside get, prints the stack trace and returns
            // defValue.
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("get", String.class, String.class);

            return (String) method.invoke(null, key, defValue);
        } catch (Exception e){
            e.printStackTrace();
        }

        return defValue;
    }

    public static int getSystemProperty(String key, int defValue){
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("getInt", String.class, int.class);

            // The boxed Integer returned by invoke is unboxed to int; reflection failures fall
            // through to defValue.
            return (int) method.invoke(null, key, defValue);
        } catch (Exception e){
            e.printStackTrace();
        }

        return defValue;
    }

    public static void setSystemProperty(String key, String val){
        try {
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            Method method = spClz.getMethod("set", String.class, String.class);
            // Failures are printed and otherwise ignored, so callers get no signal that the write
            // did not happen.
            method.invoke(null, key, val);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
