/*
 * Lets the user hand an event over to another handler. Tapping either picker field opens
 * AssignedHandlerActivity, and its result fills the role, user ID and user name fields. The submit
 * row posts those values to the assign endpoint, together with the event ID, the stored login user
 * ID and the trimmed description. When the server answers ret "0", the screen closes itself and
 * the activity one below the top of MyApplication.activities. Any other answer, a malformed body
 * or a network error shows a toast and leaves the screen open.
 */
package net.caltador.lz_hzz.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.caltador.lz_hzz.core.Config;
import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.utils.SpUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 交办界面
 */
public class EventAssignedActivity extends BaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.rl_search)
    private RelativeLayout rl_search;
    @ViewInject(R.id.tv_handleStyle)
    private TextView tv_handleStyle;
    @ViewInject(R.id.tv_handler)
    private TextView tv_handler;
    @ViewInject(R.id.et_handleContent)
    private EditText et_handleContent;

    /**
     * eventID and riverID are replaced by the launching intent's extras in onCreate, and become
     * null if an extra is absent; riverID is only forwarded to the handler picker.
     */
    private String eventID = "";//事件ID
    private String riverID = "";//河道ID
    /**
     * Role tag returned by the picker under "operate" and posted unchanged as the operate
     * parameter.
     */
    private String operate = "";//交给角色
    private String dealUserID = "";//交给人员
    private String dealUserIDName = "";//交给的人员姓名

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_assigned);
        x.view().inject(this);

        tv_titlebar_title.setText("交办");

        riverID = getIntent().getStringExtra("riverID");
        eventID = getIntent().getStringExtra("eventID");

        // Both fields share one listener, so tapping either opens the same picker with the same
        // request code.
        tv_handleStyle.setOnClickListener(clickListener);
        tv_handler.setOnClickListener(clickListener);

        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when isFastDoubleClick is true, so a burst of taps does not post
                // the assignment several times.
                if (isFastDoubleClick()) return;
                doReport();
            }
        });
    }

    private void doReport() {
        // The progress dialog is cancelled in onFinished, which xUtils calls after success, error
        // or cancel alike.
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.DEAL_EVENT_IMMEDIATEL_OTHER);
        // The login user ID is read from SpUtils under "user_id" and is sent as an empty string
        // when nothing is stored.
        params.addBodyParameter("userid", SpUtils.getInstance(this).getString("user_id", ""));
        params.addBodyParameter("EventID", eventID);
        params.addBodyParameter("operate", operate);
        params.addBodyParameter("dealUserID", dealUserID);
        params.addBodyParameter("dealUserIDName", dealUserIDName);
        params.addBodyParameter("dealDescription", et_handleContent.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getString("ret").equals("0")) {
                        // Index size() - 2 is the entry just below the last one; with three
                        // entries in the list it finishes index 1 before this screen finishes
                        // itself.
                        MyApplication.activities.get(MyApplication.activities.size() - 2).finish();
                        EventAssignedActivity.this.finish();
                    } else {
                        ToastUtil.show("交办提交失败：" + json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show("交办提交失败");
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.show("交办提交失败");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                pd.cancel();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Config.ASSIGNED_HANDLER is the request code used when opening AssignedHandlerActivity. Until a pick
        // arrives, operate, dealUserID and dealUserIDName stay empty and are posted as empty
        // strings.
        if (requestCode == Config.ASSIGNED_HANDLER && resultCode == RESULT_OK) {

            dealUserIDName = data.getStringExtra("name");
            // The tag is only displayed, not kept in a field; operate carries the value that is
            // actually posted.
            String tag = data.getStringExtra("usertag");
            dealUserID = data.getStringExtra("userid");
            operate = data.getStringExtra("operate");

            tv_handleStyle.setText(tag);
            tv_handler.setText(dealUserIDName);
        }
    }


    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(EventAssignedActivity.this, AssignedHandlerActivity.class);
            intent.putExtra("riverID", riverID);
            startActivityForResult(intent, Config.ASSIGNED_HANDLER);
        }
    };

}
