// Stand-in for the AMap location SDK (com.amap.api.location): hands on to android.location.LocationManager,
// so positions given to Android's location system reach the app. Only the members the app calls.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation aMapLocation);
}
