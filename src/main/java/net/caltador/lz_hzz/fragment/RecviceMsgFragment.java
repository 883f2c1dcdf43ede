/*
 * Shows the messages received by the logged-in user in a pull-to-refresh scroll view. refresh
 * checks the network and posts the stored user_id to the receive-message service. The reply
 * replaces the whole list through loadData, which switches between the list and an empty-state
 * panel. A refresh runs on creation, on pull-down, and whenever the fragment becomes visible to
 * the user while added.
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
import net.caltador.lz_hzz.adapter.ReciveMsgListAdapter;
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

//接收消息
public class RecviceMsgFragment extends Fragment {

    @ViewInject(R.id.sv_content)
    //刷新布局
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.lv_news)
    //接收的消息列表
    private OtherListView lv_news;
    @ViewInject(R.id.ll_no_record)
    //列表为空时显示内容
    private LinearLayout ll_no_record;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * keeps the same reference.
     */
    private List<MsgBean> m_items = new ArrayList<MsgBean>();
    private ReciveMsgListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recive_msg, container, false);
        x.view().inject(this, view);
        //新建消息列表、布局的adapter
        adapter = new ReciveMsgListAdapter(getContext(), R.layout.recive_mag_list, m_items);
        //消息列表绑定消息适配器
        lv_news.setAdapter(adapter);
        //刷新布局设置刷新事件
        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refresh(true);
            }

            // Pull-up is not handled, so there is no paging and each refresh reloads every
            // message.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }
        });
        //触发刷新
        refresh(true);
        return view;
    }

    //刷新方法
    private void refresh(boolean is_refresh) {
        // Without a network a toast is shown and the pull indicator is stopped at once, so the
        // spinner does not hang.
        if (isNetConnect(true)) {
            doRequestReciveMsg();
        } else {
            setRefreshComplete();
        }
    }

    /**
     * 请求接收消息的方法
     */
    private void doRequestReciveMsg() {
        RequestParams rp = new RequestParams(InterfaceConfig.GET_RECIVE_MSG);
        rp.addBodyParameter("userid", SpUtils.getInstance(getContext()).getString("user_id", ""));
        new InvokeRequest<MsgJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccess, BaseJson json) {
                MsgJson object = (MsgJson) json;
                if (isSuccess) {
                    // A ret other than "0" shows its message but still passes the list on, so a
                    // null or empty list turns into the empty-state panel.
                    if (!object.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(object.getMsg())) {
                            ToastUtil.show(object.getMsg());
                        }
                    }
                    loadData(object.getList());
                } else {
                    // The refresh is completed on every outcome; on success loadData completes it
                    // as well.
                    setRefreshComplete();
                }
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {

            }
        }).post(rp, MsgJson.class);
    }

    /**
     * 加载数据方法
     *
     * @param list
     */
    private void loadData(List<MsgBean> list) {
        // The list is cleared and the adapter notified first, so old messages never remain beside
        // the new ones or when the reply is empty.
        m_items.clear();
        adapter.notifyDataSetChanged();
        boolean empty = list == null || list.isEmpty();
        if (!empty) {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        } else { // 无数据
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams lp = ll_no_record.getLayoutParams();
                // The empty panel is sized to the screen height minus 180dp. For example a 1920px
                // screen at density 3 gives about 1920 − 540 = 1380px. It is resized only when it
                // switches from GONE to VISIBLE.
                lp.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(lp);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        }
        setRefreshComplete();
    }

    /**
     * 刷新完成触发的方法
     */
    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    //切换为该页面是加载列表
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the fragment is attached, so isAdded guards the request; a
        // page that is hidden is skipped too.
        if (isAdded() && !isHidden()) {
            if (isVisibleToUser) {
                refresh(true);
            }
        }
    }

    /**
     * 判断网络是否连接
     *
     * @param toast
     * @return
     */
    public boolean isNetConnect(boolean toast) {
        // When toast is true, a missing connection is reported with the error_network string.
        if (CommonUtil.isNetworkConnected(getContext())) {
            return true;
        } else {
            if (toast)
                ToastUtil.show(getString(R.string.error_network));
        }
        return false;
    }
}
