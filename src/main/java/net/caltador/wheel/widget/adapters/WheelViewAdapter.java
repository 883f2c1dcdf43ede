package net.caltador.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * 滚轮数据适配器
 */
public interface WheelViewAdapter {
    /**
     * 项数
     */
    int getItemsCount();

    /**
     * 第index项的视图，cachedView可复用(可能为null)
     */
    View getItem(int index, View cachedView, ViewGroup parent);
}
