/*
 * A RelativeLayout that, once setScrollView has been called, stops that ScrollView from
 * intercepting touches during a gesture inside this layout and lets it intercept again when the
 * finger lifts.
 */
package net.caltador.lz_hzz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class TouchRelativelayoutView extends RelativeLayout {
    private ScrollView scrollView;

    /**
     * Until this is called, the intercept override changes nothing.
     */
    public void setScrollView(ScrollView scrollView) {
        this.scrollView=scrollView;
    }

    public TouchRelativelayoutView(final Context context) {
        super(context);
    }


    public TouchRelativelayoutView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchRelativelayoutView(final Context context,
                                   final AttributeSet attrs, final int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Only ACTION_UP clears the disallow flag. Every other action, including ACTION_CANCEL,
        // sets it.
        if (ev.getAction() == MotionEvent.ACTION_UP){
            if(scrollView !=null){
                scrollView.requestDisallowInterceptTouchEvent(false);
            }
        }else{
            if(scrollView !=null){
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        // Returning false means this layout never takes the events itself, so its children keep
        // receiving them.
        return false;
    }

}
