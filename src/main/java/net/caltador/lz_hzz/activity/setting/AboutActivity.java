/*
 * Shows the about screen. After the layout is inflated and the views are injected, it sets the
 * title, renders a two-colour contact line and makes the contact row open a confirm dialog that
 * places a phone call. The call starts only when CALL_PHONE is already granted; otherwise a toast
 * is shown and no permission is requested.
 */
package net.caltador.lz_hzz.activity.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.BaseActivity;
import net.caltador.lz_hzz.utils.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AboutActivity extends BaseActivity{

    @ViewInject(R.id.tv_titlebar_title)
    private TextView tv_titlebar_title;
    @ViewInject(R.id.tv_contact)
    private TextView tv_contact;
    @ViewInject(R.id.ll_contact)
    private LinearLayout ll_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Injection must follow setContentView because the annotated fields are looked up in the
        // inflated layout; initView would otherwise touch null views.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        tv_titlebar_title.setText("关于我们");

        // getColor returns a packed ARGB int, so the font colour attribute carries that decimal
        // value rather than a hex string; the label takes its colour from text_black and the
        // number from theme_color.
        Spanned sp = Html.fromHtml("<font color='"
                +getResources().getColor(R.color.text_black) + "'>联系电话：</font>" +
                "<font color='"
                + getResources().getColor(R.color.theme_color) + "'>  0000-12345678</font>");
        tv_contact.setText(sp);

        ll_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
                builder.setMessage("(0000)12345678");
                builder.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL dials at once instead of opening the dialer, which is why
                        // the permission check below must pass first.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:(0000)12345678");
                        intent.setData(data);
                        // The check runs only when the user taps the call button; if the
                        // permission is missing the method returns before startActivity, so no
                        // call is attempted.
                        if (ActivityCompat.checkSelfPermission(AboutActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ToastUtil.show("未开启电话权限,请到设置中开启");
                            return;
                        }
                        startActivity(intent);
                    }
                });
                // A null listener just dismisses the dialog.
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });
    }
}
