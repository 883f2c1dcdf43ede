/*
 * Fills each row of a river list with its name, using FilterArrayAdapter as the base and reading
 * items from its mObjects list. getView inflates the row layout once per recycled view and keeps
 * the name TextView in a ViewContainer set as the view's tag. It rebinds the name on every call.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.AllRiverBean;

public class AllriversAdapter extends FilterArrayAdapter<AllRiverBean> {
    private int mResource;
    /**
     * Receives the position-based callbacks from the two click listener classes below.
     */
    private OnItemInnerClickListener m_listener;

    public AllriversAdapter(Context context, int textViewResourceId,
                            List<AllRiverBean> objects, OnItemInnerClickListener listener) {
        super(context, textViewResourceId, objects);
        this.mResource = textViewResourceId;
        this.m_listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer viewContainer;
        if (convertView == null) {
            viewContainer = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource, null);
            viewContainer.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) convertView.getTag();
        }
        // position indexes mObjects, so it must be below that list's size.
        viewContainer.tv_name.setText(mObjects.get(position).getName());
        return convertView;
    }

    static class ViewContainer {
        TextView tv_name;
    }

    public interface OnItemInnerClickListener {
        void doCallPolice(int position);
        void doCallManager(int position);
    }

    /**
     * Holds the row position given at construction and forwards a click as doCallPolice with it;
     * ImgClickListener does the same for doCallManager.
     */
    class ImgClickListener2 implements View.OnClickListener {
        private int m_position;

        public ImgClickListener2(int position) {
            this.m_position = position;
        }

        @Override
        public void onClick(View v) {
            m_listener.doCallPolice(m_position);
        }
    }

    class ImgClickListener implements View.OnClickListener {
        private int m_position;

        public ImgClickListener(int position) {
            this.m_position = position;
        }

        @Override
        public void onClick(View v) {
            m_listener.doCallManager(m_position);
        }
    }
}
