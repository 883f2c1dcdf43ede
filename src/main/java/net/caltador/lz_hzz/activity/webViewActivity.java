/*
 * Shows one web page in a WebView. The "url" extra is loaded with JavaScript enabled, and the
 * optional "name" extra becomes the title bar text. After each page finishes loading, the page's
 * playVideo function is invoked through a javascript: URL. The title bar's left button closes the
 * screen.
 */
package net.caltador.lz_hzz.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.caltador.lz_hzz.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class webViewActivity extends BaseActivity {

    private String url;

    @ViewInject(R.id.webView)
    private  WebView webView;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        x.view().inject(this);

        // getExtras is read without a null check, so the launching intent must carry at least one
        // extra.
        if(getIntent().getExtras().containsKey("name")){
            tv_titlebar_title.setText((String) getIntent().getSerializableExtra("name"));
        }
        url = (String) getIntent().getSerializableExtra("url");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("javascript", "js function call");

                // This runs on every finished load, including links followed inside the view. It
                // relies on JavaScript being enabled, which happens below before the first load.
                webView.loadUrl("javascript:playVideo()");
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    @Event(type=View.OnClickListener.class, value = {R.id.bt_titlebar_left})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.bt_titlebar_left:
                finish();
                break;
        }
    }
}
