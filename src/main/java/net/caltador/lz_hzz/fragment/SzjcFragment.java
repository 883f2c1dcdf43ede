/*
 * Shows one of two web pages in a WebView, chosen by the "type" string in the fragment arguments.
 * JavaScript is enabled, and after each page finishes loading the page's playVideo() function is
 * invoked through a javascript: URL. A type other than the two handled values loads nothing.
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 普通可视化
 */
public class SzjcFragment extends Fragment {

    @ViewInject(R.id.webView)
    WebView webView;
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_szjc, container, false);
        x.view().inject(this, view);
        // Arguments must exist and hold "type"; a switch on a null String throws
        // NullPointerException.
        type = getArguments().getString("type");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //必须在html页面加载完成之后调用js代码
                Log.d("javascript", "js function call");
                // Loading a javascript: URL runs playVideo() inside the currently loaded page.
                webView.loadUrl("javascript:playVideo()");
            }
        });
        // Needed both for the javascript: call above and for the page's own scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        switch (type) {
            case "水源地水质":
                webView.loadUrl(InterfaceConfig.GET_SYDSZ);
                break;
            case "断面水质":
                webView.loadUrl(InterfaceConfig.GET_DMSZ);
                break;
        }

        return view;
    }

}
