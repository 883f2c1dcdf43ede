/*
 * Binds SzBean records to rows showing eleven text fields, inflated from the layout id given at
 * construction. On a fresh row getView fetches all eleven TextViews through ViewHolder.get and
 * keeps them in a ViewContainer set as the row tag. Recycled rows take the container back from the
 * tag. Each bind copies every bean getter into the view field of the same name.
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
import net.caltador.lz_hzz.databean.bean.SzBean;

public class SzAdapter extends ArrayAdapter<SzBean> {
    /**
     * Row layout id; the layout must define every tv_ id looked up in getView or that field stays
     * unresolved.
     */
    private int mResource;

    public SzAdapter(Context context, int textViewResourceId, List<SzBean> objects) {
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
            // Each container field maps to the layout id formed by prefixing tv_, for example
            // county to R.id.tv_county and sl_width to R.id.tv_sl_width.
            container.name = ViewHolder.get(convertView, R.id.tv_name);
            container.county =  ViewHolder.get(convertView, R.id.tv_county);
            container.town =  ViewHolder.get(convertView, R.id.tv_town);
            container.lon =  ViewHolder.get(convertView, R.id.tv_lon);
            container.lat =  ViewHolder.get(convertView, R.id.tv_lat);
            container.code =  ViewHolder.get(convertView, R.id.tv_code);
            container.bas =  ViewHolder.get(convertView, R.id.tv_bas);
            container.type =  ViewHolder.get(convertView, R.id.tv_type);
            container.scale =  ViewHolder.get(convertView, R.id.tv_scale);
            container.sl_num =  ViewHolder.get(convertView, R.id.tv_sl_num);
            container.sl_width =  ViewHolder.get(convertView, R.id.tv_sl_width);
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            // All eleven views are set on every bind, so a reused row shows nothing from its
            // previous bean.
            SzBean bean = getItem(position);
            container.name.setText(bean.getName());
            container.county.setText(bean.getCounty());
            container.town.setText(bean.getTown());
            container.lon.setText(bean.getLon());
            container.lat.setText(bean.getLat());
            container.code.setText(bean.getCode());
            container.bas.setText(bean.getBas());
            container.type.setText(bean.getType());
            container.scale.setText(bean.getScale());
            container.sl_num.setText(bean.getSl_num());
            container.sl_width.setText(bean.getSl_width());
        }
        return convertView;
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        /**
         * One TextView per displayed value, named after the SzBean getter whose value it receives
         * in getView.
         */
        TextView name;
        TextView county;
        TextView town;
        TextView lon;
        TextView lat;
        TextView code;
        TextView bas;
        TextView type;
        TextView scale;
        TextView sl_num;
        TextView sl_width;
    }
}
