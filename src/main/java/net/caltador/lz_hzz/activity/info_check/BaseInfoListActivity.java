/*
 * Shows a paged, filterable list of water bodies and sends a tapped row to a screen picked by the
 * launch "type" extra, or, for "daohang", to route guidance in an installed map app. onCreate
 * wires the filter pickers, search and pull-to-refresh, then fetches the filter options once and
 * loads page 1 at the same time. refresh sets the page number, request posts the query built from
 * the shared filter fields (waterType, hllevel, hdlevel, xzhq), and loadData replaces or extends
 * the rows. In the "sjsb" and "daohang" modes a one-shot location fix fills s_x/s_y, which the
 * near-point request, the saved location and the map links read later.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolProblemActivity;
import net.caltador.lz_hzz.adapter.AllriversAdapter;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.bean.Gps;
import net.caltador.lz_hzz.databean.beanjson.AllRiverJson;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.NearPointJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.PositionUtil;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseInfoListActivity extends BaseActivity{
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.lv_rivers)
    private OtherListView lv_rivers;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    @ViewInject(R.id.date1)
    private TextView date1;
    @ViewInject(R.id.date2)
    private TextView date2;
    @ViewInject(R.id.date3)
    private TextView date3;
    @ViewInject(R.id.date4)
    private TextView date4;
    @ViewInject(R.id.dateLayout1)
    private LinearLayout dateLayout1;
    @ViewInject(R.id.dateLayout2)
    private LinearLayout dateLayout2;
    @ViewInject(R.id.dateLayout3)
    private LinearLayout dateLayout3;
    @ViewInject(R.id.dateLayout4)
    private LinearLayout dateLayout4;
    /**
     * The same list object handed to the adapter, so loadData adds rows here and then calls
     * notifyDataSetChanged on the adapter.
     */
    private List<AllRiverBean> m_items = new ArrayList<>();
    private AllriversAdapter adapter;
    /**
     * One-based page index: reset to 1 by a "down" refresh, raised by "up", and lowered again when
     * an "up" request fails or cannot be sent.
     */
    private int page = 1;
    private String moduleType;
    /**
     * Start and end coordinates as decimal strings; x is longitude and y is latitude. s_x/s_y stay
     * null until the location listener fires, and e_x/e_y are set only by a successful near-point
     * response.
     */
    private String s_x, s_y, e_x, e_y;
    /**
     * Parallel to stlxids: the dialog's chosen index picks the label from here and the id from
     * there, so both arrays must keep the same order and length.
     */
    private String[] stlxs = new String[]{"不限" ,"河段", "库片", "渠道"};
    /**
     * The empty first id pairs with the first label, so choosing it sends an empty waterType.
     */
    private String[] stlxids = new String[]{"","reach", "researvior", "channel"};
    /**
     * Label arrays built from the search-form response. They stay null until it succeeds, which is
     * why the filter listeners check for null before opening a dialog.
     */
    private String[] hllevels;
    private String[] hdlevels;
    private String[] xzqhs;


    /**
     * Kept in the same order as the label arrays so a dialog index reads the matching object's
     * "value".
     */
    private JSONArray hllevelArray = new JSONArray();
    private JSONArray hdlevelArray = new JSONArray();
    private JSONArray xzhqArray = new JSONArray();

    private String waterType = "";
    private String hllevel = "";
    /**
     * Starts from the stored level_text, the same string onCreate shows in date3, so the first
     * list request already carries it until the user picks another level.
     */
    private String hdlevel = SpUtils.getInstance(this).getString("level_text", "") ;
    private String xzhq = "";

    /**
     * Package names checked by hasApp; doRequest tries the first before the second.
     */
    private String GAODE_PACKAGE_NAME = "com.autonavi.minimap";
    private String BAIDU_PACKAGE_NAME = "com.baidu.BaiduMap";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_info_list);
        x.view().inject(this);
        tv_titlebar_title.setText("水域列表");
        // Selects the behaviour both for the location setup below and for jumpToInfo's switch; the
        // cases handled there are "", "yzt", "wdhh", "sjsb", "xjlz" and "hhxc".
        moduleType = getIntent().getStringExtra("type");
        date3.setText(SpUtils.getInstance(this).getString("level_text", ""));

        // The sjsb and daohang modules request a fix, for the problem-report location and the
        // navigation start.
        if (moduleType.equals("sjsb") || moduleType.equals("daohang")) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            mLocationClient.setLocationListener(mLocationListener);

            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // A single fix is requested, so the listener normally fires once and s_x/s_y are not
            // updated later.
            mLocationOption.setOnceLocation(true);
            mLocationOption.setOnceLocationLatest(true);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();

        }
        adapter = new AllriversAdapter(BaseInfoListActivity.this, R.layout.announcement_list_item, m_items, new AllriversAdapter.OnItemInnerClickListener() {
            @Override
            public void doCallPolice(int position) {

            }

            @Override
            public void doCallManager(int position) {

            }
        });
        lv_rivers.setAdapter(adapter);
        lv_rivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In navigation mode a tap starts the near-point lookup; every other mode opens a
                // detail screen.
                if ("daohang".equals(moduleType)) {
                    doRequest(adapter.getItem(position));
                } else {
                    jumpToInfo(adapter.getItem(position));
                }

            }
        });

        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the refresh when isFastDoubleClick reports a repeated tap, so quick taps
                // don't send duplicate first-page requests.
                if (!isFastDoubleClick()) {
                    refresh("down");
                }
            }
        });
        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh("up");
            }
        });
        dateLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument tells showSearchDialog which filter field and label to
                // write: "1" water type, "2" hllevel, "3" hdlevel, "4" district.
                showSearchDialog(stlxs, "1");
            }
        });
        dateLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the search form has loaded, a tap on this filter does nothing.
                if (hllevels != null)
                    showSearchDialog(hllevels, "2");
            }
        });
        dateLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hdlevels != null)
                    showSearchDialog(hdlevels, "3");
            }
        });
        dateLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (xzqhs != null)
                    showSearchDialog(xzqhs, "4");
            }
        });
        // Both requests run at the same time; the first page does not wait for the filter options.
        getRiverSearchForm();
        refresh("down");
    }

    /**
     * Opens a list picker for one filter and stores the chosen entry in the field picked by type.
     * For example, which = 2 with type "1" sets waterType to "researvior" and date1 to "库片". Any
     * choice restarts the list at page 1, but a JSONException when reading "value" skips that
     * refresh and leaves the old filter in place.
     */
    private void showSearchDialog(final String[] items, final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                try {
                    switch(type){
                        case "1":
                            waterType = stlxids[which];
                            date1.setText(items[which]);
                            break;
                        case "2":
                            hllevel = hllevelArray.getJSONObject(which).getString("value");
                            date2.setText(items[which]);
                            break;
                        case "3":
                            hdlevel = hdlevelArray.getJSONObject(which).getString("value");
                            date3.setText(items[which]);
                            break;
                        case "4":
                            xzhq = xzhqArray.getJSONObject(which).getString("value");
                            date4.setText(items[which]);
                            break;
                    }
                    refresh("down");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // A null listener means the button only closes the dialog.
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    private void getRiverSearchForm() {
        // 获取筛选条件
        RequestParams params = new RequestParams(InterfaceConfig.GET_SEARCH_FORM);
        params.addBodyParameter("userid", SpUtils.getInstance(BaseInfoListActivity.this).getString("user_id", "")); // 传递的是用户Id

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Any ret other than "0" shows the server message and leaves every label array
                    // null, so filters 2 to 4 stay inert.
                    if (!obj.getString("ret").equals("0")) {
                        ToastUtil.show(obj.getString("msg"));
                        return;
                    }
                    // Arrays are parsed in order. If a later key is missing, the earlier label
                    // arrays are already set while the later ones stay null.
                    hllevelArray = obj.getJSONArray("hllevel");
                    hllevels = new String[hllevelArray.length()];
                    for (int i = 0; i < hllevelArray.length(); i++) {
                        hllevels[i] = hllevelArray.getJSONObject(i).getString("label");
                    }
                    hdlevelArray = obj.getJSONArray("hdlevel");
                    hdlevels = new String[hdlevelArray.length()];
                    for (int i = 0; i < hdlevelArray.length(); i++) {
                        hdlevels[i] = hdlevelArray.getJSONObject(i).getString("label");
                    }
                    xzhqArray = obj.getJSONArray("districtList");
                    xzqhs = new String[xzhqArray.length()];
                    for (int i = 0; i < xzhqArray.length(); i++) {
                        xzqhs[i] = xzhqArray.getJSONObject(i).getString("label");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, which also leaves the dependent filters disabled.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * "down" restarts at page 1 and "up" asks for the next page. The page number changes before
     * the network check and steps back when no page comes.
     */
    private void refresh(String type) {
        if (type.equals("down")) {
            page = 1;
        } else {
            page++;
        }
        if (isNetConnect(true)) {
            request(type);
        } else {
            if (!type.equals("down")) page--;
            // No request will end the pull animation, so it is ended here.
            setRefreshComplete();
        }
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    /**
     * 到达点
     *
     * @param allRiverBean
     */
    private void doRequest(final AllRiverBean allRiverBean) {
        // Posts the river's sid with the current start position and expects the nearest point on
        // that river. The progress dialog shown here is cancelled in onClosePress.
        pd.show();
        RequestParams rp = new RequestParams(InterfaceConfig.GET_NEAR_POINT);
        rp.addBodyParameter("riverID", allRiverBean.getSid());
        rp.addBodyParameter("lon", s_x);
        rp.addBodyParameter("lat", s_y);
        InvokeRequest<NearPointJson> invokeRequest = new InvokeRequest<NearPointJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccess, BaseJson json) {
                NearPointJson nearPointJson = (NearPointJson) json;
                if (isSuccess) {
                    e_x = nearPointJson.getX();
                    e_y = nearPointJson.getY();
                    // The first package is preferred; the second is used only when the first is
                    // not installed, and with neither the user is only told to install one.
                    if (hasApp(GAODE_PACKAGE_NAME)) {
                        openGaodeMapToGuide(s_x, s_y, e_x, e_y, allRiverBean);
                    } else if (hasApp(BAIDU_PACKAGE_NAME)) {
                        openBaiduMapToGuide(s_x, s_y, e_x, e_y, allRiverBean);
                    } else {
                        ToastUtil.show("请安装高德地图或者百度地图");
                    }
                } else if (nearPointJson != null && !StringUtils.isEmpty(nearPointJson.getMsg())) {
                    ToastUtil.show(nearPointJson.getMsg());
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        });
        invokeRequest.post(rp, NearPointJson.class);

    }

    /**
     * 跳转到各自模块所需要的详情则岸
     */
    private void jumpToInfo(AllRiverBean allRiverBean) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The launch type picks the target screen. The selected river is added to every intent
        // after the switch.
        switch (moduleType) {
            case "":
                intent = new Intent(BaseInfoListActivity.this, BaseInfoActivity.class);
                break;
            case "yzt":
                intent = new Intent(BaseInfoListActivity.this, OneMapActivity.class);
                break;
            case "wdhh":
                intent = new Intent(BaseInfoListActivity.this,MyRiverActivity.class);
                break;
            case "sjsb":
                // Saved as "latitude,longitude" for the problem-report screen, built from whatever
                // fix has arrived so far.
                SpUtils.getInstance(BaseInfoListActivity.this).put("location",s_y + "," + s_x);
                intent = new Intent(BaseInfoListActivity.this, PatrolProblemActivity.class);
                bundle.putSerializable("moduleType", moduleType);
                break;
            case "xjlz":
                //如果等级是6到9级用户，就显示责任河段列表,否则 显示 河道基础详情信息
                if (Integer.parseInt(SpUtils.getInstance(BaseInfoListActivity.this).getString("position_level", "0")) < 10
                        && Integer.parseInt(SpUtils.getInstance(BaseInfoListActivity.this).getString("position_level", "0")) > 5) {
                    intent = new Intent(BaseInfoListActivity.this, XjlzHdListActivity.class);
                } else {
                    intent = new Intent(BaseInfoListActivity.this, XjlzInfoActivity.class);
                }
                break;
            case "hhxc":
                intent = new Intent(BaseInfoListActivity.this, PatrolActivity.class);
                break;
        }
        bundle.putSerializable("river", allRiverBean);
        intent.putExtras(bundle);
        BaseInfoListActivity.this.startActivity(intent);

    }

    /**
     * Builds the list query from the search box, the four filter fields and the page number, at 20
     * rows per page.
     */
    private void request(final String type) {
        String user_id = "";
        // With an empty module type the userid parameter is sent as an empty string.
        if (!"".equals(moduleType)) {
            user_id = SpUtils.getInstance(BaseInfoListActivity.this).getString("user_id", "");
        }

        RequestParams params = new RequestParams(InterfaceConfig.GET_ALL_RIVERS);
        params.addBodyParameter("page", String.valueOf(page));
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("name", et_search.getText().toString().trim());
        params.addBodyParameter("waterType", waterType);
        params.addBodyParameter("userid", user_id);
        params.addBodyParameter("hllevel", hllevel);
        params.addBodyParameter("hdlevel", hdlevel);
        params.addBodyParameter("districtCode", xzhq);

        InvokeRequest<AllRiverJson> invokeRequest = new InvokeRequest<AllRiverJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccess, BaseJson json) {
                AllRiverJson allRiverJson = (AllRiverJson) json;
                if (isSuccess) {
                    // A non-"0" ret shows its message but still passes the data on; loadData
                    // treats a null or empty list as no rows.
                    if (!allRiverJson.getRet().equals("0") && !StringUtils.isEmpty(allRiverJson.getMsg())) {
                        ToastUtil.show(allRiverJson.getMsg());
                    }
                    loadData(allRiverJson.getData(), type);
                } else if (!type.equals("down")) {
                    page--;
                }
            }

            @Override
            public void onClosePress() {
                // Ends the pull-to-refresh animation whether or not the request succeeded.
                setRefreshComplete();
            }
        });
        invokeRequest.post(params, AllRiverJson.class);

    }

    /**
     * 加载数据
     *
     * @param list
     */
    private void loadData(List<AllRiverBean> list, String type) {
        if (type.equals("down")) {
            // Clearing comes before the empty check, so an empty first page leaves the list blank.
            adapter.clear();
        }
        boolean isNoData = list == null || list.isEmpty();
        if (isNoData) {


            // The placeholder is shown only for an empty first page. An empty "up" page keeps the
            // existing rows, and page stays advanced.
            if (type.equals("down") && ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams lp = ll_no_record.getLayoutParams();
                // Placeholder height is the screen height minus 180dp. For example, a 1920 px
                // screen at density 3 gives 1920 − 540 = 1380 px.
                lp.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(lp);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        } else {
            // Any non-empty page hides the placeholder before its rows are appended.
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Created only in the "sjsb" and "daohang" modes, otherwise null, which is why onDestroy
     * checks it.
     */
    public AMapLocationClient mLocationClient = null;
    /***
     *定位结果回调，重写onLocationChanged方法
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // The coordinates are turned into strings by concatenation, so later requests and URLs
            // carry the full decimal text.
            s_x = aMapLocation.getLongitude() + "";
            s_y = aMapLocation.getLatitude() + "";
        }
    };
    public AMapLocationClientOption mLocationOption = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops location updates only when a client was created.
        if (mLocationClient != null) mLocationClient.stopLocation();
        super.onDestroy();
    }

    /**
     * 判断是否安装了指定包名的应用
     *
     * @param packageName
     * @return
     */
    private boolean hasApp(String packageName) {
        // Scans every installed package and counts a match only when its versionName is non-null.
        PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo packageInfo = pinfo.get(i);
            if (packageInfo.versionName != null && packageName.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    private void openGaodeMapToGuide(String sX, String sY, String eX, String eY, AllRiverBean allRiverBean) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Start and destination are both put into the link, latitude from the y values and
        // longitude from the x values, and the river name is used as the destination label.
        String url = "androidamap://route?sourceApplication=amap&slat=" + sY + "&slon=" + sX + "&dlat=" + eY + "&dlon=" + eX + "&dname=" + allRiverBean.getName()
                + "&dev=0&t=0";
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void openBaiduMapToGuide(String sX, String sY, String eX, String eY, AllRiverBean allRiverBean) {
        Intent intent = new Intent();
        // Only the destination is converted and sent, latitude first; sX and sY are not used in
        // this link. The converted latitude and longitude are read back through getWgLat and
        // getWgLon.
        Gps gps = PositionUtil.gcj02_To_Bd09(Double.parseDouble(eY), Double.parseDouble(eX));

        intent.setData(Uri.parse("baidumap://map/direction?destination=name:" + allRiverBean.getName() + "|latlng:" + gps.getWgLat() + "," + gps.getWgLon() + "&mode=driving&sy=3&index=0&target=1"));
        startActivity(intent);
    }

}
