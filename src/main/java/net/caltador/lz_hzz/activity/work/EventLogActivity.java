/*
 * Shows the transfer history of one event. The event id comes from the launching intent under
 * "eventID", and one POST to the event-log endpoint fetches the rows, which are appended to the
 * list that backs the adapter. The progress dialog pd, inherited from BaseActivity, is shown
 * before the request and cancelled in the listener's onClosePress callback.
 */
package net.caltador.lz_hzz.activity.work;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.adapter.EventLogListtAdapter;
import net.caltador.lz_hzz.databean.bean.EventLogListBean;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.databean.beanjson.EventLogListJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;
import net.caltador.lz_hzz.utils.StringUtils;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class EventLogActivity extends BaseActivity {
    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.listView)
    private ListView listView;

    private EventLogListtAdapter adapter;
    /**
     * This is the same list object handed to the adapter, so rows appear only after they are added
     * here and notifyDataSetChanged is called.
     */
    private List<EventLogListBean> m_items = new ArrayList<>();
    private String eventID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_log);
        x.view().inject(this);
        tv_titlebar_title.setText("事件流转记录");
        // getStringExtra returns null when the extra is absent, and that value is then sent
        // unchanged as the "eventid" body parameter.
        eventID = getIntent().getStringExtra("eventID");

        adapter = new EventLogListtAdapter(this, R.layout.event_log_items, m_items);
        listView.setAdapter(adapter);
        // The request runs once per creation. Because rows are appended rather than replaced, any
        // further call would add the same rows again.
        request();
    }

    private void request() {
        pd.show();
        RequestParams requestParams = new RequestParams(InterfaceConfig.GET_EVENT_LOG);
        requestParams.addBodyParameter("eventid", eventID);
        new InvokeRequest<EventLogListJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson baseJson) {
                EventLogListJson tJson = (EventLogListJson) baseJson;
                if (success) {
                    // A ret of "0" marks success. Any other ret shows the server's message if it
                    // is non-empty and leaves the list untouched, and a failed request shows
                    // nothing.
                    if (tJson.getRet().equals("0")) {
                        m_items.addAll(tJson.getData());
                        adapter.notifyDataSetChanged();
                    } else {
                        if (!StringUtils.isEmpty(tJson.getMsg())) {
                            ToastUtil.show(tJson.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(requestParams, EventLogListJson.class);
    }
}
