/*
 * Lists the work updates for one river between a start and an end date and opens
 * DynamicAddActivity to add one. The river comes from saved state or the intent and is read in
 * onCreate before super.onCreate. Each date label holds a 3-character prefix followed by
 * yyyy-MM-dd; doPickDate and onDateSetListener rewrite the labels, and doRequestNewsDynamic strips
 * the prefix to send the dates. Every refresh, from onCreate, onResume, pull-down or the search
 * row, posts the river id and dates, replaces m_items through loadData and ends the
 * pull-to-refresh animation.
 */
package net.caltador.lz_hzz.activity.work;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.DynamicListAdapter;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.bean.ZLDTListBean;
import net.caltador.lz_hzz.databean.beanjson.ZLDTListJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.DateUtil;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DynamicActivity extends BaseActivity {

    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.rl_month_item_pre)
    private RelativeLayout rl_month_item_pre;
    @ViewInject(R.id.tv_month_item_pre)
    private TextView tv_month_item_pre;
    @ViewInject(R.id.rl_month_item_last)
    private RelativeLayout rl_month_item_last;
    @ViewInject(R.id.tv_month_item_last)
    private TextView tv_month_item_last;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;

    /**
     * Must be set before setContentView runs in onCreate, since the title line calls getName on
     * it; it is also saved and restored across recreation.
     */
    private AllRiverBean riverbase;
    /**
     * Shared with the adapter and refilled in place by loadData.
     */
    private List<ZLDTListBean> m_items = new ArrayList<>();
    private DynamicListAdapter adapter;
    /**
     * Created on the main thread, so runnables posted through it by setAutoRefreshing run on the
     * UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    break;
                }
            }
        }
    };

    /**
     * 0 targets the start label and 1 the end label; doPickDate sets it before showing the dialog
     * so onDateSet knows which label to write, and any other value writes neither.
     */
    private int dateFlag = 0;

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, hence month + 1; month 0 and day 5 give an
            // unpadded "…-1-5".
            String sdate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(dayOfMonth);
            if (dateFlag == 0) {
                // Parsing with "yyyy-M-d" and formatting with the prefixed pattern pads to
                // "-01-05" and puts back the 3-character prefix that substring(3) later removes.
                sdate = DateUtil.parseDate2String(DateUtil.parseString2Date(sdate, "yyyy-M-d"), "开始:yyyy-MM-dd");
                tv_month_item_pre.setText(sdate);
            } else if (dateFlag == 1) {
                sdate = DateUtil.parseDate2String(DateUtil.parseString2Date(sdate, "yyyy-M-d"), "截止:yyyy-MM-dd");
                tv_month_item_last.setText(sdate);
            }
        }
    };
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated activity keeps the river it
        // was showing.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        } else {
            if (this.getIntent().getExtras().containsKey("river")) {
                riverbase = (AllRiverBean) getIntent().getSerializableExtra("river");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic);
        x.view().inject(this);
        tv_titlebar_title.setText("工作动态--" + riverbase.getName());
        // 显示添加按钮
        bt_titlebar_right.setVisibility(View.VISIBLE);
        tv_titlebar_right.setText("＋");
        bt_titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToAddDynamic();
            }
        });
        adapter = new DynamicListAdapter(this, R.layout.dynamic_list_item, m_items);
        lv_news.setAdapter(adapter);

        // 默认显示最近30天新闻
        tv_month_item_pre.setText("开始:"
                + DateUtil.parseDate2String(DateUtil.getDiffDay(new Date(), -30), "yyyy-MM-dd"));
        tv_month_item_last.setText("截止:" + DateUtil.parseDate2String(new Date(), "yyyy-MM-dd"));
        rl_month_item_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickDate(0);
            }
        });
        rl_month_item_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickDate(1);
            }
        });
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setRefreshing shows the header animation, and refresh re-queries with the current
                // dates.
                setAutoRefreshing();
            }
        });
        // Only pull-down reloads; pull-up does nothing.
        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        refresh(true);
    }

    private void jumpToAddDynamic() {
        Intent intent = new Intent(this, DynamicAddActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("river", riverbase);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Also runs when coming back from DynamicAddActivity, so an update just posted appears in the
     * list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refresh(true);
    }

    /**
     * When isNetConnect(true) is false, it only ends the refresh animation so the pull header does
     * not stay open.
     */
    private void refresh(boolean showLoading) {
        if (isNetConnect(true)) {
            doRequestNewsDynamic();
        }else {
            setRefreshComplete();
        }
    }

    private void doRequestNewsDynamic() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_ZLDT_LIST);
        params.addBodyParameter("riverID", riverbase.getSid());
        // substring(3) drops the prefix, so "开始:yyyy-MM-dd" sends just "yyyy-MM-dd"; the labels
        // must keep that 3-character prefix for this to work.
        params.addBodyParameter("startTM", tv_month_item_pre.getText().toString().substring(3));
        params.addBodyParameter("endTM", tv_month_item_last.getText().toString().substring(3));
        new InvokeRequest<ZLDTListJson>(new InvokeRequestListener<ZLDTListJson>() {
            @Override
            public void onFinished(boolean success, ZLDTListJson result) {
                if (success) {
                    // A non-"0" ret with a message toasts it, and the returned list is still
                    // loaded either way.
                    if (!result.getRet().equals("0") && !StringUtils.isEmpty(result.getMsg())) {
                        ToastUtil.show(result.getMsg());
                    }
                    loadData(result.getList());
                }else {
                    setRefreshComplete();
                }
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {
            }
        }).post(params,ZLDTListJson.class);
    }

    /**
     * Clears and notifies first so old rows disappear even when the new list is empty, then shows
     * llNoRecord for a null or empty list or fills m_items otherwise.
     */
    private void loadData(List<ZLDTListBean> list) {
        m_items.clear();
        adapter.notifyDataSetChanged();
        if (list == null || list.isEmpty()) {
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams params = ll_no_record.getLayoutParams();
                // The empty panel is sized to the screen height minus 180dp before it is shown.
                params.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(params);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        }
        setRefreshComplete();
    }

    /**
     * Opens the picker at the date now shown in the chosen label, falling back to today if the
     * text after the prefix is empty. For example a label ending in "-03-07" opens at month index
     * 2, day 7, because DatePickerDialog expects zero-based months.
     */
    private void doPickDate(int dateFlag) {
        this.dateFlag = dateFlag;
        String sdate = DateUtil.parseDate2String(new Date(), "yyyy-MM-dd");
        if (this.dateFlag == 0) {
            sdate = tv_month_item_pre.getText().toString().substring(3);
        } else if (this.dateFlag == 1) {
            sdate = tv_month_item_last.getText().toString().substring(3);
        }
        if (StringUtils.isEmpty(sdate)) {
            sdate = DateUtil.parseDate2String(new Date(), "yyyy-MM-dd");
        }
        int year = Integer.parseInt(DateUtil.parseDate2String(DateUtil.parseString2Date(
                sdate, "yyyy-MM-dd"), "yyyy"));
        int month = Integer.parseInt(DateUtil.parseDate2String(DateUtil
                .parseString2Date(sdate, "yyyy-MM-dd"), "M")) - 1;
        int day = Integer.parseInt(DateUtil.parseDate2String(DateUtil
                .parseString2Date(sdate, "yyyy-MM-dd"), "d"));
        new DatePickerDialog(this, onDateSetListener, year, month, day).show();
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    /**
     * The new thread only posts to handler; 200 ms later, on the handler's thread, the header
     * animation starts and refresh queries with the current dates.
     */
    private void setAutoRefreshing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sv_content.setRefreshing();
                        // the served PullToRefresh calls no refresh listener from setRefreshing
                        refresh(true);
                    }
                }, 200);
            }
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (riverbase != null) {
            outState.putSerializable("river", riverbase);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        }
    }
}
