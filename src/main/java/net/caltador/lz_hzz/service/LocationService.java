/*
 * Bound service that runs AMap continuous location. A client binds, gets MyBinder and calls
 * startLocation. startLocation builds one high-accuracy client on first use, and that client's
 * listener posts each fix as a LocationChangeEvent. The interval comes from the saved "interval"
 * string in seconds and falls back to 2000 ms. stopLocation only pauses the client, and onDestroy
 * calls it so fixes stop when the service ends.
 */
package net.caltador.lz_hzz.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import net.caltador.lz_hzz.databean.event.LocationChangeEvent;
import net.caltador.lz_hzz.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 巡查时的连续定位：每个定位结果以 LocationChangeEvent 通过 EventBus 发出（主线程）。
 * 定位间隔取登录时保存的 interval（秒），无效时为 2 秒。
 */
public class LocationService extends Service {

    // 默认定位间隔（毫秒）
    private static final long DEFAULT_INTERVAL = 2000;

    private final MyBinder binder = new MyBinder();
    private AMapLocationClient mLocationClient;

    private final AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            EventBus.getDefault().post(new LocationChangeEvent(aMapLocation));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops updates when the service is destroyed. The client object itself is not released
        // here.
        binder.stopLocation();
        super.onDestroy();
    }

    private long getInterval() {
        String interval = SpUtils.getInstance(this).getString("interval", "");
        try {
            // Example: "5" gives 5000 ms. "0" and "-3" fail the check below. "" and "abc" throw
            // NumberFormatException. All four fall back to 2000 ms.
            long seconds = Long.parseLong(interval.trim());
            if (seconds > 0) {
                return seconds * 1000;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return DEFAULT_INTERVAL;
    }

    public class MyBinder extends Binder {

        public void startLocation() {
            // The client and its options are built only on the first call, so the interval is read
            // once. A changed saved interval takes effect only in a new service instance.
            if (mLocationClient == null) {
                mLocationClient = new AMapLocationClient(getApplicationContext());
                mLocationClient.setLocationListener(mLocationListener);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setInterval(getInterval());
                mLocationClient.setLocationOption(option);
            }
            // This runs on every call, so calling startLocation after stopLocation resumes with
            // the same client and options.
            mLocationClient.startLocation();
        }

        public void stopLocation() {
            if (mLocationClient != null) {
                mLocationClient.stopLocation();
            }
        }
    }
}
