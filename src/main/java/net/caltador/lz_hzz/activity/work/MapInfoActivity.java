/*
 * Shows one reported location on an AMap map. The coordinates and place name arrive as string
 * extras. onCreate forwards the saved state to the MapView, configures the map, then drops a
 * marker and centers the camera; tapping the place text repeats that drawing. The pause, resume
 * and destroy callbacks are forwarded to the MapView so it follows the activity's lifecycle.
 */
package net.caltador.lz_hzz.activity.work;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MapInfoActivity extends BaseActivity {
    AMap aMap;
    @ViewInject(R.id.map)
    MapView mapView;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_position)
    private TextView tvposition;

    private String lon,lat,place;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_info);
        x.view().inject(this);
        // The extras are kept as strings and parsed only when drawing, so a missing lat or lon
        // just skips the marker and leaves the camera where it is.
        lon = getIntent().getStringExtra("lon");
        lat = getIntent().getStringExtra("lat");
        place = getIntent().getStringExtra("place");
        tvposition.setText("上报地点：\n"+place);
        tvposition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawPath();
            }
        });
        tv_titlebar_title.setText("地图查看");


        mapView.onCreate(savedInstanceState);// 此方法必须重写
        //初始化地图
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        drawPath();
    }

    @Override
    protected void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    //初始化地图
    private void setUpMap() {
        aMap = mapView.getMap();
        // The location style is configured, but setMyLocationEnabled(false) below keeps the
        // location layer hidden. The style only takes effect if that flag is turned on.
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        myLocationStyle.interval(1000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_gps));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.getUiSettings().setLogoBottomMargin(-100); //隐藏logo
        aMap.getUiSettings().setZoomControlsEnabled(false);//不显示缩放按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
    }

    private void drawPath(){
        // clear removes every overlay first, so repeated taps on the place text leave a single
        // marker instead of stacking them.
        aMap.clear();
        if(lon!=null&&lat!=null){
            // LatLng takes latitude first, so lat goes in front of lon. For example, lat "36.06"
            // and lon "103.83" become LatLng(36.06, 103.83).
            LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.location_marker)));
            // Zoom level 15 is fixed. moveCamera jumps straight to the marker without animation.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng,15);
            aMap.moveCamera(cu);
        }
    }
}
