/*
 * Shows the web page for one river. The river passed in the arguments under "riverbase" is sent to
 * the HTML-address service, and the page URL in the reply is loaded into a JavaScript-enabled
 * WebView. Every page that finishes loading then gets the page's playVideo script called.
 */
package net.caltador.lz_hzz.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的河湖加载页面
 */
public class MyRiverFragment extends Fragment {

    @ViewInject(R.id.webView)
    WebView webView;

    private AllRiverBean riverbase;

    /**
     * The bundle must carry an AllRiverBean under "riverbase", because request reads its sid and
     * water type.
     */
    public static MyRiverFragment newInstance(Bundle bundle) {
        MyRiverFragment fragment = new MyRiverFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_river, container, false);
        x.view().inject(this, view);
        if (getArguments().containsKey("riverbase")) {
            riverbase = (AllRiverBean) getArguments().getSerializable("riverbase");
        }
        // The client is installed before request() runs, so the first loaded page already triggers
        // the playVideo call.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //页面加载完成后调用js方法
                Log.d("javascript", "js function call");
                webView.loadUrl("javascript:playVideo()");
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        request();
        return view;
    }

    private void request() {
        RequestParams params = new RequestParams(InterfaceConfig.GET_HTML_ADDRESS);
        // type is the service's page kind, here "myriver" from getTypeID; riverID and waterType
        // select the river.
        params.addBodyParameter("type", getTypeID("基础信息"));
        params.addBodyParameter("riverID", riverbase.getSid());
        params.addBodyParameter("waterType", riverbase.getWaterType());

        //http请求，网址，获取html路径
        x.http().get(params, new Callback.CommonCallback<String>() {
            //请求返回数据，JSONObject通过retrun取出msg路径
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only ret "0" loads msg as the URL. Any other ret, a network error or
                    // unparsable JSON leaves the WebView empty, since the error callbacks do
                    // nothing.
                    if ("0".equals(jsonObject.getString("ret"))) {
                        //加载请求返回的html路径加载页面
                        webView.loadUrl(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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

    //获取ID号
    private String getTypeID(String text) {
        // Maps a label to the service's type code; an unknown label yields an empty string.
        String typeID = "";
        switch (text) {
            case "基础信息":
                typeID = "myriver";
                break;
        }
        return typeID;
    }

}
