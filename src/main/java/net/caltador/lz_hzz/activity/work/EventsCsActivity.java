/*
 * Lists the events copied to the current user. Each load posts the stored "user_id" preference to
 * the copied-events endpoint and replaces the whole list with the returned rows, showing a
 * full-height "no record" panel when the reply has none. Loads start from onCreate, from every
 * onResume and from pull-down, and each first passes the connectivity check from BaseActivity.
 * Tapping a row first reports it as read to a separate endpoint, and only a "0" reply opens the
 * event detail screen, marked with the extra "cs".
 */
package net.caltador.lz_hzz.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.EventsCsListAdapter;
import net.caltador.lz_hzz.databean.bean.EventsCsBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.EventsCsJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EventsCsActivity extends BaseActivity {

    /**
     * This is the backing list shared with the adapter. loadData clears and refills it in place
     * instead of swapping the reference, so the adapter keeps reading the current rows.
     */
    private List<EventsCsBean> m_items = new ArrayList<EventsCsBean>();
    private EventsCsListAdapter adapter;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_deal_list);
        x.view().inject(this);
        tv_titlebar_title.setText("抄送事件");
        adapter = new EventsCsListAdapter(this, R.layout.event_list_item, m_items);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes m_items directly, which holds because the adapter was built on
                // that same list.
                doJumpDetailActivity(position);
            }
        });

        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh(true);
            }

            // Pull-up is left empty, so only pull-down reloads and there is no paging.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // onResume also reloads and always follows onCreate on a normal start, so opening the
        // screen issues this request and then another one.
        refresh(true);
    }

    private void doJumpDetailActivity(int position) {
        RequestParams requestParams = new RequestParams(InterfaceConfig.READ_CS_EVENT);
        // The read mark is keyed by the row's event-log id, while the detail screen below receives
        // the row's own id from getID; these are two different fields.
        requestParams.addBodyParameter("id", m_items.get(position).getEventLogID());
        // The tapped row is kept, since a reload may replace the rows before the answer comes.
        final EventsCsBean item = m_items.get(position);
        new InvokeRequest<BaseJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson baseJson) {
                if (success) {
                    if (baseJson.getRet().equals("0")) {
                        Intent intent = new Intent(EventsCsActivity.this, EventDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("eventID", item.getID());
                        bundle.putString("rivername", item.getName());
                        bundle.putString("cs", "cs");
                        intent.putExtras(bundle);
                        // Request code 1001 is used. When the user comes back, onResume reloads
                        // the list, so rows marked as read are refreshed.
                        startActivityForResult(intent, 1001);
                    } else {
                        if (!StringUtils.isEmpty(baseJson.getMsg())) {
                            ToastUtil.show(baseJson.getMsg());
                        }
                    }
                } else {
                    // Only this branch checks baseJson for null. It shows the reply's message when
                    // a non-empty one was parsed.
                    if (baseJson != null && !StringUtils.isEmpty(baseJson.getMsg())) {
                        ToastUtil.show(baseJson.getMsg());
                    }
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(requestParams, BaseJson.class);
    }

    private void refresh(boolean ifNeedPromptDialog) {
        // Without a connection, the pull-to-refresh spinner is still stopped, so it does not stay
        // spinning.
        if (this.isNetConnect(ifNeedPromptDialog)) {
            doRequestNewsDynamic();
        } else {
            setRefreshComplete();
        }
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    private void doRequestNewsDynamic() {
        RequestParams requestParams = new RequestParams(InterfaceConfig.GET_CS_EVENT);
        requestParams.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        new InvokeRequest<EventsCsJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson baseJson) {
                // The cast relies on the reply having been parsed into EventsCsJson, the class
                // passed to post below.
                EventsCsJson tJson = (EventsCsJson) baseJson;
                if (success) {
                    // A non-"0" ret still falls through to loadData. A failed query that carries
                    // no list therefore empties the screen and shows the no-record panel.
                    if (!tJson.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(tJson.getMsg())) {
                            ToastUtil.show(tJson.getMsg());
                        }
                    }
                    loadData(tJson.getList());
                } else {
                    setRefreshComplete();
                }
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {
            }
        }).post(requestParams, EventsCsJson.class);
    }

    private void loadData(List<EventsCsBean> list) {
        // The list is cleared and notified first, so stale rows disappear even when the new list
        // turns out to be empty.
        m_items.clear();
        adapter.notifyDataSetChanged();

        boolean ifNoRecord = list == null || list.isEmpty();
        if (!ifNoRecord) {
            // The panel is hidden only when it is VISIBLE, and rows are added whenever there are
            // any.
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams params = ll_no_record.getLayoutParams();
                // The panel height is the screen height minus 180dp converted to pixels. For
                // example, a 1920-pixel-tall screen at density 3 gives 1920 − 540 = 1380 pixels.
                params.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(params);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        }
        setRefreshComplete();
    }

    @Override
    public void onResume() {
        // This reloads every time the screen returns to the foreground, for example after the
        // detail screen closes.
        refresh(true);
        super.onResume();
    }

}
