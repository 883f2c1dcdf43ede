/*
 * Binds each ZLDTListBean to a list row that shows its time and info text, reusing recycled rows
 * through a holder kept in the row's tag.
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
import net.caltador.lz_hzz.databean.bean.ZLDTListBean;

public class DynamicListAdapter extends ArrayAdapter<ZLDTListBean> {

    /**
     * Layout id inflated for new rows; it needs tv_tm and tv_content views.
     */
    private int mResource;

    public DynamicListAdapter(Context context, int resource, List<ZLDTListBean> objects) {
        super(context, resource, objects);
        this.mResource = resource;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewContainer holder;
        // The two text views are looked up only when a row is first inflated. Recycled rows get
        // the same holder back from getTag, so the cast in the else branch relies on every row
        // having been built by this method.
        if (convertView == null) {
            holder = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource,
                    null);
            holder.tv_tm = ViewHolder.get(convertView,R.id.tv_tm);
            holder.tv_content = ViewHolder.get(convertView,R.id.tv_content);

            convertView.setTag(holder);

        } else {
            holder = (ViewContainer) convertView.getTag();
        }
        if (getCount() > 0) {
            ZLDTListBean item = getItem(position);
            holder.tv_tm.setText(item.getTm());
            holder.tv_content.setText(item.getInfo());
        }

        return convertView;
    }

    static class ViewContainer {
        private TextView tv_tm, tv_content;

    }

}
