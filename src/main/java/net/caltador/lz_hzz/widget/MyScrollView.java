/*
 * Scroll view that does not scroll on its own to bring a focused or rectangle-requesting child
 * into view.
 */
package net.caltador.lz_hzz.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    // 不随获得焦点的子控件自动滚动
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A zero delta means requestChildFocus and requestChildRectangleOnScreen leave the scroll
        // position as it is.
        return 0;
    }
}
