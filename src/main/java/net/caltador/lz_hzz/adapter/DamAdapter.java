/*
 * Fills one list row per DamBean, showing its name, ngsl, szLevel and des as text. New rows are
 * inflated from the given layout and keep their four text views in a tag holder, so recycled rows
 * only rebind the text.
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
import net.caltador.lz_hzz.databean.bean.DamBean;

/**
 *自定义水利工程（坝）的Adapter，方便在ListView中显示
 */
public class DamAdapter extends ArrayAdapter<DamBean> {

    /**
     * Layout id inflated for each new row; it must contain tv_name, tv_ngsl, tv_szLevel and
     * tv_des.
     */
    private int mResource;

    public DamAdapter(Context context, int resource, List<DamBean> objects) {
        super(context, resource, objects);
        this.mResource = resource;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are looked up once; otherwise the holder stored by setTag is reused.
        if (convertView == null) {
            holder = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource,
                    null);
            holder.tv_name = ViewHolder.get(convertView,R.id.tv_name);
            holder.tv_ngsl = ViewHolder.get(convertView,R.id.tv_ngsl);
            holder.tv_szLevel = ViewHolder.get(convertView,R.id.tv_szLevel);
            holder.tv_des = ViewHolder.get(convertView,R.id.tv_des);

            convertView.setTag(holder);

        } else {
            holder = (ViewContainer) convertView.getTag();
        }
        // Binding runs only while the adapter holds items; position then picks the DamBean whose
        // four fields fill the row.
        if (getCount() > 0) {
            DamBean item = getItem(position);
            holder.tv_name.setText(item.getName());
            holder.tv_ngsl.setText(item.getNgsl());
            holder.tv_szLevel.setText(item.getSzLevel());
            holder.tv_des.setText(item.getDes());
        }

        return convertView;
    }

    static class ViewContainer {
        private TextView tv_name,tv_ngsl,tv_szLevel,tv_des;

    }
}
