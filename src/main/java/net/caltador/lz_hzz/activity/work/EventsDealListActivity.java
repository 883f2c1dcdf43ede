/*
 * Lists the events awaiting handling by the current user, with a title-bar button that opens the
 * history list. The stored "user_id" preference is posted to the deal-events endpoint, and the
 * reply's data replaces m_items in place, with a full-height "no record" panel when it is empty.
 * Loading happens on every onResume and on pull-down, never in onCreate, so the first load comes
 * from the onResume that follows creation. The progress dialog is shown before each request and
 * cancelled in onClosePress.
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
import net.caltador.lz_hzz.adapter.PatrolEventsAdapter;
import net.caltador.lz_hzz.databean.bean.PatrolEventsBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.PatrolEventsJson;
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

public class EventsDealListActivity extends BaseActivity {
    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    private PatrolEventsAdapter adapter;
    /**
     * This is the backing list given to the adapter. loadData refills it in place, so the adapter
     * and item clicks always see the same rows.
     */
    private List<PatrolEventsBean> m_items = new ArrayList<PatrolEventsBean>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_deal_list);
        x.view().inject(this);
        tv_titlebar_title.setText("事件处理");

        // Shows the right title-bar button, labels it, and has its click open EventListActivity.
        bt_titlebar_right.setVisibility(View.VISIBLE);
        tv_titlebar_right.setText("历史");
        bt_titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpToHistoryEvent();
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

    private void JumpToHistoryEvent() {
        // A plain startActivity call is used, so no result comes back from the history list.
        startActivity(new Intent(this,EventListActivity.class));
    }

    private void doJumpDetailActivity(int position) {
        // This guard drops taps whose position no longer falls within m_items.
        if (m_items == null || position >= m_items.size()) return;
        Intent intent = new Intent(this, EventDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("eventID", m_items.get(position).getID());
        // "rivername" carries getRelateName, whereas the copied-events screen sends getName under
        // the same key.
        bundle.putString("rivername", m_items.get(position).getRelateName());
        intent.putExtras(bundle);
        startActivityForResult(intent, 1001);
    }

    private void refresh(boolean ifNeedPromptDialog) {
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
        // The dialog appears on each refresh, pull-down included, and is cancelled only through
        // onClosePress.
        pd.show();
        RequestParams requestParams = new RequestParams(InterfaceConfig.GET_DEAL_EVENT);
        requestParams.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        new InvokeRequest<PatrolEventsJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson baseJson) {
                // The cast relies on the reply having been parsed into PatrolEventsJson, the class
                // passed to post below.
                PatrolEventsJson tJson = (PatrolEventsJson) baseJson;
                if (success) {
                    // A non-"0" ret shows the message but still calls loadData with whatever data
                    // came back; a null list leads to the no-record panel.
                    if (!tJson.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(tJson.getMsg())) {
                            ToastUtil.show(tJson.getMsg());
                        }
                    }
                    loadData(tJson.getData());
                } else {
                    setRefreshComplete();
                }
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(requestParams, PatrolEventsJson.class);
    }

    private void loadData(List<PatrolEventsBean> list) {
        // The list is cleared and notified before the empty check, so an empty reply removes the
        // old rows.
        m_items.clear();
        adapter.notifyDataSetChanged();

        boolean ifNoRecord = list == null || list.isEmpty();
        if (!ifNoRecord) {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        } else {
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams params = ll_no_record.getLayoutParams();
                // The height is the screen height minus 180dp in pixels. For example, 1280 pixels
                // at density 2 gives 1280 − 360 = 920 pixels.
                params.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(params);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        }
        setRefreshComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is the only place a load starts besides pull-down, and it runs after super.onResume
        // on every return to the screen.
        refresh(true);
    }
}
