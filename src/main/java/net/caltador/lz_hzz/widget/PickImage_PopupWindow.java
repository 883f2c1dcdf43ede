/*
 * Full-width popup offering take photo, pick from library and cancel, which reports to the caller
 * through a Handler and not through callbacks. A tap posts a message whose what is the caller's
 * msgID, carrying a "type" string, and then dismisses the popup. Each dismiss call posts a second
 * message with closemsgID, so after a tap the handler gets the choice first and the close after
 * it.
 */
package net.caltador.lz_hzz.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import net.caltador.lz_hzz.R;

public class PickImage_PopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Message codes from the caller: m_msgID tags a choice and m_closemsgID tags the popup
     * closing.
     */
    private int m_msgID;
    private Handler m_handler;
    private int m_closemsgID;
    private View mMenuView;
    private LinearLayout ll_takephoto;
    private LinearLayout ll_picklibrary;
    private LinearLayout ll_cancle;
    private ViewFlipper viewfipper;

    public PickImage_PopupWindow(Activity activity, Handler handler, int msgID,
                                 int closemsgID) {
        this.m_handler = handler;
        this.m_msgID = msgID;
        this.m_closemsgID = closemsgID;

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pick_image, null);

        // The inflated menu is wrapped in a ViewFlipper; since it is the only child, flipping
        // keeps showing the same view.
        viewfipper = new ViewFlipper(activity);
        viewfipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ll_takephoto = mMenuView
                .findViewById(R.id.ll_takephoto);
        ll_picklibrary = mMenuView
                .findViewById(R.id.ll_picklibrary);
        ll_cancle = mMenuView.findViewById(R.id.ll_cancle);

        // 设置按钮监听
        ll_takephoto.setOnClickListener(this);
        ll_picklibrary.setOnClickListener(this);
        ll_cancle.setOnClickListener(this);

        viewfipper.addView(mMenuView);
        // 100 * 60 * 1000 ms is 6,000,000 ms, a flip every 100 minutes.
        viewfipper
                .setFlipInterval(100 * 60 * 1000);

        this.setContentView(viewfipper);
        // 设置SelectPicPopupWindow的View

        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Applies the size, focus and background settings to the window if it is already showing.
        update();
    }

    // 实现点击监听
    @Override
    public void onClick(View v) {
        // 实例化消息
        Message msg = new Message();
        msg.what = m_msgID;
        Bundle b = new Bundle();
        // Type "1" is take photo, "2" is pick from library and "3" is cancel; any other id sends
        // the message with an empty bundle.
        switch (v.getId()) {
            case R.id.ll_takephoto:
                b.putString("type", "1");
                break;
            case R.id.ll_picklibrary:
                b.putString("type", "2");
                break;
            case R.id.ll_cancle:
                b.putString("type", "3");
                break;
            default:
                break;
        }
        msg.setData(b);
        // m_handler must be non-null; the choice is queued before dismiss() queues the close
        // message, so the two arrive in that order.
        m_handler.sendMessage(msg);
        dismiss();
    }

    // 显示弹出窗体
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The flip timer starts only once the window is shown.
        viewfipper.startFlipping();

    }

    @Override
    public void dismiss() {
        Message msg = new Message();
        // Sent on each dismiss call, whether it comes from a button tap or other code, before the
        // window is actually removed.
        msg.what = m_closemsgID;
        m_handler.sendMessage(msg);
        super.dismiss();
    }

}
