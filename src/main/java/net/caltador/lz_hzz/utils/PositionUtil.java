/*
 * Converts a latitude/longitude pair from WGS-84 to GCJ-02, and from GCJ-02 to BD-09. A GPS fix
 * reaches BD-09 by passing the result of gps84_To_Gcj02 into gcj02_To_Bd09. Both methods take
 * latitude first and return a new Gps built as (lat, lon). The first step adds offsets computed by
 * transformLat and transformLon from the point's distance to (35, 105), then turns them into
 * degrees on the ellipsoid given by a and ee. Points outside a lat/lon box get no offset.
 */
package net.caltador.lz_hzz.utils;

import net.caltador.lz_hzz.databean.bean.Gps;

/**
 * 坐标系转换：WGS-84(GPS) → GCJ-02(高德) → BD-09(百度)
 */
public class PositionUtil {

    private static final double pi = 3.1415926535897932384626;
    /**
     * x_pi is pi scaled by 3000/180. It is used only inside the small sine and cosine terms of
     * gcj02_To_Bd09.
     */
    private static final double x_pi = pi * 3000.0 / 180.0;
    // 克拉索夫斯基椭球长半轴与偏心率平方
    private static final double a = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    /**
     * WGS-84 → GCJ-02，纬度在前。国外坐标不偏移，原样返回。
     */
    public static Gps gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new Gps(lat, lon);
        }
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // a(1-ee)/(1-ee·sin²φ)^1.5 is the meridian radius of curvature, so dLat goes from arc
        // length to degrees of latitude. dLon divides by a/sqrt(magic)·cos φ, the radius of the
        // parallel at this latitude.
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new Gps(lat + dLat, lon + dLon);
    }

    /**
     * GCJ-02 → BD-09，纬度在前
     */
    public static Gps gcj02_To_Bd09(double gg_lat, double gg_lon) {
        double x = gg_lon, y = gg_lat;
        // Works in polar form. The radius z and angle theta of (lon, lat) are nudged slightly,
        // then the point is rebuilt and shifted by fixed amounts of 0.0065 in longitude and 0.006
        // in latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bd_lon = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new Gps(bd_lat, bd_lon);
    }

    private static boolean outOfChina(double lat, double lon) {
        // This is a plain rectangle test on both coordinates, not a border test.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * x is the longitude offset from 105 degrees and y the latitude offset from 35 degrees, as
     * gps84_To_Gcj02 passes them.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
                * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
