/*
 * Shows short or long messages either through the platform Toast or through the library's
 * SuperToast view. Each public method first drops empty text or a zero resource id, then asks
 * canUseSystemToast, which needs KitKat or later and a cached notification state of 0; when that
 * holds one shared Toast is reused, otherwise a cached SuperToast is. The notification state is
 * checked once and kept in a static field, and the first Context given to each cached toast stays
 * with it. Long and short variants differ only in duration, 2750 or 2000 ms for SuperToast.
 */
package com.ixvivel.libs.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ixvivel.libs.R;
import com.ixvivel.libs.views.supertoast.SuperToast;
import com.ixvivel.libs.views.supertoast.SuperToast.Animations;
import com.ixvivel.libs.views.supertoast.SuperToast.Background;
import com.ixvivel.libs.views.supertoast.SuperToast.IconPosition;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * All state is static; the plain methods share superToast and the icon methods share
 * superToastIcon, so long and short calls reconfigure the same instance.
 */
public class ToastUtil {

    /** 自定义Toast，普通的 */
    private static SuperToast superToast;
    /** 自定义Toast，带图标的 */
    private static SuperToast superToastIcon;

    /** 系统Toast，通知可用时使用 */
    private static Toast toast;
    /** 通知状态：-1-未检测 0-通知已启用 1-通知被关闭 */
    private static int notificationState = -1;


    private static void showSystemToastLong(Context context, int msgId) {
        if (toast == null) {
            // The first caller's Context creates the Toast; later calls reuse it, replacing only
            // text and duration before show.
            toast = Toast.makeText(context, context.getString(msgId), Toast.LENGTH_LONG);
        } else {
            // The resource id is resolved with this call's Context, not the one the Toast was
            // built with.
            toast.setText(context.getString(msgId));
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    private static void showSystemToastLong(Context context, String str) {
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        } else {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_LONG);
        }
        toast.show();
    }

    /** 是否能使用系统Toast */
    private static boolean canUseSystemToast(Context context) {
        // Below KitKat the system Toast is never chosen, so SuperToast is always used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        return getNotificationState(context) == 0;
    }

    private static void showSystemToastShort(Context context, int msgId) {
        if (toast == null) {
            toast = Toast.makeText(context, context.getString(msgId), Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getString(msgId));
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    private static void showSystemToastShort(Context context, String str) {
        if (toast == null) {
            toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        } else {
            toast.setText(str);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * check whether notifications of this app are enabled.
     * API 24 and above is always treated as enabled.
     *
     * @param context
     * @return true - enabled or check failed, false - disabled.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean areNotificationsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0及以上始终视为通知已启用
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;
            try {
                // checkOpNoThrow and OP_POST_NOTIFICATION are reached by reflection; the op value
                // is a static field, so the argument to get is ignored. The op is checked for this
                // app's uid and package, and only MODE_ALLOWED counts as enabled.
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                int value = (Integer) opPostNotificationValue.get(Integer.class);
                return ((Integer) checkOpNoThrowMethod.invoke(ops, Integer.valueOf(value), Integer.valueOf(uid), pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                // Returning true here means canUseSystemToast picks the system Toast whenever the
                // reflective check fails.
                e.printStackTrace();
                return true;
            }

        } else {
            return true;

        }
    }

    private static int getNotificationState(Context context) {
        try {
            // The result is computed once and cached; if the check throws, the state stays -1,
            // which is not 0, so SuperToast is used and the check runs again on the next call.
            if (notificationState == -1) {

                if (areNotificationsEnabled(context)) {
                    notificationState = 0;
                } else {
                    notificationState = 1;
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return notificationState;
    }

    public static void showToastIconLong(Context context, String showstring, IconPosition iconPosition, int iconRes) {
        if (TextUtils.isEmpty(showstring)) {
            return;
        }

        // On the system path only the text is shown; iconRes and iconPosition are not used there.
        if (canUseSystemToast(context)) {
            showSystemToastLong(context, showstring);
            return;
        }

        if (superToastIcon == null) {
            // Animation, background, text size and centered gravity are set once at creation; the
            // duration is set on every call because long and short calls share this instance.
            superToastIcon = new SuperToast(context);
            superToastIcon.setAnimations(Animations.SCALE);
            superToastIcon.setBackground(R.drawable.toast_bg_icon_black);
            superToastIcon.setTextSize(16);
            superToastIcon.setGravity(Gravity.CENTER, 0, 0);
        }
        superToastIcon.setDuration(2750);
        // When it is not showing, all other SuperToasts are cancelled before this one shows; when
        // it already shows, only its icon and text change and show is not called again.
        if (!superToastIcon.isShowing()) {
            SuperToast.cancelAllSuperToasts();

            superToastIcon.setIcon(iconRes, iconPosition);
            superToastIcon.setText(showstring);
            superToastIcon.show();

        } else {

            superToastIcon.setIcon(iconRes, iconPosition);
            superToastIcon.setText(showstring);
        }
    }

    public static void showToastIconShort(Context context, String showstring, IconPosition iconPosition, int iconRes) {
        if (TextUtils.isEmpty(showstring)) {
            return;
        }

        if (canUseSystemToast(context)) {
            showSystemToastShort(context, showstring);
            return;
        }

        if (superToastIcon == null) {
            superToastIcon = new SuperToast(context);
            superToastIcon.setAnimations(Animations.SCALE);
            superToastIcon.setBackground(R.drawable.toast_bg_icon_black);
            superToastIcon.setTextSize(16);
            superToastIcon.setGravity(Gravity.CENTER, 0, 0);
        }
        // Same flow as showToastIconLong, with the 2000 ms duration.
        superToastIcon.setDuration(2000);
        if (!superToastIcon.isShowing()) {
            SuperToast.cancelAllSuperToasts();

            superToastIcon.setIcon(iconRes, iconPosition);

            superToastIcon.setText(showstring);
            superToastIcon.show();
        } else {
            superToastIcon.setIcon(iconRes, iconPosition);
            superToastIcon.setText(showstring);
        }
    }

    public static void showToastLong(Context context, int msgId) {
        // A resource id of 0 is ignored, as is null or empty text in the String overloads.
        if (msgId == 0) {
            return;
        }

        if (canUseSystemToast(context)) {
            showSystemToastLong(context, msgId);
            return;
        }

        // Created once with the first Context, popup animation, black background and text size 16;
        // unlike the icon toast, no gravity is set.
        if (superToast == null) {
            superToast = new SuperToast(context);
            superToast.setAnimations(Animations.POPUP);
            superToast.setBackground(Background.BLACK);
            superToast.setTextSize(16);
        }
        superToast.setDuration(2750);
        if (!superToast.isShowing()) {
            SuperToast.cancelAllSuperToasts();
            // The message is looked up with the current call's Context each time.
            superToast.setText(context.getString(msgId));
            superToast.show();
        } else {
            superToast.setText(context.getString(msgId));
        }
    }

    public static void showToastLong(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        if (canUseSystemToast(context)) {
            showSystemToastLong(context, str);
            return;
        }

        if (superToast == null) {
            superToast = new SuperToast(context);
            superToast.setAnimations(Animations.POPUP);
            superToast.setBackground(Background.BLACK);
            superToast.setTextSize(16);
        }
        superToast.setDuration(2750);
        if (!superToast.isShowing()) {
            SuperToast.cancelAllSuperToasts();
            superToast.setText(str);
            superToast.show();
        } else {
            superToast.setText(str);
        }
    }

    public static void showToastShort(Context context, int msgId) {
        if (msgId == 0) {
            return;
        }

        if (canUseSystemToast(context)) {
            showSystemToastShort(context, msgId);
            return;
        }

        if (superToast == null) {
            superToast = new SuperToast(context);
            superToast.setAnimations(Animations.POPUP);
            superToast.setBackground(Background.BLACK);
            superToast.setTextSize(16);
        }
        // Duration is reset on every call because long and short calls share superToast.
        superToast.setDuration(2000);
        if (!superToast.isShowing()) {
            SuperToast.cancelAllSuperToasts();
            superToast.setText(context.getString(msgId));
            superToast.show();
        } else {
            superToast.setText(context.getString(msgId));
        }
    }

    public static void showToastShort(Context context, String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }

        if (canUseSystemToast(context)) {
            showSystemToastShort(context, str);
            return;
        }

        if (superToast == null) {
            superToast = new SuperToast(context);
            superToast.setAnimations(Animations.POPUP);
            superToast.setBackground(Background.BLACK);
            superToast.setTextSize(16);
        }
        superToast.setDuration(2000);
        if (!superToast.isShowing()) {
            SuperToast.cancelAllSuperToasts();
            superToast.setText(str);
            superToast.show();
        } else {
            superToast.setText(str);
        }
    }
}
