/*
 * Shows a web map page for a river and lets the user switch rivers when more than one is
 * available. The current river, a river list and a parallel array of display names come from the
 * saved state or the Intent and are saved again on rotation. For a chosen river, request asks the
 * server for a page address and loads it into the WebView; whenever a page finishes loading, its
 * playVideo script function is called. Picking an entry in the 切换 dialog replaces the current
 * river and repeats the request.
 */
package net.caltador.lz_hzz.activity.info_check;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.core.InterfaceConfig;
import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OneMapActivity extends BaseActivity {
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.tv_titlebar_right)
    private TextView tv_titlebar_right;
    @ViewInject(R.id.bt_titlebar_right)
    private LinearLayout bt_titlebar_right;

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    private AllRiverBean riverbase;
    /**
     * Dialog labels for riverlist: a tap at index i selects riverlist.get(i), so entry i must name
     * that river.
     */
    private String[] rivernames;
    /**
     * Starts empty so the size check in onCreate works when neither source supplies a list; a
     * restored or passed list replaces it.
     */
    private List<AllRiverBean> riverlist=new ArrayList<>();
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       if(savedInstanceState!=null){
           if(savedInstanceState.containsKey("river")){
               riverbase=(AllRiverBean)savedInstanceState.getSerializable("river");
           }
           if(savedInstanceState.containsKey("rivernames")){
               rivernames=(String[]) savedInstanceState.getSerializable("rivernames");
           }
           if(savedInstanceState.containsKey("riverlist")){
               riverlist=(List<AllRiverBean>)savedInstanceState.getSerializable("riverlist");
           }
       }else {
           // getExtras() is dereferenced directly, so the launching Intent must carry a Bundle
           // even when all three keys are absent.
           if (getIntent().getExtras().containsKey("river")) {
               riverbase = (AllRiverBean) getIntent().getSerializableExtra("river");
           }
           if (getIntent().getExtras().containsKey("rivernames")) {
               rivernames = (String[]) getIntent().getSerializableExtra("rivernames");
           }
           if (getIntent().getExtras().containsKey("riverlist")) {
               riverlist = (List<AllRiverBean>) getIntent().getSerializableExtra("riverlist");
           }
       }
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_one_map);
       x.view().inject(this);
       if(riverbase!=null){
           tv_titlebar_title.setText(riverbase.getName());
       }else{
           tv_titlebar_title.setText("我的河湖");
       }
       // The switch button is made visible only for two or more rivers; with zero or one, the
       // layout's own visibility is left as it is.
       if(riverlist.size()>1){
           bt_titlebar_right.setVisibility(View.VISIBLE);
           tv_titlebar_right.setText("切换");
       }
      // After every page load, the script function playVideo is called; JavaScript is enabled just
      // below, before any page is requested.
      webView.setWebViewClient(new WebViewClient(){
          @Override
          public void onPageFinished(WebView view, String url) {
              Log.d("javascript","js function call");
              webView.loadUrl("javascript:playVideo()");
          }
      });
      webView.getSettings().setJavaScriptEnabled(true);//设置支持JavaScript
      webView.setWebChromeClient(new WebChromeClient());
      // Without a river the page waits until one is picked with 切换.
      if (riverbase != null) request(riverbase.getSid(),riverbase.getWaterType());
   }

    @Event(type =View.OnClickListener.class, //
            value = {
                    R.id.bt_titlebar_left,
                    R.id.bt_titlebar_right,
            }
          )

    private void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.bt_titlebar_left:
                OneMapActivity.this.finish();
                break;
            case R.id.bt_titlebar_right:
                // The dialog opens only when isFastDoubleClick returns false for this tap.
                if(!isFastDoubleClick()){
                 change();
                }
                break;
        }
}

    private void change() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        // Labels come from rivernames, while the tapped index i indexes riverlist, so both must
        // hold the same rivers in the same order.
        builder.setItems(rivernames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The title and current river change before the request, so a later save stores
                // the newly chosen river.
                tv_titlebar_title.setText(riverlist.get(i).getName());
                riverbase=riverlist.get(i);
                // Client and settings are set again, the same as in onCreate, before the new
                // river's page is requested.
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.d("javascript","js function call");
                        webView.loadUrl("javascript:playVideo()");
                    }
                });
                webView.getSettings().setJavaScriptEnabled(true);//设置支持JavaScript
                webView.setWebChromeClient(new WebChromeClient());
                request(riverbase.getSid(),riverbase.getWaterType());
            }
        });
        builder.show();
    }




    /**
     * Sends a GET to the configured address with type "yzt" plus the river id and water type, and
     * expects JSON holding ret and msg.
     */
    private void request(String sid,String waterType){
        //请求数据
        RequestParams params = new RequestParams(InterfaceConfig.GET_HTML_ADDRESS);
        params.addBodyParameter("type", "yzt");
        params.addBodyParameter("riverID", sid);
        params.addBodyParameter("waterType", waterType);
        x.http().get(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // ret "0" means msg holds the URL to load; any other ret shows msg as a toast.
                    // A missing key or a non-JSON body throws JSONException, which is only
                    // printed, so the current page stays.
                    if("0".equals(jsonObject.getString("ret"))){
                      webView.loadUrl(jsonObject.getString("msg"));
                    }else{
                        ToastUtil.show(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and completion have no handling, so a failed request leaves the
            // WebView as it was and shows nothing.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each value is written only when non-null; both readers check containsKey first, so
        // absent keys keep their field defaults.
        if(rivernames!=null){
            outState.putSerializable("rivernames",rivernames);
        }
        if(riverbase!=null){
            outState.putSerializable("river",riverbase);
        }
        if(riverlist!=null){
            // putSerializable needs a Serializable, so the list is cast; an ArrayList satisfies
            // this.
            outState.putSerializable("riverlist",(Serializable)riverlist);
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same three keys as onCreate; this runs after onStart, by which time onCreate
        // has already sent the request for the river it read.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("river")) {
                riverbase = (AllRiverBean) savedInstanceState.getSerializable("river");
            }
            if (savedInstanceState.containsKey("rivernames")) {
                rivernames = (String[]) savedInstanceState.getSerializable("rivernames");
            }
            if (savedInstanceState.containsKey("riverlist")) {
                riverlist = (List<AllRiverBean>) savedInstanceState.getSerializable("riverlist");
            }

        }
    }
}
