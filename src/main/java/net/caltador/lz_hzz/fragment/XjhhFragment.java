/*
 * Shows a paged, searchable list of rivers belonging to the river passed in the arguments under
 * "riverbase", and opens a web page for a tapped row. onCreateView injects the views, binds the
 * adapter to m_items and routes the search click, pull-down and pull-up to refresh. refresh moves
 * the shared page counter and calls request, which posts the page, a page size of 20, the search
 * text and the river id; the reply goes to loadData, which replaces the rows on "down" and appends
 * them otherwise. jumpToInfo asks the server for a page address and starts webViewActivity with
 * the row's name and that address. The loading dialog pd is shown before each request and
 * cancelled from each request's callback.
 */
package net.caltador.lz_hzz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.webViewActivity;
import net.caltador.lz_hzz.adapter.AllriversAdapter;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.beanjson.AllRiverJson;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.LoadingDialog;
import net.caltador.lz_hzz.widget.OtherListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class XjhhFragment extends Fragment {

    /**
     * Loading dialog that the user cannot cancel, shared by the list request and the detail
     * lookup.
     */
    protected LoadingDialog pd = null;
    @ViewInject(R.id.lv_rivers)
    private OtherListView lv_rivers;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    private AllriversAdapter adapter;
    /**
     * Rows shown by the adapter; loadData appends each new page here and then notifies the
     * adapter.
     */
    private List<AllRiverBean> m_items = new ArrayList<>();
    /**
     * Set only from the arguments; request reads its sid for every call, so it must exist before
     * the first refresh.
     */
    private AllRiverBean riverbase;
    /**
     * Page number starting at 1, moved by refresh and stepped back whenever a pull-up gets no
     * reply.
     */
    private int page = 1;

    /**
     * onCreateView reads "riverbase" from these arguments.
     */
    public static XjhhFragment newInstance(Bundle args) {
        XjhhFragment fragment = new XjhhFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mMainView = inflater.inflate(R.layout.fragment_xjhh, container, false);
        x.view().inject(this, mMainView);
        pd = new LoadingDialog(getContext());
        pd.setCancelable(false);
        // getArguments() is dereferenced directly, so the fragment needs arguments, as newInstance
        // provides.
        if (getArguments().containsKey("riverbase")) {
            riverbase = (AllRiverBean) getArguments().getSerializable("riverbase");
        }
        // The inner-click callbacks do nothing, so only whole-row taps act, through the item
        // listener below.
        adapter = new AllriversAdapter(getContext(), R.layout.announcement_list_item, m_items, new AllriversAdapter.OnItemInnerClickListener() {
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
                // The tapped row is taken from the adapter and its detail page is looked up.
                jumpToInfo((AllRiverBean) adapter.getItem(position));
            }
        });

        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap that comes too soon is dropped, so one search click sends one
                // request.
                if (BaseActivity.isFastDoubleClick()) {
                    return;
                }
                // A search starts again from page 1; request reads the current text from
                // et_search.
                refresh("down");
            }
        });
        //下啦刷新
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

        // First load as soon as the view is built.
        refresh("down");
        return mMainView;
    }

    /**
     * "down" resets to page 1, and loadData later clears the list. Any other value advances one
     * page and appends, and steps back when no page comes. For example, after a fresh load and
     * two pull-ups, the next request asks for page 3.
     */
    private void refresh(String type) {
        if (type.equals("down"))
            page = 1;
        else
            page++;
        // Offline, isNetConnect shows a toast. The page step of a pull-up is undone so that the
        // next pull asks for the same page, and the pull indicator is released.
        if (isNetConnect(true)) {
            request(type);
        } else {
            if (!type.equals("down")) page--;
            setRefreshComplete();
        }
    }

    /**
     * Asks CommonUtil for connectivity, and on failure shows the network error text only when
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

    /**
     * Every refresh path must end here, or the pull-to-refresh header keeps spinning.
     */
    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    private void request(String type) {
        pd.show();
        RequestParams requestParams = new RequestParams(InterfaceConfig.GET_XJ_RIVER);
        requestParams.addBodyParameter("pageNumber", String.valueOf(page));
        // Each request asks for 20 rows.
        requestParams.addBodyParameter("pageSize", "20");
        // Trimmed search text; an empty box sends an empty name.
        requestParams.addBodyParameter("name", et_search.getText().toString().trim());
        requestParams.addBodyParameter("riverID", riverbase.getSid());
        new InvokeRequest(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccessful, BaseJson baseJson) {
                // The cast holds because AllRiverJson.class is passed to post below.
                AllRiverJson json = (AllRiverJson) baseJson;
                if (isSuccessful) {
                    // A non-zero ret with a message is shown as a toast, but whatever data came
                    // back is still loaded.
                    if (!json.getRet().equals("0") && !StringUtils.isEmpty(json.getMsg())) {
                        ToastUtil.show(json.getMsg());
                    }
                    loadData(json.getData(), type);
                } else {
                    // A failed pull-up steps the page back, as in the offline case.
                    if (!type.equals("down")) page--;
                    setRefreshComplete();
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(requestParams, AllRiverJson.class);
    }

    /**
     * On "down" the adapter is cleared first, so page 1 replaces the old rows. Any other type
     * appends.
     */
    private void loadData(List<AllRiverBean> data, String type) {
        if (type.equals("down")) {
            adapter.clear();
        }
        boolean isEmpty = data == null || data.isEmpty();
        if (!isEmpty) {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(data);
            adapter.notifyDataSetChanged();
        } else if (type.equals("down") && ll_no_record.getVisibility() == View.GONE) {
            ViewGroup.LayoutParams layoutParams = ll_no_record.getLayoutParams();
            // Fills the screen height less 180 dp; for example, a 1920 px screen at density 3
            // gives 1920 - 540 = 1380 px.
            layoutParams.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
            ll_no_record.setLayoutParams(layoutParams);
            ll_no_record.setVisibility(View.VISIBLE);
        }
        setRefreshComplete();
    }

    /**
     * GETs the detail address with type "myriver", the row's river id and water type, and opens it
     * in webViewActivity.
     */
    private void jumpToInfo(AllRiverBean allRiverBean) {
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_HTML_ADDRESS);
        params.addBodyParameter("type", "myriver");
        params.addBodyParameter("riverID", allRiverBean.getSid());
        params.addBodyParameter("waterType", allRiverBean.getWaterType());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // ret "0" means msg holds the address to open; any other ret means msg is
                    // error text, which is shown as a toast.
                    if ("0".equals(jsonObject.getString("ret"))) {
                        Intent intent = new Intent(getActivity(), webViewActivity.class);
                        Bundle bundle = new Bundle();
                        // The row name and the address travel to webViewActivity as the "name" and
                        // "url" extras.
                        bundle.putSerializable("name", allRiverBean.getName());
                        bundle.putSerializable("url", jsonObject.getString("msg"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastUtil.show(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks "ret" or "msg" is only logged, and no page
                    // opens.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show("无法连接服务器");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog is
                // dismissed on every outcome.
                pd.cancel();
            }
        });
    }
}
