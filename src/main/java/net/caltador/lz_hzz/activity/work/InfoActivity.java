/*
 * Shows the file list for one river under one of two kinds chosen by "type". The values "1" and
 * "2" select different file endpoints and titles, and each is queried with the river's sid as
 * riverID. The river, name array, river list and type are read from the saved bundle when there is
 * one, otherwise from the intent, before super.onCreate, and are written back in
 * onSaveInstanceState. The reply is fetched with a Volley StringRequest on the application's
 * shared queue, and its "list" array is handed to ListItemAdapter. Tapping a row opens
 * webViewActivity with the row's orgname and a PDF viewer address built from its filePath.
 */
package net.caltador.lz_hzz.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.webViewActivity;
import net.caltador.lz_hzz.adapter.ListItemAdapter;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.databean.bean.RiverBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InfoActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;

    private String type;
    /**
     * rivernames and riverlist are only carried through saving and restoring; nothing else in this
     * class reads them.
     */
    private String[] rivernames;
    private RiverBase riverbase;
    private List<RiverBase> riverlist = new ArrayList<RiverBase>();
    private ListItemAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Restore from saved state if present, otherwise read from the launching intent
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (RiverBase) savedInstanceState.getSerializable("river");
            }
            if (savedInstanceState.containsKey("rivernames")) {
                rivernames = (String[]) savedInstanceState.getSerializable("rivernames");
            }
            if (savedInstanceState.containsKey("riverlist")) {
                riverlist = (List<RiverBase>) savedInstanceState.getSerializable("riverlist");
            }
            if (savedInstanceState.containsKey("type")) {
                type = (String) savedInstanceState.getSerializable("type");
            }
        } else {
            // These fields must be set before the switch below, which reads type and riverbase.
            if (getIntent().getExtras().containsKey("river")) {
                riverbase = (RiverBase) getIntent().getSerializableExtra("river");
            }

            if (getIntent().getExtras().containsKey("rivernames")) {
                rivernames = (String[]) getIntent().getSerializableExtra("rivernames");
            }
            if (getIntent().getExtras().containsKey("riverlist")) {
                riverlist = (List<RiverBase>) getIntent().getSerializableExtra("riverlist");
            }
            if (getIntent().getExtras().containsKey("type")) {
                type = (String) getIntent().getSerializableExtra("type");
            }

        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        x.view().inject(this);

        String url;
        // A type other than "1" or "2" sends no request, so the title stays as laid out and the
        // list stays empty.
        switch (type) {
            case "1":
                tv_titlebar_title.setText("一河一策" + "--" + riverbase.getName());
                // For example, a sid of "42" gives the endpoint followed by "?riverID=42".
                url = InterfaceConfig.YHYC_FILE + "?riverID=" + riverbase.getSid();
                request(url);
                break;
            case "2":
                tv_titlebar_title.setText("一河一档" + "--" + riverbase.getName());
                url = InterfaceConfig.YHYD_FILE + "?riverID=" + riverbase.getSid();
                request(url);
                break;
        }

        // The adapter is created after the request is queued. Volley delivers responses on the
        // main thread, so onResponse cannot run before onCreate finishes and adapter is set by
        // then.
        adapter = new ListItemAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // A row without "orgname" or "filePath" throws a JSONException, which is
                    // caught and logged, so that tap opens nothing.
                    JSONObject object = (JSONObject) adapter.getItem(position);
                    String name = object.getString("orgname");
                    // The viewer address takes the row's filePath unchanged as its pdfurl
                    // parameter.
                    String viewerUrl = "https://river.service.example/pdfview/web/viewer.html?pdfurl=" + object.getString("filePath");
                    Intent intent = new Intent(InfoActivity.this, webViewActivity.class);
                    Bundle mbundle = new Bundle();
                    // Both values are put as Serializable strings under "name" and "url" for
                    // webViewActivity.
                    mbundle.putSerializable("name", name);
                    mbundle.putSerializable("url", viewerUrl);
                    intent.putExtras(mbundle);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Event(value = {R.id.bt_titlebar_left})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bt_titlebar_left:
                finish();
                break;
        }

    }


    private void request(String url) {
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // getString throws when "ret" is missing, which the catch below logs.
                            // A non-"0" ret leaves the adapter as it was.
                            String code = object.getString("ret");
                            if (code.equals("0")) {
                                JSONArray array = object.getJSONArray("list");
                                adapter.setData(array);
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors are only logged, so the list simply stays empty.
                error.printStackTrace();
            }
        });

        MyApplication.mQueue.add(stringRequest);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each field is stored only when non-null, and the keys match the ones onCreate and
        // onRestoreInstanceState read. The cast of riverlist relies on the list implementation
        // being Serializable, as ArrayList is.
        super.onSaveInstanceState(outState);
        if (rivernames != null) {
            outState.putSerializable("rivernames", rivernames);
        }

        if (riverbase != null) {
            outState.putSerializable("river", riverbase);
        }
        if (riverlist != null) {
            outState.putSerializable("riverlist", (Serializable) riverlist);
        }
        if (type != null) {
            outState.putSerializable("type", type);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onStart with the same bundle onCreate already read, so it sets the
        // fields to the values they already hold.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (RiverBase) savedInstanceState.getSerializable("river");
            }

            if (savedInstanceState.containsKey("rivernames")) {
                rivernames = (String[]) savedInstanceState.getSerializable("rivernames");
            }
            if (savedInstanceState.containsKey("riverlist")) {
                riverlist = (List<RiverBase>) savedInstanceState.getSerializable("riverlist");
            }
            if (savedInstanceState.containsKey("type")) {
                type = (String) savedInstanceState.getSerializable("type");
            }

        }
    }
}
