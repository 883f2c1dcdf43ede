/*
 * Form for posting a text work update for one river. riverbase comes from saved state or the
 * intent before super.onCreate, and its name goes into the title. The title-bar right button,
 * bound by the xUtils @Event annotation to onViewClick, checks the text with checkInfo and then
 * sends it with doReport. On success the server's message is toasted and the activity finishes,
 * returning to the screen that opened it.
 */
package net.caltador.lz_hzz.activity.work;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DynamicAddActivity extends BaseActivity {

    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.et_value)
    private TextView et_value;
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    private AllRiverBean riverbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        } else {
            if (this.getIntent().getExtras().containsKey("river")) {
                riverbase = (AllRiverBean) getIntent().getSerializableExtra("river");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_add);
        x.view().inject(this);
        tv_titlebar_title.setText("添加工作动态--" + riverbase.getName());
        bt_titlebar_right.setVisibility(View.VISIBLE);
    }

    @Event(type = View.OnClickListener.class, value = R.id.bt_titlebar_right)
    private void onViewClick(View view) {
        switch (view.getId()) {
            //提交
            case R.id.bt_titlebar_right: {
                if (!checkInfo()) {
                    return;
                }
                doReport();
                break;
            }
        }
    }

    /**
     * Posts the river id, the stored user id and the trimmed text while pd is shown.
     */
    private void doReport() {
        pd.show();
        String sInfo = et_value.getText().toString().trim();
        RequestParams params = new RequestParams(InterfaceConfig.UPLOAD_ZLDT);
        params.addBodyParameter("riverID", riverbase.getSid());
        params.addBodyParameter("userid", SpUtils.getInstance(DynamicAddActivity.this).getString("user_id", ""));
        params.addBodyParameter("info", sInfo);
        new InvokeRequest<BaseJson>(new InvokeRequestListener<BaseJson>() {
            @Override
            public void onFinished(boolean success, BaseJson result) {
                // Failure toasts only when a result with a non-empty message came back, and the
                // form stays open for another try.
                if (success) {
                    ToastUtil.show(result.getMsg());
                    finish();
                } else {
                    if (result != null && !StringUtils.isEmpty(result.getMsg())) {
                        ToastUtil.show(result.getMsg());
                    }
                }
            }

            @Override
            public void onClosePress() {
                // pd is dismissed in this callback rather than in onFinished.
                pd.cancel();
            }
        }).post(params, BaseJson.class);
    }

    //判断输入框的合法性
    private boolean checkInfo() {
        // The text is trimmed, so whitespace alone is rejected and nothing is sent.
        if (StringUtils.isEmpty(et_value.getText().toString().trim())) {
            et_value.setFocusable(true);
            ToastUtil.show("请输入动态内容");
            return false;
        }
        return true;
    }

    /**
     * Keeps the river across recreation; onCreate reads it from saved state before the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (riverbase != null) {
            outState.putSerializable("river", riverbase);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        }
    }
}
