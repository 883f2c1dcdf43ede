/*
 * Immutable EventBus message wrapping one AMapLocation. The constructor stores the reference it is
 * given and does not copy it.
 */
package net.caltador.lz_hzz.databean.event;

import com.amap.api.location.AMapLocation;

/**
 * 定位变化，通过 EventBus 发给巡查页面
 */
public class LocationChangeEvent {
    private AMapLocation aMapLocation;

    public LocationChangeEvent(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }
}
