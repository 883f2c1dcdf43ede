/*
 * Shows a list of report entries fetched from the server and opens the chosen entry's file in a
 * web page. onCreate starts the request, then installs the adapter and the click handler. The
 * Volley response later fills the adapter with the JSON "list" array. A tap reads that row's
 * fields to build the viewer address passed to webViewActivity.
 */
package net.caltador.lz_hzz.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.activity.webViewActivity;
import net.caltador.lz_hzz.adapter.KHTBAdapter;
import net.caltador.lz_hzz.core.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class KHTBActivity extends BaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_titlebar_title;
	@ViewInject(R.id.listView)
	private ListView listView;
	private KHTBAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_khtb);
		x.view().inject(this);

		tv_titlebar_title.setText("考核通报");
		// The request is sent before the adapter exists. This works because Volley delivers
		// responses on the main thread, so the callback runs only after onCreate has returned and
		// the adapter is set.
		request();
		adapter = new KHTBAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//跳转到webView
				try {
					// Each item is a JSONObject from the server list. If either key is missing,
					// the JSONException is logged and no screen opens.
					JSONObject object = (JSONObject) adapter.getItem(position);
					String orgname = object.getString("orgname");
					String filePath = object.getString("filePath");
					String url = "https://portal.example/pdfview/web/viewer.html?pdfurl="+filePath;
					Intent intent = new Intent(KHTBActivity.this,webViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("name",orgname);
					bundle.putSerializable("url",url);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void request() {
		pd.show();
		StringRequest stringRequest = new StringRequest(InterfaceConfig.GET_KHTB_FILE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before parsing, so it closes whether or not the
						// body turns out to be usable.
						pd.cancel();
						try {
							JSONObject object = new JSONObject(response);
							// A ret other than "0" leaves the list unchanged and shows no message.
							if (!object.getString("ret").equals("0"))return;
                            JSONArray jsonArray = object.getJSONArray("list");
							adapter.setData(jsonArray);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pd.cancel();
						error.printStackTrace();
					}
				});
		MyApplication.mQueue.add(stringRequest);
	}


}
