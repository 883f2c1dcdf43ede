/*
 * Base class for every screen. Its onCreate registers the activity with MyApplication, builds a
 * ProgressDialog that cannot be cancelled, and builds the shared ImageOptions. Its onDestroy
 * unregisters the activity, so subclasses must call super in both. Each time setContentView runs,
 * onContentChanged wires the title-bar back button to finish. Click throttling, the network check
 * with a toast, keyboard hiding and navigation-bar toggling are helpers that subclasses call when
 * needed.
 */
package net.caltador.lz_hzz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.core.MyApplication;
import net.caltador.lz_hzz.utils.CommonUtil;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.image.ImageOptions;

/**
 * 所有界面的基类：进度框、默认图片参数、防重复点击、网络判断、软键盘和虚拟按键，
 * 并把界面登记到 MyApplication.activities。
 */
public class BaseActivity extends FragmentActivity {

    // 两次点击间隔小于该值时视为重复点击
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * This field is static, so every activity shares it, and a click on one screen can throttle a
     * click on another within 500 ms. It starts at 0, so the first call returns false.
     */
    private static long lastClickTime;

    protected ProgressDialog pd;
    protected ImageOptions imageDefaultOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
        pd = new ProgressDialog(this);
        // 默认不可取消，需要时由界面自己 setCancelable(true)
        pd.setCancelable(false);
        iniImageDefaultOptions();
    }

    private void iniImageDefaultOptions() {
        // The memory cache is disabled and GIFs are not ignored, so animated images play.
        // loading_ring shows while an image loads.
        imageDefaultOptions = new ImageOptions.Builder()
                .setIgnoreGif(false)
                .setUseMemCache(false)
                .setLoadingDrawable(getResources().getDrawable(R.drawable.loading_ring))
                .build();
    }

    /**
     * 标题栏的返回键默认关闭界面；界面自己绑定的监听（在 setContentView 之后）会覆盖它。
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View back = findViewById(R.id.bt_titlebar_left);
        // Layouts without this id are skipped. onContentChanged runs inside setContentView, so a
        // listener that a subclass sets afterwards replaces this one.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 是否为快速重复点击
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: the last accepted click was at 1000 ms. A click at 1300 gives 300 < 500, so it
        // is rejected and lastClickTime stays at 1000. A click at 1600 is accepted and becomes the
        // new reference.
        if (time - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 网络是否可用，showTip 为 true 时不可用则提示
     */
    public boolean isNetConnect(boolean showTip) {
        boolean connected = CommonUtil.isNetworkConnected(this);
        if (!connected && showTip) {
            ToastUtil.showNetWorkError();
        }
        return connected;
    }

    /**
     * 隐藏软键盘
     */
    public void hintKbTwo() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 隐藏虚拟按键（导航栏）
     */
    public void hiddenVirtualKey() {
        View decorView = getWindow().getDecorView();
        // The flags are ORed in, so system UI flags already set are kept. With immersive sticky, a
        // swipe shows the bar briefly without clearing the flag.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * 显示虚拟按键（导航栏）
     */
    public void showVirtualKey() {
        View decorView = getWindow().getDecorView();
        // Only the two flags that hiddenVirtualKey sets are cleared; every other flag is left as
        // it was.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }

    @Override
    protected void onDestroy() {
        // This pairs with addActivity in onCreate, so the static list holds only activities that
        // have not been destroyed.
        MyApplication.removeActivity(this);
        super.onDestroy();
    }
}
