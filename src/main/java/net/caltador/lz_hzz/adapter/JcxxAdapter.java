/*
 * Shows JcxxBean records as label/value rows, with the field name on the left view and its value
 * on the right. Each row is inflated from the constructor's layout id only when no recycled view
 * is offered. Its two TextViews are cached in a ViewContainer set as the row tag, which later
 * binds read back instead of searching the row again.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.JcxxBean;

public class JcxxAdapter extends ArrayAdapter<JcxxBean> {
    /**
     * Layout id used both by the super constructor and by getView for inflating rows; it must
     * contain tv_name and tv_value.
     */
    private int mResource;

    public JcxxAdapter(Context context, int textViewResourceId, List<JcxxBean> objects) {
        super(context, textViewResourceId, objects);
        this.mResource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer container = null;
        // 优化ListView
        if (convertView == null) {
            container = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource,
                    null);
            container.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            container.tv_value =  ViewHolder.get(convertView, R.id.tv_value);
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            JcxxBean bean = getItem(position);
            // Both views are set on every bind, so a recycled row never shows a previous record's
            // label or value.
            container.tv_name.setText(bean.getField());
            container.tv_value.setText(bean.getFieldValue());
        }
        return convertView;
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        TextView tv_name; // 字段名
        TextView tv_value; // 字段值
    }
}
