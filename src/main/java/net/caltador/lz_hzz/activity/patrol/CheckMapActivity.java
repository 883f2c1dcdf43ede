/*
 * Shows one patrol record on an AMap map: the river's course as one or more polylines, the patrol
 * track in red with start and end markers, and a marker for each reported event. onCreate reads a
 * RiverBase and a check ID, sets up the map and sends both requests, and each request's listener
 * draws only its own layer. Event markers carry the event ID as their title, which onMarkerClick
 * uses to open CheckMapDetailActivity; start and end markers have empty titles and are not
 * clickable. The activity forwards its lifecycle callbacks to the MapView.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.Gps;
import net.caltador.lz_hzz.databean.bean.PatrolEventBean;
import net.caltador.lz_hzz.databean.bean.PatrolPathBean;
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.databean.bean.RiverPathListBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.PatrolPathJson;
import net.caltador.lz_hzz.databean.beanjson.RiverPathListJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.PositionUtil;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CheckMapActivity extends BaseActivity implements
		AMap.OnMyLocationChangeListener,AMap.OnMarkerClickListener {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_titlebar_title;
	@ViewInject(R.id.map)
	MapView mapView;
	AMap aMap;
	private RiverBase riverbase;
	private String checkID;
	/**
	 * Set once the patrol track has been drawn; it stops onMyLocationChange from changing the
	 * track's zoom.
	 */
	private boolean isLoaded = false;

	/**
	 * The last clicked marker, kept so that a tap on an empty part of the map can hide its info
	 * window.
	 */
	Marker cur_marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate; the title and the river request need riverbase,
		// and the patrol request needs checkID.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("river"))
				riverbase = (RiverBase) savedInstanceState
						.getSerializable("river");
			if (savedInstanceState.containsKey("checkID"))
				checkID = savedInstanceState.getString("checkID");
		}else{
			if (getIntent().getExtras().containsKey("river"))
				riverbase = (RiverBase) getIntent().getSerializableExtra("river");
			if (getIntent().getExtras().containsKey("checkID"))
				checkID = getIntent().getStringExtra("checkID");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_map);
		x.view().inject(this);
		tv_titlebar_title.setText(riverbase.getName() + "巡查轨迹");

		// The MapView must get onCreate with the saved state before its map is fetched and
		// configured.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		setUpMap();

		doRequestRiverPath();
		doRequestPatrolPath();
	}

	/**
	 * Location updates are styled for once per second, but the my-location layer stays disabled.
	 * The camera starts at a fixed point until a track is drawn.
	 */
	private void setUpMap() {
		aMap = mapView.getMap();
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.interval(1000);
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.mipmap.map_gps));
		myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
		myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));// 设置圆形的填充颜色

		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(false);
		aMap.setOnMyLocationChangeListener(this);
		aMap.getUiSettings().setLogoBottomMargin(-100);
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				if(cur_marker != null && cur_marker.isInfoWindowShown())
					cur_marker.hideInfoWindow();
			}
		});
		CameraUpdate update = CameraUpdateFactory.changeLatLng(new LatLng(28.876882,105.448136));
		aMap.moveCamera(update);
		aMap.setOnMarkerClickListener(this);
	}

	private void doRequestRiverPath() {
		RequestParams params = new RequestParams(InterfaceConfig.RIVER_PATH);
		params.addBodyParameter("riverID", riverbase.getSid());

		InvokeRequest<BaseJson> request = new InvokeRequest<BaseJson>(new InvokeRequestListener() {
			@Override
			public void onFinished(boolean isOk, BaseJson json) {
				RiverPathListJson responseData = (RiverPathListJson) json;
				if (isOk) {
					if (responseData.getData() != null)
						loadPathData(responseData.getData());
				}
			}

			@Override
			public void onClosePress() {

			}
		});
		request.post(params, RiverPathListJson.class);
	}

	/**
	 * Each inner list becomes a separate river line. Y is passed as the first argument and X as
	 * the second to PositionUtil.gps84_To_Gcj02, and the returned latitude and longitude become
	 * the point; a non-numeric or null coordinate makes Double.parseDouble throw.
	 */
	private void loadPathData(List<List<RiverPathListBean>> listList) {
		if (listList != null && listList.size() > 0) {
			for (int j = 0; j < listList.size(); j++) {
				List<LatLng> points = new ArrayList<>();
				for (RiverPathListBean path : listList.get(j)) {
					Gps gps = PositionUtil.gps84_To_Gcj02(Double.parseDouble(path.getY()),Double.parseDouble(path.getX()));
					points.add(new LatLng(gps.getWgLat(), gps.getWgLon()));
				}
				aMap.addPolyline(new PolylineOptions().addAll(points).width(8)
						.color(getResources().getColor(R.color.river_color)));
			}
		}
	}

	//巡查轨迹
	private void doRequestPatrolPath() {
		RequestParams params = new RequestParams(InterfaceConfig.RIVER_PATROL_PATH);
		params.addBodyParameter("checkID", checkID);

		InvokeRequest<BaseJson> request = new InvokeRequest<BaseJson>(new InvokeRequestListener() {
			@Override
			public void onFinished(boolean isOk, BaseJson json) {
				// Unlike the river request, a non-"0" ret draws nothing and only shows the message
				// when there is one.
				PatrolPathJson responseData = (PatrolPathJson) json;
				if (isOk) {
					if (!responseData.getRet().equals("0")) {
						if (!StringUtils.isEmpty(responseData.getMsg()))
							ToastUtil.show(responseData.getMsg());
					} else {
						loadData(responseData);
					}
				}
			}

			@Override
			public void onClosePress() {

			}
		});
		request.post(params, PatrolPathJson.class);
	}

	private void loadData(PatrolPathJson data) {
		List<PatrolEventBean> eventList = data.getEvent();
		List<PatrolPathBean> pathList = data.getPath();
		drawPath(pathList);
		drawEvent(eventList);

	}

	/**
	 * Track points are used as received, without the conversion applied to the river course. The
	 * camera jumps to the first point at zoom 15, and a one-point track gets only a start marker.
	 */
	private void drawPath(List<PatrolPathBean> list) {
		List<LatLng> points = new ArrayList<>();
		if (list != null && list.size() > 0) {
			for (PatrolPathBean data : list) {
				points.add(new LatLng(Double.parseDouble(data.getLATD()),Double.parseDouble(data.getLGTD())));
			}
		}
		if (points.size()>0) {
			aMap.addPolyline(new PolylineOptions().addAll(points).width(5).color(Color.RED));
            // The empty title tells onMarkerClick that this is not an event marker.
            Marker marker_start = aMap.addMarker(new MarkerOptions().position(points.get(0)).icon(
                    BitmapDescriptorFactory.fromResource(R.mipmap.start)).title("").belowMaskLayer(true));
            marker_start.setClickable(false);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 15));
            if (points.size() > 1){
                Marker marker_end = aMap.addMarker(new MarkerOptions().position(points.get(points.size()-1)).icon(
                        BitmapDescriptorFactory.fromResource(R.mipmap.end)).title("").belowMaskLayer(true));
				marker_end.setClickable(false);
            }
            isLoaded = true;
		}
	}

	/**
	 * Each event becomes a flat, non-draggable marker whose title is the event ID; that title is
	 * the only link from the marker back to its event.
	 */
	private void drawEvent(List<PatrolEventBean> list) {
		if (list != null && list.size() > 0) {
			for (PatrolEventBean data : list) {
			    LatLng latLng = new LatLng(Double.parseDouble(data.getLATD()),Double.parseDouble(data.getLGTD()));
				Marker marker = aMap.addMarker(new MarkerOptions().position(latLng).icon(
						BitmapDescriptorFactory.fromResource(R.mipmap.location_marker)).title(data.getID()).draggable(false).setFlat(true));
			}
		}
	}

	@Override
	public void onMyLocationChange(Location location) {
		// Only sets the zoom to 12, and only before a track exists; the reported location is never
		// used to move the camera.
		if (location != null) {
			LatLng curLatlng = new LatLng(location.getLatitude(),location.getLongitude());
			if (!isLoaded) {
				CameraUpdate update = CameraUpdateFactory.zoomTo(12f);
				aMap.moveCamera(update);
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
        // Markers with an empty title are made unclickable, and the others open the event details.
        // Returning false leaves the map's default marker-click handling in place.
        this.cur_marker = marker;
        if (StringUtils.isEmpty(marker.getTitle()))
            marker.setClickable(false);
        else
			jumpDetailActivity(marker.getTitle());
		return false;
	}

	/**
	 * Passes on the same river and check ID together with the clicked event's ID.
	 */
	private void jumpDetailActivity(String eventID) {
		Intent intent = new Intent(CheckMapActivity.this,CheckMapDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("river",riverbase);
		bundle.putString("checkID", checkID);
		bundle.putString("eventID", eventID);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		// The MapView needs pause, resume, destroy and save-state forwarded to it so its rendering
		// keeps pace with the activity.
		if (mapView != null)
			mapView.onPause();

		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapView != null)
			mapView.onResume();
		super.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		if (this.mapView != null)
			mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state is saved next to the river and check ID that onCreate reads back.
		mapView.onSaveInstanceState(outState);
		if (riverbase != null){
			outState.putSerializable("river", riverbase);
		}
		if (checkID != null)
			outState.putString("checkID",checkID);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			if (savedInstanceState.containsKey("river"))
				riverbase = (RiverBase) savedInstanceState
						.getSerializable("river");
			if (savedInstanceState.containsKey("checkID"))
				checkID = savedInstanceState.getString("checkID");
		}
	}

}
