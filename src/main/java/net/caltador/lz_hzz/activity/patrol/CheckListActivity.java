/*
 * Lists the patrol records of one river for a single month, with a month picker and pull-down
 * refresh. The river arrives as an AllRiverBean under "river", and onCreate and every request read
 * its name or sid. Picking a month opens a PickMonth_PopupWindow whose results come back as
 * handler messages. An accepted month updates month_begin and the label, then starts a request
 * whose CheckListJson result replaces the list in loadData. Tapping a row opens CheckMapActivity
 * with that record's river and check ID.
 */
package net.caltador.lz_hzz.activity.patrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import net.caltador.lz_hzz.adapter.CheckListAdapter;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.bean.CheckListBean;
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.CheckListJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.DateUtil;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;
import net.caltador.lz_hzz.widget.PickMonth_PopupWindow;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CheckListActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_month_item)
    private TextView tv_month_item;
    @ViewInject(R.id.rl_month_item)
    private RelativeLayout rl_month_item;
    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;
    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    /**
     * A new popup is built on each open, and this reference is dropped again when the close
     * message arrives.
     */
    private PickMonth_PopupWindow pickMonth_popupWindow;
    /**
     * Message code handed to the popup for its close notice; handleMessage answers it by showing
     * the virtual keys again and dropping the popup.
     */
    private final int CLOSE_POPUPWINDOW = 5;
    /**
     * Message code for a picked month, handed to the popup together with handler.
     */
    public static final int PICKMONTH_BEGIN_FLAG = 3;
    /**
     * Earliest date the picker offers; date_end becomes the first day of the current month in
     * onCreate, so the picker range ends at the current month.
     */
    private String date_begin = "2017-1-1";
    private String date_end = "";
    /**
     * month_begin is the month being shown, kept as its first day in yyyy-M-d form; month_end
     * stays at the current month and is the bound a picked month is checked against.
     */
    private String month_begin;
    private String month_end;

    private CheckListAdapter adapter;
    private AllRiverBean riverbase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The river is read before super.onCreate, from saved state after recreation or otherwise
        // from the launching intent's extras.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river"))
                riverbase = (AllRiverBean) savedInstanceState
                        .getSerializable("river");
        } else {
            if (getIntent().getExtras().containsKey("river"))
                riverbase = (AllRiverBean) getIntent().getSerializableExtra(
                        "river");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        x.view().inject(this);
        // Today is formatted as yyyy-M-d, parsed back and reformatted as yyyy-M- with 1 appended,
        // which gives the first day of this month with no leading zeros; date_end, month_begin and
        // month_end all start from that value.
        date_end = DateUtil.parseDate2String(new Date(), "yyyy-M-d");
        month_begin = DateUtil.parseDate2String(
                DateUtil.parseString2Date(date_end, "yyyy-M-d"), "yyyy-M-")
                + "1";
        date_end = month_begin;
        month_end = month_begin;

        // The label shows month_begin as the year and a two-digit month.
        changDate();

        // The adapter shares the m_items list that loadData clears and refills, so
        // notifyDataSetChanged is all it needs after a change.
        adapter = new CheckListAdapter(this, R.layout.check_list_item,
                m_items);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doJumpDetailActivity(position);
            }
        });

        // Only pull-down reloads; pull-up is left empty because one request fetches the whole
        // month.
        sv_content
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        refresh(true);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    }
                });
        refresh(true);
        tv_titlebar_title.setText(riverbase.getName() + "巡查");
    }

    /**
     * Passes a new RiverBase rather than the AllRiverBean because CheckMapActivity casts its
     * "river" extra to RiverBase; the row's check ID goes along under "checkID". Positions past
     * the end of the list are ignored.
     */
    private void doJumpDetailActivity(int position) {
        if (m_items == null || position >= m_items.size()) {
            return;
        }
        Intent intent = new Intent(this, CheckMapActivity.class);
        Bundle b = new Bundle();
        RiverBase riverbase = new RiverBase();
        riverbase.setSid(m_items.get(position).getRiverID());
        riverbase.setName(m_items.get(position).getRelateName());
        b.putSerializable("river", riverbase);
        b.putString("checkID",m_items.get(position).getID());
        intent.putExtras(b);
        startActivity(intent);
    }

    @Event(value = R.id.rl_month_item, type = View.OnClickListener.class)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.rl_month_item:
                doPopMonthWindow();
                break;
            default:
                break;
        }
    }


    private void closePopWindow() {
        this.pickMonth_popupWindow = null;
        System.gc();
    }

    private void changDate() {
        tv_month_item.setText(DateUtil.parseDate2String(DateUtil.parseString2Date(month_begin, "yyyy-M-d"), "yyyy年MM月"));
    }

    /**
     * The picker gets the allowed range, the current month, the handler and both message codes it
     * reports with; virtual keys stay hidden until CLOSE_POPUPWINDOW arrives.
     */
    private void doPopMonthWindow() {
        this.pickMonth_popupWindow = new PickMonth_PopupWindow(this, handler, PICKMONTH_BEGIN_FLAG, CLOSE_POPUPWINDOW, date_begin, date_end, month_begin);
        pickMonth_popupWindow.showAtLocation(rl_month_item, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pickMonth_popupWindow.setOutsideTouchable(true);
        hiddenVirtualKey();
    }

    /**
     * Created on the activity's thread, so work posted to it from setAutoRefreshing runs on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PICKMONTH_BEGIN_FLAG:
                    String month = msg.getData().getString("date");
                    // The picked date is expected as yyyy-MM-dd and is reformatted to yyyy-M-d, so
                    // leading zeros do not upset the string comparison with month_begin; for
                    // example, month 03 becomes 3. Picking the month already shown does nothing,
                    // and a month after month_end only shows a toast.
                    if (month != null && month.length() > 0) {
                        if (month.split("-").length == 3) {
                            String monthString = DateUtil.parseDate2String(DateUtil.parseString2Date(month, "yyyy-MM-dd"), "yyyy-M-d");
                            if (!monthString.equals(month_begin)) {
                                if (DateUtil.parseString2Date(monthString, "yyyy-M-d").after(DateUtil.parseString2Date(month_end,"yyyy-M-d"))) {
                                    ToastUtil.show("起始时间不能大于截止时间");
                                } else {
                                    month_begin = monthString;
                                    changDate();
                                    setAutoRefreshing();
                                }
                            }
                        }
                    }
                    break;
                case CLOSE_POPUPWINDOW:
                    showVirtualKey();
                    closePopWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Backing list of the adapter; only loadData changes it.
     */
    private List<CheckListBean> m_items = new ArrayList<>();

    /**
     * The flag is not read. When the network check fails, the refresh header is stopped so it does
     * not keep spinning.
     */
    private void refresh(boolean refresh) {
        if (isNetConnect(true)) {
            doRequestNewsDynamic();
        } else {
            setRefreshComplete();
        }
    }

    /**
     * Sends the year as yyyy and the month as M (no leading zero), both taken from month_begin,
     * together with the river's sid.
     */
    private void doRequestNewsDynamic() {
        RequestParams params = new RequestParams(InterfaceConfig.RIVER_PATROL_LIST);
        params.addBodyParameter("year",DateUtil.parseDate2String(
                DateUtil.parseString2Date(month_begin, "yyyy-M-d"), "yyyy"));
        params.addBodyParameter("month",DateUtil.parseDate2String(
                DateUtil.parseString2Date(month_begin, "yyyy-M-d"), "M"));
        params.addBodyParameter("riverID",riverbase.getSid());

        InvokeRequest<BaseJson> request = new InvokeRequest<BaseJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isOk, BaseJson json) {
                CheckListJson responseData = (CheckListJson) json;
                // A non-"0" ret with a message shows that message, but the data is still passed
                // on, so an error that carries no data ends in the empty panel.
                if (isOk) {
                    if (!responseData.getRet().equals("0")
                            && !StringUtils.isEmpty(responseData.getMsg()))
                        ToastUtil.show(responseData.getMsg());

                    loadData(responseData.getData());
                } else {
                    setRefreshComplete();
                }
                setRefreshComplete();
            }

            @Override
            public void onClosePress() {

            }
        });
        request.post(params, CheckListJson.class);
    }

    /**
     * The list is cleared and the adapter notified first, so old rows disappear even when the new
     * result is empty.
     */
    private void loadData(List<CheckListBean> list) {
        m_items.clear();
        adapter.notifyDataSetChanged();
        if (list == null || list.isEmpty()) {
            // The empty panel is sized to the screen height minus 115 dp only when it changes from
            // hidden to shown.
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams p = ll_no_record.getLayoutParams();
                p.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(115);
                ll_no_record.setLayoutParams(p);
                ll_no_record.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            // Records without a river ID get the current river's sid, so doJumpDetailActivity
            // always has one to pass on.
            for (CheckListBean info : list){
                if (StringUtils.isEmpty(info.getRiverID()))
                    info.setRiverID(riverbase.getSid());
            }
            m_items.addAll(list);

            adapter.notifyDataSetChanged();
        }
        setRefreshComplete();
    }

    private void setRefreshComplete() {
        sv_content.onRefreshComplete();
    }

    /**
     * The background thread only schedules work on handler; after 200 ms the header is shown and
     * the request starts on the handler's thread.
     */
    private void setAutoRefreshing() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sv_content.setRefreshing();
                        // PullToRefresh 2.1.1 的 setRefreshing 只显示刷新头，不回调 onPullDownToRefresh
                        refresh(true);
                    }
                }, 200);
            }
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the river so that both onCreate and onRestoreInstanceState can get it back after
        // recreation.
        if (riverbase != null)
            outState.putSerializable("river", riverbase);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river"))
                riverbase = (AllRiverBean) savedInstanceState
                        .getSerializable("river");
        }
    }
}
