/*
 * Shows inspection statistics for one river in two donut charts, a horizontal bar and text labels.
 * The river comes from saved state or the launching intent. getCharges fetches a list of entries
 * for that river and at once loads statistics for the first one. The date row then opens a picker
 * over the same list, and the chosen entry's "value" drives request. chargeStringList and
 * chargeJsonArray share indexes, so label i and value i always describe the same entry.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.XjlzInfoJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 河道巡检
 */
public class XjlzInfoActivity extends BaseActivity {

    @ViewInject(R.id.donut_progress1)
    private DonutProgress donut_progress1;
    @ViewInject(R.id.donut_progress2)
    private DonutProgress donut_progress2;
    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.text2)
    private TextView text2;
    @ViewInject(R.id.tv_xctj)
    private TextView tv_xctj;
    @ViewInject(R.id.progressBarHorizontal)
    private ProgressBar progressBarHorizontal;
    @ViewInject(R.id.tv_xctime)
    private TextView tv_xctime;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.date1)
    private TextView date1;
    @ViewInject(R.id.dateLayout1)
    private LinearLayout dateLayout1;
    @ViewInject(R.id.tv_titlebar_title)
    TextView tv_titlebar_title;
    /**
     * Must be set before onCreate reaches the title and getCharges: its name fills the title bar
     * and its sid is sent as waterID.
     */
    private AllRiverBean riverbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A recreated activity reads the river from the saved bundle; a fresh one reads it from
        // the intent extras. Both use the same "river" key.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("river")) {
                riverbase = (AllRiverBean) getIntent().getSerializableExtra("river");
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xjlz_info);
        x.view().inject(this);
        tv_titlebar_title.setText(riverbase.getName());
        dateLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label list stays null until the first charges response is parsed, so taps
                // before then, or after a failed fetch, do nothing.
                if (chargeStringList != null)
                    showSearchDialog();
            }
        });

        getCharges();
    }

    /**
     * Lists the loaded labels. Picking index which shows that label in date1 and requests
     * statistics with the "value" at the same index of chargeJsonArray.
     */
    private void showSearchDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(XjlzInfoActivity.this);
        builder.setItems(chargeStringList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    date1.setText(chargeStringList[which]);
                    request(chargeJsonArray.getJSONObject(which).getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Labels parallel to chargeJsonArray, filled only by a successful getCharges response.
     */
    private String[] chargeStringList;
    private JSONArray chargeJsonArray = new JSONArray();

    private void getCharges() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_CHARGES);
        params.addBodyParameter("waterID", riverbase.getSid());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Every occurrence of the text "null" in the raw response, inside strings too,
                    // becomes "-" before the JSON is parsed.
                    JSONObject jsonObject = new JSONObject(s.replace("null", "-"));
                    chargeJsonArray = jsonObject.getJSONArray("data");
                    chargeStringList = new String[chargeJsonArray.length()];
                    for (int i = 0; i < chargeJsonArray.length(); i++) {
                        JSONObject chargeObject = chargeJsonArray.getJSONObject(i);
                        chargeStringList[i] = chargeObject.getString("label");
                    }
                    // Preselects the first entry so the screen shows data without any user choice.
                    date1.setText(chargeStringList[0]);
                    request(chargeJsonArray.getJSONObject(0).getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, which leaves chargeStringList null and the
            // picker unavailable.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the chosen entry's value as "userid" and parses the reply as XjlzInfoJson. The
     * progress dialog is shown first and is cancelled only through onClosePress.
     */
    private void request(final String userId) {
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_RIVER_LZ);
        params.addBodyParameter("userid", userId);
        InvokeRequest request = new InvokeRequest(new InvokeRequestListener() {
            @Override
            public void onClosePress() {
                pd.cancel();
            }

            @Override
            public void onFinished(boolean success, BaseJson res) {
                XjlzInfoJson json = (XjlzInfoJson) res;
                if (success) {
                    if (json.getRet().equals("0")) {
                        tv_time.setText(json.getDescription());
                        tv_xctime.setText(json.getXcdescription());
                        // Sum is parsed as an integer and used as the max of both donuts. Over and
                        // ing are parsed as floats and truncated, so "3.7" draws 3 while the label
                        // still reads "3.7".
                        donut_progress1.setMax(Integer.parseInt(json.getSum()));
                        donut_progress1.setProgress((int) Float.parseFloat(json.getOver()));
                        text1.setText(json.getOver());
                        donut_progress2.setMax(Integer.parseInt(json.getSum()));
                        donut_progress2.setProgress((int) Float.parseFloat(json.getIng()));
                        text2.setText(json.getIng());
                        // max first, so the progress is not clamped to the old max
                        progressBarHorizontal.setMax(Math.max(Integer.parseInt(json.getTotal()),Integer.parseInt(json.getFinish())));
                        // With total 10 and finish 12 the max becomes 12, so the bar shows full
                        // instead of overflowing, while tv_xctj still prints 12/10.
                        progressBarHorizontal.setProgress(Integer.parseInt(json.getFinish()));
                        tv_xctj.setText("已巡/应巡(" + json.getFinish() + "/" + json.getTotal() + ")");
                    } else {
                        // A nonzero ret shows the server message if there is one and leaves
                        // earlier values on screen.
                        if (!StringUtils.isEmpty(json.getMsg())) {
                            ToastUtil.show(json.getMsg());
                        }
                    }

                } else {
                    // On transport failure res may be null, hence the check before reading the
                    // message.
                    if (json != null) {
                        if (!StringUtils.isEmpty(json.getMsg())) {
                            ToastUtil.show(json.getMsg());
                        }
                    }
                }
            }
        });
        request.post(params, XjlzInfoJson.class);
    }
}
