/*
 * Shows gate records in a list, one row per GateBean, with name, npwzl, isMonitor, unit and des as
 * text. New rows are inflated from the given layout and cache their five text views in a tag;
 * recycled rows only rebind the text.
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
import net.caltador.lz_hzz.databean.bean.GateBean;

/**
 * 自定义水利工程（闸）的Adapter，方便在ListView中显示
 */
public class GateAdapter extends ArrayAdapter<GateBean> {

    /**
     * Layout id for new rows; it must hold tv_name, tv_npwzl, tv_isMonitor, tv_unit and tv_des.
     */
    private int mResource;

    public GateAdapter(Context context, int resource, List<GateBean> objects) {
        super(context, resource, objects);
        this.mResource = resource;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer holder;
        // The holder is built only when convertView is null. Later calls cast the tag back, which
        // works because every row recycled into this list was tagged here.
        if (convertView == null) {
            holder = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource,
                    null);
            holder.tv_name = ViewHolder.get(convertView,R.id.tv_name);
            holder.tv_npwzl = ViewHolder.get(convertView,R.id.tv_npwzl);
            holder.tv_isMonitor = ViewHolder.get(convertView,R.id.tv_isMonitor);
            holder.tv_unit = ViewHolder.get(convertView,R.id.tv_unit);
            holder.tv_des = ViewHolder.get(convertView,R.id.tv_des);

            convertView.setTag(holder);

        } else {
            holder = (ViewContainer) convertView.getTag();
        }
        // Binding runs only while the adapter has items; position then selects the GateBean whose
        // five fields fill the row.
        if (getCount() > 0) {
            GateBean item = getItem(position);
            holder.tv_name.setText(item.getName());
            holder.tv_npwzl.setText(item.getNpwzl());
            holder.tv_isMonitor.setText(item.getIsMonitor());
            holder.tv_unit.setText(item.getUnit());
            holder.tv_des.setText(item.getDes());
        }

        return convertView;
    }

    static class ViewContainer {

        private TextView tv_name,tv_npwzl,tv_isMonitor,tv_unit,tv_des;
    }
}
