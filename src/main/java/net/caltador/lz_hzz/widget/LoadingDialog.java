/*
 * Frameless loading dialog that shows one text line, which setTitle replaces; cancel closes it
 * only after a half-second delay.
 */
package net.caltador.lz_hzz.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import net.caltador.lz_hzz.R;

public class LoadingDialog extends Dialog {

    TextView tv_loading;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogNoFrame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        tv_loading = findViewById(R.id.tv_loading);
    }

    /**
     * 设置对话框提示文字
     *
     * @param title 提示文字
     */
    @Override
    public void setTitle(CharSequence title) {
        // tv_loading is found in onCreate, so this works only once the dialog has been created,
        // for example after show().
        tv_loading.setText(title);
    }

    @Override
    public void cancel() {
        // 延迟500毫秒后再关闭
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // This runs on the worker thread and not the UI thread. Calling the Dialog version
                // through super skips this override and its delay, and an interrupt only shortens
                // the wait.
                LoadingDialog.super.cancel();
            }
        }).start();
    }


}
