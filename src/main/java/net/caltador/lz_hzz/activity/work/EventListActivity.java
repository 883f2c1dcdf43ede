/*
 * Lists events from GET_FINISH_EVENT_LIST for the current user within a start and end date,
 * defaulting to the 30 days before today up to today. Each date label holds a three-character
 * prefix and then yyyy-MM-dd, and both the request and the date picker strip that prefix with
 * substring(3). The list reloads on every onResume, on pull-down and on the search button, and
 * loadData replaces the whole list or shows the no-record panel. Tapping a row opens
 * EventDetailActivity for that event.
 */
package net.caltador.lz_hzz.activity.work;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import net.caltador.lz_hzz.adapter.PatrolEventsAdapter;
import net.caltador.lz_hzz.databean.bean.PatrolEventsBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.PatrolEventsJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.DateUtil;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EventListActivity extends BaseActivity{

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;
    private PatrolEventsAdapter adapter;
    /**
     * Backing list shared with adapter; loadData clears and refills it on every load.
     */
    private List<PatrolEventsBean> m_items = new ArrayList<>();
    @ViewInject(R.id.tv_month_item_pre)//开始日期
    private TextView tv_month_item_pre;
    @ViewInject(R.id.tv_month_item_last)//截止日期
    private TextView tv_month_item_last;

    @ViewInject(R.id.rl_month_item_pre)
    private RelativeLayout rl_month_item_pre;
    @ViewInject(R.id.rl_month_item_last)//截止日期按钮
    private RelativeLayout rl_month_item_last;
    @ViewInject(R.id.rl_search)//查询按钮
    private RelativeLayout rl_search;
    /**
     * handleMessage reacts to no message code; handler is used only as the target of postDelayed
     * in setAutoRefreshing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_list);
        x.view().inject(this);
        tv_titlebar_title.setText("历史事件处理");
        // The default range starts 30 days before today; the prefix is part of the text, so later
        // code must strip it.
        tv_month_item_pre.setText("开始:" + DateUtil.parseDate2String(DateUtil.getDiffDay(new Date(), -30), "yyyy-MM-dd"));
        tv_month_item_last.setText("截止:" + DateUtil.parseDate2String(new Date(), "yyyy-MM-dd"));
        rl_month_item_pre.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doPickDate(0);
            }
        });
        rl_month_item_last.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doPickDate(1);
            }
        });
        rl_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setAutoRefreshing();
            }
        });

        adapter = new PatrolEventsAdapter(this, R.layout.event_list_item, m_items);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doJumpDetailActivity(position);
            }
        });
        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume also refreshes the list after returning from the detail screen.
        refresh(true);
    }

    private void refresh(boolean flag){
        // Without a network only the pull-to-refresh spinner is stopped and the list is left as it
        // is.
        if (isNetConnect(true)) {
            doRequestNewsDynamic();
        }else {
            setRefreshComplete();
        }
    }
    private void doRequestNewsDynamic() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_FINISH_EVENT_LIST);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        // substring(3) strips the three-character prefix, leaving the yyyy-MM-dd part of the label
        // as the request value.
        params.addBodyParameter("startTM", tv_month_item_pre.getText().toString().substring(3));
        params.addBodyParameter("endTM", tv_month_item_last.getText().toString().substring(3));

        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean flag, BaseJson obj) {
                PatrolEventsJson pJson = (PatrolEventsJson) obj;
                if (flag) {
                    // A non-"0" ret shows the server message, but the returned data is still
                    // loaded.
                    if (!pJson.getRet().equals("0") && !StringUtils.isEmpty(pJson.getMsg())) {
                        ToastUtil.show(pJson.getMsg());
                    }
                    loadData(pJson.getData());
                } else {
                    setRefreshComplete();
                }
                // The spinner is completed on both paths, including failed requests.
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {
            }
        }).post(params, PatrolEventsJson.class);
    }

    private void loadData(List<PatrolEventsBean> list) {
        // The list is emptied first, so an empty result leaves no old rows behind the no-record
        // panel.
        m_items.clear();
        adapter.notifyDataSetChanged();
        boolean flag = list == null || list.isEmpty() ? true : false;
        if (flag == false) {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams layoutParams = ll_no_record.getLayoutParams();
                // The panel is sized to the screen height minus 180 dp so it fills the space below
                // the fixed controls.
                layoutParams.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(layoutParams);
                ll_no_record.setVisibility(View.VISIBLE);

            }
        }
        setRefreshComplete();
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    /**
     * 设置刷新
     */
    private void setAutoRefreshing() {
        // The worker thread only posts to the main-thread handler. setRefreshing runs there after
        // 200 ms and shows the header; refresh then re-queries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        sv_content.setRefreshing();
                        // the served PullToRefresh calls no refresh listener from setRefreshing
                        refresh(true);
                    }
                }, 200);
            }
        }).start();
    }

    /**
     * Which label the date dialog edits: 0 for start, 1 for end; set by doPickDate and read by
     * onDateSetListener.
     */
    private int dateFlag = 0;
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months count from 0, so monthOfYear 2 becomes "3"; the text is parsed as
            // yyyy-M-d and reformatted with the label's prefix as literal text.
            String date = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth);
            if (dateFlag == 0) {
                date = DateUtil.parseDate2String(DateUtil.parseString2Date(date, "yyyy-M-d"), "开始:yyyy-MM-dd");
                tv_month_item_pre.setText(date);
            } else if (dateFlag == 1) {
                date = DateUtil.parseDate2String(DateUtil.parseString2Date(date, "yyyy-M-d"), "截止:yyyy-MM-dd");
                tv_month_item_last.setText(date);
            }
        }
    };

    private void doPickDate(int flag) {
        dateFlag = flag;
        String date = DateUtil.parseDate2String(new Date(), "yyyy-MM-dd");
        if (dateFlag == 0) {
            // The dialog opens on the label's current date, falling back to today if the stripped
            // text is empty.
            date = tv_month_item_pre.getText().toString().substring(3);
        } else if (dateFlag == 1) {
            date = tv_month_item_last.getText().toString().substring(3);
        }
        if (StringUtils.isEmpty(date)) {
            date = DateUtil.parseDate2String(new Date(), "yyyy-MM-dd");
        }
        int year = Integer.parseInt(DateUtil.parseDate2String(DateUtil.parseString2Date(date, "yyyy-MM-dd"), "yyyy"));
        // Subtracting 1 converts the 1-based month to DatePickerDialog's 0-based month, the
        // inverse of the +1 in onDateSet.
        int month = Integer.parseInt(DateUtil.parseDate2String(DateUtil.parseString2Date(date, "yyyy-MM-dd"), "M")) - 1;
        int day = Integer.parseInt(DateUtil.parseDate2String(DateUtil.parseString2Date(date, "yyyy-MM-dd"), "d"));
        new DatePickerDialog(this, onDateSetListener, year, month, day).show();
    }

    private void doJumpDetailActivity(int position) {
        if (m_items != null && position < m_items.size()) {
            Intent intent = new Intent(this, EventDetailActivity.class);
            Bundle bundle = new Bundle();
            // The detail screen gets the event ID, the related name as rivername, and a fixed "cs"
            // marker.
            bundle.putString("eventID", m_items.get(position).getID());
            bundle.putString("rivername", m_items.get(position).getRelateName());
            bundle.putString("cs","cs");
            intent.putExtras(bundle);
            // Request code 1001; the list itself is reloaded by onResume on return.
            startActivityForResult(intent, 1001);
        }
    }
}
