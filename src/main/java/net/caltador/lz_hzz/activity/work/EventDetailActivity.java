/*
 * Shows one patrol event fetched by its ID. onCreate reads eventID, rivername and an optional "cs"
 * flag from the intent, wires the buttons and two read-only photo grids, then posts eventID to the
 * event detail endpoint if the network is available. loadData copies the response into the views
 * and into riverID, lon, lat and place, which the map and assign buttons later forward, so those
 * buttons pass empty or null values until a response has arrived. The event status decides whether
 * the action buttons or the completed-handling section is visible. Returning from the handling
 * screen with RESULT_OK sets this screen's own result to OK and reloads the event.
 */
package net.caltador.lz_hzz.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.patrol.CommonImageActivity;
import net.caltador.lz_hzz.adapter.TakePhotoGridAdapter;
import net.caltador.lz_hzz.databean.bean.RiverFileUploadBean;
import net.caltador.lz_hzz.databean.bean.TakephotoBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.PatrolEventDetailJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherGridView;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 事件详情界面
 */
public class EventDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(R.id.rl_eventlog)
    RelativeLayout rl_eventlog;


    @ViewInject(R.id.tv_submitter)
    TextView tv_submitter;//上报人
    @ViewInject(R.id.tv_time)
    TextView tv_time;//上报时间
    @ViewInject(R.id.et_desc)
    EditText et_desc;
    @ViewInject(R.id.gv_photo)
    OtherGridView gv_photo;

    @ViewInject(R.id.ll_deal)
    LinearLayout ll_deal;
    @ViewInject(R.id.et_handleContent)
    EditText et_handleContent;
    @ViewInject(R.id.et_user)
    EditText et_user;
    @ViewInject(R.id.et_handlerOrg)
    EditText et_handlerOrg;
    @ViewInject(R.id.et_handlerContact)
    EditText et_handlerContact;
    @ViewInject(R.id.et_handleTime)
    EditText et_handleTime;
    @ViewInject(R.id.gv_photo_deal)
    OtherGridView gv_photo_deal;


    @ViewInject(R.id.tv_eventID)
    TextView tv_eventID;//事件ID
    @ViewInject(R.id.tv_river_name)
    TextView tv_river_name;//河道名称

    @ViewInject(R.id.ll_dealButton)
    private LinearLayout ll_dealButton;


    @ViewInject(R.id.rl_search)
    RelativeLayout rl_search;//处理

    @ViewInject(R.id.rl_Assigned)
    private RelativeLayout rl_Assigned;//交办

    @ViewInject(R.id.cb_item211)
    CheckBox cb_item211;
    @ViewInject(R.id.cb_item311)
    CheckBox cb_item311;
    @ViewInject(R.id.cb_item391)
    CheckBox cb_item391;
    @ViewInject(R.id.cb_item421)
    CheckBox cb_item421;
    @ViewInject(R.id.cb_item911)
    CheckBox cb_item911;
    @ViewInject(R.id.cb_item912)
    CheckBox cb_item912;
    @ViewInject(R.id.cb_item921)
    CheckBox cb_item921;
    @ViewInject(R.id.cb_item990)
    CheckBox cb_item990;
    @ViewInject(R.id.cb_item991)
    CheckBox cb_item991;
    @ViewInject(R.id.cb_item992)
    CheckBox cb_item992;
    @ViewInject(R.id.cb_item993)
    CheckBox cb_item993;
    @ViewInject(R.id.cb_item994)
    CheckBox cb_item994;
    @ViewInject(R.id.cb_item995)
    CheckBox cb_item995;
    @ViewInject(R.id.cb_item996)
    CheckBox cb_item996;
    @ViewInject(R.id.cb_item997)
    CheckBox cb_item997;
    @ViewInject(R.id.cb_item998)
    CheckBox cb_item998;
    @ViewInject(R.id.cb_item999)
    CheckBox cb_item999;

    /**
     * eventID comes from the intent; riverID and place are overwritten by loadData.
     */
    private String eventID = "";
    private String rivername = "";
    private String riverID = "";
    /**
     * lon and lat start as null, unlike the other string fields, and stay null until loadData
     * runs.
     */
    private String lon;
    private String lat;
    private String place = "";

    /**
     * Both lists are refilled in place and their adapters notified, rather than replaced, so each
     * grid keeps working on the list it was built with.
     */
    private List<TakephotoBean> m_photoitems = new ArrayList<TakephotoBean>();
    private List<TakephotoBean> m_photoitems_deal = new ArrayList<TakephotoBean>();
    private TakePhotoGridAdapter adapter;
    private TakePhotoGridAdapter adapter_deal;
    /**
     * True whenever the launching intent's extras contain the key "cs" at all; when true, status
     * "2" no longer reveals the action buttons.
     */
    private boolean cs = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventID = getIntent().getStringExtra("eventID");
        rivername = getIntent().getStringExtra("rivername");
        // Only the presence of the key is tested, so an extra "cs" holding false still sets cs to
        // true.
        if (getIntent().getExtras().containsKey("cs")) {
            cs = true;
        }
        // The content view is set before x.view().inject, because the injected fields are looked
        // up by ID in that view.
        setContentView(R.layout.activity_event_detail);
        x.view().inject(this);

        tv_titlebar_title.setText("巡查问题");
        bt_titlebar_right.setVisibility(View.VISIBLE);
        tv_titlebar_right.setText("地图");
        tv_titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFastDoubleClick()) return;
                doJumpMapDetailActivity();
            }
        });


        // The ID from the intent is shown at once, before the detail request returns.
        tv_eventID.setText(eventID);

        /**
         * 点击处理跳转到事件处理界面
         */
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                doJumpDealActivity();
            }
        });
        rl_eventlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                doJumpToEventLog();
            }
        });

        rl_Assigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFastDoubleClick()) {
                    return;
                }
                doJumpAssignedActivity();
            }
        });

        // Both grids are view-only: the add and delete callbacks do nothing, and only an image tap
        // opens the preview.
        adapter = new TakePhotoGridAdapter(this, m_photoitems, new TakePhotoGridAdapter.OnPhotoItemClickListener() {
            @Override
            public void onItemImageClick(int pic) {
                doPhotoClick(pic);
            }

            @Override
            public void onItemAddClick(int pic) {
            }

            @Override
            public void onItemDeleteClick(int pic) {
            }

        });
        gv_photo.setAdapter(adapter);

        adapter_deal = new TakePhotoGridAdapter(this, m_photoitems_deal, new TakePhotoGridAdapter.OnPhotoItemClickListener() {
            @Override
            public void onItemImageClick(int pic) {
                doPhotoClick_deal(pic);
            }

            @Override
            public void onItemAddClick(int pic) {
            }

            @Override
            public void onItemDeleteClick(int pic) {
            }

        });
        gv_photo_deal.setAdapter(adapter_deal);

        // The request is sent only when isNetConnect(true) returns true; otherwise the screen
        // shows only the event ID.
        if (isNetConnect(true)) {
            doRequestPatrolResult();
        }

    }

    private void doJumpAssignedActivity() {
        Intent intent = new Intent(EventDetailActivity.this, EventAssignedActivity.class);
        // riverID is the value set by loadData, so it is empty if this button is tapped before the
        // response arrives.
        intent.putExtra("riverID", riverID);
        intent.putExtra("eventID", eventID);
        startActivity(intent);
    }

    private void doJumpMapDetailActivity() {
        Intent intent = new Intent(EventDetailActivity.this, MapInfoActivity.class);
        Bundle bundle = new Bundle();
        // lon, lat and place come from loadData; lon and lat are still null before a successful
        // response.
        bundle.putSerializable("lon", lon);
        bundle.putString("lat", lat);
        bundle.putString("place", place);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 跳转到事件处理界面
     */
    private void doJumpDealActivity() {
        Intent intent = new Intent(EventDetailActivity.this, EventDetailDealActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("eventID", eventID);
        intent.putExtras(bundle);
        // Request code 1001 is matched in onActivityResult to trigger a reload.
        startActivityForResult(intent, 1001);
    }

    /**
     * 打开自定义的图片预览界面
     *
     * @param pic 要看的图片的position
     */
    private void doPhotoClick(int pic) {
        // A position at or beyond the list size returns without opening anything.
        if (m_photoitems == null || !(pic < m_photoitems.size())) {
            return;
        }
        // Builds the preview JSON by prefixing each entry with a comma. For images a and b the
        // loop gives ,{"url":"a"},{"url":"b"}; substring(1) drops the first comma and the result
        // is {"urls":[{"url":"a"},{"url":"b"}]}.
        String webdata = "";
        for (TakephotoBean tkBean : m_photoitems) {
            if ("photo".equals(tkBean.getFlag())) {
                webdata = webdata + ",{\"url\":\"" + tkBean.getImg() + "\"}";
            }
        }
        // Stays empty when no item has the flag "photo", in which case a toast is shown instead of
        // the preview.
        if (webdata.length() > 0) {
            webdata = webdata.substring(1);
            webdata = "{\"urls\":[" + webdata + "]}";
            Intent intent = new Intent();
            intent.putExtra("json", webdata);
            // curimg is the tapped item's image, so the preview can open on that picture within
            // the full list.
            intent.putExtra("curimg", m_photoitems.get(pic).getImg());
            intent.setClass(this, CommonImageActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.show("无照片");
        }
    }

    /**
     * 打开自定义的图片预览界面
     *
     * @param pic 要看的图片的position
     */
    private void doPhotoClick_deal(int pic) {
        // Same flow as doPhotoClick, but over the handling photos in m_photoitems_deal.
        if (m_photoitems_deal == null || !(pic < m_photoitems_deal.size())) {
            return;
        }
        String webdata = "";
        for (TakephotoBean tkBean : m_photoitems_deal) {
            if ("photo".equals(tkBean.getFlag())) {
                webdata = webdata + ",{\"url\":\"" + tkBean.getImg() + "\"}";
            }
        }
        if (webdata.length() > 0) {
            webdata = webdata.substring(1);
            webdata = "{\"urls\":[" + webdata + "]}";
            Intent intent = new Intent();
            intent.putExtra("json", webdata);
            intent.putExtra("curimg", m_photoitems_deal.get(pic).getImg());
            intent.setClass(this, CommonImageActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.show("无照片");
        }
    }

    /**
     * 巡查结果请求
     */
    private void doRequestPatrolResult() {
        // The dialog is closed in onClosePress; a failed request (isSuccess false) shows nothing
        // further from this method.
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_EVENT_DETAIL);
        params.addBodyParameter("eventID", eventID);
        new InvokeRequest<PatrolEventDetailJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccess, BaseJson bean) {
                if (isSuccess) {
                    PatrolEventDetailJson json = (PatrolEventDetailJson) bean;
                    // ret "0" means the data is usable. Any other ret shows the server's msg, and
                    // only when that msg is non-empty.
                    if (json.getRet().equals("0")) {
                        loadData(json);
                    } else {
                        if (!(StringUtils.isEmpty(json.getMsg())))
                            ToastUtil.show(json.getMsg());
                    }
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, PatrolEventDetailJson.class);
    }

    private void loadData(PatrolEventDetailJson json) {
        // These four values are kept for the map and assign buttons rather than displayed here.
        riverID = json.getRiverID();
        lon = json.getLGTD();
        lat = json.getLATD();
        place = json.getPlace();
        tv_river_name.setText(json.getReachName());
        et_desc.setText(json.getDescription());

        // The submitter is written to both et_user and tv_submitter.
        et_user.setText(json.getSubmitter());
        tv_time.setText(json.getSubmitDate());
        tv_submitter.setText(json.getSubmitter());
        // The three checks test mutually exclusive values, so at most one applies. For "2" with cs
        // set, or for any other status, the layout keeps whatever visibility it already had from
        // the XML or from an earlier load.
        String status = json.getStatus();
        if ("1".equals(status)) {
            ll_dealButton.setVisibility(View.GONE);
            ll_deal.setVisibility(View.GONE);
        }
        if ("2".equals(status) && !cs) {

            ll_dealButton.setVisibility(View.VISIBLE);
            ll_deal.setVisibility(View.GONE);
        }
        if ("3".equals(status)) {
            ll_dealButton.setVisibility(View.GONE);
            ll_deal.setVisibility(View.VISIBLE);

            et_handlerContact.setText(json.getHandlerAndContact());
            et_handlerOrg.setText(json.getHandlerOrg());
            et_handleTime.setText(json.getHandleTime());
            et_handleContent.setText(json.getHandlerDescription());
            // The handling photos are replaced only when the response has at least one file; a
            // null or empty list keeps the photos already shown.
            if (json.getDealFiles() != null && json.getDealFiles().size() > 0) {
                m_photoitems_deal.clear();
                for (RiverFileUploadBean temp : json.getDealFiles()) {
                    TakephotoBean tempBean = new TakephotoBean();
                    tempBean.setDelvisibleflag("0");
                    tempBean.setImg(temp.getFilename());
                    tempBean.setFlag("photo");
                    m_photoitems_deal.add(tempBean);
                }
                adapter_deal.notifyDataSetChanged();
            }

        }
        // Item is a comma-separated list of codes, and each known code checks one box; "211,999",
        // for example, checks cb_item211 and cb_item999. Unknown codes are ignored, and no box is
        // ever unchecked, so a reload can only add checks.
        String item = json.getItem();
        if (!StringUtils.isEmpty(item)) {
            String[] items = item.split(",");
            for (String temp : items) {
                if ("211".equals(temp)) {
                    cb_item211.setChecked(true);
                } else if ("311".equals(temp)) {
                    cb_item311.setChecked(true);
                } else if ("391".equals(temp)) {
                    cb_item391.setChecked(true);
                } else if ("421".equals(temp)) {
                    cb_item421.setChecked(true);
                } else if ("911".equals(temp)) {
                    cb_item911.setChecked(true);
                } else if ("912".equals(temp)) {
                    cb_item912.setChecked(true);
                } else if ("921".equals(temp)) {
                    cb_item921.setChecked(true);
                } else if ("990".equals(temp)) {
                    cb_item990.setChecked(true);
                } else if ("991".equals(temp)) {
                    cb_item991.setChecked(true);
                } else if ("992".equals(temp)) {
                    cb_item992.setChecked(true);
                } else if ("993".equals(temp)) {
                    cb_item993.setChecked(true);
                } else if ("994".equals(temp)) {
                    cb_item994.setChecked(true);
                } else if ("995".equals(temp)) {
                    cb_item995.setChecked(true);
                } else if ("996".equals(temp)) {
                    cb_item996.setChecked(true);
                } else if ("997".equals(temp)) {
                    cb_item997.setChecked(true);
                } else if ("998".equals(temp)) {
                    cb_item998.setChecked(true);
                } else if ("999".equals(temp)) {
                    cb_item999.setChecked(true);
                }
            }
        }
        // Same replace-only-if-non-empty rule as for the handling photos, applied to the reported
        // photos.
        if (json.getUploadFiles() != null && json.getUploadFiles().size() > 0) {
            m_photoitems.clear();
            for (RiverFileUploadBean temp : json.getUploadFiles()) {
                TakephotoBean tempBean = new TakephotoBean();
                tempBean.setDelvisibleflag("0");
                tempBean.setImg(temp.getFilename());
                tempBean.setFlag("photo");
                m_photoitems.add(tempBean);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful handling result, the screen marks its own result OK for whoever
        // started it and fetches the event again to show its new status.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            doRequestPatrolResult();
        }
    }

    /**
     * 跳转到事件处理日志界面
     */
    private void doJumpToEventLog() {
        // Only eventID is passed; the log screen loads its own data from it.
        Intent intent = new Intent(EventDetailActivity.this, EventLogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("eventID", eventID);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
