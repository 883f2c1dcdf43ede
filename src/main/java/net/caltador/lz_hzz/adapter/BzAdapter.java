/*
 * Shows one row of attributes per BzBean: name, county, town, lon, lat, code, bas, scale and
 * ins_flow. getView inflates the layout once per recycled view and caches the nine TextViews in a
 * ViewContainer held as the view's tag. It copies the bean's values into them on every call.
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
import net.caltador.lz_hzz.databean.bean.BzBean;

public class BzAdapter extends ArrayAdapter<BzBean> {
    /**
     * The layout resource id passed to the constructor; it is used for inflation here and is also
     * handed to ArrayAdapter.
     */
    private int mResource;

    public BzAdapter(Context context,
                     int textViewResourceId, List<BzBean> objects) {
        super(context, textViewResourceId, objects);
        this.mResource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer viewContainer;
        if (convertView == null) {
            viewContainer = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(
                    mResource, null);
            // These lookups run only for a new view, because a recycled one already carries them
            // in its tag. Every layout inflated here must therefore contain all nine ids.
            viewContainer.name = ViewHolder.get(convertView, R.id.tv_name);
            viewContainer.county = ViewHolder.get(convertView, R.id.tv_county);
            viewContainer.town = ViewHolder.get(convertView, R.id.tv_town);
            viewContainer.lon = ViewHolder.get(convertView, R.id.tv_lon);
            viewContainer.lat = ViewHolder.get(convertView, R.id.tv_lat);
            viewContainer.code = ViewHolder.get(convertView, R.id.tv_code);
            viewContainer.bas = ViewHolder.get(convertView, R.id.tv_bas);
            viewContainer.scale = ViewHolder.get(convertView, R.id.tv_scale);
            viewContainer.ins_flow = ViewHolder.get(convertView, R.id.tv_ins_flow);
            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) convertView.getTag();
        }
        // With no items nothing is bound, and the view is returned as inflated or as recycled.
        if (getCount() > 0) {
            BzBean bzBean = getItem(position);
            viewContainer.name.setText(bzBean.getName());
            viewContainer.county.setText(bzBean.getCounty());
            viewContainer.town.setText(bzBean.getTown());
            viewContainer.lon.setText(bzBean.getLon());
            viewContainer.lat.setText(bzBean.getLat());
            viewContainer.code.setText(bzBean.getCode());
            viewContainer.bas.setText(bzBean.getBas());
            viewContainer.scale.setText(bzBean.getScale());
            // Values are shown as the bean returns them, with no formatting or units added.
            viewContainer.ins_flow.setText(bzBean.getIns_flow());
        }
        return convertView;
    }

    static class ViewContainer {
        TextView name;
        TextView county;
        TextView town;
        TextView lon;
        TextView lat;
        TextView code;
        TextView bas;
        TextView scale;
        TextView ins_flow;
    }
}
