/*
 * Shows each announcement's title and time and greys out the ones marked read. getView reuses a
 * recycled row through the ViewContainer tag and binds both texts from mObjects. It then sets both
 * text colours on every call, so a reused row never keeps the read styling of another item.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.AnnouncementBean;

public class AnnouncementAdapter extends FilterArrayAdapter<AnnouncementBean> {
    private int mResource;
    /**
     * The type is the interface nested in AllriversAdapter. The same-shaped
     * OnItemInnerClickListener declared below is a separate type and does not fit this field.
     */
    private AllriversAdapter.OnItemInnerClickListener m_listener;
    /**
     * Kept so getView can look up colour resources.
     */
    private Context context;

    public AnnouncementAdapter(Context context, int textViewResourceId,
                               List<AnnouncementBean> objects, AllriversAdapter.OnItemInnerClickListener listener) {
        super(context, textViewResourceId, objects);
        this.mResource = textViewResourceId;
        this.m_listener = listener;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer viewContainer;
        if (convertView == null) {
            viewContainer = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource, null);
            viewContainer.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            viewContainer.tv_time = ViewHolder.get(convertView, R.id.tv_time);
            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) convertView.getTag();
        }
        // The title feeds tv_name, and the time string is shown as given, with no formatting.
        viewContainer.tv_name.setText(mObjects.get(position).getTitle());
        viewContainer.tv_time.setText(mObjects.get(position).getTime());
        AnnouncementBean ab = mObjects.get(position);
        // Only the exact string "true" counts as read. Null or any other value gives the row the
        // colours of its layout again, since rows are reused.
        if (ab.getIsread() != null && ab.getIsread().equals("true")) {
            int color = context.getResources().getColor(R.color.black_20);
            viewContainer.tv_name.setTextColor(color);
            viewContainer.tv_time.setTextColor(color);
        } else {
            viewContainer.tv_name.setTextColor(context.getResources().getColor(R.color.text_black));
            viewContainer.tv_time.setTextColor(context.getResources().getColor(R.color.black_20));
        }

        return convertView;
    }

    static class ViewContainer {
        TextView tv_name;

        TextView tv_time;
    }

    public interface OnItemInnerClickListener {
        void doCallPolice(int position);

        void doCallManager(int position);
    }

    /**
     * Each listener captures a position when built and forwards its click to m_listener,
     * ImgClickListener2 to doCallPolice and ImgClickListener to doCallManager.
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
