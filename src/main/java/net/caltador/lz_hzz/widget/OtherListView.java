/*
 * List view that measures itself tall enough to show every item, so it has no scrolling of its
 * own.
 */
package net.caltador.lz_hzz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class OtherListView extends ListView {

    public OtherListView(Context context) {
        super(context);
    }

    public OtherListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits beside the two mode bits; AT_MOST lets the
        // list report its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
