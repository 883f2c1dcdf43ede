/*
 * Lists the policy documents of one category and opens a tapped one in a PDF viewer page. The
 * category comes from the "type" argument. request fetches the whole policy file list through
 * Volley and hands the matching JSON array to the adapter. Tapping a row reads its orgname and
 * filePath and starts webViewActivity with a title and a viewer URL.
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

public class PolicyFragment extends Fragment {

    @ViewInject(R.id.listView)
    ListView listView;

    private String type;

    private ListItemAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_policy, container, false);
        x.view().inject(this, view);
        // For rows to appear, type must be "河长办发文" or "政府发文"; any other value leaves the list
        // empty.
        type = getArguments().getString("type");
        // The request starts before the adapter exists. Volley delivers the response on the main
        // thread, after this method has returned, so adapter is set by then.
        request();
        adapter = new ListItemAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject json = (JSONObject) adapter.getItem(position);
                    String name = json.getString("orgname");
                    // filePath becomes the viewer's pdfurl parameter. A row missing orgname or
                    // filePath throws JSONException, and nothing opens.
                    String url = "https://river-service.example/pdfview/web/viewer.html?pdfurl=" + json.getString("filePath");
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
        return view;
    }

    private void request() {
        StringRequest stringRequest = new StringRequest(InterfaceConfig.POLICY_FILE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A ret other than "0" leaves the list as it was.
                    if (!json.getString("ret").equals("0")) {
                        return;
                    }
                    switch (type) {
                        case "河长办发文":
                            adapter.setData(json.getJSONArray("hzbfw"));
                            break;
                        case "政府发文":
                            adapter.setData(json.getJSONArray("zffw"));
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
        // The shared request queue held by MyApplication runs the request.
        MyApplication.mQueue.add(stringRequest);
    }
}
