/*
 * Draws a vertical picker by asking the adapter for one reusable item view and drawing it once per
 * row, moved by the row's distance from currentItem plus the drag offset. Row height comes from
 * measuring item 0 and is cached until the adapter changes. The width is that of the widest item.
 * Touch moves add to scrollingOffset; doScroll turns whole rows of offset into a new currentItem,
 * and setCurrentItem tells the listeners. setViewAdapter resets the shared cachedView and
 * itemHeight.
 */
package net.caltador.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.caltador.wheel.widget.adapters.WheelViewAdapter;

/**
 * 滚轮选择控件：显示适配器中当前项及上下各两项，上下拖动滚动，松手停在最近的一项。
 * 选中项每次改变都通知OnWheelChangedListener。
 */
public class WheelView extends View {

    /** 可见项数 */
    private static final int VISIBLE_ITEMS = 5;
    /** 每项上下留白(dp) */
    private static final int ITEM_PADDING_DP = 8;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /** 绘制时复用的项视图 */
    private View cachedView;
    /**
     * 0 means not yet measured. getItemHeight fills it lazily, and setViewAdapter resets it so a
     * new adapter is measured again.
     */
    private int itemHeight = 0;
    /** 拖动中的偏移，正数表示内容向下移动(露出前面的项) */
    private float scrollingOffset = 0;
    private float lastTouchY;
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // Dropping cachedView keeps the new adapter from being handed a view built by the old one.
        cachedView = null;
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中第index项，超出范围时忽略；选中项改变时通知监听
     */
    public void setCurrentItem(int index) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // Looping over a copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException.
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemHeight() {
        // Item 0 stands for every row, so rows are taken to be of equal height. With no adapter or
        // no items this stays 0, and the wheel then draws nothing and ignores touches.
        if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, cachedView, null);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cachedView = view;
            // Natural height plus the dp padding above and below. For example, a 40 px text at
            // density 2 gives 40 + 2*16 = 72 px.
            itemHeight = view.getMeasuredHeight()
                    + 2 * (int) (ITEM_PADDING_DP * getResources().getDisplayMetrics().density);
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (viewAdapter != null) {
            // Every item is measured unconstrained to find the widest, reusing the one cached
            // view. This costs one measure per item on each measure pass.
            for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
                View view = viewAdapter.getItem(i, cachedView, null);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cachedView = view;
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        // The height asks for five rows; resolveSize lets an exact or at-most parent spec override
        // it.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        if (h == 0) {
            return;
        }
        int width = getWidth();
        // centerTop puts the current row in the middle. For example, a height of 360 and h of 72
        // give 144.
        float centerTop = (getHeight() - h) / 2f;
        // half is 3, one more than the two rows shown on each side, so a row sliding in from the
        // edge during a drag is already drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= viewAdapter.getItemsCount()) {
                continue;
            }
            View view = viewAdapter.getItem(i, cachedView, null);
            cachedView = view;
            // The shared view is re-measured and laid out for each row, because binding new
            // content can change its size, and it must fill exactly one row.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            // For example, with h 72, centerTop 144, i = currentItem - 1 and an offset of 20, this
            // row is drawn at y = 144 - 72 + 20 = 92.
            canvas.translate(0, centerTop + (i - currentItem) * h + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // 选中框上下两条线
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, width, centerTop + h, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int h = getItemHeight();
        if (!isEnabled() || h == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the drag once the finger is on the
                    // wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event; a downward drag makes the
                // offset positive.
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                doScroll(h);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的一项
                scrollingOffset = 0;
                // There is no fling or animation: the rows snap back to place, and a selection
                // already changed during the moves stays.
                invalidate();
                break;
        }
        // Returning true for every action, including DOWN, keeps the later MOVE and UP events
        // coming to this view.
        return true;
    }

    /**
     * 偏移超过半项时换选中项，首尾两端不再越过
     */
    private void doScroll(int h) {
        int count = viewAdapter.getItemsCount();
        // Rounding changes the selection once the drag passes half a row. With h 72, an offset of
        // 40 gives shift 1 and target currentItem - 1, and 40 - 72 = -32 stays as offset.
        int shift = Math.round(scrollingOffset / h);
        int target = Math.max(0, Math.min(count - 1, currentItem - shift));
        scrollingOffset -= (currentItem - target) * h;
        // At either end the target cannot move further, so the leftover drag is held within half a
        // row. For example, at item 0 with h 72, an offset of 60 is held to 36.
        if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = Math.max(-h / 2f, Math.min(h / 2f, scrollingOffset));
        }
        // This runs after the offset is adjusted, and it does nothing when the target equals the
        // current item.
        setCurrentItem(target);
    }
}
