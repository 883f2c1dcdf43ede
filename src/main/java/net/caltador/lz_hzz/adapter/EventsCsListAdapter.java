/*
 * Lists event records with river name, time, source and handling state, colouring the state with a
 * colour string carried in each bean and greying the whole row once the event is marked read. Rows
 * are recycled: the eight text views, four values and four titles, are found once and kept in a
 * tag holder. A reused row keeps the colours it had before, so each bind sets again the colours of
 * the views it touches.
 */
package net.caltador.lz_hzz.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.EventsCsBean;

public class EventsCsListAdapter extends ArrayAdapter<EventsCsBean> {

    private int mResource;
    /**
     * Context from the constructor, kept so getView can read colour resources.
     */
    private Context context;


    public EventsCsListAdapter(Context p_context, int p_resource, List<EventsCsBean> p_objects) {
        super(p_context, p_resource, p_objects);
        this.mResource = p_resource;
        this.context = p_context;

    }


    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewContainer holder;
        if (convertView == null) {
            holder = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource,
                    null);
            holder.tv_rivername = ViewHolder.get(convertView, R.id.tv_rivername);
            holder.tv_time = ViewHolder.get(convertView, R.id.tv_time);
            holder.tv_source = ViewHolder.get(convertView, R.id.tv_source);
            holder.tv_state = ViewHolder.get(convertView, R.id.tv_state);
            holder.title_rivername = ViewHolder.get(convertView, R.id.title_rivername);
            holder.title_time = ViewHolder.get(convertView, R.id.title_time);
            holder.title_source = ViewHolder.get(convertView, R.id.title_source);
            holder.title_state = ViewHolder.get(convertView, R.id.title_state);

            convertView.setTag(holder);

        } else {
            holder = (ViewContainer) convertView.getTag();
        }
        if (getCount() > 0) {
            EventsCsBean item = getItem(position);
            holder.tv_rivername.setText(item.getName());
            holder.tv_time.setText(item.getTime());
            holder.tv_source.setText(item.getSource());
            holder.tv_state.setText(item.getHandleState());
            // Color.parseColor accepts strings such as "#FF0000" and throws
            // IllegalArgumentException on a form it does not know, so getColor must hold a colour
            // it can parse. The read check below can then replace this colour with grey.
            holder.tv_state.setTextColor(Color.parseColor(item.getColor()));

            // getIsread() must not be null. Only the exact string "true" marks the event read; any
            // other value, such as "TRUE", gives the texts the colours of the row layout again,
            // since rows are reused.
            if (item.getIsread().equals("true")) {
                // For a read event all eight views, titles included, take the black_20 colour,
                // which replaces the state colour set just above.
                int read_color = context.getResources().getColor(R.color.black_20);

                holder.tv_rivername.setTextColor(read_color);
                holder.tv_time.setTextColor(read_color);
                holder.tv_source.setTextColor(read_color);
                holder.tv_state.setTextColor(read_color);
                holder.title_rivername.setTextColor(read_color);
                holder.title_time.setTextColor(read_color);
                holder.title_source.setTextColor(read_color);
                holder.title_state.setTextColor(read_color);

            } else {
                // Unread rows set only the three value texts to text_black; the state keeps its
                // parsed colour and the four titles are not changed here.
                int color = context.getResources().getColor(R.color.text_black);
                holder.tv_rivername.setTextColor(color);
                holder.tv_time.setTextColor(color);
                holder.tv_source.setTextColor(color);
            }
        }
        return convertView;
    }

    static class ViewContainer {
        private TextView tv_rivername, tv_time, tv_source, tv_state, title_rivername, title_time, title_source, title_state;
    }
}
