/*
 * Shows a pull-to-refresh list of messages fetched from the server for the user id kept in shared
 * preferences. A refresh runs when the view is created, when the user pulls down, and when the
 * fragment becomes visible to the user. Each refresh checks the network, posts a request and hands
 * the returned list to loadData. loadData replaces the shared m_items list that the adapter
 * renders, or shows a placeholder sized to the screen when the list is empty. The paths shown end
 * by calling setRefreshComplete so the pull-to-refresh header is released.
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
import net.caltador.lz_hzz.adapter.SendMsgListAdapter;
import net.caltador.lz_hzz.databean.bean.MsgBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.MsgJson;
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

public class SendMsgFragment extends Fragment {
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;
    /**
     * Backing list shared with the adapter; it is changed only in loadData, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<MsgBean> m_items = new ArrayList<MsgBean>();
    private SendMsgListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_msg, container, false);
        // Fills the @ViewInject fields from the inflated view; everything below uses them, so this
        // must run before the adapter and listener are set.
        x.view().inject(this, view);
        adapter = new SendMsgListAdapter(getContext(), R.layout.send_msg_list, m_items);
        lv_news.setAdapter(adapter);
        // Only pull-down triggers a reload; pull-up is left empty, so there is no paging and each
        // refresh reloads the whole list.
        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        // Initial load as soon as the view and adapter exist.
        refresh(true);
        return view;
    }

    private void refresh(boolean show_dialog) {
        // With no connection the error toast is shown and the header is closed at once, so it does
        // not stay spinning.
        if (isNetConnect(true)) {
            doRequestSendMsg();
        } else {
            setRefreshComplete();
        }
    }

    private void doRequestSendMsg() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_SEND_MSG);
        // The user id comes from shared preferences under "user_id" and defaults to an empty
        // string when absent.
        params.addBodyParameter("userid",
                SpUtils.getInstance(getContext()).getString("user_id", ""));
        InvokeRequest<MsgJson> request = new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccess, BaseJson json) {
                MsgJson msgJson = (MsgJson) json;
                if (isSuccess) {
                    // A non-"0" ret with a message is shown as a toast, but the list is still
                    // passed to loadData, so whatever list came back is displayed either way.
                    if (!msgJson.getRet().equals("0") && !StringUtils.isEmpty(msgJson.getMsg()))
                        ToastUtil.show(msgJson.getMsg());
                    loadData(msgJson.getList());
                } else {
                    setRefreshComplete();
                }
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {

            }
        });
        // The request runs asynchronously; the list only changes later, inside onFinished.
        request.post(params, MsgJson.class);
    }

    private void loadData(List<MsgBean> result) {
        // Clearing and notifying first empties the list on screen even when the new result is null
        // or empty.
        m_items.clear();
        adapter.notifyDataSetChanged();
        boolean noData = result == null || result.isEmpty();
        if (!noData) {
            if (ll_no_record.getVisibility() == View.VISIBLE)
                ll_no_record.setVisibility(View.GONE);
            m_items.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams params = ll_no_record.getLayoutParams();
                // The placeholder fills the screen height minus 180 dp; e.g. on a 1920 px screen
                // at density 3, 1920 - 540 = 1380 px.
                params.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(params);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        }
        setRefreshComplete();
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded guards against calls made before the fragment is attached, when the injected
        // views do not exist yet; only an attached, non-hidden, visible page reloads.
        if (isAdded() && !isHidden() && isVisibleToUser)
            refresh(true);
    }

    /**
     * Returns true when connected; otherwise returns false and, if showToast is set, shows the
     * network error string.
     */
    public boolean isNetConnect(boolean showToast) {
        if (CommonUtil.isNetworkConnected(getContext()))
            return true;
        if (showToast)
            ToastUtil.show(getString(R.string.error_network));
        return false;
    }
}
