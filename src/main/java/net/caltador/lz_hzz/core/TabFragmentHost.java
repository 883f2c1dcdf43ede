/*
 * FragmentTabHost with only the constructor used for XML inflation, so it can be declared in
 * layouts; it adds no behaviour of its own.
 */
package net.caltador.lz_hzz.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * 主界面底部标签页的容器。
 */
public class TabFragmentHost extends FragmentTabHost {

    public TabFragmentHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
