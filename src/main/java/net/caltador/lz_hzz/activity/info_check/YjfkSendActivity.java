/*
 * Composes a text message from the logged-in user to a set of recipients and posts it. onCreate
 * loads the stored contacts list, then builds comma-joined recipient ids and names. It takes them
 * from that list when the extras are empty strings, or from the single id and name passed in. The
 * send button checks that the text is not blank and then posts fromUserId, toUserIds and
 * txtMessage. sendid and sendname survive recreation through the saved-state bundle.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.ContactsBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 河长指令   通讯录选中发送
 */
public class YjfkSendActivity extends BaseActivity {

    @ViewInject(R.id.tv_names)
    private TextView tv_names;
    @ViewInject(R.id.et_value)
    private EditText et_value;//反馈内容

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;

    private String content;
    private String sendid;
    private String sendname;
    /**
     * Replaced on every onCreate by the list parsed from the stored JSON, and used to fill both
     * recipient strings.
     */
    public static List<ContactsBean> contactsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yjfk_send);
        x.view().inject(this);
        Gson gson = new Gson();
        contactsList = gson.fromJson(SpUtils.getInstance(YjfkSendActivity.this).getString(
                "send_hzb_names_and_ids", ""), new
                TypeToken<List<ContactsBean>>() {
        }.getType());
        // Saved values already carry the five-character prefix, so the substring calls below still
        // strip it correctly after recreation.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("sendid"))
                sendid = (String) savedInstanceState.getSerializable("sendid");
            if (savedInstanceState.containsKey("sendname"))
                sendname = (String) savedInstanceState.getSerializable("sendname");
        } else {
            Bundle extras = getIntent().getExtras();

            // sendid/sendname start as null, so the joined text begins with "null,"; substring(5) strips it
            if (extras.containsKey("sendid")) {
                // An empty extra means every stored contact. For example, ids 7 and 9 build
                // "null,7,9", which is sent as "7,9".
                if (getIntent().getStringExtra("sendid").equals("")) {
                    if (contactsList.size() > 0) {
                        for (int i = 0; i < contactsList.size(); i++) {
                            sendid += "," + contactsList.get(i).getUserID();
                        }
                    }
                } else {
                    // A non-empty extra names exactly one recipient, appended after the same
                    // prefix.
                    sendid += "," + getIntent().getStringExtra("sendid");
                }
            }
            if (extras.containsKey("sendname")) {
                if (getIntent().getStringExtra("sendname").equals("")) {
                    if (contactsList.size() > 0) {
                        for (int i = 0; i < contactsList.size(); i++) {
                            sendname += "," + contactsList.get(i).getName();
                        }
                    }
                } else {
                    sendname += "," + getIntent().getStringExtra("sendname");
                }
            }
        }
        // The shown names drop the prefix, so contacts named A and B display as "A,B".
        tv_names.setText("发送至：" + sendname.substring(5));
        tv_titlebar_title.setText("河长指令");
        bt_titlebar_right.setVisibility(View.VISIBLE);
        tv_titlebar_right.setText("发送");
        bt_titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInfo()) {
                    doSend();
                }
            }
        });
    }


    /**
     * 发送
     */
    private void doSend() {
        pd.show();
        // The text is trimmed before sending, matching the blank check in checkInfo.
        content = et_value.getText().toString().trim();
        RequestParams params = new RequestParams(InterfaceConfig.SEND_HZB_MESSAGE);
        params.addBodyParameter("fromUserId", SpUtils.getInstance
                (this).getString
                ("user_id", ""));
        // Strips the same five-character prefix as the names label.
        params.addBodyParameter("toUserIds", sendid.substring(5));
        params.addBodyParameter("txtMessage", content);
        InvokeRequest request = new InvokeRequest(new InvokeRequestListener() {
            @Override
            public void onClosePress() {
                pd.cancel();
            }

            @Override
            public void onFinished(boolean success, BaseJson res) {
                if (success) {
                    // Ret "0" means accepted; otherwise the server message is shown. Either way
                    // the keyboard is hidden and the screen closes, so a rejected send also leaves
                    // this screen.
                    if (res.getRet().equals("0")) {
                        ToastUtil.show("发送成功");
                    } else {
                        if (!StringUtils.isEmpty(res.getMsg())) {
                            ToastUtil.show(res.getMsg());
                        }
                    }
                    hintKbTwo();
                    finish();
                } else {
                    // On transport failure the screen stays open for a retry, and res may be null.
                    if (res != null) {
                        if (!StringUtils.isEmpty(res.getMsg())) {
                            ToastUtil.show(res.getMsg());
                        }
                    }
                }
            }
        });
        request.post(params, BaseJson.class);
    }


    /**
     * Only rejects blank or whitespace-only text; recipients are not checked here.
     */
    private boolean checkInfo() {

        boolean bl = true;

        if (StringUtils.isEmpty(et_value.getText().toString().trim())) {
            et_value.setFocusable(true);
            ToastUtil.show("请输入需要反馈的内容");
            bl = false;
        }

        return bl;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Null fields are skipped, so a field never built stays absent and is not restored.
        if (sendid != null)
            savedInstanceState.putSerializable("sendid", sendid);
        if (sendname != null)
            savedInstanceState.putSerializable("sendname", sendname);
    }

    /**
     * Runs after onCreate and re-reads the same keys. The names label was already set from the
     * values onCreate restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("sendid"))
                sendid = (String) savedInstanceState.getSerializable("sendid");
            if (savedInstanceState.containsKey("sendname"))
                sendname = (String) savedInstanceState.getSerializable("sendname");
        }
    }

}
