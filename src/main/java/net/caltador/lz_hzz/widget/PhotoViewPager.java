/*
 * A ViewPager whose touch interception falls back to false when the parent implementation throws
 * IllegalArgumentException.
 */
package net.caltador.lz_hzz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 放图片的 ViewPager：PhotoView 多指缩放时 ViewPager 会抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉。
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false leaves the event with the child view, so the gesture stays with the
            // page being zoomed.
            return false;
        }
    }
}
