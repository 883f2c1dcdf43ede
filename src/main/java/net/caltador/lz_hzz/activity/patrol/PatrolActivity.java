/*
 * Runs a river patrol on a map screen. A bound location service posts readings over the event bus;
 * the screen filters them by accuracy and by distance to their neighbours, draws the walked track,
 * and stores throttled points with a running path length in a local database. Starting asks the
 * server for a check ID and may offer to resume or close an unfinished patrol. Ending checks
 * elapsed time and stored length against limits, asks whether the user is near the river and
 * whether they are a main leader, uploads photos, then posts the end request. One Handler on the
 * main thread serialises timer ticks, location reports and delayed end steps, while isPatrol,
 * patrol_id, start, m_photoitems and piclist carry state from one step to the next.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.bean.GDLocationInfo;
import net.caltador.lz_hzz.databean.bean.Gps;
import net.caltador.lz_hzz.databean.bean.RiverFileUploadBean;
import net.caltador.lz_hzz.databean.bean.RiverPathListBean;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.databean.bean.UserTaskLoc;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.PatrolInRangeJson;
import net.caltador.lz_hzz.databean.beanjson.RiverCheckIDJson;
import net.caltador.lz_hzz.databean.beanjson.RiverFileUploadJson;
import net.caltador.lz_hzz.databean.beanjson.RiverPathListJson;
import net.caltador.lz_hzz.databean.event.LocationChangeEvent;
import net.caltador.lz_hzz.helper.DBHelper;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.receiver.HtLocationReceiver;
import net.caltador.lz_hzz.service.LocationService;
import net.caltador.lz_hzz.utils.BaiduMapUtil;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.DateUtil;
import net.caltador.lz_hzz.utils.PositionUtil;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.DensityUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PatrolActivity extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnMapLoadedListener {

    /**
     * Action put on the explicit broadcast that doReportReceiver sends to HtLocationReceiver.
     */
    private static final String STATICACTION = "net.caltador.upLocation";
    /**
     * Message codes dispatched by handler: 100 carries a chosen reading to store, 101 runs the end
     * check, 102 is a timer tick, 103 and 104 open the short-time and short-distance dialogs, and
     * 105 reloads the photo count.
     */
    private static final int Report_Location = 100;
    private static final int Patrol_End = 101;
    private static final int Patrol_Timer = 102;
    private static final int PHOTO_RESULT = 105;
    private static final int Patrol_Timee_5Min = 103;
    private static final int Patrol_XcLength = 104;
    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(R.id.map)
    private MapView mapView;
    /**
     * Taken from mapView in setUpMap; every marker, polyline and camera move goes through it.
     */
    AMap aMap;
    private MyLocationStyle myLocationStyle;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_start)
    TextView tv_start;
    @ViewInject(R.id.ll_start)
    LinearLayout ll_start;
    @ViewInject(R.id.tv_photo)
    TextView tv_photo;
    @ViewInject(R.id.ll_photo)
    LinearLayout ll_photo;
    @ViewInject(R.id.tv_problem)
    TextView tv_problem;
    @ViewInject(R.id.ll_problem)
    LinearLayout ll_problem;
    @ViewInject(R.id.tv_limit)
    private TextView tv_limit;
    @ViewInject(R.id.tv_river_length)
    TextView tv_river_length;
    @ViewInject(R.id.tv_timer)
    TextView tv_timer;
    /**
     * True from doContinuePatrol until clearPatrolInfo or the normal end path. While it is false,
     * the problem and photo buttons do nothing, readings only centre the camera once, and
     * doPatrolTimer resets instead of ticking.
     */
    boolean isPatrol=false;
    /**
     * Last vertex of the drawn track; drawPath joins it to point_n and then advances it.
     */
    LatLng point_p;
    LatLng point_n;
    /**
     * Set by the first accepted reading of a patrol, which places the start marker; isFirstPoint
     * does the same job for the one-time camera centring outside a patrol.
     */
    boolean mFirstFix=false;
    boolean isFirstPoint=false;
    /**
     * Size limit of the sliding window location_items; older entries are dropped first.
     */
    int maxCount=20;
    /**
     * Wrap limit shared by count and upcount, which throttle how often readings are stored and how
     * often the receiver is broadcast.
     */
    int maxUpCount=5;
    int count=0;
    int upcount=0;
    /**
     * Incremented by drawMarker for each problem marker added.
     */
    int problem_num=0;
    /**
     * One track segment is drawn per maxDrawCount accepted readings, counted by drawcount.
     */
    int maxDrawCount=10;
    int drawcount=0;
    /**
     * Non-GPS readings seen during a patrol; a toast is shown and the counter cleared each time it
     * passes 60.
     */
    private int count_no_gps=0;
    /**
     * Elapsed patrol time in seconds, advanced once per timer tick. doStartEndPatrol compares it
     * with 300 (five minutes), and it is sent as "start" in the end request and the broadcast.
     */
    private long start = 0;
    private AllRiverBean riverbase;
    /**
     * Latest reading. Its coordinates go into the start and end requests, or empty strings when no
     * reading has arrived yet.
     */
    Location cur_loc;
    /**
     * Check ID issued by the server for the running patrol, or null when none is running; it keys
     * the stored points and the photo rows.
     */
    private String patrol_id;
    /**
     * Recent accurate readings, each with its distance to the neighbours on either side and a
     * validity flag set by dealLocation.
     */
    List<GDLocationInfo> location_items=new ArrayList<GDLocationInfo>();
    private ServiceConnection locationConnection;
    /**
     * Static, so the binder from the last connection is shared by every instance of this screen.
     */
    public static LocationService.MyBinder locationBinder;
    PowerManager.WakeLock wakeLock;
    /**
     * Acquires only when no lock is held, so repeated screen-off events do not stack locks that a
     * single release could not undo.
     */
    private void startWakeLock(){
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        if(wakeLock==null){
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CpuWakeLock");
            wakeLock.acquire();
        }
    }

    /**
     * Clearing the field lets the next screen-off acquire a new lock.
     */
    private void stopWakeLock(){
        if(wakeLock!=null){
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Holds a partial wake lock, which keeps the CPU running, from screen-off until the user
     * unlocks. Screen-on alone leaves the lock held.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                startWakeLock();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                stopWakeLock();
            }
        }
    };
    /**
     * The river comes from the saved state when the activity is recreated, and from the launching
     * intent otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("river")){
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        }else{
            if(getIntent().getExtras().containsKey("river")){
                riverbase = (AllRiverBean) getIntent().getSerializableExtra("river");
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patrol);
        x.view().inject(this);
        // Problems reported from this screen carry its own fixes, never a place stored before it.
        SpUtils.getInstance(this).remove("location");
        // Binding starts the location service; its readings reach onEvent through the event bus
        // registered at the end of this method.
        initService();

        // The map view must receive the lifecycle state before setUpMap calls getMap.
        mapView.onCreate(savedInstanceState);
        setUpMap();

        bt_titlebar_right.setVisibility(View.VISIBLE);
        tv_titlebar_right.setText("历史");

        // The limit text shows the validXcLength setting, or 0 when it is not stored;
        // doStartEndPatrol applies the same value.
        tv_limit.setText("巡查时长5分钟内，或者巡查距离"+SpUtils.getInstance(this).getString("validXcLength","0")+"米内，巡查无效。");
        if(riverbase!=null) tv_titlebar_title.setText(riverbase.getName());
        else tv_titlebar_title.setText("河道巡查");

        // One button both starts and ends a patrol; doStartEndPatrol decides which by the button's
        // label.
        ll_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFastDoubleClick()) return;
                doStartEndPatrol();
            }
        });
        // Problems can only be reported while a patrol is running, since they are filed under
        // patrol_id.
        ll_problem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPatrol) return;
                if(isFastDoubleClick()) return;
                jumpPatrolProblemActivity();
            }
        });
        // Photos are likewise tied to the running patrol's ID.
        ll_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isPatrol) return;
                jumpToPhotoActivity();
            }
        });

        // Screen and unlock events drive the wake lock in mReceiver; the receiver is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mReceiver, filter);
        // Asks at start-up to exempt the app from battery optimisation; see setWhiteList.
        setWhiteList();

        EventBus.getDefault().register(this);
    }

    /**
     * Photos taken there are stored under checkId, which initPhoto queries as check_id when this
     * screen resumes.
     */
    private void jumpToPhotoActivity() {
        Intent intent=new Intent(this, PatrolPhotoActivity.class);
        intent.putExtra("checkId",patrol_id);
        startActivity(intent);
    }

    /**
     * The title bar's right button opens the patrol history list for this river.
     */
    @Event(value = {R.id.bt_titlebar_right},type = View.OnClickListener.class)
    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.bt_titlebar_right:
                if(isFastDoubleClick()) return;
                jumpCheckListActivity();
                break;
            default:
                break;
        }
    }

    /**
     * The location dot refreshes every 1000 ms and rotates with the device without moving the
     * camera. doContinuePatrol switches it to a following style for the patrol, and
     * clearPatrolInfo switches it back.
     */
    private void setUpMap() {
        aMap = mapView.getMap();
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.interval(1000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_gps));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);

        aMap.getUiSettings().setLogoBottomMargin(-100);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Tapping the map closes the info window of the marker tapped last.
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(cur_marker!=null && cur_marker.isInfoWindowShown())
                    cur_marker.hideInfoWindow();
            }
        });
        // Starting camera position until the first reading, which recentres the camera once
        // through isFirstPoint.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(28.876882,105.448136)));
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLoadedListener(this);
    }

    @Override
    public void onPause() {
        if(mapView!=null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if(mapView!=null) mapView.onResume();
        super.onResume();
        // While patrolling, the photo count is reloaded a second after returning, so photos taken
        // in PatrolPhotoActivity show on the button.
        if(isPatrol) handler.sendEmptyMessageDelayed(PHOTO_RESULT,1000);
    }

    @Override
    public void onDestroy() {
        // The timer and queued end steps go with the screen, and a lock taken at screen-off is let go.
        handler.removeCallbacksAndMessages(null);
        stopWakeLock();
        if(mapView!=null) mapView.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws, so the error is only logged
            // and teardown continues.
            unregisterReceiver(mReceiver);
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
        // Location updates are stopped before the service is unbound.
        if(locationBinder!=null) locationBinder.stopLocation();
        unbindService(locationConnection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marker tapped last, kept so that a map tap can hide its info window.
     */
    Marker cur_marker;
    @Override
    public boolean onMarkerClick(Marker marker) {
        cur_marker=marker;
        if(!StringUtils.isEmpty(marker.getTitle())){
            jumpDetailActivity(marker.getTitle());
        }
        return false;
    }

    /**
     * Readings whose longitude or latitude is not above zero are ignored. During a patrol, only
     * readings with accuracy under 50 m are fed to dealLocation and drawn, though any reading
     * still becomes cur_loc. Outside a patrol, the first reading only centres the camera.
     */
    public void locationChangeEvent(LocationChangeEvent locationChangeEvent){
        final AMapLocation aMapLocation=locationChangeEvent.getaMapLocation();
        if(aMapLocation!=null && aMapLocation.getLongitude()>0 && aMapLocation.getLatitude()>0) {
            cur_loc=aMapLocation;
            if (isPatrol) {
                if(!aMapLocation.getProvider().toLowerCase().equals("gps")) {
                    count_no_gps++;
                    // The toast appears at the 61st non-GPS reading, after which the count starts
                    // again from zero.
                    if (count_no_gps > 60) {
                        ToastUtil.show("无法获取GPS定位，使用偏差比较大的网络定位。\n\n请在室外精确定位");
                        count_no_gps = 0;
                    }
                }
                if(aMapLocation.getAccuracy()<50){
                    dealLocation(aMapLocation);
                    drawcount++;
                    LatLng curlatlng=new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                    // The first accepted reading of a patrol zooms to level 18 and places the
                    // start marker with an empty title, which onMarkerClick ignores.
                    if(!mFirstFix){
                        mFirstFix=true;
                        point_p=curlatlng;
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                        aMap.addMarker(new MarkerOptions().position(point_p).icon(BitmapDescriptorFactory.fromResource(R.mipmap.start)).title("").belowMaskLayer(true));
                    }else{
                        // drawcount also counts that first reading. With maxDrawCount 10, the
                        // first segment is drawn at the 10th accepted reading and then at every
                        // 10th after it.
                        if(drawcount>=maxDrawCount) {
                            drawcount=0;
                            point_n = curlatlng;
                            drawPath();
                        }
                    }
                }
            } else {
                if (!isFirstPoint) {
                    isFirstPoint = true;
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                }
            }
        }
    }

    /**
     * The red 5-pixel segments chain together because point_n becomes the next start point.
     */
    private void drawPath() {
        aMap.addPolyline(new PolylineOptions().add(point_p,point_n).width(5).color(Color.RED));
        point_p=point_n;
    }

    /**
     * Each new reading is compared with the previous window entry. Their distance is stored as the
     * previous entry's next distance and the new entry's previous distance. Only the previous
     * entry, which now has neighbours on both sides, gets its flag. One reading is then posted as
     * a Report_Location message. Example: two GPS entries 12 m before and 20 m after the previous
     * one mark it valid (1); 45 m after would mark it invalid (2).
     */
    private void dealLocation(Location aMapLocation) {
        if (location_items.size() > 0) {
            try {
                GDLocationInfo prev = location_items.get(location_items.size() - 1);
                GDLocationInfo cur = new GDLocationInfo();
                cur.setLoc(aMapLocation);
                // 该点与上一个点之间距离
                double distance = Math.abs(BaiduMapUtil.GetShortDistance(prev.getLoc().getLongitude(), prev.getLoc().getLatitude(), cur.getLoc().getLongitude(), cur.getLoc().getLatitude()));

                prev.setLongdist_next(distance);
                double prevdis = prev.getLongdist_pre();    // 上一个点之前的距离
                double curdis = prev.getLongdist_next();    // 上一个点之后的距离
                // With mixed providers there is no distance test: the previous entry is valid only
                // if it came from GPS.
                if (prev.getLoc().getProvider().equals(cur.getLoc().getProvider())) {
                    // A negative distance on either side leaves the flag as it was.
                    if (prevdis >= 0 && curdis >= 0) {
                        if (prevdis < 30 && curdis < 30) {
                            prev.setValidFlag(1); // 有效
                        } else {
                            prev.setValidFlag(2); // 无效
                        }
                    }
                } else {
                    if (prev.getLoc().getProvider().toLowerCase().equals("gps")) {
                        prev.setValidFlag(1); // 有效
                    } else {
                        prev.setValidFlag(2); // 无效
                    }
                }

                cur.setLongdist_pre(distance);
                location_items.add(cur);
                // With maxCount 20, the 21st entry pushes out the oldest, so the search below
                // looks back at most 20 readings.
                if (location_items.size() > maxCount) {
                    location_items.remove(0);
                }
                // Preference order: the newest valid GPS entry, then the newest valid non-GPS
                // entry, then the newest entry whatever its flag. The entry just added has not
                // been flagged by this method, so it is only picked by the last fallback.
                boolean hasSend = false;
                for (int i = location_items.size() - 1; i >= 0; i--) {
                    if (1 == location_items.get(i).getValidFlag() && location_items.get(i).getLoc().getProvider().toLowerCase().equals("gps")) {
                        Message message = new Message();
                        message.obj = location_items.get(i).getLoc();
                        message.what = Report_Location;
                        handler.sendMessage(message);
                        hasSend = true;
                        break;
                    }
                }
                if (!hasSend) {
                    for (int i = location_items.size() - 1; i >= 0; i--) {
                        if (1 == location_items.get(i).getValidFlag() && (!location_items.get(i).getLoc().getProvider().toLowerCase().equals("gps"))) {
                            Message message = new Message();
                            message.obj = location_items.get(i).getLoc();
                            message.what = Report_Location;
                            handler.sendMessage(message);
                            hasSend = true;
                            break;
                        }
                    }
                }
                if (!hasSend) {
                    Message message = new Message();
                    message.obj = location_items.get(location_items.size() - 1).getLoc();
                    message.what = Report_Location;
                    handler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The first reading only seeds the window; nothing is reported until a second one
            // arrives.
            GDLocationInfo locationInfo = new GDLocationInfo();
            locationInfo.setLoc(aMapLocation);
            location_items.add(locationInfo);
        }
    }

    /**
     * Created during construction on the main thread, so every message, timer ticks included, runs
     * on the UI thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Report_Location:
                    // count starts at 0 and is reset to 1 after each store. The first store
                    // therefore happens at the 6th message and then at every 5th: counts 1 to 5
                    // pass, and 6 wraps to 0 and stores.
                    count++;
                    if(count > maxUpCount) count = 0;
                    cur_loc = (Location) msg.obj;
                    // The "location" setting gets the reading dealLocation chose, as "lat,lng", on
                    // every message and not only on stored ones.
                    SpUtils.getInstance(PatrolActivity.this).put("location",String.valueOf(cur_loc.getLatitude())+","+String.valueOf(cur_loc.getLongitude()));
                    if(count==0){
                        count=1;
                        doReportLocation((Location) msg.obj);
                    }
                    break;
                // Posted with a 1 s delay by the end button and by the confirm buttons of the
                // short-time and short-distance dialogs.
                case Patrol_End:
                    doJudgeEnd(true);
                    break;
                case Patrol_Timer:
                    doPatrolTimer();
                    break;
                case Patrol_Timee_5Min:
                    doJudgeEndTimer(true);
                    break;
                case Patrol_XcLength:
                    doJudgeEndLength(true);
                    break;
                case PHOTO_RESULT:
                    initPhoto();
                    break;
            }
        }
    };

    /**
     * Extends the path length from the newest stored point of this patrol and saves the reading as
     * a new row. Each row thus holds the running total, and getDbPathLength only has to read the
     * last one. orderBy with true sorts by id descending, and limit(1) keeps the newest row.
     */
    private void doReportLocation(Location location) {
        List<UserTaskLoc> listbean=new ArrayList<>();
        try {
            WhereBuilder b = WhereBuilder.b("taskid", "=", patrol_id);
            listbean = DBHelper.getInstance().selector(UserTaskLoc.class).where(b).orderBy("id", true).limit(1).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        double pathlength=0;
        // With no stored row the length is 0. A row with non-positive coordinates passes its total
        // on unchanged. Example: a newest row at 120 m and a new reading 35.4 m away give 155.4
        // before CommonUtil.doubleRound with 0 places.
        if(listbean!=null && listbean.size()>0){
            for(UserTaskLoc loc : listbean){
                pathlength=loc.getPathlength();
                if(loc.getLng()>0 && loc.getLat()>0)
                    pathlength= CommonUtil.doubleRound(pathlength + BaiduMapUtil.GetShortDistance(loc.getLng(),loc.getLat(),location.getLongitude(),location.getLatitude()),0);
            }
        }
        tv_river_length.setText("巡查长度："+pathlength+"米");

        // The row is saved even when the length was not extended, so the next reading measures
        // from this point.
        UserTaskLoc place=new UserTaskLoc();
        place.setTaskid(patrol_id);
        place.setLat(location.getLatitude());
        place.setLng(location.getLongitude());
        // The timestamp is shifted by the offset stored under "deltatime", or 0 if that key is
        // absent.
        place.setDate(String.valueOf(System.currentTimeMillis()+SpUtils.getInstance(this).getLong("deltatime",0)));
        place.setPathlength(pathlength);
        try {
            DBHelper.getInstance().save(place);
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // upcount is left at 0 after a broadcast, so the receiver is broadcast at every 6th stored
        // point: counts 1 to 5 pass, and 6 wraps to 0.
        upcount++;
        if(upcount > maxUpCount) upcount=0;
        if(upcount==0) {
            donotSleep();
            doReportReceiver("");
        }
    }

    /**
     * Acquiring a screen-dim lock with ACQUIRE_CAUSES_WAKEUP turns the screen on. The lock is
     * released at once, just before the periodic broadcast.
     */
    public void donotSleep(){
        PowerManager pm =  (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock  sendLock = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP , "sendNetSocket");
        sendLock.acquire();
        sendLock.release();
    }

    /**
     * flag is empty for the periodic broadcast and "all" when the patrol ends; start carries the
     * elapsed seconds.
     */
    private void doReportReceiver(String flag){
        Intent intent= new Intent(new Intent(this, HtLocationReceiver.class));
        intent.setAction(STATICACTION);
        intent.putExtra("patrol_id",patrol_id);
        intent.putExtra("flag",flag);
        intent.putExtra("start",start);
        sendBroadcast(intent);
    }

    /**
     * bFlag true ends the running patrol; false ends the unfinished earlier one chosen in
     * doPatrol_Continue_Dialog. The server's range check decides the next step. Near the river
     * goes straight to doChooseMainResponsible; otherwise a dialog marks the patrol invalid, and
     * its confirm button continues the same way.
     */
    private void doJudgeEnd(final boolean bFlag){
        pd.show();
        final String lon=cur_loc==null?"":String.valueOf(cur_loc.getLongitude());
        final String lat=cur_loc==null?"":String.valueOf(cur_loc.getLatitude());

        RequestParams params = new RequestParams(InterfaceConfig.RIVER_PATROL_INRANGE);
        params.addBodyParameter("riverID", riverbase.getSid());
        params.addBodyParameter("lon",lon);
        params.addBodyParameter("lat",lat);

        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                PatrolInRangeJson result = (PatrolInRangeJson)json;
                if(success){
                    // A non-zero ret only shows its message; the isNear result still picks the
                    // next step.
                    if(!result.getRet().equals("0")){
                        if(!StringUtils.isEmpty(result.getMsg())) ToastUtil.show(result.getMsg());
                    }
                    if(result.isNear()){
                        doChooseMainResponsible(bFlag,lon,lat);
                    }else{
                        doPatrol_End_Dialog(bFlag,lon,lat);
                    }
                } else {
                    if(result!=null && !StringUtils.isEmpty(result.getMsg())){
                        ToastUtil.show(result.getMsg());
                    }
                }
            }
            @Override
            public void onClosePress() {
                // The progress dialog shown at the start is cancelled here, not in onFinished.
                pd.cancel();
            }
        }).post(params, PatrolInRangeJson.class);
    }

    /**
     * Sends the end request with the stored path length and elapsed seconds. On success for the
     * running patrol, clearPatrolInfo resets the screen and the history list opens. For an earlier
     * patrol only patrol_id is cleared, since the screen never entered patrol mode for it.
     */
    private void doRequestEnd(final boolean bFlag, final String lon, final String lat, final String mainResponsible) {
        pd.show();
        final double length=getDbPathLength();
        // The final "all" broadcast goes out before the request, and only for the running patrol.
        if(bFlag) doReportReceiver("all");
        // piclist holds the file list returned by this end's upload, or an empty list, which
        // serialises to "[]", when it has no photos.
        String str_piclist="";
        if(piclist!=null){
            Gson gson=new Gson();
            str_piclist=gson.toJson(piclist);
        }

        RequestParams params = new RequestParams(InterfaceConfig.RIVER_RDDB_PATROL_END);
        params.addBodyParameter("checkID", patrol_id);
        params.addBodyParameter("riverID", riverbase.getSid());
        params.addBodyParameter("lon",lon);
        params.addBodyParameter("lat",lat);
        // length comes from the newest stored point, not from the label on screen.
        params.addBodyParameter("sumlength", String.valueOf(length));
        params.addBodyParameter("start", String.valueOf(start));

        params.addBodyParameter("main_responsible", mainResponsible);
        params.addBodyParameter("filelist", str_piclist);

        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                if(success){
                    if(bFlag){
                        // 清空巡查的标记
                        ToastUtil.show("本次巡查已完成");
                        clearPatrolInfo();

                        jumpCheckListActivity();
                    }else{
                        // 清空巡查的标记————上次巡查结束记录
                        ToastUtil.show("上次巡查结束");
                        patrol_id = null;
                    }
                } else {
                    if(json!=null && !StringUtils.isEmpty(json.getMsg())){
                        ToastUtil.show(json.getMsg());
                    }
                }
            }
            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, BaseJson.class);
    }

    /**
     * Returns the running total of the newest stored point for patrol_id, or 0 when there is none
     * or the query fails.
     */
    private double getDbPathLength(){
        List<UserTaskLoc> listbean=new ArrayList<>();
        try {
            WhereBuilder b = WhereBuilder.b("taskid", "=", patrol_id);
            listbean = DBHelper.getInstance().selector(UserTaskLoc.class).where(b).orderBy("id", true).limit(1).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        double length=0;
        if(listbean!=null && listbean.size()>0){
            for(UserTaskLoc loc : listbean){
                length=loc.getPathlength();
            }
        }
        return length;
    }

    /**
     * isPatrol is set false before doPatrolTimer, so that call takes its reset branch and shows
     * 00:00:00. aMap.clear removes the drawn overlays, and the photo rows loaded by the last
     * initPhoto are deleted from the local database.
     */
    private void clearPatrolInfo(){
        point_p =null;
        point_n=null;
        patrol_id=null;
        isPatrol=false;
        mFirstFix=false;
        isFirstPoint=false;
        count=0;
        start=0;
        count_no_gps=0;
        doPatrolTimer();
        tv_river_length.setText("");
        aMap.clear();
        // The location dot goes back to the style that does not move the camera.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER));
        location_items.clear();

        tv_start.setText("开始巡查");
        ll_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_blue));
        tv_problem.setTextColor(getResources().getColor(R.color.backgroud_gray));
        tv_problem.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_findquestion));
        Drawable img_on = getResources().getDrawable(R.mipmap.faxianwenti_normal);
        img_on.setBounds( 0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        tv_problem.setCompoundDrawables(img_on, null, null, null );

        tv_photo.setTextColor(getResources().getColor(R.color.backgroud_gray));
        tv_photo.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_findquestion));

        try {
            DBHelper.getInstance().delete(m_photoitems);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * While isPatrol holds, each call adds one second and reposts itself after 1000 ms. start*1000
     * milliseconds from the epoch, formatted in GMT, reads as a duration: a start of 3725 shows
     * 01:02:05.
     */
    private void doPatrolTimer(){
        try {
            if(isPatrol){
                start++;
                Date date=new Date();
                date.setTime(start*1000);
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("HH:mm:ss");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                final String ststr=simpleDateFormat.format(date);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_timer.setText(ststr);
                    }
                });
                handler.sendEmptyMessageDelayed(Patrol_Timer,1000);
            }else{
                start=0;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_timer.setText("00:00:00");
                    }
                });
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shared by every custom dialog on this screen; each button handler cancels it and clears the
     * field.
     */
    AlertDialog builderDialog;
    /**
     * Shown when the server says the user is away from the river. Confirm still carries on to
     * doChooseMainResponsible and the end request; cancel only closes the dialog. The dialog width
     * is four fifths of the screen.
     */
    private void doPatrol_End_Dialog(final boolean bFlag, final String lon, final String lat) {
        builderDialog = new AlertDialog.Builder(this).show();
        builderDialog.setCancelable(false);
        builderDialog.getWindow().setContentView(R.layout.common_dialog);
        WindowManager.LayoutParams layoutParams = builderDialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getScreenWidth() * 4 / 5;
        builderDialog.getWindow().setAttributes(layoutParams);

        TextView tv_title = builderDialog.getWindow().findViewById(R.id.tv_title);
        TextView tv_info = builderDialog.getWindow().findViewById(R.id.tv_info);
        tv_title.setText("河道距离不在范围内");
        tv_title.setTextSize(18);
        tv_info.setText("本次巡查认定无效。");
        tv_info.setTextSize(16);
        LinearLayout ll_info = builderDialog.getWindow().findViewById(R.id.ll_info);
        LinearLayout ll_info_blank = builderDialog.getWindow().findViewById(R.id.ll_info_blank);
        ll_info.setVisibility(View.VISIBLE);
        ll_info_blank.setVisibility(View.GONE);

        Button btn_left = builderDialog.getWindow().findViewById(R.id.btn_left);
        Button btn_right = builderDialog.getWindow().findViewById(R.id.btn_right);
        btn_left.setText("确定");
        btn_left.setTextColor(getResources().getColor(R.color.green));

        btn_right.setVisibility(View.VISIBLE);
        btn_right.setTextColor(getResources().getColor(R.color.black));
        btn_right.setText("取消");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builderDialog.cancel();
                builderDialog = null;
                doChooseMainResponsible(bFlag,lon,lat);
                System.gc();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builderDialog.cancel();
                builderDialog = null;
                System.gc();
            }
        });
    }

    /**
     * Reached from the Patrol_Timee_5Min message with true. Yes queues Patrol_End after 1 s; No
     * leaves the patrol running. On this path isPatrol stays true and the timer keeps ticking
     * while the end steps run.
     */
    private void doJudgeEndTimer(boolean bFlag){
        if(bFlag){
            builderDialog = new AlertDialog.Builder(this).show();
            builderDialog.setCancelable(false);
            builderDialog.getWindow().setContentView(R.layout.common_dialog);
            WindowManager.LayoutParams layoutParams = builderDialog.getWindow().getAttributes();
            layoutParams.width = DensityUtil.getScreenWidth() * 4 / 5;
            builderDialog.getWindow().setAttributes(layoutParams);

            TextView tv_title = builderDialog.getWindow().findViewById(R.id.tv_title);
            TextView tv_info = builderDialog.getWindow().findViewById(R.id.tv_info);
            tv_title.setText("巡查时长不到5分钟");
            tv_title.setTextSize(18);
            tv_info.setText("是否结束巡查");
            tv_info.setTextSize(16);
            LinearLayout ll_info = builderDialog.getWindow().findViewById(R.id.ll_info);
            LinearLayout ll_info_blank = builderDialog.getWindow().findViewById(R.id.ll_info_blank);
            ll_info.setVisibility(View.VISIBLE);
            ll_info_blank.setVisibility(View.GONE);
            Button btn_left = builderDialog.getWindow().findViewById(R.id.btn_left);
            Button btn_right = builderDialog.getWindow().findViewById(R.id.btn_right);
            btn_left.setText("是");
            btn_left.setTextColor(getResources().getColor(R.color.green));
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setTextColor(getResources().getColor(R.color.black));
            btn_right.setText("否");
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builderDialog.cancel();
                    builderDialog=null;
                    handler.sendEmptyMessageDelayed(Patrol_End,1000);
                    System.gc();
                }
            });
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builderDialog.cancel();
                    builderDialog=null;
                    System.gc();
                }
            });
        }else{
            // With false it skips the dialog and runs doJudgeEnd(false) directly.
            doJudgeEnd(bFlag);
        }
    }

    /**
     * Same flow as doJudgeEndTimer, for a stored length below the validXcLength setting.
     */
    private void doJudgeEndLength(boolean bFlag){
        if(bFlag){
            builderDialog = new AlertDialog.Builder(this).show();
            builderDialog.setCancelable(false);
            builderDialog.getWindow().setContentView(R.layout.common_dialog);
            WindowManager.LayoutParams layoutParams = builderDialog.getWindow().getAttributes();
            layoutParams.width = DensityUtil.getScreenWidth() * 4 / 5;
            builderDialog.getWindow().setAttributes(layoutParams);

            TextView tv_title = builderDialog.getWindow().findViewById(R.id.tv_title);
            TextView tv_info = builderDialog.getWindow().findViewById(R.id.tv_info);
            tv_title.setText("巡查距离不足"+SpUtils.getInstance(this).getString("validXcLength","0")+"米");
            tv_title.setTextSize(18);
            tv_info.setText("是否结束巡查");
            tv_info.setTextSize(16);
            LinearLayout ll_info = builderDialog.getWindow().findViewById(R.id.ll_info);
            LinearLayout ll_info_blank = builderDialog.getWindow().findViewById(R.id.ll_info_blank);
            ll_info.setVisibility(View.VISIBLE);
            ll_info_blank.setVisibility(View.GONE);

            Button btn_left = builderDialog.getWindow().findViewById(R.id.btn_left);
            Button btn_right = builderDialog.getWindow().findViewById(R.id.btn_right);
            btn_left.setText("是");
            btn_left.setTextColor(getResources().getColor(R.color.green));
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setTextColor(getResources().getColor(R.color.black));
            btn_right.setText("否");
            btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builderDialog.cancel();
                    builderDialog=null;
                    handler.sendEmptyMessageDelayed(Patrol_End,1000);
                    System.gc();
                }
            });
            btn_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    builderDialog.cancel();
                    builderDialog=null;
                    System.gc();
                }
            });
        }else{
            doJudgeEnd(bFlag);
        }
    }

    /**
     * Opens the history list for this river; it is also opened after a successful end.
     */
    private void jumpCheckListActivity() {
        Intent intent=new Intent(this, CheckListActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("river",riverbase);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        // The river is saved so that onCreate and onRestoreInstanceState can read it back.
        if(riverbase!=null) outState.putSerializable("river",riverbase);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("river")){
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        }
    }

    /**
     * The label on the start button decides the branch. Ending needs a patrol_id and is gated in
     * order: under 300 seconds opens the short-time dialog, a stored length below validXcLength
     * opens the short-distance dialog, and otherwise the end runs at once. Example: with
     * validXcLength "500", a length of 250.0 compares as -1 and opens the dialog, while 600.0 ends
     * the patrol.
     */
    private void doStartEndPatrol(){
        final double length=getDbPathLength();
        if(tv_start.getText().toString().equals("开始巡查")){
            doRequestCheckID();
        }else{
            if(StringUtils.isEmpty(patrol_id)) return;
            if(start<300){
                handler.sendEmptyMessageDelayed(Patrol_Timee_5Min,1000);
            }else{
                // BigDecimal compares the decimal texts by value, and compareTo gives -1 only when
                // the stored length is the smaller.
                if(new BigDecimal(String.valueOf(length)).compareTo(new BigDecimal(SpUtils.getInstance(this).getString("validXcLength","0")))==-1){
                    handler.sendEmptyMessageDelayed(Patrol_XcLength,1000);
                }else{
                    // The timer stops here, so the end request still carries the elapsed time.
                    handler.removeMessages(Patrol_Timer);
                    isPatrol=false;
                    handler.sendEmptyMessageDelayed(Patrol_End,1000);
                }
            }
        }
    }

    /**
     * Sends the user, device and position from stored settings. The response carries the check ID
     * and, through loadData, whether an earlier patrol is still open.
     */
    private void doRequestCheckID() {
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.RIVER_PATROL_START);
        params.addBodyParameter("link", SpUtils.getInstance(this).getString("phone",""));
        params.addBodyParameter("riverID", riverbase.getSid());
        params.addBodyParameter("submitter", SpUtils.getInstance(this).getString("user_name",""));
        params.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id",""));
        params.addBodyParameter("deviceID", SpUtils.getInstance(this).getString("unique_id",""));
        params.addBodyParameter("lon",cur_loc==null?"":String.valueOf(cur_loc.getLongitude()));
        params.addBodyParameter("lat",cur_loc==null?"":String.valueOf(cur_loc.getLatitude()));

        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                RiverCheckIDJson result = (RiverCheckIDJson)json;
                if(success){
                    // The gap between the server and device clocks is stored as "deltatime" and
                    // added to each stored point's timestamp. Example: a server time of 10:00:05
                    // against a device time of 10:00:00 gives 5000 ms.
                    if(!StringUtils.isEmpty(result.getSystime())){
                        long delta=DateUtil.parseString2Date(result.getSystime(),"yyyy-MM-dd HH:mm:ss").getTime()-System.currentTimeMillis();
                        SpUtils.getInstance(PatrolActivity.this).put("deltatime",String.valueOf(delta));
                    }
                    loadData(result);
                } else {
                    if(result!=null && !StringUtils.isEmpty(result.getMsg())){
                        ToastUtil.show(result.getMsg());
                    }
                }
            }
            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, RiverCheckIDJson.class);
    }

    /**
     * A true state means an earlier patrol is still open, so the user chooses whether to resume or
     * close it; otherwise the returned ID starts a new patrol at once.
     */
    private void loadData(RiverCheckIDJson result) {
        if(result.isState()) {
            doPatrol_Continue_Dialog(result.getCheckID(),result.getBet(),result.getLength());
        }else {
            doContinuePatrol(result.getCheckID());
        }
    }

    /**
     * Yes resumes the earlier patrol with its elapsed seconds and length. No adopts its ID and
     * ends it through doJudgeEnd(false), which clears patrol_id on success without entering patrol
     * mode.
     */
    private void doPatrol_Continue_Dialog(final String checkID, final String bet, final String p_length) {
        builderDialog = new AlertDialog.Builder(this).show();
        builderDialog.setCancelable(false);
        builderDialog.getWindow().setContentView(R.layout.common_dialog);
        WindowManager.LayoutParams layoutParams = builderDialog.getWindow().getAttributes();
        layoutParams.width = DensityUtil.getScreenWidth() * 4 / 5;
        builderDialog.getWindow().setAttributes(layoutParams);

        TextView tv_title = builderDialog.getWindow().findViewById(R.id.tv_title);
        TextView tv_info = builderDialog.getWindow().findViewById(R.id.tv_info);
        tv_title.setText("上次巡查未结束");
        tv_title.setTextSize(18);
        tv_info.setText("【是】继续上次巡查\n【否】结束上次巡查");
        tv_info.setTextSize(16);
        LinearLayout ll_info = builderDialog.getWindow().findViewById(R.id.ll_info);
        LinearLayout ll_info_blank = builderDialog.getWindow().findViewById(R.id.ll_info_blank);
        ll_info.setVisibility(View.VISIBLE);
        ll_info_blank.setVisibility(View.GONE);

        Button btn_left = builderDialog.getWindow().findViewById(R.id.btn_left);
        Button btn_right = builderDialog.getWindow().findViewById(R.id.btn_right);
        btn_left.setText("是");
        btn_left.setTextColor(getResources().getColor(R.color.green));
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setTextColor(getResources().getColor(R.color.black));
        btn_right.setText("否");

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builderDialog.cancel();
                builderDialog = null;
                doContinuePatrolSetBet(checkID,bet,p_length);
                System.gc();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builderDialog.cancel();
                builderDialog = null;
                // 标记为上次巡查
                patrol_id=checkID;
                doJudgeEnd(false);
                System.gc();
            }
        });
    }

    /**
     * Example: a bet of "600" sets start to 599, and the first tick one second later shows
     * 00:10:00. p_length only updates the label; later stored points take their total from the
     * database.
     */
    private void doContinuePatrolSetBet(String checkID, String bet, String p_length){
        if(!StringUtils.isEmpty(bet)) start = Long.parseLong(bet)-1; // 计时消息延迟1秒后才加1，因此设置-1
        if(!StringUtils.isEmpty(p_length)) tv_river_length.setText("巡查长度："+p_length+"米");
        doContinuePatrol(checkID);
    }

    /**
     * Switches the buttons to patrol mode, loads the photo count for the ID, sets isPatrol and the
     * following location style, and starts the timer after 1 s. isPatrol must be true before the
     * first tick, or doPatrolTimer would reset instead.
     */
    private void doContinuePatrol(String id){
        patrol_id=id;

        tv_start.setText("结束巡查");
        initPhoto();
        ll_start.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_red));
        tv_problem.setTextColor(getResources().getColor(R.color.theme_color));
        tv_problem.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_findquestion_on));
        Drawable img_on = getResources().getDrawable(R.mipmap.faxianwenti_icon);
        img_on.setBounds( 0, 0, img_on.getMinimumWidth(), img_on.getMinimumHeight());
        tv_problem.setCompoundDrawables(img_on, null, null, null );

        tv_photo.setTextColor(getResources().getColor(R.color.theme_color));
        tv_photo.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_findquestion_on));

        isPatrol=true;
        // The following style recentres the map on each location update during the patrol.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE));
        handler.sendEmptyMessageDelayed(Patrol_Timer,1000);
    }

    /**
     * Photo rows stored locally for patrol_id, refreshed by initPhoto and deleted by
     * clearPatrolInfo.
     */
    private List<TakephotoBean> m_photoitems=new ArrayList<>();
    /**
     * File list returned by the upload; doRequestEnd serialises it into filelist.
     */
    private List<RiverFileUploadBean> piclist=new ArrayList<>();
    /**
     * Replaces the list on each call, so rows from an earlier query are not kept. A failed query
     * leaves it empty, and the button shows 照片(0).
     */
    private void initPhoto() {
        m_photoitems=new ArrayList<>();
        try {
            WhereBuilder b=WhereBuilder.b();
            b.and("check_id","=",patrol_id);
            List<TakephotoBean> list=DBHelper.getInstance().selector(TakephotoBean.class).where(b).findAll();
            if(list!=null && list.size()>0)
                m_photoitems.addAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
        tv_photo.setText(MessageFormat.format("照片({0})",m_photoitems.size()));
    }

    /**
     * Fetches the river outline; the user can dismiss the progress dialog while it loads.
     */
    private void doRequestRiverPath(){
        pd.show();
        pd.setCancelable(true);
        RequestParams params = new RequestParams(InterfaceConfig.RIVER_PATH);
        params.addBodyParameter("riverID", riverbase.getSid());
        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                RiverPathListJson data = (RiverPathListJson) json;
                if (success) {
                    loadPathData(data.getData());
                }
            }
            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, RiverPathListJson.class);
    }

    /**
     * Each inner list is one river line. The Y and X of each point are passed, in that order, to
     * PositionUtil.gps84_To_Gcj02, and the result becomes a vertex. River lines are 8 pixels wide,
     * against 5 for the walked track.
     */
    private void loadPathData(List<List<RiverPathListBean>> list) {
        if(list!=null && list.size()>0){
            for(int i=0;i<list.size();i++){
                List<LatLng> points=new ArrayList<LatLng>();
                for(RiverPathListBean bean:list.get(i)){
                    Gps gpspoint = PositionUtil.gps84_To_Gcj02(Double.parseDouble(bean.getY()), Double.parseDouble(bean.getX()));
                    points.add(new LatLng(gpspoint.getWgLat(), gpspoint.getWgLon()));
                }
                aMap.addPolyline(new PolylineOptions().addAll(points).width(8).color(getResources().getColor(R.color.river_color)));
            }
        }
    }

    /**
     * Request code 100 brings back the event ID, time and position of the reported problem.
     */
    private void jumpPatrolProblemActivity() {
        Intent intent=new Intent(this, PatrolProblemActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("river",riverbase);
        bundle.putString("patrol_id",patrol_id);
        intent.putExtras(bundle);
        startActivityForResult(intent,100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A problem reported successfully becomes a marker on the map.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            drawMarker(data.getStringExtra("eventID"),data.getStringExtra("times"),data.getStringExtra("loc"));
        }
        // Code 101 rechecks GPS and, if it is on, asks again for the battery exemption.
        if (requestCode == 101) {
            if (!CommonUtil.isGPSOpen(this)) {
                ToastUtil.show("未打开GPS定位");
                return;
            }
            setWhiteList();
        }
        // Code 10001 is the battery-optimisation request from setWhiteList; a refusal asks again
        // straight away.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {

            } else {
                ToastUtil.show("请开启忽略电池优化");
                setWhiteList();
            }
        }
    }

    /**
     * location is "lat,lng": for example, "30.5,104.1" gives LatLng(30.5, 104.1). The marker is
     * titled with eventID so that onMarkerClick can open its detail.
     */
    private void drawMarker(String eventID, String times, String location) {
        problem_num++;
        MarkerOptions options=new MarkerOptions();
        String[] splits=location.split(",");
        LatLng loc=new LatLng(Double.parseDouble(splits[0]),Double.parseDouble(splits[1]));
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker)));
        options.setFlat(true);
        options.draggable(false);
        options.position(loc);
        options.title(eventID);
        aMap.addMarker(options);
    }

    /**
     * 请求将应用加入电池优化白名单
     */
    private void setWhiteList() {
        // 6.0才用
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Returns when the app is already exempt; otherwise it opens the system prompt for this
        // package, whose answer arrives as request code 10001.
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean ignoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
        if (ignoringBatteryOptimizations) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(intent, 10001);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The detail screen gets the river, the running patrol's ID and the tapped problem's event ID.
     */
    private void jumpDetailActivity(String eventID) {
        Intent intent=new Intent(this, CheckMapDetailActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("river",riverbase);
        bundle.putString("checkID",patrol_id);
        bundle.putString("eventID",eventID);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onMapLoaded() {
        // Each time the map reports it has loaded, the river outline is requested and drawn.
        doRequestRiverPath();
    }

    /**
     * No thread mode is given, so EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onEvent(LocationChangeEvent locationChangeEvent){
        locationChangeEvent(locationChangeEvent);
    }

    /**
     * BIND_AUTO_CREATE starts the service on binding; once connected, the binder starts location
     * updates.
     */
    private void initService() {
        locationConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                locationBinder = (LocationService.MyBinder) service;
                locationBinder.startLocation();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, locationConnection, BIND_AUTO_CREATE);
    }

    /**
     * Asks whether the user is a main Party or government leader; yes sends "1" and no sends "0"
     * as main_responsible. The dialog cannot be dismissed without an answer, so the end flow
     * continues either way.
     */
    private void doChooseMainResponsible(final boolean bFlag, final String lon, final String lat) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否为党政主要领导");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doUploadPhoto(bFlag,lon,lat,"1");
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doUploadPhoto(bFlag,lon,lat,"0");
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * With stored photo rows, the upload runs first and supplies piclist. Without them, piclist is
     * reset to empty, so the end request sends "[]".
     */
    private void doUploadPhoto(boolean bFlag, String lon, String lat,String mainResponsible) {
        if (m_photoitems.size() > 0) {
            uploadFiles(bFlag,lon,lat,mainResponsible);
        } else {
            piclist=new ArrayList<>();
            doRequestEnd(bFlag,lon,lat,mainResponsible);
        }
    }

    /**
     * Only rows flagged "photo" are attached, as file1, file2 and so on, and their count is sent
     * as picNumber. The connect timeout grows with the count: up to 3 photos get 30 s, 4 to 6 get
     * 60 s, 7 to 9 get 90 s, and 10 or more get 180 s. For example, 5 photos get 60 s.
     */
    private void uploadFiles(final boolean bFlag, final String lon, final String lat, final String mainResponsible) {
        pd.show();
        pd.setMessage("照片上传中...");
        // The request is only built when the river has a non-empty ID.
        if (riverbase != null && !StringUtils.isEmpty(riverbase.getSid())) {
            RequestParams params = new RequestParams(InterfaceConfig.RIVER_FILE_UPLOAD_URL);
            params.setMultipart(true);

            int count=0;
            for (TakephotoBean bean : m_photoitems) {
                if ("photo".equals(bean.getFlag())) {
                    count++;
                    params.addBodyParameter("file"+String.valueOf(count), new File(bean.getImg()), "image/jpeg",new File(bean.getImg()).getName());
                }
            }
            // picNumber and path go in the query string, while the files go in the multipart body.
            params.addQueryStringParameter("picNumber",String.valueOf(count));
            params.addQueryStringParameter("path","checkimg");
            if(count<4){
                params.setConnectTimeout(30*1000);
            }else if(count>3 && count<7){
                params.setConnectTimeout(60*1000);
            }else if(count>6 && count<10){
                params.setConnectTimeout(90*1000);
            }else{
                params.setConnectTimeout(180*1000);
            }

            new InvokeRequest<>(new InvokeRequestListener() {
                @Override
                public void onFinished(boolean success, BaseJson json) {
                    if (success) {
                        RiverFileUploadJson result = (RiverFileUploadJson)json;
                        // Only a ret of "0" proceeds to the end request with the returned file
                        // list. Any other answer stops the end and shows the server's message or a
                        // generic upload error.
                        if (result.getRet().equals("0")) {
                            piclist = result.getFilelist();
                            doRequestEnd(bFlag,lon,lat,mainResponsible);
                        } else {
                            pd.cancel();
                            if(!StringUtils.isEmpty(result.getMsg())){
                                ToastUtil.show(result.getMsg());
                            }else{
                                ToastUtil.show("照片上传错误，任务结束失败");
                            }
                        }
                    } else {
                        pd.cancel();
                    }

                }
                @Override
                public void onClosePress() {
                }
            }).post(params, RiverFileUploadJson.class);
        }
    }
}
