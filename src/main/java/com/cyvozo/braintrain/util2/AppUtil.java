/*
 * Application-wide helpers that reach the app through the BTApplication singleton. Toasts can be
 * shown from any thread, because calls made off the main thread are posted to the main looper. The
 * screen checks combine the configured size class with a diagonal worked out from pixels and dpi,
 * and isTablet needs both to hold. isDoubleClick keeps one static timestamp shared by every
 * caller, so taps on different views count against each other. The input-method helper uses
 * reflection to clear view references held by the system service.
 */
package com.cyvozo.braintrain.util2;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.braintrain.ui.view.CustomToast;
import com.cyvozo.utillib.SafeHandler;

import java.lang.reflect.Field;
import java.util.List;

public class AppUtil {

    /**
     * Time in ms of the last tap accepted as a single tap; isDoubleClick updates it only on that
     * path.
     */
    private static long lastClickTime;

    public static void showToast(int id) {
        showToast(BTApplication.getInstance().getResources().getString(id));
    }

    public static void showToast(final String message) {
        // On the main thread the toast is shown at once; on any other thread it is posted to a
        // handler on the main looper, so the show always runs on the main thread.
        if (AppUtil.isMainThread()) {
            CustomToast.show(BTApplication.getInstance(), message, Toast.LENGTH_SHORT);
        } else {
            SafeHandler handler = new SafeHandler(getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    CustomToast.show(BTApplication.getInstance(), message, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    public static Looper getMainLooper() {
        return BTApplication.getInstance().getMainLooper();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isHoneycombOrLater() {
        // GINGERBREAD_MR1 is API 10, so this is true from API 11 on.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    /**
     * InputMethodManager有持有这三个变量，所以回传给imm的时候，null掉他，不然会泄露
     * 传入的参数context必须和mRootView的一致
     */
    public static void fixInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fieldNames = new String[] {
                "mCurRootView", "mServedView", "mNextServedView"
        };
        Field f = null;
        Object fieldValue = null;
        // If a field is missing on this platform's InputMethodManager, the lookup throws inside
        // the try, the error is logged, and the loop moves on to the next name.
        for (String fieldName : fieldNames) {
            try {
                f = imm.getClass().getDeclaredField(fieldName);
                if (!f.isAccessible())
                    f.setAccessible(true);
                fieldValue = f.get(imm);
                if (fieldValue == null) {
                    continue;
                }
                if (fieldValue instanceof View) {
                    final View view = (View) fieldValue;
                    final Context viewContext = view.getContext();
                    // A view from another context ends the whole method, so any later field in the
                    // list is left as it is. Values that are not views are skipped without being
                    // cleared.
                    if (viewContext != context) {
                        return;
                    }
                    f.set(imm, null);
                    // 置空，破坏掉path to gc节点
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * 获取版本名称
     *
     * @return 版本名称
     */
    public static String getVersionName() {
        String versionName = "";
        Context context = BTApplication.getInstance().getApplicationContext();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 是否是双击
     *
     * @return 是否
     */
    public static boolean isDoubleClick() {
        boolean result = false;
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        // Example with a 300 ms timeout: taps at 0, 200 and 400 ms give false, true, false. The
        // 200 ms tap leaves the stored time at 0, so the third tap is 400 ms after it. A zero or
        // negative gap (same millisecond, or the clock set back) counts as a new single tap.
        if (0 < timeD && timeD < ViewConfiguration.getDoubleTapTimeout()) {
            result = true;
        } else {
            lastClickTime = currentTime;
        }

        return result;
    }

    public static boolean isAppRunning(Context context) {
        if (context == null) {
            return false;
        }

        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager, a null list or an empty list all count as not running.
        List<RunningAppProcessInfo> processList = am != null ? am.getRunningAppProcesses() : null;
        if (processList == null || processList.isEmpty()) {
            return false;
        }

        for (RunningAppProcessInfo info : processList) {
            // Only an entry with this process's pid and a name equal to the package name counts,
            // so a call from a separately named process of the app returns false.
            if (info.pid == android.os.Process.myPid() && packageName.equals(info.processName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isLargeScreenSize(Context context) {

        // The diagonal in inches comes from width and height, each divided by its own dpi. For
        // example, 1200 x 1920 px at 240 dpi is 5 x 8 in, about 9.4 in, which gives true. The
        // context is not null-checked here.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            float screenWidth = metrics.widthPixels;
            float screenHeight = metrics.heightPixels;
            double widthInches = screenWidth / metrics.xdpi;
            double heightInches = screenHeight / metrics.ydpi;
            double screenInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
            if (screenInches >= 7.0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // Both the layout size class and the physical diagonal must qualify.
        return isXLargeLayout(context) && isLargeScreenSize(context);
    }

    /**
     * 判断当前设备屏幕尺寸类别是否大于等于LARGE
     */
    public static boolean isXLargeLayout(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // Masks out the size bits of screenLayout; both LARGE and XLARGE pass the >= test.
        return ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static String getDeviceInfo() {
        // Gives a single line such as brand, model, then "API:" and the SDK number.
        return Build.BRAND + " " + Build.MODEL + " API:" + Build.VERSION.SDK_INT;
    }
}
