/*
 * Small input helpers: lenient number parsing that yields 0 on any failure, copying text to the
 * clipboard, showing the soft keyboard for a view, and an 11-digit mobile number pattern check.
 */
package com.ixvivel.libs.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入相关工具：字符串转数字(无法解析时为 0)、剪贴板、软键盘、手机号校验
 */
public class InputUtils {

    public static long string2long(String str) {
        try {
            // Null input throws on trim and lands in the catch, as do non-numeric text and values
            // beyond the long range. So " 42 " gives 42, while "4x" or null give 0.
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int string2int(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static float string2float(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 复制文字到剪贴板 */
    public static void copyTOClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the plain text is carried.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** 让 view 获得焦点并弹出软键盘 */
    public static void showKeyBoard(Context context, View view) {
        // Focus is requested first so that the keyboard opens for this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
    public static boolean isMobileNO(String mobile) {
        // matches needs the whole string to fit, so "13800138000" passes while "+8613800138000"
        // and "12800138000" fail.
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
