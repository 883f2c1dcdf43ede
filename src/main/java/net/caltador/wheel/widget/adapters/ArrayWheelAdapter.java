/*
 * Adapts an array to WheelViewAdapter by binding each element's text to a TextView. It reuses the
 * view WheelView hands back whenever that view is a TextView. Styling is applied on every bind
 * through configureTextView, which reads textSize, so setTextSize affects every row bound after
 * the call.
 */
package net.caltador.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的滚轮适配器，每项为一个TextView
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    private static final int DEFAULT_TEXT_SIZE = 24;

    protected Context context;
    private T[] items;
    private int textSize = DEFAULT_TEXT_SIZE;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 文字大小(sp)
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * 设置每项文字的样式，子类可覆盖
     */
    protected void configureTextView(TextView view) {
        view.setTextColor(DEFAULT_TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setSingleLine(true);
    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // Out-of-range indices yield null. WheelView asks only for indices below getItemsCount.
        if (index < 0 || index >= items.length) {
            return null;
        }
        // A cached view of another type is not reused; a new TextView is built instead.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        if (view.getLayoutParams() == null) {
            // TextView.setText 在重新测量时读取 LayoutParams，未加入父布局的项需自带
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        T item = items[index];
        // CharSequence elements keep their styling spans. Any other element, null included, goes
        // through String.valueOf, so null shows as "null".
        view.setText(item instanceof CharSequence ? (CharSequence) item : String.valueOf(item));
        configureTextView(view);
        return view;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
