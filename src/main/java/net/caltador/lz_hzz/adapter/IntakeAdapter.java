/*
 * Binds a list of IntakeBean records to list rows, one bean per row with five text fields, using
 * the layout id given at construction. getView inflates a row only when the ListView offers no
 * recycled view. It then fetches the five TextViews once through ViewHolder.get and keeps them in
 * a ViewContainer stored as the row's tag. Recycled rows get their container back from that tag,
 * so each later bind only overwrites the texts.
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
import net.caltador.lz_hzz.databean.bean.IntakeBean;

public class IntakeAdapter extends ArrayAdapter<IntakeBean> {
    /**
     * Layout id handed to the super constructor and kept here so getView can inflate whole rows
     * itself; that layout must define all five ids looked up below.
     */
    private int mResource;

    public IntakeAdapter(Context context, int textViewResourceId, List<IntakeBean> objects) {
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
            container.tv_xkqsl =  ViewHolder.get(convertView, R.id.tv_xkqsl);
            container.tv_nqsl =  ViewHolder.get(convertView, R.id.tv_nqsl);
            container.tv_usage =  ViewHolder.get(convertView, R.id.tv_usage);
            container.tv_des =  ViewHolder.get(convertView, R.id.tv_des);
            // The else branch reads this tag back when the ListView hands the row in again for
            // reuse, which skips the view lookups.
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            // All five fields are rewritten on every bind, so a reused row keeps no text from the
            // bean it showed before.
            IntakeBean bean = getItem(position);
            container.tv_name.setText(bean.getName());
            container.tv_xkqsl.setText(bean.getXkqsl());
            container.tv_nqsl.setText(bean.getNqsl());
            container.tv_usage.setText(bean.getUsage());
            container.tv_des.setText(bean.getDes());
        }
        return convertView;
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        TextView tv_name; // 水源地名
        TextView tv_xkqsl; // 许可取水量
        TextView tv_nqsl; // 年取水量
        TextView tv_usage; // 取水用途
        TextView tv_des;  // 水源概述
    }
}
