/*
 * List view that measures itself tall enough to show all its items, so it never scrolls on its
 * own.
 */
package net.caltador.lz_hzz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView 显示全部项，将方法onmeasure重写，使其不会出现滚动条
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}

	public MyListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public MyListView(Context context) {
	    super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    // MeasureSpec keeps the mode in its top two bits, so MAX_VALUE >> 2 is the largest size
	    // that fits; AT_MOST with that size lets the list take its full content height.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
