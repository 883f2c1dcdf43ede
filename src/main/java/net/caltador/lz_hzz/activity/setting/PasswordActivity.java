/*
 * Changes the logged-in user's password. checkInfo validates three fields, and if they pass,
 * doPassword posts the user id stored under "user_id" in SpUtils, with the old and new password,
 * to MODIFY_PASSWORD. The right title-bar button starts this flow, guarded by isFastDoubleClick so
 * that a quick second tap does not send a second request. The confirmation field is only compared
 * locally and is never sent.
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
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PasswordActivity extends BaseActivity{

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;

    @ViewInject(R.id.et_oldpwd)
    private EditText et_oldpwd;
    @ViewInject(R.id.et_newpwd)
    private EditText et_newpwd;
    @ViewInject(R.id.et_newpwd_check)
    private EditText et_newpwd_check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tv_titlebar_title.setText("修改密码");
        bt_titlebar_right.setVisibility(View.VISIBLE);
    }

    @Event(value = {R.id.bt_titlebar_right
            ,R.id.bt_titlebar_left}
            , type = View.OnClickListener.class)
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bt_titlebar_left:
                finish();
                break;
            case R.id.bt_titlebar_right:
                // Both conditions short-circuit: a tap rejected as a double click skips
                // validation, so no toast appears for it.
                if (isFastDoubleClick() == false && checkInfo())
                    doPassword();
                break;
        }
    }

    /**
     * Checks run in a fixed order: empty old, empty new, empty confirmation, new equal to old,
     * then confirmation differing from new. Each later check is gated on flag still being true, so
     * only the first problem is reported; for old "abc", new "abc" and confirmation "abd" the user
     * sees only the same-password message, not the mismatch.
     */
    private boolean checkInfo() {
        boolean flag = true;
        if(StringUtils.isEmpty(et_oldpwd.getText().toString().trim())) {
            et_oldpwd.setFocusable(true);
            ToastUtil.show("请输入原密码");
            flag = false;
        }
        if(flag == true && StringUtils.isEmpty(et_newpwd.getText().toString().trim())) {
            et_newpwd.setFocusable(true);
            ToastUtil.show("请输入新密码");
            flag = false;
        }
        if(flag == true && StringUtils.isEmpty(et_newpwd_check.getText().toString().trim())) {
            et_newpwd_check.setFocusable(true);
            ToastUtil.show("请确认新密码");
            flag = false;
        }
        // The comparison is on trimmed text and is case-sensitive, so "Abc" and "abc" count as
        // different passwords.
        if(flag == true && et_oldpwd.getText().toString().trim().equals(et_newpwd.getText().toString().trim())) {
            ToastUtil.show("新旧密码相同，请重新输入");
            et_newpwd.setFocusable(true);
            flag = false;
        }
            if(flag == true && !et_newpwd.getText().toString().trim().equals(et_newpwd_check.getText().toString().trim())) {
            ToastUtil.show("两次新密码输入不一致，请重新输入");
            et_newpwd_check.setFocusable(true);
            flag = false;
        }
        return flag;
    }

    private void doPassword() {
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.MODIFY_PASSWORD);
        // An empty string is sent as the user id if none is stored.
        params.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        params.addBodyParameter("oldpass", et_oldpwd.getText().toString().trim());
        params.addBodyParameter("newpass", et_newpwd.getText().toString().trim());
        new InvokeRequest<BaseJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson json) {
                // As on the feedback screen, a successful call closes the screen even when ret is
                // not "0", after showing the server's message; a failed call leaves the fields
                // filled for another try.
                if (success) {
                    if(json.getRet().equals("0")) {
                        ToastUtil.show("密码修改成功");
                    }
                    else {
                        if(!StringUtils.isEmpty(json.getMsg()))
                            ToastUtil.show(json.getMsg());
                    }
                    hintKbTwo();
                    finish();
                } else {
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
}
