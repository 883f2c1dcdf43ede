/*
 * Lets the user type an instruction and send it to one or more recipients. Before the layout is
 * built, onCreate works out comma-joined recipient ids and names, either from saved state or from
 * the intent. When the intent passes empty strings, it falls back to the contact list stored as
 * JSON in SpUtils. The send button validates the text, then doSend posts the ids and message and
 * closes the screen on success. onSaveInstanceState keeps the joined strings, so a recreated
 * activity shows and sends to the same recipients.
 */
package net.caltador.lz_hzz.activity.work;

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

public class ReplyActivity extends BaseActivity {
    /**
     * Static, so the parsed selection is shared across instances; onCreate replaces it with a
     * fresh parse every time.
     */
    public static List<ContactsBean> contactsList = new ArrayList<>();

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.et_value)
    private EditText et_value;
    @ViewInject(R.id.tv_names)
    private TextView tv_names;

    private String content,sendid,sendname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Gson gson = new Gson();
        String names = SpUtils.getInstance(this).getString("send_names_and_ids","");
        // The stored value is a JSON array of ContactsBean, the same text whose length MsgActivity
        // checks before opening this screen.
        contactsList = gson.fromJson(names,new TypeToken<List<ContactsBean>>(){}.getType());
        // A recreated activity takes the already-joined strings from saved state, so the intent is
        // not processed twice and the prefix is not added again.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("sendid")){
                sendid = (String) savedInstanceState.getSerializable("sendid");
            }
            if(savedInstanceState.containsKey("sendname")){
                sendname = (String) savedInstanceState.getSerializable("sendname");
            }
        }else{
            if(getIntent().getExtras().containsKey("sendid")){
                // An empty sendid means every contact in the stored selection; any other value
                // names a single recipient.
                if(getIntent().getStringExtra("sendid").equals("")){
                    if(contactsList.size()>0){
                        for(int i=0;i<contactsList.size();i++){
                            // Concatenating onto the initially null field builds, for ids 7 and 9,
                            // the text "null,7,9".
                            sendid=sendid+","+contactsList.get(i).getUserID();
                        }
                    }
                }else{
                    sendid=sendid+","+getIntent().getStringExtra("sendid");
                }
            }
            if(getIntent().getExtras().containsKey("sendname")){
                if(getIntent().getStringExtra("sendname").equals("")){
                    if(contactsList.size()>0){
                        for(int i=0;i<contactsList.size();i++){
                            sendname=sendname+","+contactsList.get(i).getName();
                        }
                    }
                }else{
                    sendname=sendname+","+getIntent().getStringExtra("sendname");
                }
            }
        }

        // The recipient strings are settled before super.onCreate, so they are ready when the
        // names label is filled below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        x.view().inject(this);

        // the joined values start with "null," which substring(5) strips
        tv_names.setText("发送至："+sendname.substring(5));
        tv_titlebar_title.setText("发送指令");
        bt_titlebar_right.setVisibility(View.VISIBLE);
        tv_titlebar_right.setText("发送");
        bt_titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInfo()){
                    doSend();
                }
            }
        });

    }

    private void doSend() {
        pd.show();
        // The trimmed text is sent; checkInfo has already rejected empty input.
        content = et_value.getText().toString().trim();

        RequestParams params = new RequestParams(InterfaceConfig.SEND_MSG);
        params.addBodyParameter("fromUserId", SpUtils.getInstance(this).getString("user_id",""));
        // With the example above, substring(5) turns "null,7,9" into "7,9".
        params.addBodyParameter("toUserIds", sendid.substring(5));
        params.addBodyParameter("txtMessage", content);

        InvokeRequest<BaseJson> invokeRequest = new InvokeRequest<>(new InvokeRequestListener<BaseJson>() {
            @Override
            public void onFinished(boolean success, BaseJson baseJson) {
                // Any successful call closes the screen, even when ret is not "0"; only the
                // message shown differs.
                if(success){
                    if (baseJson.getRet().equals("0")){
                        ToastUtil.show("发送成功");
                    }else{
                        if (!StringUtils.isEmpty(baseJson.getMsg())){
                            ToastUtil.show(baseJson.getMsg());
                        }
                    }
                    hintKbTwo();
                    finish();
                }else{
                    // On failure the screen stays open so the text can be sent again. baseJson may
                    // be null here, which is why it is checked first.
                    if(baseJson!=null&&!StringUtils.isEmpty(baseJson.getMsg())){
                        ToastUtil.show(baseJson.getMsg());
                    }
                }
            }

            @Override
            public void onClosePress() {
                // The progress dialog is dismissed only here, not in onFinished.
                pd.cancel();
            }
        });
        invokeRequest.post(params,BaseJson.class);


    }

    private boolean checkInfo(){
        // Whitespace-only input counts as empty because the text is trimmed before the check.
        if(StringUtils.isEmpty(et_value.getText().toString().trim())){
            et_value.setFocusable(true);
            ToastUtil.show("请输入需要发送的指令");
            return false;
        }else{
            return true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved strings keep their leading "null,", so substring(5) still lines up after a
        // restore.
        if (sendid!=null){
            outState.putSerializable("sendid",sendid);
        }
        if (sendname!=null){
            outState.putSerializable("sendname",sendname);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This reads the same keys that onCreate already read from the bundle, so the fields end
        // up with the same values.
        if(savedInstanceState!=null){
            if(savedInstanceState.containsKey("sendid")){
                sendid = (String) savedInstanceState.getSerializable("sendid");
            }
            if(savedInstanceState.containsKey("sendname")){
                sendname = (String) savedInstanceState.getSerializable("sendname");
            }
        }
    }
}
