/*
 * Lists one category of documents for a river and opens a tapped document in a PDF viewer page
 * inside webViewActivity. The arguments supply "type", a category label, and "riverID". request
 * fetches every category for the river at once with Volley, and type picks which JSON array goes
 * to the adapter. Item clicks read "orgname" and "filePath" from the tapped JSONObject row.
 */
package net.caltador.lz_hzz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.webViewActivity;
import net.caltador.lz_hzz.adapter.ListItemAdapter;
import net.caltador.lz_hzz.core.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class YHYDFragment extends Fragment {

    @ViewInject(R.id.listView)
    ListView listView;
    private ListItemAdapter adapter;

    private String type;
    private String riverID;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mview = inflater.inflate(R.layout.fragment_yhyd, container, false);
        x.view().inject(this, mview);
        Bundle bundle = getArguments();
        // Both keys are read from the arguments: type chooses the response array and riverID goes
        // into the query string.
        type = bundle.getString("type");
        riverID = bundle.getString("riverID");
        // The request is queued before the adapter is built; Volley delivers the reply later on
        // the main thread, after onCreateView has returned.
        request();

        adapter = new ListItemAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject jsonObject = (JSONObject) adapter.getItem(position);
                    String name = jsonObject.getString("orgname");
                    // The row's filePath is passed to the PDF viewer page as its pdfurl parameter,
                    // and orgname becomes the page title.
                    String url = "https://app.example/pdfview/web/viewer.html?pdfurl=" + jsonObject.getString("filePath");
                    Intent intent = new Intent(getContext(), webViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("name", name);
                    bundle.putSerializable("url", url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return mview;
    }

    private void request() {
        // riverID is appended to the query string as it stands.
        String url = InterfaceConfig.YHYD_FILE + "?riverID=" + riverID;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Any ret other than "0" leaves the list as it is, with no message.
                    if (!jsonObject.getString("ret").equals("0")) {
                        return;
                    }
                    // Maps each of the five category labels to its array key; any other label sets
                    // no data.
                    switch (type) {
                        case "规划项目类":
                            adapter.setData(jsonObject.getJSONArray("ghxm"));
                            break;
                        case "执法管理类":
                            adapter.setData(jsonObject.getJSONArray("zfgl"));
                            break;
                        case "会议类":
                            adapter.setData(jsonObject.getJSONArray("hywj"));
                            break;
                        case "通知公告类":
                            adapter.setData(jsonObject.getJSONArray("tzgg"));
                            break;
                        case "其他类":
                            adapter.setData(jsonObject.getJSONArray("qt"));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // The request runs on the application's shared Volley queue.
        MyApplication.mQueue.add(request);
    }
}
