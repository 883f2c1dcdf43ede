/*
 * Linear layout that takes every touch event for itself before any child sees it.
 */
package net.caltador.lz_hzz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 自定义LinearLayout，拦截全部Touch事件，不传给子控件
 */
public class MyLinearLayout extends LinearLayout {

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)//拦截Touch事件，子控件收不到
    {
        // Returning true sends each gesture to this layout's own onTouchEvent, so children never
        // get a touch.
        return true;
    }


}
