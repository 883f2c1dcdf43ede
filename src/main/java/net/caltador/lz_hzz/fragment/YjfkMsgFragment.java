/*
 * Shows the messages for the logged-in user in a pull-to-refresh list and reloads the whole list
 * each time. onCreateView wires pull-down to refresh and loads once. setUserVisibleHint reloads
 * again whenever the fragment becomes visible while added and not hidden. refresh checks
 * connectivity and calls doRequestYjfkMsg, which posts the stored user id. The reply goes to
 * loadData, which replaces m_items and shows or hides the no-record placeholder. There is no
 * paging, and pull-up does nothing.
 */
package net.caltador.lz_hzz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.adapter.YjfkMsgAdapter;
import net.caltador.lz_hzz.databean.bean.YjfkMsgBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.YjfkMsgJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class YjfkMsgFragment extends Fragment {

    /**
     * Rows shared with the adapter; loadData replaces the whole list on each reply.
     */
    private List<YjfkMsgBean> m_items = new ArrayList<>();
    private YjfkMsgAdapter adapter;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mview = inflater.inflate(R.layout.fragment_yjfk_msg, container, false);
        x.view().inject(this, mview);
        adapter = new YjfkMsgAdapter(getContext(), R.layout.yjfk_msg_list, m_items);
        lv_news.setAdapter(adapter);
        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down reloads the full list.
                refresh(true);
            }

            // Pull-up has no action because the list is loaded in one request.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        refresh(true);
        return mview;
    }

    /**
     * Offline, a toast is shown and the pull indicator is released without sending a request.
     */
    private void refresh(boolean isFirst) {
        if (isNetConnect(true)) {
            doRequestYjfkMsg();
        } else {
            setRefreshComplete();
        }
    }

    private void doRequestYjfkMsg() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_SEND_HZB_MESSAGE);
        // An empty string is sent when no user id is stored.
        params.addBodyParameter("userid", SpUtils.getInstance(getContext()).getString("user_id", ""));

        new InvokeRequest(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccessful, BaseJson baseJson) {
                YjfkMsgJson json = (YjfkMsgJson) baseJson;
                if (isSuccessful) {
                    // A non-zero ret with a message is shown as a toast, but the list is still
                    // replaced by whatever the reply carries.
                    if (!json.getRet().equals("0") && !StringUtils.isEmpty(json.getMsg())) {
                        ToastUtil.show(json.getMsg());
                    }
                    loadData(json.getList());
                } else {
                    setRefreshComplete();
                }
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {

            }
        }).post(params, YjfkMsgJson.class);
    }

    private void loadData(List<YjfkMsgBean> data) {
        // Rows are cleared and the adapter notified first, so an empty reply leaves an empty list
        // rather than the old rows.
        m_items.clear();
        adapter.notifyDataSetChanged();
        boolean isEmpty = data == null || data.isEmpty();
        if (!isEmpty) {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(data);
            adapter.notifyDataSetChanged();
        } else if (ll_no_record.getVisibility() == View.GONE) {
            ViewGroup.LayoutParams layoutParams = ll_no_record.getLayoutParams();
            layoutParams.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
            ll_no_record.setLayoutParams(layoutParams);
            ll_no_record.setVisibility(View.VISIBLE);
        }
        setRefreshComplete();
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    /**
     * Pager adapters call this when the visible page changes. The isAdded check stops a reload
     * before the fragment is attached, when getContext is not yet usable.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isAdded() && !isHidden() && isVisibleToUser) {
            refresh(true);
        }
    }

    /**
     * Asks CommonUtil for connectivity and shows the network error text on failure when
     * isShowToast is true.
     */
    public boolean isNetConnect(boolean isShowToast) {
        if (CommonUtil.isNetworkConnected(getContext())) {
            return true;
        } else {
            if (isShowToast) {
                ToastUtil.show(getString(R.string.error_network));
            }
            return false;
        }
    }

}
