/*
 * Lists the logged-in user's announcements in pages of 20 inside a pull-to-refresh scroll view. A
 * pull-down, and every onResume, reloads page 1 and replaces the list; a pull-up fetches the next
 * page and appends it. Tapping an item first posts a read mark for its id and, only if the server
 * answers ret "0", opens AnnouncementWebViewActivity with the item's aid and title. refresh,
 * request and loadData share the page counter, which is rolled back whenever a pull-up fails.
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
import net.caltador.lz_hzz.adapter.AllriversAdapter;
import net.caltador.lz_hzz.adapter.AnnouncementAdapter;
import net.caltador.lz_hzz.databean.bean.AnnouncementBean;
import net.caltador.lz_hzz.databean.beanjson.AnnouncementJson;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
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

public class AnnouncementActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;

    private List<AnnouncementBean> m_items = new ArrayList<AnnouncementBean>();
    private AnnouncementAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tv_titlebar_title.setText("通知公告");

        // Both inner-click callbacks are empty, so taps on inner controls do nothing here; only
        // whole-row clicks are handled below.
        adapter = new AnnouncementAdapter(this, R.layout.list_item, m_items, new AllriversAdapter.OnItemInnerClickListener() {
            @Override
            public void doCallPolice(int position) {
            }

            @Override
            public void doCallManager(int position) {
            }
        });
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Three fields are read from the tapped row: id goes to the read mark, while aid
                // and title travel to the detail page.
                String aid = adapter.getItem(position).getAid();
                String title = adapter.getItem(position).getTitle();

                String id_temp = adapter.getItem(position).getId();
                doJump(id_temp, aid, title);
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
    }

    /**
     * One-based page number sent with each request; a pull-down resets it to 1.
     */
    private int page = 1;
    private void refresh(String type) {
        if(type.equals("down")) {
            page = 1;
        } else {
            // The page is advanced before the request and stepped back if it fails, so the next
            // pull-up asks for the same page again.
            page++;
        }
        // When offline the request is skipped but the pull indicator still has to be stopped; for
        // example, page 3 goes to 4 on a pull-up and back to 3 with no network.
        if(isNetConnect(true) == true) {
            request(type);
        } else {
            if (type.equals("up")) page--;
            setRefreshComplete();
        }
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    @Override
    public void onResume() {
        // Runs each time the screen comes to the front, so returning from the detail page reloads
        // the first page and drops any pages appended earlier.
        refresh("down");
        super.onResume();
    }

    // Marks the announcement as read, then opens its detail page
    private void doJump(String id, final String aid, final String name) {
        RequestParams params = new RequestParams(InterfaceConfig.READ_ANNOUNCEMENT);
        params.addBodyParameter("id", id);
        new InvokeRequest<BaseJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                if (success) {
                    if(json.getRet().equals("0")) {
                        Intent intent = new Intent(AnnouncementActivity.this, AnnouncementWebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("aid", aid);
                        bundle.putSerializable("title", name);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    else {
                        if(!StringUtils.isEmpty(json.getMsg()))
                            ToastUtil.show(json.getMsg());
                    }
                } else {
                    if(json != null && !StringUtils.isEmpty(json.getMsg()))
                        ToastUtil.show(json.getMsg());
                }
            }
            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, BaseJson.class);
    }

    /**
     * type is passed through so that loadData knows whether to replace or append; page is read
     * when the call is made, so refresh must update it before calling here.
     */
    private void request(final String type) {
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_ANNOUNCEMENT);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("page", String.valueOf(page));
        new InvokeRequest<AnnouncementJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson table) {
                AnnouncementJson announcementJson = (AnnouncementJson) table;
                if (success) {
                    // A non-zero ret only shows the message; loadData still runs with whatever
                    // getData returns, and a null list is handled as an empty page.
                    if(!announcementJson.getRet().equals("0")) {
                        if(!StringUtils.isEmpty(announcementJson.getMsg()))
                            ToastUtil.show(announcementJson.getMsg());
                    }
                    loadData(announcementJson.getData(), type);
                } else {
                    // On a failed call a pull-up's page increment is undone and the indicator
                    // stopped; loadData is not called, so the list keeps its current rows.
                    if (type.equals("up")) page--;
                    setRefreshComplete();
                }
            }
            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, AnnouncementJson.class);
    }

    /**
     * A pull-down clears the adapter before adding, and a pull-up only appends. An empty page from
     * a pull-up leaves the list as it is and does not roll page back, so the next pull-up asks for
     * the page after it.
     */
    private void loadData(List<AnnouncementBean> list, String type) {
        if (type.equals("down")) adapter.clear();
        boolean isEmpty = (list == null || list.isEmpty());
        if (isEmpty) {
            if (type.equals("down") && ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams lps2 = ll_no_record.getLayoutParams();
                // The empty-state panel is given the screen height minus 180dp; on a 1920 px
                // screen at density 3, 180dp is 540 px, so the panel is 1380 px tall.
                lps2.height = DensityUtil.getScreenHeight()- DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(lps2);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // Reached for both empty and filled results, so every completed response stops the pull
        // indicator.
        setRefreshComplete();
    }
}
