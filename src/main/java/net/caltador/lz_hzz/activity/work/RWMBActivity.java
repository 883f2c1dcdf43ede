/*
 * Shows a single document in a WebView. request fetches the file path from the server and, when
 * ret is "0", loads it through a PDF viewer page. The WebViewClient then runs the page's playVideo
 * script each time a page finishes loading. Parse and network failures only show a toast.
 */
package net.caltador.lz_hzz.activity.work;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RWMBActivity extends BaseActivity {

	@ViewInject(R.id.tv_titlebar_title)
	private TextView tv_titlebar_title;
    @ViewInject(R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rwmb);
		x.view().inject(this);

		tv_titlebar_title.setText("任务目标");
		request();


		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("javascript", "js function call");
				// This fires after every completed load, so each page loaded into this view gets
				// the playVideo call, not just the viewer.
				webView.loadUrl("javascript:playVideo()");
			}
		});
		// JavaScript is enabled after request is queued. It still takes effect in time because the
		// response, and so loadUrl, arrives only after onCreate returns.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
	}

	private void request() {
		StringRequest stringRequest = new StringRequest(InterfaceConfig.GET_RWMB_FILE,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject object = new JSONObject(response);
							// Any ret other than "0" ends silently, with nothing loaded and no
							// toast.
							if (!object.getString("ret").equals("0"))return;
							String filePath = object.getString("filePath");
							String url = "https://portal.example/pdfview/web/viewer.html?pdfurl="+filePath;
							webView.loadUrl(url);
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show("无法解析返回数据");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						ToastUtil.show("无法连接服务器");
					}
				});
		MyApplication.mQueue.add(stringRequest);
	}


}
