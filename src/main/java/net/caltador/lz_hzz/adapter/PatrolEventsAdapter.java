/*
 * Shows PatrolEventsBean records as rows with the related name, submit date, problem source and
 * handling state. The state text is tinted with a per-bean color. Rows are inflated from the
 * constructor's layout id only when not recycled. Their four TextViews are cached in a
 * ViewContainer tag that recycled rows reuse, so each bind just rewrites texts and color.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.PatrolEventsBean;

public class PatrolEventsAdapter extends ArrayAdapter<PatrolEventsBean> {
    /**
     * Row layout id, also passed to ArrayAdapter; it must define tv_rivername, tv_time, tv_source
     * and tv_state.
     */
    private int mResource;

    public PatrolEventsAdapter(Context context, int textViewResourceId, List<PatrolEventsBean> objects) {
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
            container.tv_rivername = ViewHolder.get(convertView, R.id.tv_rivername);
            container.tv_time =  ViewHolder.get(convertView, R.id.tv_time);
            container.tv_source =  ViewHolder.get(convertView, R.id.tv_source);
            container.tv_state =  ViewHolder.get(convertView, R.id.tv_state);
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            // Every view is reset on each bind, including the state color, so recycled rows show
            // only the current bean.
            PatrolEventsBean bean = getItem(position);
            container.tv_rivername.setText(bean.getRelateName());
            container.tv_time.setText(bean.getSubmitDate());
            container.tv_source.setText(bean.getProblemSource());
            container.tv_state.setText(bean.getHandleState());
            // getColor must return a string Color.parseColor accepts, for example "#FF0000"; any
            // other value makes parseColor throw IllegalArgumentException and binding this row
            // fails.
            container.tv_state.setTextColor(Color.parseColor(bean.getColor()));
        }
        return convertView;
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        TextView tv_rivername; // 河流
        TextView tv_time; // 时间
        TextView tv_source; // 问题来源
        TextView tv_state; // 状态
    }
}
