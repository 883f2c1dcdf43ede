/*
 * Lists assigned handlers by name in a filterable list. getView inflates the row layout only when
 * no recycled view is passed and keeps the name TextView in a ViewContainer stored as the tag. On
 * each call it sets the name of the item at position in mObjects.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.AssignedHandlerBean;

public class AssignedHandlerAdapter extends FilterArrayAdapter<AssignedHandlerBean> {
    private int mResource;

    public AssignedHandlerAdapter(Context context, int textViewResourceId,
                                  List<AssignedHandlerBean> objects) {
        super(context, textViewResourceId, objects);
        this.mResource = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer viewContainer;
        if (convertView == null) {
            viewContainer = new ViewContainer();
            // Inflating with a null parent means the inflater does not apply the layout parameters
            // that the XML gives the row's root.
            convertView = LayoutInflater.from(getContext()).inflate(mResource, null);
            viewContainer.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) convertView.getTag();
        }
        viewContainer.tv_name.setText(mObjects.get(position).getName());
        return convertView;
    }

    static class ViewContainer {
        TextView tv_name;
    }
}
