/*
 * Lists the start and end entries of one river section, fetched from the server, with pull-down
 * refresh, an empty-state panel and an 增加 button for adding an entry. Each refresh posts the river
 * id, and the returned list replaces m_items, which the adapter displays; the list reloads when
 * the screen opens, on pull-down, and when the edit screen returns RESULT_OK. Tapping an item's
 * edit control asks for confirmation in a custom dialog, then opens StartEndActivity with that
 * entry; 增加 opens it with no entry. The add button is hidden once more than one entry exists and
 * shown again when the list comes back empty.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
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
import net.caltador.lz_hzz.adapter.RiverStartEndAdapter;
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.databean.bean.RiverStartEndBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.RiverStartEndListJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;
import net.caltador.lz_hzz.widget.OtherListView;

import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RiverStartPointActivity extends BaseActivity {

    @ViewInject(R.id.lv_news)
    private OtherListView lv_news;

    @ViewInject(R.id.sv_content)
    private PullToRefreshScrollView sv_content;

    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout ll_no_record;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(R.id.ll_parent_view)
    private LinearLayout ll_parent_view;

    /**
     * Shared with the adapter: loadData clears and refills this same list in place and never
     * replaces it, so the adapter keeps seeing it.
     */
    private List<RiverStartEndBean> m_items = new ArrayList<RiverStartEndBean>();
    private RiverStartEndAdapter adapter;
    /**
     * Holds the confirmation dialog while it is open; either button cancels it and sets the field
     * to null.
     */
    private AlertDialog builderDialog;
    private RiverBase riverbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("river")){
                riverbase=(RiverBase)savedInstanceState.getSerializable("river");
            }
        }else{
            // Without saved state, the Intent must carry extras, because getExtras() is not
            // null-checked.
            if (getIntent().getExtras().containsKey("river")) {
                riverbase = (RiverBase) getIntent().getSerializableExtra("river");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_river_start_point);
        x.view().inject(this);
        // Relies on riverbase having been found under "river"; the title and every later request
        // use it.
        tv_titlebar_title.setText(riverbase.getName());
        bt_titlebar_right.setVisibility(View.VISIBLE);
        tv_titlebar_right.setText("增加");
        tv_titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type "start" with a null bean means adding a new entry, so no "editbean" key is
                // sent.
                jumpRiverStartEnd("start", null	);
            }
        });
        adapter = new RiverStartEndAdapter(
                RiverStartPointActivity.this,
                R.layout.river_startend_item,m_items,
                new RiverStartEndAdapter.ImageItemOnItemClickListener() {
                    @Override
                    public void onItemEditClick(int position) {
                        // Ignores positions past the end: with 3 items (indices 0 to 2), position
                        // 3 fails 3 < 3 and does nothing.
                        if (m_items != null	&& position < m_items.size()) {
                            doEdit(position);
                        }
                    }
                });
        lv_news.setAdapter(adapter);

        sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // 下拉刷新
                refresh(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // The first load starts at once rather than waiting for a pull.
        refresh(true);
    }
    private void doEdit(int position) {
        if (m_items == null	|| position >= m_items.size())
            return;

            // Uses the item's own type, so an edit keeps the entry's type rather than the "start"
            // used for adding.
            doEdit_Dialog(m_items.get(position).getType(), position);

    }
    private void doEdit_Dialog(final String type, final int position) {
        // show() creates and displays the dialog first, then its window content is replaced by
        // common_dialog, so the findViewById calls below search that layout.
        builderDialog = new AlertDialog.Builder(this).show();
        builderDialog.setCancelable(false);
        builderDialog.getWindow().setContentView(R.layout.common_dialog);
        WindowManager.LayoutParams params = builderDialog.getWindow().getAttributes();
        // Four fifths of the screen width: on a 1080 px screen, 1080*4 = 4320 and 4320/5 = 864 px.
        // Multiplying before the integer division keeps the rounding loss under one pixel.
        params.width = DensityUtil.getScreenWidth()*4/ 5;
        builderDialog.getWindow().setAttributes(params);
        TextView tv_title = builderDialog.getWindow().findViewById(
                R.id.tv_title);
        TextView tv_info = builderDialog.getWindow().findViewById(
                R.id.tv_info);
        tv_title.setText("更新河段起始信息？");
        tv_title.setTextSize(16);
        LinearLayout ll_info= builderDialog.getWindow().findViewById(R.id.ll_info);
        LinearLayout ll_info_blank= builderDialog.getWindow().findViewById(R.id.ll_info_blank);
        // Hides the info row and shows a blank one, so the dialog carries only the title question.
        ll_info.setVisibility(View.GONE);
        ll_info_blank.setVisibility(View.VISIBLE);
        Button btn_left = builderDialog.getWindow()
                .findViewById(R.id.btn_left);
        Button btn_right = builderDialog.getWindow()
                .findViewById(R.id.btn_right);
        // Left confirms in green and right cancels; because the dialog is not cancelable, back
        // presses and outside taps do nothing and one of these buttons must close it.
        btn_left.setText("确定");
        btn_left.setTextColor(getResources().getColor(R.color.green));
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setTextColor(getResources().getColor(R.color.black));
        btn_right.setText("取消");
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderDialog.cancel();
                builderDialog = null;
                // The entry is looked up again at confirm time, using the index captured when the
                // dialog opened.
                jumpRiverStartEnd(type, m_items.get(position));
                System.gc();
            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builderDialog.cancel();
                builderDialog = null;
                System.gc();
            }
        });

    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(riverbase!=null)
            outState.putSerializable("river",riverbase);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("river")) {
            riverbase=(RiverBase)savedInstanceState.getSerializable("river");
        }
    }

    private void jumpRiverStartEnd(String type, RiverStartEndBean bean) {
        Intent intent=new Intent(this,StartEndActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("river",riverbase);
        if(bean!=null)
            bundle.putSerializable("editbean",bean);
        bundle.putString("type",type);
        intent.putExtras(bundle);
        // Request code 100 is matched in onActivityResult to reload the list after the edit screen
        // finishes.
        startActivityForResult(intent,100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK together with request code 100 triggers a reload; a cancelled edit leaves
        // the list unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                refresh(true);
            }
        }
    }


    // 数据刷新
    private void refresh(boolean first) {
        // 网络
        if (isNetConnect(true)) {
            // With a connection the request goes out and loadData later ends the refresh; without
            // one, the pull spinner is stopped straight away.
            doRequestNewsDynamic();
        } else {
            // 网络失败，停止刷新
            setRefreshComplete();
        }
    }

    // 请求数据
    private void doRequestNewsDynamic() {

        RequestParams params = new RequestParams(InterfaceConfig.GET_RIVER_STARTEND);
        // The river's sid is the only parameter, and the reply is parsed as RiverStartEndListJson.
        params.addBodyParameter("riverID", riverbase.getSid());
        InvokeRequest invoke = new InvokeRequest(new InvokeRequestListener() {
            @Override
            public void onClosePress() {
            }

            @Override
            public void onFinished(boolean isNetSuccess, BaseJson json) {
                RiverStartEndListJson listJson = (RiverStartEndListJson) json;
                if (isNetSuccess) {// 网络成功,加载网络内容
                    // A ret other than "0" shows msg when it has text, yet loadData still runs
                    // with whatever data came back, so the list is cleared and the empty panel can
                    // appear.
                    if (!listJson.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(listJson.getMsg())) {
                            ToastUtil.show(listJson.getMsg());
                        }
                    }
                    loadData(listJson.getData());

                } else {// 网络失败，停止刷新
                    // On network failure the current rows stay and only the pull spinner stops.
                    setRefreshComplete();
                }

            }

        });

        invoke.post(params, RiverStartEndListJson.class);
    }

    private void loadData(List<RiverStartEndBean> list) {
        // Clears and notifies first, so old rows disappear even when the new list is empty.
        m_items.clear();
        adapter.notifyDataSetChanged();
        boolean isEmpty = false;
        // null and an empty list are handled the same way: both lead to the no-record panel.
        if (list == null || list.isEmpty()) {
            isEmpty = true;
        }
        if (!isEmpty) {
            if (ll_no_record.getVisibility() == View.VISIBLE) {
                ll_no_record.setVisibility(View.GONE);
            }
            m_items.addAll(list);
            adapter.notifyDataSetChanged();
            // Two or more entries hide 增加; with exactly one, the button keeps its current state,
            // which is visible from onCreate unless an earlier load hid it.
            if(list.size()>1){
                bt_titlebar_right.setVisibility(View.GONE);
            }
        } else {
            // Reconfigured only when the panel was hidden; if it is already visible, this branch
            // leaves the add button alone.
            if (ll_no_record.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams layoutParams = ll_no_record.getLayoutParams();
                // Screen height minus 180 dp: on a 1920 px screen at density 3, dip2px(180) is
                // 540, so the height is 1380 px.
                layoutParams.height = DensityUtil.getScreenHeight()
                        - DensityUtil.dip2px(180);
                ll_no_record.setLayoutParams(layoutParams);
                ll_no_record.setVisibility(View.VISIBLE);
                bt_titlebar_right.setVisibility(View.VISIBLE);
            }
        }

        // Every path through loadData ends the pull-to-refresh animation.
        setRefreshComplete();
    }


    private void setRefreshComplete() {
        // Shared end point for the no-connection, network-failure and loaded-data paths.
        sv_content.onRefreshComplete();
    }

}
