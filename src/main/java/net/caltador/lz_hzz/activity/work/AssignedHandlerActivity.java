/*
 * Lets the user pick a person to assign work to from a server-supplied list and hands the choice
 * back to the calling screen. onCreate wires the list, the tag chooser and the search box, then
 * calls query, which fills tagList and passes the rows to loaddata. The search box and the tag
 * dialog both rebuild one filter string in getValueString, combining the typed text with the
 * shared region field, and pass it to the adapter's filter. A zero match count shows llNoRecord.
 * Tapping a row puts its four fields into the result intent and finishes the activity.
 */
package net.caltador.lz_hzz.activity.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.AssignedHandlerAdapter;
import net.caltador.lz_hzz.databean.bean.AssignedHandlerBean;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AssignedHandlerActivity extends BaseActivity {

    /**
     * Backs listView and does the filtering; the click handler reads the tapped row through
     * getItem on this adapter rather than from assignedHandlerBeans directly.
     */
    private AssignedHandlerAdapter assignedHandlerAdapter;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.et_search)
    private EditText et_search;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.date1)
    private TextView date1;
    @ViewInject(R.id.dateLayout1)
    private LinearLayout dateLayout1;
    @ViewInject(R.id.ll_no_record)
    private LinearLayout llNoRecord;

    /**
     * Holds the "key" of each entry in the response's tagList, in server order, and becomes the
     * choices shown by showSearchDialog; it stays null until the first successful query.
     */
    private String[] tagList;
    /**
     * The tag chosen in the dialog, or empty for no tag condition; getValueString reads it
     * together with the search text.
     */
    private String region = "";

    /**
     * The same list instance is handed to the adapter, so it is final and refilled in place with
     * clear and addAll rather than replaced.
     */
    private final List<AssignedHandlerBean> assignedHandlerBeans = new ArrayList<>();

    /**
     * Read from the starting intent and sent with every query as the riverID body parameter.
     */
    private String riverID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned_handler);
        x.view().inject(this);
        tv_titlebar_title.setText("交办对象");

        riverID = getIntent().getStringExtra("riverID");

        assignedHandlerAdapter = new AssignedHandlerAdapter(this, R.layout.announcement_list_item, assignedHandlerBeans);
        listView.setAdapter(assignedHandlerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The intent has no target; the caller receives these four extras through its
                // activity result with RESULT_OK.
                Intent intent = new Intent();
                String name = assignedHandlerAdapter.getItem(position).getName();
                String usertag = assignedHandlerAdapter.getItem(position).getUsertag();
                String userid = assignedHandlerAdapter.getItem(position).getUserID();
                String operate = assignedHandlerAdapter.getItem(position).getOperate();
                intent.putExtra("name", name);
                intent.putExtra("usertag", usertag);
                intent.putExtra("userid", userid);
                intent.putExtra("operate", operate);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        dateLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchDialog();
            }
        });

        //搜索框
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit filters on both the current text and the current region, so typing
                // does not drop a tag already chosen. Zero matches size llNoRecord to the screen
                // height minus 180dp and show it; any match hides it again.
                assignedHandlerAdapter.getFilter().filter(getValueString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if (count == 0) {
                            if (llNoRecord.getVisibility() == View.GONE) {
                                ViewGroup.LayoutParams params = llNoRecord.getLayoutParams();
                                params.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                                llNoRecord.setLayoutParams(params);
                                llNoRecord.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (llNoRecord.getVisibility() == View.VISIBLE) {
                                llNoRecord.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        });

        // Loading starts only after the adapter and listeners are set, so the response can fill
        // the list straight away.
        query();
    }

    /**
     * Sends the stored user id and riverID with a GET; pd stays on screen until onFinished cancels
     * it.
     */
    private void query() {
        pd.show();
        RequestParams requestParams = new RequestParams(InterfaceConfig.GET_RELATEDEP_AND_CHARGE_PERSON);
        requestParams.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        requestParams.addBodyParameter("riverID", riverID);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A ret of "0" marks success; any other value only toasts the server's msg. A
                    // JSONException, for example a missing key, is printed and leaves the list and
                    // tags as they were.
                    if (jsonObject.getString("ret").equals("0")) {
                        JSONArray tagArray = jsonObject.getJSONArray("tagList");
                        // Replaced as a whole on each success, so tags from an earlier response do
                        // not linger.
                        tagList = new String[tagArray.length()];
                        for (int i = 0; i < tagArray.length(); i++) {
                            String key = tagArray.getJSONObject(i).getString("key");
                            tagList[i] = key;
                        }
                        JSONArray dataArray = jsonObject.getJSONArray("dataList");

                        loaddata(dataArray);
                    } else {
                        ToastUtil.show("获取交办对象列表失败：" + jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.show("获取交办对象列表失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                pd.cancel();
            }
        });
    }

    /**
     * A null or empty array shows llNoRecord and leaves assignedHandlerBeans untouched; otherwise
     * the panel is hidden and the list contents are replaced by the rows parsed with Gson.
     */
    private void loaddata(JSONArray dataArray) {
        if (dataArray == null || dataArray.length() == 0) {
            if (llNoRecord.getVisibility() == View.GONE) {
                ViewGroup.LayoutParams params = llNoRecord.getLayoutParams();
                params.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                llNoRecord.setLayoutParams(params);
                llNoRecord.setVisibility(View.VISIBLE);
            }
        } else {
            if (llNoRecord.getVisibility() == View.VISIBLE) {
                llNoRecord.setVisibility(View.GONE);
            }

            // Cleared before adding so that a repeated query replaces rows instead of appending
            // them.
            assignedHandlerBeans.clear();

            final List<AssignedHandlerBean> beans = new Gson().fromJson(dataArray.toString(), new TypeToken<List<AssignedHandlerBean>>() {
            }.getType());
            assignedHandlerBeans.addAll(beans);
            assignedHandlerAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Offers tagList as a one-tap list; choosing an item sets region and the label, then filters
     * exactly as the search box does.
     */
    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AssignedHandlerActivity.this);
        //    设置一个下拉的列表选择项
        builder.setItems(tagList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The tag "全部" maps to an empty region, so no usertag condition is added, while
                // the label still shows the chosen text.
                region = tagList[which].equals("全部") ? "" : tagList[which];
                date1.setText(tagList[which]);

                assignedHandlerAdapter.getFilter().filter(getValueString(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if (count == 0) {
                            if (llNoRecord.getVisibility() == View.GONE) {
                                ViewGroup.LayoutParams params = llNoRecord.getLayoutParams();
                                params.height = DensityUtil.getScreenHeight() - DensityUtil.dip2px(180);
                                llNoRecord.setLayoutParams(params);
                                llNoRecord.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (llNoRecord.getVisibility() == View.VISIBLE) {
                                llNoRecord.setVisibility(View.GONE);
                            }
                        }
                    }
                });

            }
        });
        // Cancel has no listener, so it just closes the dialog and keeps the previous region.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 由搜索框文字和所选分类拼出过滤条件
     */
    private CharSequence getValueString() {
        // Example: text " abc " with region "R" gives "Name%abc usertag=R"; text only gives
        // "Name%abc"; region only gives "usertag=R"; neither gives an empty string. Text is
        // trimmed first, so whitespace alone counts as no text.
        String sValue = "";
        if (!et_search.getText().toString().trim().equals("")) {
            sValue += "Name%" + et_search.getText().toString().trim();
        }
        if (!region.equals("")) {
            if (sValue.length() > 0) {
                // A single space separates the two conditions only when both are present.
                sValue += " usertag=" + region;
            } else {
                sValue += "usertag=" + region;
            }
        }
        return sValue;
    }
}
