/*
 * Shows five document rows for the river passed in the launching Intent and opens each row's PDF
 * in webViewActivity. onCreate reads the RiverBase, injects the views, sets the title and calls
 * request. request asks the server for the river's files and stores each file path in one of five
 * fields, chosen by the entry's orgname. onViewClick reads those same fields: a null field gives a
 * toast, and a set one is wrapped in the PDF viewer address and passed on. The fields are the only
 * state the request and the clicks share, and a click may come before the response.
 */
package net.caltador.lz_hzz.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.webViewActivity;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.databean.bean.RiverBase;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//一河一策
public class YHYCActivity extends BaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.rl_01)
    private TextView rl_01;
    @ViewInject(R.id.rl_02)
    private TextView rl_02;
    @ViewInject(R.id.rl_03)
    private TextView rl_03;
    @ViewInject(R.id.rl_04)
    private TextView rl_04;
    @ViewInject(R.id.rl_05)
    private TextView rl_05;

    /**
     * Set only when the extras contain "river". Both the title line and request dereference it, so
     * the launching Intent must supply it.
     */
    private RiverBase riverbase;
    /**
     * Each path field belongs to one row and one orgname, filePath1 to rl_01 through filePath5 to
     * rl_05. Each stays null until a matching list entry arrives.
     */
    private String filePath1;
    private String filePath2;
    private String filePath3;
    private String filePath4;
    private String filePath5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras returns null for an Intent with no extras, so the activity must be started
        // with a bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("river")) {
            riverbase = (RiverBase) getIntent().getSerializableExtra("river");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yhyc);
        // Injection must follow setContentView, because the @ViewInject fields are looked up in
        // the layout just set; before this call tv_titlebar_title is null.
        x.view().inject(this);
        tv_titlebar_title.setText("一河一策" + riverbase.getName());
        // The five file paths fill in asynchronously. Until the response arrives they are null,
        // and a tap on a row with no path only says that there is no such document.
        request();
    }

    /**
     * Opens the tapped row's document. A null path shows a toast naming the missing document.
     * Otherwise the path is appended as is, with no encoding, as the pdfurl query value of the
     * viewer address, and that address and the row label go to webViewActivity as the "url" and
     * "name" extras.
     */
    @Event(value = {R.id.rl_01, R.id.rl_02, R.id.rl_03, R.id.rl_04, R.id.rl_05},
            type = View.OnClickListener.class)
    private void onViewClick(View view) {
        String url;
        Intent intent;
        Bundle bundle;
        switch (view.getId()) {
            case R.id.rl_01:
                // break leaves the switch, so no screen opens for a row whose file has not arrived
                // or was not in the list.
                if (this.filePath1 == null) {
                    ToastUtil.show("暂无问题清单");
                    break;
                }
                url = "https://app.riverchief.example/pdfview/web/viewer.html?pdfurl=" + this.filePath1;
                intent = new Intent(YHYCActivity.this, webViewActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("name", "问题清单");
                bundle.putSerializable("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_02:
                if (this.filePath2 == null) {
                    ToastUtil.show("暂无目标清单");
                    break;
                }
                url = "https://app.riverchief.example/pdfview/web/viewer.html?pdfurl=" + this.filePath2;
                intent = new Intent(YHYCActivity.this, webViewActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("name", "目标清单");
                bundle.putSerializable("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_03:
                if (this.filePath3 == null) {
                    ToastUtil.show("暂无任务清单");
                    break;
                }
                url = "https://app.riverchief.example/pdfview/web/viewer.html?pdfurl=" + this.filePath3;
                intent = new Intent(YHYCActivity.this, webViewActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("name", "任务清单");
                bundle.putSerializable("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_04:
                if (this.filePath4 == null) {
                    ToastUtil.show("暂无措施责任清单");
                    break;
                }
                url = "https://app.riverchief.example/pdfview/web/viewer.html?pdfurl=" + this.filePath4;
                intent = new Intent(YHYCActivity.this, webViewActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("name", "措施责任清单");
                bundle.putSerializable("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.rl_05:
                if (this.filePath5 == null) {
                    ToastUtil.show("暂无一河一策方案");
                    break;
                }
                url = "https://app.riverchief.example/pdfview/web/viewer.html?pdfurl=" + this.filePath5;
                intent = new Intent(YHYCActivity.this, webViewActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("name", "一河一策方案");
                bundle.putSerializable("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches the file list for riverbase's sid through the shared Volley queue. Volley delivers
     * both callbacks on the main thread, so the path fields are written on the same thread that
     * reads them in onViewClick.
     */
    private void request() {
        String url = InterfaceConfig.YHYC_FILE + "?riverID=" + riverbase.getSid();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    String ret = object.getString("ret");
                    // Any ret other than "0" leaves all paths as they were.
                    if (!ret.equals("0")) return;
                    JSONArray array = object.getJSONArray("list");
                    // Each entry is checked against all five labels. An entry with an unknown
                    // label sets nothing, and a later entry with the same orgname replaces the
                    // path of an earlier one. For a list holding only a 问题清单 entry and an unknown
                    // one, only filePath1 is set and rows 2 to 5 keep showing the toast.
                    for (int i = 0; i < array.length(); i++) {
                        // getString throws JSONException when orgname or filePath is missing. The
                        // catch below then ends the loop, so paths from entries before the bad one
                        // stay set and later entries are never read.
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (jsonObject.getString("orgname").equals("问题清单")) {
                            filePath1 = jsonObject.getString("filePath");
                        }
                        if (jsonObject.getString("orgname").equals("目标清单")) {
                            filePath2 = jsonObject.getString("filePath");
                        }
                        if (jsonObject.getString("orgname").equals("任务清单")) {
                            filePath3 = jsonObject.getString("filePath");
                        }
                        if (jsonObject.getString("orgname").equals("措施责任清单")) {
                            filePath4 = jsonObject.getString("filePath");
                        }
                        if (jsonObject.getString("orgname").equals("一河一策方案")) {
                            filePath5 = jsonObject.getString("filePath");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The rows stay clickable with whatever paths are set.
                error.printStackTrace();
                ToastUtil.show("无法连接服务器");
            }
        });
        MyApplication.mQueue.add(stringRequest);
    }

}
