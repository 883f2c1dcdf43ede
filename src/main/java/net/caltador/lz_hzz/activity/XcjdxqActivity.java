/*
 * Fills a list from one server request. onCreate binds the views through xUtils injection,
 * attaches an XcjdxqAdapter, then sends a GET with the stored user id. The JSON data array that
 * comes back is handed to the adapter. The progress dialog pd, inherited from BaseActivity, is
 * shown before the call and cancelled when it finishes.
 */
package net.caltador.lz_hzz.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.adapter.XcjdxqAdapter;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class XcjdxqActivity extends BaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.listView)
    private ListView listView;
    private XcjdxqAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcjdxq);
        // Injection must run after setContentView so the annotated fields can find their views in
        // the inflated layout.
        x.view().inject(this);
        tv_titlebar_title.setText("巡查进度详情");
        adapter = new XcjdxqAdapter(this);
        listView.setAdapter(adapter);

        request();
    }

    private void request() {
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_PERIOD_XC_NUM_STATIC);
        params.addBodyParameter("userid",SpUtils.getInstance(this).getString("user_id",""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String ret = json.getString("ret");
                    // A ret of "0" means success and its data array replaces the adapter's
                    // contents. Otherwise the server's msg is toasted and the list keeps what it
                    // had. A body that isn't valid JSON or lacks a key is only logged.
                    if ("0".equals(ret)) {
                        JSONArray array = json.getJSONArray("data");
                        adapter.setData(array);

                    }else {
                        ToastUtil.show(json.getString("msg"));
                    }
                } catch (JSONException e) {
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
                // xUtils calls onFinished after success, error or cancellation, so the dialog is
                // dismissed in each of those cases.
                pd.cancel();

            }
        });


    }
}
