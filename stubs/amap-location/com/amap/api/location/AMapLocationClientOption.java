// Stand-in for the AMap location SDK (com.amap.api.location): hands on to android.location.LocationManager,
// so positions given to Android's location system reach the app. Only the members the app calls.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    // milliseconds between fixes; the SDK's default is 2000
    private long interval = 2000;
    private boolean onceLocation = false;
    private boolean onceLocationLatest = false;

    // GPS and network are always both asked for, so the mode changes nothing here
    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) {
        this.onceLocationLatest = onceLocationLatest;
        return this;
    }

    long getInterval() {
        return interval;
    }

    // once-location and once-location-latest both mean: one fix, then stop
    boolean isOnce() {
        return onceLocation || onceLocationLatest;
    }
}
