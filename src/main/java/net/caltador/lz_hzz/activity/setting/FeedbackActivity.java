/*
 * Collects a feedback text plus an optional contact name and contact details and posts them to the
 * SEND_ADVICE endpoint. initView makes the title-bar right button visible, and its click runs
 * checkInfo and then doReport; the left button closes the screen. Only the feedback text is
 * required, so the two contact fields may be sent as empty strings. Whether the request call
 * succeeds decides whether the screen closes.
 */
package net.caltador.lz_hzz.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeedbackActivity extends BaseActivity{

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.et_value)
    private EditText et_value;

    @ViewInject(R.id.et_contactnm)
    private EditText et_contactnm;
    @ViewInject(R.id.et_contactinfo)
    private EditText et_contactinfo;

    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tv_titlebar_title.setText("意见反馈");
        bt_titlebar_right.setVisibility(View.VISIBLE);
    }

    /**
     * xUtils binds this method to both title-bar buttons once x.view().inject runs in onCreate;
     * the switch tells them apart by view id.
     */
    @Event(value = {R.id.bt_titlebar_left
            ,R.id.bt_titlebar_right}
            , type = View.OnClickListener.class)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bt_titlebar_left:
                finish();
                break;
            case R.id.bt_titlebar_right:
                if (checkInfo()) {
                    doReport();
                }
                break;
        }
    }

    private void doReport() {
        pd.show();
        // All three fields are trimmed before sending, so whitespace-only input reaches the server
        // as an empty value.
        RequestParams params = new RequestParams(InterfaceConfig.SEND_ADVICE);
        params.addBodyParameter("description", et_value.getText().toString().trim());
        params.addBodyParameter("link", et_contactinfo.getText().toString().trim());
        params.addBodyParameter("submitter", et_contactnm.getText().toString().trim());
        new InvokeRequest<BaseJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                // Once the call reports success the screen closes whether ret is "0" or not; a
                // non-zero ret only adds the server message as a toast. When the call fails the
                // screen stays open with the typed text, so the user can send again.
                if (success) {
                    if(json.getRet().equals("0")) {
                        ToastUtil.show("提交成功");
                    }
                    else {
                        if(!StringUtils.isEmpty(json.getMsg()))
                            ToastUtil.show(json.getMsg());
                    }
                    hintKbTwo();
                    finish();
                } else {
                    // json is null-checked only on this failure path; the success path reads
                    // getRet directly.
                    if(json != null && !StringUtils.isEmpty(json.getMsg()))
                        ToastUtil.show(json.getMsg());
                }
            }
            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, BaseJson.class);
    }

    /**
     * Returns false and shows a toast when the trimmed feedback text is empty, so "   " fails
     * while "ok" passes; the contact fields are not checked.
     */
    private boolean checkInfo() {
        boolean flag = true;
        if(StringUtils.isEmpty(et_value.getText().toString().trim())) {
            et_value.setFocusable(true);
            ToastUtil.show("请输入意见反馈信息");
            flag = false;
        }
        return flag;
    }
}
