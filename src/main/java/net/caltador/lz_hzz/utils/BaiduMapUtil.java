/*
 * Flat approximation of the distance in metres between two longitude/latitude points, meant for
 * points close together.
 */
package net.caltador.lz_hzz.utils;

/**
 * 地图距离计算
 */
public class BaiduMapUtil {

    private static final double DEF_PI = 3.14159265359;
    private static final double DEF_2PI = 6.28318530712;
    private static final double DEF_PI180 = 0.01745329252;
    // 地球半径(米)
    private static final double DEF_R = 6370693.5;

    /**
     * 两点间的距离(米)，经度在前。点距较近时按平面近似计算。
     */
    public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
        double ew1 = lon1 * DEF_PI180;
        double ns1 = lat1 * DEF_PI180;
        double ew2 = lon2 * DEF_PI180;
        double ns2 = lat2 * DEF_PI180;
        // 经度差，跨180度经线时取短的一边
        double dew = ew1 - ew2;
        // Example: lon1 179 and lon2 -179 give a 358-degree difference in radians. That is above
        // pi, so it becomes 2pi minus it, the equivalent of 2 degrees.
        if (dew > DEF_PI) {
            dew = DEF_2PI - dew;
        } else if (dew < -DEF_PI) {
            dew = DEF_2PI + dew;
        }
        // The east-west scale uses the first point's latitude only, so accuracy drops as the two
        // latitudes move apart.
        double dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        double dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
        return Math.sqrt(dx * dx + dy * dy);
    }
}
