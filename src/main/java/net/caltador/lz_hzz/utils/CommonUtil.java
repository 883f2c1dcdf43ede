/*
 * Static helpers that read build fields, package version info, connectivity, external storage
 * state and GPS provider state, and round decimals. Failed system lookups fall back to "", 0 or
 * false instead of throwing.
 */
package net.caltador.lz_hzz.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.math.BigDecimal;

/**
 * 设备、应用信息等常用方法
 */
public class CommonUtil {

    /**
     * 系统版本号(SDK_INT)
     */
    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 手机品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 手机型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * app版本名称，取不到时返回""
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * app版本号，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package gives 0, which compares as lower than any real version code.
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // An active network must exist and report connected. A network that is only connecting
        // gives false.
        return info != null && info.isConnected();
    }

    /**
     * SD卡是否存在(外部存储已挂载)
     */
    public static boolean hasSDCard() {
        // Storage mounted read-only has a different state string, so it counts as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * GPS是否打开
     */
    public static boolean isGPSOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-only location counts as off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 四舍五入保留scale位小数，如127.4保留0位得127
     */
    public static double doubleRound(double value, int scale) {
        // Double.toString makes the decimal text the thing that gets rounded, not the binary
        // value. 2.675 at scale 2 gives 2.68, where new BigDecimal(2.675) would give 2.67.
        // Likewise 127.45 at scale 1 gives 127.5.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
