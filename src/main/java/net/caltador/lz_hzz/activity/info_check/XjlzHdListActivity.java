/*
 * Lists the sub-reaches under one river in pages of 20, with a name search and two level filters,
 * and opens XjlzInfoActivity for a tapped row. getRiverSearchForm loads the filter options once at
 * start. Choosing an option, tapping search or pulling down calls refresh("down"), which reloads
 * page 1, while pulling up asks for the next page. refresh passes to request, whose result reaches
 * loadData; loadData either replaces or extends the rows and shows a placeholder when the first
 * page is empty. page, hllevel and hdlevel are shared state read by every request.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.beanjson.AllRiverJson;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class XjlzHdListActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    @ViewInject(R.id.lv_rivers)
    private OtherListView lv_rivers;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;

    /**
     * The list given to the adapter. loadData appends each received page to it and then notifies
     * the adapter.
     */
    private List<AllRiverBean> m_items = new ArrayList<AllRiverBean>();
    private AllriversAdapter adapter;
    /**
     * The page last requested, starting at 1. refresh moves it, and it steps back when a next-page
     * request does not complete.
     */
    private int page = 1;

    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;

    @ViewInject(R.id.date2)
    private TextView date2;
    @ViewInject(R.id.date3)
    private TextView date3;

    @ViewInject(R.id.dateLayout2)
    private LinearLayout dateLayout2;
    @ViewInject(R.id.dateLayout3)
    private LinearLayout dateLayout3;

    /**
     * The parent river from the intent or the saved state. Its name is the title and its sid is
     * sent as riverID, so it must be present.
     */
    private AllRiverBean riverbase;

    /**
     * Filter option objects from the search form, each with a "label" and a "value". They start
     * empty and are replaced when the form loads.
     */
    private JSONArray hllevelArray = new JSONArray();
    private JSONArray hdlevelArray = new JSONArray();
    /**
     * The labels of those options in the same order, so a dialog index picks the matching object.
     * They stay null until the form loads.
     */
    private String[] hllevels, hdlevels;

    /**
     * The chosen filter values, sent with every list request. They start empty and change only in
     * showSearchDialog.
     */
    private String hllevel = "", hdlevel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A saved bundle wins over the intent, and only the river is carried across recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                this.riverbase = (AllRiverBean) savedInstanceState
                        .getSerializable("river");
            }
        } else {
            if (getIntent().getExtras().containsKey("river")) {
                this.riverbase = (AllRiverBean) getIntent().getSerializableExtra(
                        "river");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjlz_hd_list);
        x.view().inject(this);
        tv_titlebar_title.setText(riverbase.getName());

        // Both inner-click callbacks are empty, so only taps on a whole row do anything here.
        adapter = new AllriversAdapter(XjlzHdListActivity.this,
                R.layout.announcement_list_item, m_items, new AllriversAdapter.OnItemInnerClickListener() {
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
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // 跳转
                jumpToInfo(adapter.getItem(position));
            }
        });

        rl_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search runs as a fresh page-1 load, and request reads the current search
                // text.
                if (isFastDoubleClick())
                    return;
                refresh("down");
            }
        });

        sv_content
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    // 下拉刷新
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        refresh("down");
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        refresh("up");
                    }
                });

        dateLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The filter dialogs open only after getRiverSearchForm has filled the label
                // arrays; before that, taps do nothing.
                if (hllevels != null) {
                    showSearchDialog(hllevels, "2");
                }
            }
        });

        dateLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hdlevels != null) {
                    showSearchDialog(hdlevels, "3");
                }
            }
        });

        // The form load and the first list load start together, so the first list request goes out
        // with empty filter values.
        getRiverSearchForm();

        refresh("down");
    }

    /**
     * Shows the labels as a list: type "2" sets the hllevel filter and "3" sets the hdlevel
     * filter. For example, picking the entry at index 2 under "2" reads the value of
     * hllevelArray's third object, shows its label in date2 and reloads from page 1.
     */
    private void showSearchDialog(String dateString[], final String type) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(XjlzHdListActivity.this);
        mBuilder.setItems(dateString, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    switch (type) {
                        case "2":
                            hllevel = hllevelArray.getJSONObject(which).getString("value");
                            date2.setText(dateString[which]);
                            break;
                        case "3":
                            hdlevel = hdlevelArray.getJSONObject(which).getString("value");
                            date3.setText(dateString[which]);
                            break;
                    }
                    // refresh sits inside the try, so a JSON error while reading the value skips
                    // both the label change and the reload.
                    refresh("down");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mBuilder.setNegativeButton("取消", null);
        mBuilder.show();
    }

    private void getRiverSearchForm() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_SEARCH_FORM);
        // The user id comes from stored preferences, with an empty string when none is saved.
        params.addBodyParameter("userid", SpUtils.getInstance(XjlzHdListActivity.this).getString("user_id", ""));
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    String ret = resultObject.getString("ret");
                    // A ret of "0" means the options can be read. Any other ret shows the server's
                    // msg and leaves the filters as they were.
                    if (ret.equals("0")) {
                        hllevelArray = resultObject.getJSONArray("hllevel");
                        hllevels = new String[hllevelArray.length()];
                        // Labels are copied out in order, which keeps index i of hllevels tied to
                        // object i of hllevelArray.
                        for (int i = 0; i < hllevelArray.length(); i++) {
                            hllevels[i] = hllevelArray.getJSONObject(i).getString("label");
                        }

                        hdlevelArray = resultObject.getJSONArray("hdlevel");
                        hdlevels = new String[hdlevelArray.length()];
                        for (int i = 0; i < hdlevelArray.length(); i++) {
                            hdlevels[i] = hdlevelArray.getJSONObject(i).getString("label");
                        }
                    } else {
                        ToastUtil.show(resultObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancels and the finish callback are all ignored, so a failed load leaves the
            // filter dialogs unavailable.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 跳转到详细信息界面
     */
    private void jumpToInfo(AllRiverBean bean) {
        // The tapped bean is passed whole under "river", the same key this activity reads for its
        // own river.
        Intent toInfo = new Intent(XjlzHdListActivity.this, XjlzInfoActivity.class);
        // 传入数据
        Bundle bundle = new Bundle();
        bundle.putSerializable("river", bean);
        toInfo.putExtras(bundle);
        startActivity(toInfo);
    }

    /**
     * 刷新数据
     */
    private void refresh(String type) {
        // "down" restarts at page 1 and any other value advances one page. page changes before the
        // network check and steps back when no page comes.
        if (type.equals("down")) {
            page = 1;
        } else {
            page++;
        }
        if (isNetConnect(true)) {
            request(type);
        } else {
            if (!type.equals("down")) page--;
            // The pull indicator is released even when no request is sent.
            setRefreshComplete();
        }
    }

    /**
     * 设置刷新完毕
     */
    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    /**
     * 获取河流列表
     *
     * @param type
     */
    private void request(String type) {
        // Posts the current page, a page size of 20, the trimmed search text, the river sid and
        // both filter values. The progress dialog shown here is dismissed in onClosePress.
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_XJ_RIVER);
        params.addBodyParameter("pageNumber", String.valueOf(page));
        params.addBodyParameter("pageSize", "20");
        params.addBodyParameter("name", et_search.getText().toString().trim());
        params.addBodyParameter("riverID", riverbase.getSid());
        params.addBodyParameter("hllevel", hllevel);
        params.addBodyParameter("hdlevel", hdlevel);
        InvokeRequest<AllRiverJson> req = new InvokeRequest<>(
                new InvokeRequestListener() {
                    @Override
                    public void onFinished(boolean success, BaseJson json) {
                        AllRiverJson result = (AllRiverJson) json;
                        if (success) {
                            // A non-zero ret with a message only shows a toast; whatever data came
                            // back is still passed to loadData.
                            if (!result.getRet().equals("0")
                                    && !StringUtils.isEmpty(result.getMsg())) {
                                ToastUtil.show(result.getMsg());
                            }
                            loadData(result.getData(), type);
                        } else {
                            // On failure, a next-page request steps page back, matching refresh's
                            // handling when offline.
                            if (!type.equals("down")) page--;
                            setRefreshComplete();
                        }
                    }

                    @Override
                    public void onClosePress() {
                        pd.cancel();
                    }

                });
        req.post(params, AllRiverJson.class);
    }

    /**
     * 数据呈现
     *
     * @param list
     * @param type
     */
    private void loadData(List<AllRiverBean> list, String type) {

        // A "down" load clears the adapter first, so page 1 replaces the old rows; other loads
        // append.
        if (type.equals("down")) {
            adapter.clear();
        }
        // A null or empty page counts as no data. For example, pulling up past the last page gets
        // an empty list and leaves the rows unchanged.
        boolean hasMoreData = list != null && !list.isEmpty();
        if (hasMoreData) {
            // The placeholder is hidden again as soon as a page brings rows.
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
        }else{
            // Only an empty first page shows the placeholder, sized from the screen height; an
            // empty later page changes nothing on screen.
            if (type.equals("down") && ll_no_record.getVisibility() == View.GONE) {
                // 设置高度
                ViewGroup.LayoutParams params = ll_no_record
                        .getLayoutParams();
                params.height = DensityUtil.getScreenHeight()
                        - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(params);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        }
        setRefreshComplete();
    }

	/*************************************** 状态解析 *****************************************/

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only riverbase is saved. The page, the filters and the loaded rows are not, so a
        // recreated screen starts from page 1 with no filters.
        super.onSaveInstanceState(outState);
        if (riverbase != null) {
            outState.putSerializable("river", riverbase);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Re-reads the river that onCreate already took from the same bundle.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                this.riverbase = (AllRiverBean) savedInstanceState
                        .getSerializable("river");
            }
        }
    }

}
