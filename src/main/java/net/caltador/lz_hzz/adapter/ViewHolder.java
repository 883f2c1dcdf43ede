/*
 * Caches a row's child views in a SparseArray kept as the row's tag, keyed by resource id, so
 * findViewById runs once per id per row; the result is cast to whatever view type the caller
 * expects.
 */
package net.caltador.lz_hzz.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * @description Listview通用适配器中ViewHolder类
 */
public class ViewHolder {
	/**
	 * 通过viewHolder获得控件的实例
	 * 
	 * @param view 列表项视图
	 * @param resId 控件id
	 * @return 控件实例
	 */
	public static <T extends View> T get(View view, int resId) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(resId);
		if (childView == null) {
			childView = view.findViewById(resId);
			viewHolder.put(resId, childView);
		}
		return (T) childView;
	}
}
