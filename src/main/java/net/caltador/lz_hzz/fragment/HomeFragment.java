/*
 * Builds the home screen: user name, slogan and position from stored login values, a grid of
 * function buttons chosen by the stored position level, and event and patrol statistics fetched
 * from the server. onCreateView injects the views, picks the icon set and parses the stored river
 * list into riverList and the parallel riverNames array. It then fills the grid and registers on
 * EventBus. getEventState loads the statistics on every onResume, and again whenever an
 * EventStateJson is posted while the view exists. Grid taps are dispatched by button label to
 * activity launches.
 */
package net.caltador.lz_hzz.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.LoginActivity;
import net.caltador.lz_hzz.activity.XcjdxqActivity;
import net.caltador.lz_hzz.activity.info_check.BaseInfoListActivity;
import net.caltador.lz_hzz.activity.info_check.MyRiverActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolActivity;
import net.caltador.lz_hzz.activity.work.EventsDealListActivity;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.EventStateJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页
 */
public class HomeFragment extends Fragment {
    @ViewInject(R.id.tv_jdxq)
    private TextView tv_jdxq;
    @ViewInject(R.id.gv_items)
    private GridView gv_items;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_position)
    private TextView tvPositon;
    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.text2)
    private TextView text2;
    @ViewInject(R.id.ll_xctj)
    private LinearLayout llXctj;
    @ViewInject(R.id.ll_sjcltj)
    private LinearLayout llSjcltj;
    @ViewInject(R.id.tv_xctj)
    private TextView tv_xctj;
    @ViewInject(R.id.donut_progress1)
    private DonutProgress donut_progress1;
    @ViewInject(R.id.donut_progress2)
    private DonutProgress donut_progress2;
    @ViewInject(R.id.progressBarHorizontal)
    private ProgressBar progressBarHorizontal;

    /**
     * Display names of riverList in the same order, so an index chosen in a river dialog picks the
     * matching AllRiverBean.
     */
    private String[] riverNames;
    private List<AllRiverBean> riverList = new ArrayList<AllRiverBean>();

    /**
     * Grid rows, each map holding an icon resource under "image" and a label under "text"; the
     * click handler reads the label back to choose the target.
     */
    private List<Map<String, Object>> data_list;
    private SimpleAdapter sim_adapter_items;

    //河长图标（无巡查权限）
    private int[] icon_level1 = {R.mipmap.wdhh};
    private String[] iconname_level1 = {"我的河湖"};
    //巡查
    private int[] icon_level2 = {R.mipmap.xcicon, R.mipmap.sjcl, R.mipmap.wdhh};
    private String[] iconname_level2 = {"河湖巡查", "事件处理", "我的河湖"};
    /**
     * Placeholders only: onCreateView replaces both with one of the level arrays before the grid
     * is filled, so the grid gets one or three buttons.
     */
    private int[] icon = new int[16];
    private String[] iconname = new String[16];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // After injection comes the permission check: a stored position_level strictly between 5
        // and 10 gives the three patrol buttons, and any other value gives only 我的河湖. For example
        // "7" gives three, while "5" or "10" gives one. The default "0" applies when nothing is
        // stored, and a non-numeric value makes parseInt throw NumberFormatException.
        x.view().inject(this, view);

        //判断是否有巡查权限
        if ((Integer.parseInt(SpUtils.getInstance(getActivity()).getString("position_level", "0")) < 10) && (Integer.parseInt(SpUtils.getInstance(getActivity()).getString("position_level", "0"))) > 5) {
            icon = icon_level2;
            iconname = iconname_level2;
        } else {
            icon = icon_level1;
            iconname = iconname_level1;
        }
        //获取登陆时记录的人员信息
        tv_username.setText(SpUtils.getInstance(getActivity()).getString("user_name", ""));
        tv_content.setText(SpUtils.getInstance(getActivity()).getString("slogan", ""));
        tvPositon.setText(SpUtils.getInstance(getActivity()).getString("position", ""));

        //获取河流
        Gson gson = new Gson();
        // The river list stored at login is read back as a JSON array of AllRiverBean.
        String riverJson = SpUtils.getInstance(getActivity()).getString("river_list", "");
        riverList = gson.fromJson(riverJson, new TypeToken<List<AllRiverBean>>() {
        }.getType());
        // Gson gives null for a list that was never stored or stored as null.
        if (riverList == null) riverList = new ArrayList<>();
        riverNames = new String[riverList.size()];
        for (int i = 0; i < riverList.size(); i++) {
            // Concatenating "" turns a null name into the text "null", so every dialog entry is a
            // string.
            riverNames[i] = riverList.get(i).getName() + "";
        }

        //显示巡查进度详情入口
        if (SpUtils.getInstance(getContext()).getString("0", "0").equals("1")) {
            // The progress detail entry stays hidden unless stored key "0" holds exactly "1".
            tv_jdxq.setVisibility(View.VISIBLE);
        }

        //初始化功能按钮
        data_list = new ArrayList<Map<String, Object>>();
        // getData appends into data_list, the same list object the adapter below is given, so rows
        // and adapter share one list.
        getData(data_list, icon, iconname);
        //data数据源
        String[] from = {"image", "text"};
        // from and to are matched by position: "image" fills imageView and "text" fills item_name
        // in the function_items layout.
        int[] to = {R.id.imageView, R.id.item_name};
        sim_adapter_items = new SimpleAdapter(getActivity(), data_list, R.layout.function_items, from, to);
        gv_items.setAdapter(sim_adapter_items);
        //绑定点击事件
        gv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //重写点击方法
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps for which BaseActivity.isFastDoubleClick returns true are dropped.
                if (!BaseActivity.isFastDoubleClick()) {
                    //三个按钮加响应事件
                    switch (data_list.get(position).get("text") + "") {
                        case "河湖巡查":
                            jumpToBaseInfo("hhxc");
                            break;
                        case "事件处理":
                            jumpToEvent();
                            break;
                        case "我的河湖":
                            jumpToBaseInfo("wdhh");
                            break;
                    }
                }
            }
        });
        //巡查进度详情点击事件
        tv_jdxq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BaseActivity.isFastDoubleClick()) {
                    jumpToXcjdxq();
                }
            }
        });
        // Paired with unregister in onDestroyView. While registered, every posted EventStateJson
        // reloads the statistics.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * 跳转到巡查进度详情
     */
    private void jumpToXcjdxq() {
        Intent intent = new Intent(getActivity(), XcjdxqActivity.class);
        startActivity(intent);
    }

    /**
     * 加载事件进度统计占比
     * 和 巡查进度详情
     */
    private void getEventState() {
        RequestParams rp = new RequestParams(InterfaceConfig.GET_EVENT_DEAL_STATE);
        // The stored user_id identifies whose statistics come back; the reply arrives in
        // onFinished already parsed as EventStateJson.
        rp.addBodyParameter("userid", SpUtils.getInstance(getActivity()).getString("user_id", ""));
        new InvokeRequest<EventStateJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean isSuccess, BaseJson json) {
                EventStateJson object = (EventStateJson) json;
                // On success a ret other than "0" only shows the server's message and leaves the
                // views unchanged; on failure the parsed object may be null, hence the null check
                // in the else branch.
                if (isSuccess) {
                    if (!object.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(object.getMsg())) {
                            ToastUtil.show(object.getMsg());
                        }
                    } else {
                        //加载事件进度占比（处理完成等）
                        tv_time.setText(object.getDescription());
                        donut_progress1.setMax(Integer.parseInt(object.getSum()));
                        donut_progress1.setProgress((int) Float.parseFloat(object.getOver()));
                        text1.setText(object.getOver());
                        donut_progress2.setMax(Integer.parseInt(object.getSum()));
                        donut_progress2.setProgress((int) Float.parseFloat(object.getIng()));
                        text2.setText(object.getIng());
                        //加载巡查进度
                        // The bar's max is the larger of total and finish, so it never draws past
                        // full. Example: total 20, finish 25 gives max 25 and a full bar, while
                        // the label still reads 25/20.
                        if (Integer.parseInt(object.getTotal()) > Integer.parseInt(object.getFinish())) {
                            progressBarHorizontal.setMax(Integer.parseInt(object.getTotal()));
                        } else {
                            progressBarHorizontal.setMax(Integer.parseInt(object.getFinish()));
                        }
                        // max first, so the progress is not clamped to the old max
                        progressBarHorizontal.setProgress(Integer.parseInt(object.getFinish()));
                        tv_xctj.setText("已巡/应巡" + "(" + object.getFinish() + "/" + object.getTotal() + ")");
                    }
                } else {
                    if (object != null && !StringUtils.isEmpty(object.getMsg())) {
                        ToastUtil.show(object.getMsg());
                    }
                }

            }

            @Override
            public void onClosePress() {

            }
        }).post(rp, EventStateJson.class);
    }

    /**
     * 跳转至我的河湖
     */
    private void jumpToMyRiver() {
        //跳转到我的河湖Activity
        Intent intent = new Intent(getActivity(), MyRiverActivity.class);
        // The dialog listener captures intent and bundle, so the chosen river is added only when
        // an item is tapped; which indexes riverList because riverNames was built in the same
        // order. With a single river the dialog is skipped and index 0 is sent under "river".
        Bundle bundle = new Bundle();
        //判单管辖河湖个数，大于1返回河湖类型弹出框，反之直接进入管辖河湖
        if (riverNames.length > 1) {
            //我的河湖
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setItems(riverNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //进入到相应的河湖页面
                    bundle.putSerializable("river", riverList.get(which));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            alertDialog.show();
        } else {
            //进入到管辖河湖
            bundle.putSerializable("river", riverList.get(0));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 跳转至事件处理
     */
    private void jumpToEvent() {
        Intent intent = new Intent(getActivity(), EventsDealListActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转至河湖巡查
     */
    private void jumpToPatrol() {
        //跳转到河湖巡查Activity
        Intent intent = new Intent(getActivity(), PatrolActivity.class);
        // Same selection flow as jumpToMyRiver, ending in PatrolActivity with the chosen river
        // under "river".
        Bundle bundle = new Bundle();
        //判断管辖河的个数，大于1返回河湖类型弹出框，反之直接进入管辖河湖
        if (riverNames.length > 1) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setItems(riverNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //进入到相应的河湖页面
                    bundle.putSerializable("river", riverList.get(which));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            alertDialog.show();
        } else {
            //进入到管辖河湖
            bundle.putSerializable("river", riverList.get(0));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 点击退出登录
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.rl_logout})
    private void onViewClick(View view) {
        // The @Event annotation has xUtils bind this method to the click of rl_logout during view
        // injection, so only that id reaches the switch.
        switch (view.getId()) {
            case R.id.rl_logout:
                doLogout();
                break;
        }
    }

    /**
     * 退出登录
     */
    private void doLogout() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        // Finishing the host activity after starting LoginActivity removes the home screen, so
        // back does not return to it.
        getActivity().finish();
    }

    //跳转到基础信息Activity
    private void jumpToBaseInfo(String type) {
        Intent intent = new Intent(getActivity(), BaseInfoListActivity.class);
        Bundle bundle = new Bundle();
        // BaseInfoListActivity receives the mode as the "type" string; the grid passes "hhxc" or
        // "wdhh".
        bundle.putString("type", type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //gridview与数据绑定，data数据源设置
    private List<Map<String, Object>> getData(List<Map<String, Object>> data_list, int[] icons, String[] iconname) {
        Map<String, Object> map;
        // Pairs icons[i] with iconname[i] by index, so iconname must be at least as long as icons.
        // Rows are appended to the caller's list, which is also returned.
        for (int i = 0; i < icons.length; i++) {
            map = new HashMap<String, Object>();
            map.put("image", icons[i]);
            map.put("text", iconname[i]);
            data_list.add(map);
        }
        return data_list;
    }

    @Subscribe
    public void onEvent(EventStateJson json) {
        // The event's payload is ignored; it only signals that the statistics should be fetched
        // again, and that the river count behind 巡查进度详情 may have come in.
        if (SpUtils.getInstance(getContext()).getString("0", "0").equals("1")) {
            tv_jdxq.setVisibility(View.VISIBLE);
        }
        getEventState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on onEvent no longer runs, so posted events stop touching the destroyed views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the statistics each time the fragment resumes, including its first display,
        // since onCreateView does not request them itself.
        getEventState();
    }
}
