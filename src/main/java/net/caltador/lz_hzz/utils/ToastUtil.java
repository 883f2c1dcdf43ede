/*
 * Shows short toasts from any thread by posting the work to a Handler on the main looper. The
 * static toast field is touched only inside those posted runnables, so it is read and written on
 * the main thread alone. Each new message cancels the previous toast before showing its own.
 */
package net.caltador.lz_hzz.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.caltador.lz_hzz.core.MyApplication;

public class ToastUtil {
    static Handler handler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    private static volatile ToastUtil toastUtil = null;

    // 静态工厂方法
    public static ToastUtil getInstance() {
        // Uses double-checked locking over the volatile field. The instance carries no fields,
        // since show and showNetWorkError are static.
        if (toastUtil == null) {
            synchronized (ToastUtil.class) {
                if (toastUtil == null) {
                    toastUtil = new ToastUtil();
                }
            }
        }
        return toastUtil;
    }

    private static Toast toast;

    public static void show(final String tips) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }

                if (toast == null) {
                    toast = Toast.makeText(MyApplication.getInstance(), tips, Toast.LENGTH_SHORT);

                    try {
                        toast.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    public static void showNetWorkError() {
        show("网络错误");
    }
}
