/*
 * Grid view that measures itself tall enough to show all its rows, so it has no scrolling of its
 * own.
 */
package net.caltador.lz_hzz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView 显示全部项，将方法onmeasure重写，使其不会出现滚动条
 */
public class OtherGridView extends GridView {

    public OtherGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest 30-bit size under AT_MOST lets the grid report its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
