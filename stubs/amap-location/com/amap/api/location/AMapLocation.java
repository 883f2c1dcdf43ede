// Stand-in for the AMap location SDK (com.amap.api.location): hands on to android.location.LocationManager,
// so positions given to Android's location system reach the app. Only the members the app calls.
// A fix from LocationManager, coordinates, provider, accuracy and time unchanged.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
