/*
 * Shows one announcement. The title comes from the launching intent, the aid is posted to
 * GET_ANNOUNCEMENT_INFO, and the returned body is wrapped in a minimal HTML page and loaded into
 * the WebView. After each page finishes loading, a JavaScript snippet caps image widths at the
 * view width, so JavaScript must stay enabled for that snippet to run.
 */
package net.caltador.lz_hzz.activity.work;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.beanjson.AnnouncementInfoJson;
import net.caltador.lz_hzz.databean.beanjson.BaseJson;
import net.caltador.lz_hzz.http.InvokeRequest;
import net.caltador.lz_hzz.http.InvokeRequestListener;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnnouncementWebViewActivity extends BaseActivity {

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.webView)
    private WebView webView;
    private String aid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_web_view);
        x.view().inject(this);

        // The list screen writes the title as a Serializable String, and a String reads back the
        // same either way, so getSerializableExtra here and getStringExtra for aid both return the
        // values put there.
        if(getIntent().getExtras().containsKey("title")) {
            tv_titlebar_title.setText((String) getIntent().getSerializableExtra("title"));
        }
        aid = getIntent().getStringExtra("aid");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("javascript", "js function call");
                webView.loadUrl("javascript:playVideo()");
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);

        // ArticleWebViewClient is the client set last, so it handles page loads: it resizes images
        // after each load and keeps followed links inside this WebView.
        webView.setWebViewClient(new ArticleWebViewClient());

        request();
    }

    private void request() {
        pd.show();
        RequestParams params = new RequestParams(InterfaceConfig.GET_ANNOUNCEMENT_INFO);
        params.addBodyParameter("aid", aid);


        new InvokeRequest<AnnouncementInfoJson>(new InvokeRequestListener() {
            @Override
            public void onFinished(boolean success, BaseJson table) {
                AnnouncementInfoJson json = (AnnouncementInfoJson) table;
                if (success) {
                    // The body is inserted as-is between html and body tags, and loadData with an
                    // explicit utf-8 charset keeps non-ASCII text intact. Nothing is loaded when
                    // the call fails, so the view stays blank.
                    String data = "<html><body>"+json.getBody()+"</body></html>";
                    webView.loadData(data, "text/html; charset=utf-8", "utf-8");
                }
            }
            @Override
            public void onClosePress() {
                pd.cancel();
            }
        }).post(params, AnnouncementInfoJson.class);  }


    private class ArticleWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            imgReset();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    // Shrinks images in the page to fit the view width
    private void imgReset(){
        // maxWidth 100% with height auto keeps each image's aspect ratio; a 1200×600 image in a
        // 400 px wide view shows as 400×200, and narrower images are left at their own size.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];   " +
                "    img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                "}" +
                "})()");
    }

}
