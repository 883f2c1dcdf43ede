/*
 * Lets the user pick a start or end point for a river reach on an AMap map and posts it to the
 * server. onCreate reads the river, the point type and an optional existing point, taking them
 * from the saved state or else from the launching intent, then sets up the map and the radio
 * buttons. Location fixes and finished camera moves both write "longitude,latitude" into the
 * coordinate field, and a delayed handler message zooms the map in and centres it on the existing
 * point. The submit button validates that field and posts it with the chosen type. On success the
 * screen finishes with RESULT_OK through the same handler.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.databean.bean.RiverStartEndBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.TouchRelativelayoutView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StartEndActivity extends BaseActivity implements
        AMap.OnMyLocationChangeListener, AMap.OnCameraChangeListener {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    @ViewInject(R.id.sv_content)
    private ScrollView sv_content;

    @ViewInject(R.id.touch_rl)
    private TouchRelativelayoutView touch_rl;

    @ViewInject(R.id.ll_parent_view)
    private LinearLayout ll_parent_view;

    // 接收的数据
    private RiverBase riverbase;
    /**
     * Starts as "start" and may be replaced from the extras or the saved state. sendPost
     * overwrites it from the radio buttons, so the value that is posted always comes from the
     * radios.
     */
    private String type = "start";
    /**
     * An existing point being edited, or null. When present, its location text prefills the
     * address field and doMapZoom centres the map on its LATD/LGTD.
     */
    private RiverStartEndBean editbean;

    @ViewInject(R.id.rd_start)
    private RadioButton rd_start;
    @ViewInject(R.id.rd_end)
    private RadioButton rd_end;
    /**
     * Holds the picked coordinate as "longitude,latitude". The map callbacks write it,
     * checkInputInfo checks it and sendPost splits it.
     */
    @ViewInject(R.id.et_boardnum_addr)
    private EditText et_boardnum_addr;
    @ViewInject(R.id.et_latlng_addr)
    private EditText et_latlng_addr;

    /**
     * 地图布局
     */
    @ViewInject(R.id.map)
    private MapView mapView;
    /**
     * Assigned in setUpMap from the MapView and null before that.
     */
    AMap aMap;

    /*************************************** 主流程 *****************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All three values are read before super.onCreate. A saved bundle takes precedence over
        // the intent, and any key missing from the source leaves that field's default untouched.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                this.riverbase = (RiverBase) savedInstanceState
                        .getSerializable("river");
            }
            if (savedInstanceState.containsKey("type")) {
                this.type = savedInstanceState.getString("type");
            }
            if (savedInstanceState.containsKey("editbean")) {
                this.editbean = (RiverStartEndBean) savedInstanceState
                        .getSerializable("editbean");
            }
        } else {
            if (getIntent().getExtras().containsKey("river")) {
                this.riverbase = (RiverBase) getIntent().getSerializableExtra(
                        "river");
            }
            if (getIntent().getExtras().containsKey("type")) {
                this.type = getIntent().getStringExtra("type");
            }
            if (getIntent().getExtras().containsKey("editbean")) {
                this.editbean = (RiverStartEndBean) getIntent()
                        .getSerializableExtra("editbean");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_end);
        x.view().inject(this);
        // riverbase must be set by now, because its name forms the title and its sid is posted on
        // submit.
        tv_titlebar_title.setText(riverbase.getName() + "河段起始点");
        // The MapView must receive onCreate before setUpMap asks it for its map.
        mapView.onCreate(savedInstanceState);
        setUpMap();
        touch_rl.setScrollView(sv_content);
        // Any type other than "end", including an unknown value, checks the start button.
        if (type.equals("start")) {
            rd_end.setChecked(false);
            rd_start.setChecked(true);
        } else if (type.equals("end")) {
            rd_start.setChecked(false);
            rd_end.setChecked(true);
        } else {
            rd_end.setChecked(false);
            rd_start.setChecked(true);
        }
        if (editbean != null) {
            et_latlng_addr.setText(editbean.getLocation());
        }
    }

    /*************************************** 功能按钮 *****************************************/

    @Event(value = { R.id.ll_submit }, type = View.OnClickListener.class)
    private void onViewClick(View view) {
        // 防止重复点击
        if (view.getId() == R.id.ll_submit && !isFastDoubleClick()) {
            // bsubmitFlag blocks a second submit while one is pending. It is cleared when
            // validation fails in checkSubmit or when the request's onClosePress runs.
            if (!bsubmitFlag) {
                bsubmitFlag = true;
                checkSubmit();
            } else {
                ToastUtil.show("不能重复提交");
            }
        }
    }

    /**
     * Stores the same keys that onCreate and onRestoreInstanceState read back. Null fields are
     * skipped, so a restore keeps the defaults for them.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (riverbase != null) {
            outState.putSerializable("river", riverbase);
        }
        if (type != null) {
            outState.putString("type", type);
        }
        if (editbean != null) {
            outState.putSerializable("editbean", editbean);
        }
    }

    /**
     * Re-reads the values that onCreate already took from this bundle, so both paths end in the
     * same state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                this.riverbase = (RiverBase) savedInstanceState
                        .getSerializable("river");
            }
            if (savedInstanceState.containsKey("type")) {
                this.type = savedInstanceState.getString("type");
            }
            if (savedInstanceState.containsKey("editbean")) {
                this.editbean = (RiverStartEndBean) savedInstanceState
                        .getSerializable("editbean");
            }
        }
    }

    /*************************************** 地图功能 *****************************************/

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Called once from onCreate after the MapView is created. The listener registrations here
        // are what make the coordinate field start filling.
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The interval applies to continuous location only; type 1 (locate) asks for one fix and
        // moves the view to it.
        myLocationStyle.interval(1000); //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationIcon(null);//设置小蓝点的图标
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));//设置圆形的填充颜色

        aMap.setMyLocationStyle(myLocationStyle);
        // Location tracking must be enabled for onMyLocationChange to be called at all.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setLogoBottomMargin(-100);
        aMap.getUiSettings().setZoomControlsEnabled(true);

        aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);//设置缩放按钮的位置
    }

    protected boolean bsubmitFlag = false;

    /**
     * A validation failure clears the submit flag at once so the user can retry. When validation
     * passes, the flag stays set until the request closes.
     */
    private void checkSubmit() {
        if (!checkInputInfo()) {
            bsubmitFlag = false;
            return;
        }
        sendPost();
    }

    /**
     * 验证用户输入的地址
     */
    private boolean checkInputInfo() {
        // Only checks that the coordinate field is non-blank. sendPost expects a comma between its
        // two parts.
        if (StringUtils.isEmpty(et_boardnum_addr.getText().toString().trim())) {
            ToastUtil.show(getString(R.string.location_err_hit));
            return false;
        }
        return true;
    }

    //提交请求
    private void sendPost() {
        // The radios decide the posted type, and with neither checked it falls back to "start".
        if (rd_start.isChecked()) {
            type = "start";
        } else if (rd_end.isChecked()) {
            type = "end";
        } else {
            type = "start";
        }
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.RIVER_STARTEND_UP);
        params.addBodyParameter("riverID", riverbase.getSid());
        params.addBodyParameter("type", type);
        // The field is split on its comma. For example, "120.123456,30.654321" posts LGTD
        // "120.123456" and LATD "30.654321".
        params.addBodyParameter("LGTD", et_boardnum_addr.getText().toString()
                .trim().split(",")[0]);
        params.addBodyParameter("LATD", et_boardnum_addr.getText().toString()
                .trim().split(",")[1]);
        params.addBodyParameter("location", et_latlng_addr.getText().toString()
                .trim());
        InvokeRequest<BaseJson> req = new InvokeRequest<>(
                new InvokeRequestListener() {

                    @Override
                    public void onFinished(boolean success, BaseJson json) {
                        // Only a successful result finishes the screen, and it does so through the
                        // handler's SUBMIT_OK case.
                        if (success) {
                            handler.sendEmptyMessage(SUBMIT_OK);
                        }
                    }

                    @Override
                    public void onClosePress() {
                        // Clears the submit flag and dismisses the progress dialog, so another
                        // submit can follow.
                        bsubmitFlag = false;
                        pd.cancel();
                    }

                });
        req.post(params, BaseJson.class);
    }


    /**
     * The what codes for the handler: First_Location runs doMapZoom and SUBMIT_OK runs doSendOK.
     */
    private static final int First_Location = 100;
    private final int SUBMIT_OK = 101;

    /**
     * 地图放大到最大级别，并移到已有的位置
     */
    private void doMapZoom() {
        // Zooms to the map's maximum level first. With an editbean, the centre then moves to its
        // saved point, built as LatLng(LATD, LGTD), latitude first.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()));
        if (editbean != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double
                    .parseDouble(editbean.getLATD()), Double
                    .parseDouble(editbean.getLGTD()))));
        }
    }

    /**
     * RESULT_OK with an empty intent tells the caller that the point was saved. No data is
     * returned with it.
     */
    private void doSendOK() {
        // 跳转
        setResult(RESULT_OK, new Intent());
        this.finish();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case First_Location:
                    doMapZoom();
                    break;
                case SUBMIT_OK:
                    doSendOK();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        // The MapView needs these lifecycle calls forwarded so it pauses and resumes with the
        // activity.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending zooms are dropped with the screen, and the map stops locating.
        handler.removeCallbacksAndMessages(null);
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Whenever a camera move ends, the map centre becomes the picked point, so dragging the
        // map chooses the coordinate. For example, a centre at latitude 30.5 and longitude 120.25
        // is written with the "0.000000" pattern as "120.250000,30.500000".
        double lat = cameraPosition.target.latitude;
        double lon = cameraPosition.target.longitude;
        et_boardnum_addr.setText(StringUtils.changeNumber(lon, "0.000000")
                + "," + StringUtils.changeNumber(lat, "0.000000"));
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onMyLocationChange(Location loc) {
        // Clears the map overlays, writes the fix in the same "longitude,latitude" form, and
        // schedules doMapZoom one second later. That zoom ends in onCameraChangeFinish, which
        // overwrites the field with the camera centre; with an editbean, that centre is the saved
        // point.
        aMap.clear();
        LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
        et_boardnum_addr.setText(StringUtils.changeNumber(latlng.longitude,
                "0.000000") + "," + StringUtils.changeNumber(latlng.latitude, "0.000000"));
        handler.sendEmptyMessageDelayed(First_Location, 1000);
    }
}
