/*
 * Builds a function menu of two icon grids whose entries depend on the account's stored position
 * level, and routes each tap to an activity by comparing the tapped entry's label text. A river
 * list saved as JSON in shared preferences is decoded on each view creation into riverList,
 * riverNames and riverIDs, which the river-picking helpers index in parallel. Badge counts for the
 * second grid come from an HTTP query run in onResume and whenever an AllRiverJson event is
 * posted. loadDate writes those counts into data_list2's maps and refreshes its adapter, so
 * onCreateView has to have run before either trigger.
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
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.info_check.BaseInfoListActivity;
import net.caltador.lz_hzz.activity.info_check.MyRiverActivity;
import net.caltador.lz_hzz.activity.info_check.OneMapActivity;
import net.caltador.lz_hzz.activity.info_check.SzjcActivity;
import net.caltador.lz_hzz.activity.info_check.XjlzHdListActivity;
import net.caltador.lz_hzz.activity.info_check.YjfkActivity;
import net.caltador.lz_hzz.activity.patrol.PatrolActivity;
import net.caltador.lz_hzz.activity.work.AnnouncementActivity;
import net.caltador.lz_hzz.activity.work.DynamicActivity;
import net.caltador.lz_hzz.activity.work.EventsCsActivity;
import net.caltador.lz_hzz.activity.work.EventsDealListActivity;
import net.caltador.lz_hzz.activity.work.InfoActivity;
import net.caltador.lz_hzz.activity.work.KHTBActivity;
import net.caltador.lz_hzz.activity.work.MsgActivity;
import net.caltador.lz_hzz.activity.work.PolicyActivity;
import net.caltador.lz_hzz.activity.work.RWMBActivity;
import net.caltador.lz_hzz.activity.work.YHYCActivity;
import net.caltador.lz_hzz.activity.work.YHYDActivity;
import net.caltador.lz_hzz.adapter.FunctionFragmentAdapter;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.beanjson.AllRiverJson;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @描述 功能界面
 */
public class FunctionFragment extends Fragment {
    /**---------------入口一--------------**/
    private GridView gv_items1;
    private SimpleAdapter sim_adapter_items1;
    /**
     * Rows for the first grid, one map per entry built by getData with "image", "text" and "num"
     * keys.
     */
    private List<Map<String, Object>> data_list1;
    /**---------------入口二--------------**/
    private GridView gv_items2;
    /**
     * Adapter for the second grid; loadDate calls notifyDataSetChanged on it after writing new
     * counts into data_list2.
     */
    private FunctionFragmentAdapter sim_adapter_items2;
    /**
     * Rows for the second grid. loadDate edits these maps in place, so they must stay the same
     * objects the adapter was built with.
     */
    private List<Map<String, Object>> data_list2;

    /**---------------二级账号图标--------------**/
    private final int[] icon1_level2 = {R.mipmap.a01, R.mipmap.a02, R.mipmap.a05, R.mipmap.a07};
    private final String[] iconname1_level2 = {"一张图", "基础信息", "我的河湖", "下级履职"};
    private final int[] icon2_level2 = {R.mipmap.a11, R.mipmap.a12, R.mipmap.a13, R.mipmap.a14};
    private final String[] iconname2_level2 = {"河湖巡查", "事件处理", "通知公告", "考核通报"};

    /**---------------一级账号图标--------------**/
    private final int[] icon1_level1 = {R.mipmap.a01, R.mipmap.a02, R.mipmap.a05, R.mipmap.a07};
    private final String[] iconname1_level1 = {"一张图", "基础信息", "我的河湖", "下级履职"};
    /**
     * The level-1 second grid has five entries, adding 事件上报 between 河湖巡查 and 事件处理; the level-2 set
     * omits it.
     */
    private final int[] icon2_level1 = {R.mipmap.a11, R.mipmap.sbsj, R.mipmap.a12, R.mipmap.a13, R.mipmap.a14};
    private final String[] iconname2_level1 = {"河湖巡查", "事件上报", "事件处理", "通知公告", "考核通报"};

    /**
     * Filled from riverList in the same order, so an index chosen in a dialog listing riverNames
     * addresses the same river in riverList.
     */
    private String[] riverNames;
    private String[] riverIDs;
    /**
     * Replaced in onCreateView by the decoded stored list; this empty list only covers the time
     * before that.
     */
    private List<AllRiverBean> riverList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function, container, false);
        /*布局渲染*/
        int[] icon1;
        String[] iconname1;
        int[] icon2;
        String[] iconname2;

        // The level is stored as a string, defaults to "0" and is parsed here. Levels 6 through 9
        // pick the level-2 sets; anything else, including the default when nothing is stored,
        // picks the level-1 sets. For example, "7" gives a four-entry second grid and "3" a
        // five-entry one.
        int position_level = Integer.parseInt(SpUtils.getInstance(getActivity()).getString("position_level", "0"));
        if (position_level < 10 && position_level > 5) {
            icon1 = icon1_level2;
            iconname1 = iconname1_level2;
            icon2 = icon2_level2;
            iconname2 = iconname2_level2;
        } else {
            icon1 = icon1_level1;
            iconname1 = iconname1_level1;
            icon2 = icon2_level1;
            iconname2 = iconname2_level1;
        }

        Gson gson = new Gson();
        String riverJson = SpUtils.getInstance(getActivity()).getString("river_list", "");
        riverList = gson.fromJson(riverJson, new TypeToken<List<AllRiverBean>>() {
        }.getType());
        // Gson gives null for a list that was never stored or stored as null.
        if (riverList == null) riverList = new ArrayList<>();

        // Both arrays are sized to the list, so with no stored rivers they are empty.
        riverNames = new String[riverList.size()];
        riverIDs = new String[riverList.size()];

        for (int i = 0; i < riverList.size(); i++) {
            // String concatenation turns a null name or sid into the text "null" instead of
            // leaving a null array slot.
            riverNames[i] = "" + riverList.get(i).getName();
            riverIDs[i] = "" + riverList.get(i).getSid();
        }
        gv_items1 = view.findViewById(R.id.gv_items1);
        gv_items2 = view.findViewById(R.id.gv_items2);
        // Fresh lists on each view creation, so a recreated view does not append to the previous
        // entries.
        data_list1 = new ArrayList<>();
        data_list2 = new ArrayList<>();
        getData(data_list1, icon1, iconname1);
        getData(data_list2, icon2, iconname2);

        // These keys must match the ones getData writes into each map.
        String[] from1 = {"image", "text"};  //这里的from1用来指定从哪读取数据
        int[] to1 = {R.id.imageView, R.id.item_name};  //这里的to1用来指定资源文件的ID
        sim_adapter_items1 = new SimpleAdapter(getActivity(), data_list1,
                R.layout.function_items, from1, to1);
        gv_items1.setAdapter(sim_adapter_items1);
        gv_items1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that BaseActivity.isFastDoubleClick reports as too quick are ignored, so a
                // double tap does not launch the same screen twice.
                if (!BaseActivity.isFastDoubleClick()) {
                    // Routing goes by label text, not position, because entry order differs
                    // between the level sets. A label with no case does nothing. All four routes
                    // open BaseInfoListActivity, with an empty type code for basic info.
                    switch ("" + data_list1.get(position).get("text")) {
                        case "基础信息":
                            jumpToBaseInfo("");
                            break;
                        case "我的河湖":
                            jumpToBaseInfo("wdhh");
                            break;
                        case "一张图":
                            jumpToBaseInfo("yzt");
                            break;
                        case "下级履职":
                            jumpToBaseInfo("xjlz");
                            break;
                    }
                }
            }
        });
        // Built over the same data_list2 instance that loadDate later edits.
        sim_adapter_items2 = new FunctionFragmentAdapter(getContext(),
                R.layout.function_items, data_list2);
        gv_items2.setAdapter(sim_adapter_items2);
        gv_items2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!BaseActivity.isFastDoubleClick()) {
                    // 河湖巡查 and 事件上报 open BaseInfoListActivity with type "hhxc" or "sjsb". The
                    // other entries open their own activities. 事件上报 exists only in the level-1
                    // set.
                    switch ("" + data_list2.get(position).get("text")) {
                        case "河湖巡查":
                            jumpToBaseInfo("hhxc");
                            break;
                        case "事件上报":
                            jumpToBaseInfo("sjsb");
                            break;
                        case "事件处理":
                            jumpToEvent();
                            break;
                        case "通知公告":
                            jumpToAnnouncement();
                            break;
                        case "考核通报":
                            jumpToKHTB();
                            break;
                    }
                }
            }
        });

        // Registered here and unregistered in onDestroyView. Every AllRiverJson posted in between
        // triggers a new count query.
        EventBus.getDefault().register(this);
        return view;
    }

    private void jumpToXjlz() {
        Intent intent = new Intent(getActivity(), XjlzHdListActivity.class);
        final Bundle bundle = new Bundle();
        // With more than one river, a dialog lists riverNames and the chosen index picks the
        // matching river from riverList. Otherwise the first river is sent without asking. The
        // dialog callback shares the bundle and intent and fills them only when a choice is made.
        if (riverNames.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(riverNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bundle.putSerializable("river", riverList.get(which));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            builder.show();
        } else {
            bundle.putSerializable("river", riverList.get(0));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void jumpToYjfk() {
        // Stores an empty string under "send_hzb_names_and_ids" before opening, so a value left
        // from an earlier visit is not carried into the new screen.
        SpUtils.getInstance(getContext()).put("send_hzb_names_and_ids","");
        startActivity(new Intent(getActivity(), YjfkActivity.class));
    }

    private void JumpToRWMB() {
        startActivity(new Intent(getActivity(), RWMBActivity.class));
    }

    private void jumpToKHTB() {
        startActivity(new Intent(getActivity(), KHTBActivity.class));
    }

    private void JumpToYHYC() {
        // Unlike the helpers that check the river count, this shows the picker unconditionally,
        // even when only one river is stored.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(riverNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), YHYCActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("river", riverList.get(which));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.show();
    }

    private void JumpToYHYD() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(riverNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), YHYDActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("river", riverList.get(which));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.show();
    }

    private void JumpToRegulation() {
        startActivity(new Intent(getActivity(), PolicyActivity.class));
    }

    private void jumpToEventsCs() {
        startActivity(new Intent(getActivity(), EventsCsActivity.class));
    }

    private void jumpToMsg(){
        // Same reset as jumpToYjfk, but on the "send_names_and_ids" key.
        SpUtils.getInstance(getContext()).put("send_names_and_ids","");
        startActivity(new Intent(getActivity(), MsgActivity.class));
    }

    private void jumpToMyRiver() {
        Intent intent = new Intent(getActivity(), MyRiverActivity.class);
        final Bundle bundle = new Bundle();
        // Same one-or-pick pattern as jumpToXjlz, targeting MyRiverActivity.
        if (riverNames.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(riverNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bundle.putSerializable("river", riverList.get(which));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            builder.show();
        } else {
            bundle.putSerializable("river", riverList.get(0));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void jumpToSzjc() {
        startActivity(new Intent(getActivity(), SzjcActivity.class));
    }

    /**
     * Every BaseInfoListActivity route goes through here and passes only its type code under
     * "type"; no river is attached.
     */
    private void jumpToBaseInfo(String type) {
        Intent intent = new Intent(getActivity(), BaseInfoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void jumpToAnnouncement() {
        startActivity(new Intent(getActivity(), AnnouncementActivity.class));
    }

    private void jumpToDynamic() {
        // Shows the picker unconditionally, like JumpToYHYC, and builds a new intent per choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(riverNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), DynamicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("river", riverList.get(which));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        builder.show();
    }

    private void jumpToEvent() {
        startActivity(new Intent(getActivity(), EventsDealListActivity.class));
    }

    private void jumpToView(final String type) {
        Intent intent;
        Bundle bundle;
        // Type "0" opens InfoActivity with only the type. Any other type first asks for a river,
        // then sends the type, the whole name array, the whole river list and the chosen river.
        // The target thus receives both the selection and the full set of choices.
        switch (type) {
            case "0":
                intent = new Intent(getActivity(), InfoActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("type", type);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(riverNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(), InfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("type", type);
                        bundle.putSerializable("rivernames", riverNames);
                        bundle.putSerializable("riverlist", (Serializable) riverList);
                        bundle.putSerializable("river", riverList.get(which));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                builder.show();
                break;
        }
    }

    private void jumpToOneMap() {
        Intent intent = new Intent(getActivity(), OneMapActivity.class);
        final Bundle bundle = new Bundle();
        // Same one-or-pick pattern as jumpToXjlz, targeting OneMapActivity.
        if (riverNames.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(riverNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bundle.putSerializable("river", riverList.get(which));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            builder.show();
        } else {
            bundle.putSerializable("river", riverList.get(0));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void jumpToPatrol() {
        Intent intent = new Intent(getActivity(), PatrolActivity.class);
        final Bundle bundle = new Bundle();
        // Same one-or-pick pattern as jumpToXjlz, targeting PatrolActivity.
        if (riverNames.length > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(riverNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bundle.putSerializable("river", riverList.get(which));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            builder.show();
        } else {
            bundle.putSerializable("river", riverList.get(0));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 插入数据
     */
    private List<Map<String, Object>> getData(List<Map<String, Object>> data,
                                              final int[] icons, final String[] icon_names) {
        // Appends to the given list and returns that same list; the callers ignore the result.
        // Each entry starts with num 0, so badges read zero until loadDate fills them.
        for (int i = 0; i < icons.length; i++) {
            Map<String, Object> map = new HashMap<>(16);
            map.put("image", icons[i]);
            map.put("text", icon_names[i]);
            map.put("num", 0);
            data.add(map);
        }
        return data;
    }

    /**
     * 查询模块角标条数
     */
    private void queryCorner() {
        // The user id is read from preferences with an empty-string default, and that value is
        // sent as is.
        RequestParams params = new RequestParams(InterfaceConfig.GET_CORNER_NUM);
        params.addBodyParameter("userid",
                SpUtils.getInstance(getActivity()).getString("user_id", ""));
        // Only onSuccess acts. Errors and cancellations are ignored, so the grid keeps its
        // previous counts.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A ret other than "0" shows a toast, but the counts are still read. If the
                    // reply is not JSON or lacks ret, the JSONException is caught and nothing
                    // changes.
                    if (!jsonObject.getString("ret").equals("0")) {
                        ToastUtil.show("获取模块条数失败");
                    }
                    loadDate(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Example: a reply with eventSum 3 and noticeSum 1 sets 事件处理's num to 3 and 通知公告's to 1, and
     * other entries keep their values. Matching by label works for both level sets. If a needed
     * key is missing, get throws and the loop stops without calling notifyDataSetChanged, though
     * entries already written keep their new values.
     */
    private void loadDate(JSONObject jsonObject) {
        try {
            for (int i = 0; i < data_list2.size(); i++) {
                if (("" + data_list2.get(i).get("text")).equals("事件处理")) {
                    data_list2.get(i).put("num", jsonObject.get("eventSum"));
                } else if (("" + data_list2.get(i).get("text")).equals("通知公告")) {
                    data_list2.get(i).put("num", jsonObject.get("noticeSum"));
                }
            }
            // Needed because the maps were changed in place; without it the grid keeps showing the
            // old numbers.
            sim_adapter_items2.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each posted AllRiverJson re-runs the count query; the event's content is not read.
     */
    @Subscribe
    public void onEvent(AllRiverJson allRiverJson) {
        queryCorner();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView. EventBus rejects registering the same
        // subscriber twice, so without this the next onCreateView would throw.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badges each time the fragment returns to the foreground, in addition to
        // the event-driven refreshes.
        queryCorner();
    }
}
