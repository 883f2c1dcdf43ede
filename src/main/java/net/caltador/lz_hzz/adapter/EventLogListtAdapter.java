/*
 * Shows event log entries as rows of text and time, taking them from the list held by the
 * FilterArrayAdapter superclass. Each row is inflated once, and its views are cached in a tag so
 * later calls only set the text.
 */
package net.caltador.lz_hzz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.EventLogListBean;

public class EventLogListtAdapter extends FilterArrayAdapter<EventLogListBean> {

    private int mResource;


    public EventLogListtAdapter(Context p_context, int p_resource, List<EventLogListBean> p_objects) {
        super(p_context, p_resource, p_objects);
        this.mResource = p_resource;

    }


    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer holder;
        if (convertView == null) {
            holder = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource,
                    null);
            holder.tv_str = ViewHolder.get(convertView, R.id.tv_str);
            holder.tv_time = ViewHolder.get(convertView, R.id.tv_time);

            convertView.setTag(holder);

        } else {
            holder = (ViewContainer) convertView.getTag();
        }

        // Items are read by position straight from the inherited mObjects list, not through
        // getItem.
        holder.tv_str.setText(mObjects.get(position).getStr());
        // The time string is shown after the fixed label 时间： so the row reads the label followed
        // by the bean's time.
        holder.tv_time.setText("时间：" + mObjects.get(position).getTime());


        return convertView;
    }

    static class ViewContainer {
        private TextView tv_str, tv_time;
    }

}
