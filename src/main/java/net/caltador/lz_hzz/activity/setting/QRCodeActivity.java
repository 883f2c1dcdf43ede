/*
 * Shows a static share screen: it inflates activity_qrcode, injects the title view and sets its
 * text, with no further logic.
 */
package net.caltador.lz_hzz.activity.setting;

import android.os.Bundle;
import android.widget.TextView;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QRCodeActivity extends BaseActivity{

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tv_titlebar_title.setText("二维码分享");
    }

}
