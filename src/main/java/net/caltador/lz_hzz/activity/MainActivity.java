/*
 * Hosts a three-tab bottom navigation whose tabs hold HomeFragment, FunctionFragment and
 * SettingFragment. It keeps a message-count badge on the second tab current from the server. It
 * also decides a river flag in shared preferences for users at mid position levels. onCreate
 * builds the tabs, and building them assigns the badge views that queryTitleCorner later writes
 * to. Tab clicks re-query the badge, switch tab and post EventBus events that the first two tabs
 * can react to. onResume refreshes the badge, and two back presses within two seconds close the
 * app.
 */
package net.caltador.lz_hzz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.core.TabFragmentHost;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.beanjson.AllRiverJson;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.EventStateJson;
import net.caltador.lz_hzz.fragment.FunctionFragment;
import net.caltador.lz_hzz.fragment.HomeFragment;
import net.caltador.lz_hzz.fragment.SettingFragment;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

public class MainActivity extends BaseActivity {
    private TabFragmentHost mTabHost;
    /**
     * Time in epoch milliseconds of the last back press that only showed the exit hint. It starts
     * at 0, so the first press is always far more than 2000 ms after it and can never exit.
     */
    private long pressTime = 0;
    /**
     * Tab labels, also used as the tab tags. They are indexed in step with mFragmentArray and with
     * the icon array in getTabItemView, so all three must keep the same length and order.
     */
    private final String mTextArray[] = {
            "首页", "功能", "个人设置"
    };

    private Class mFragmentArray[] = {
            HomeFragment.class, FunctionFragment.class, SettingFragment.class
    };
    /**
     * Badge views from the second tab's indicator, assigned by getTabItemView during onCreate.
     * queryTitleCorner's response writes to them, so they must exist before any response arrives.
     */
    private RelativeLayout rl_message_num;
    private TextView tv_message_num;
    private int num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mTabHost = findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < mFragmentArray.length; i++) {
            //tabhost添加tab
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, mFragmentArray[i], null);
            final int finalI = i;
            // Setting the indicator's own click listener takes over the default tab switch, so the
            // handler must call setCurrentTab itself. Each click also refreshes the badge and
            // posts an event for the first or second tab.
            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    queryTitleCorner();
                    mTabHost.setCurrentTab(finalI);
                    if (finalI == 0) {
                        EventBus.getDefault().post(new EventStateJson());
                    } else if (finalI == 1) {
                        EventBus.getDefault().post(new AllRiverJson());
                    }
                }
            });

        }
        // position_level is stored as a string and must parse as an int, and only levels 6 through
        // 9 fetch rivers. For example, "7" sends the request, while the default "0" or "10" sets
        // key "0" to "0" at once.
        if (Integer.parseInt(SpUtils.getInstance(MainActivity.this).getString("position_level", "0")) < 10 && Integer.parseInt(SpUtils.getInstance(MainActivity.this).getString("position_level", "0")) > 5) {
            getAllWaterPager();
        } else {
            SpUtils.getInstance(MainActivity.this).put("0", "0");
        }
    }

    /**
     * Posts for page 1 with five rows, empty name and waterType filters, and the stored user id. A
     * non-zero ret only adds a toast and the list still reaches loadData, while an unsuccessful
     * request leaves the flag as it was.
     */
    private void getAllWaterPager() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_ALL_RIVERS);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("pageSize", "5");
        params.addBodyParameter("name", "");
        params.addBodyParameter("waterType", "");
        params.addBodyParameter("userid", SpUtils.getInstance(MainActivity.this).getString("user_id", ""));
        new InvokeRequest<>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean sucess, BaseJson json) {
                AllRiverJson result = (AllRiverJson) json;
                if (sucess) {
                    if (!result.getRet().equals("0")) {
                        if (!StringUtils.isEmpty(result.getMsg()))
                            ToastUtil.show(result.getMsg());
                    }
                    loadData(result.getData());
                }
            }

            @Override
            public void onClosePress() {

            }
        }).post(params, AllRiverJson.class);
    }

    /**
     * At most five rows are requested, so the flag only tells whether that first page held more
     * than one river.
     */
    private void loadData(List<AllRiverBean> result) {
        // The flag is set to "1" only when two or more rivers come back, "0" otherwise.
        if (result.size() > 1) {

            SpUtils.getInstance(MainActivity.this).put("0", "1");
        } else {
            SpUtils.getInstance(MainActivity.this).put("0", "0");
        }
        // the home page read the flag when it was built, before this answer
        EventBus.getDefault().post(new EventStateJson());
    }

    @Override
    public void onBackPressed() {
        // Two presses under 2000 ms apart exit. Presses at 1000 and 2500 quit, while presses at
        // 1000 and 3500 only move pressTime and show the hint again. finishAll runs before
        // System.exit ends the process.
        if (System.currentTimeMillis() - pressTime < 2000) {
            MyApplication.finishAll();
            System.exit(0);
        } else {
            pressTime = System.currentTimeMillis();
            ToastUtil.show("再按一次退出");
        }
    }

    private void queryTitleCorner() {
        // Volley GET with the user id in the query string, sent through the shared queue held by
        // MyApplication; an absent id sends an empty userid.
        String url = InterfaceConfig.GET_CORNER_NUM + "?userid=" + SpUtils.getInstance(this).getString("user_id", "");
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String ret = jsonObject.getString("ret");
                    switch (ret) {
                        case "0":
                            // The badge count is eventSum plus noticeSum. For example, 3 and 4
                            // show "7", 60 and 50 make 110 and show "...", and 0 hides the badge.
                            // Any ret other than "0" leaves the badge as it was.
                            num = Integer.parseInt(jsonObject.getString("eventSum")) + Integer.parseInt(jsonObject.getString("noticeSum"));
                            if (num > 0) {
                                rl_message_num.setVisibility(View.VISIBLE);
                                if (num > 99) {
                                    tv_message_num.setText("...");
                                } else {
                                    tv_message_num.setText(num + "");
                                }
                            } else {
                                rl_message_num.setVisibility(View.GONE);
                            }
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        MyApplication.mQueue.add(request);
    }

    private View getTabItemView(int index) {
        View view = View.inflate(this, R.layout.item_tab, null);
        ImageView icon = view.findViewById(R.id.icon);
        // The icon is picked by index from a three-entry array, so an index above 2 throws.
        icon.setImageResource(new int[]{R.drawable.ic_home_selector, R.drawable.ic_function_selector, R.drawable.ic_setting_selector}[index]);
        TextView text = view.findViewById(R.id.text);
        text.setText(mTextArray[index]);
        // Only the tab hosting FunctionFragment carries the message badge.
        if (index == 1) {
            rl_message_num = view.findViewById(R.id.rl_message_num);
            tv_message_num = view.findViewById(R.id.tv_message_num);
        }
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the activity comes to the foreground, including straight
        // after onCreate.
        queryTitleCorner();
    }
}
