/*
 * Shows a message as a short toast through the core toast helper.
 */
package qsbk.app.live.byteDance.utils;

import qsbk.app.core.utils.ToastUtil;

public class ToastUtils {
    public static void show(String message) {
        ToastUtil.Short(message);
    }
}
