/*
 * Lists contacts with a checkbox and keeps the chosen ones in shared preferences. getView binds
 * the name, the reach name and the bean's selected flag, and gives the row and its checkbox a
 * click listener for that position. A click flips the bean's flag and adds it to or removes it
 * from m_items. It then writes m_items as JSON under send_names_and_ids through SpUtils and
 * redraws the list, so the checkboxes follow the beans.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.ContactsBean;
import net.caltador.lz_hzz.utils.SpUtils;

public class ContactsAdapter extends ArrayAdapter<ContactsBean> {
    private int mResource;

    /**
     * Holds only items selected through this adapter instance. It starts empty, so beans already
     * marked selected in the input list are not in it.
     */
    private List<ContactsBean> m_items = new ArrayList<ContactsBean>();


    public ContactsAdapter(Context context,
                           int textViewResourceId, List<ContactsBean> objects) {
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
            viewContainer.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            viewContainer.tv_reachname = ViewHolder.get(convertView, R.id.tv_reachname);
            viewContainer.cb_contacts = ViewHolder.get(convertView, R.id.cb_contacts);
            viewContainer.rl_contacts = ViewHolder.get(convertView, R.id.rl_contacts);
            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) convertView.getTag();
        }
        if (getCount() > 0) {
            ContactsBean item = getItem(position);
            viewContainer.tv_name.setText(item.getName());
            viewContainer.tv_reachname.setText(item.getReachName());
            viewContainer.cb_contacts.setChecked(getItem(position).getSelected());
            viewContainer.rl_contacts.setOnClickListener(new ContactsAdapter.ItemInnerClickListener(position));
            // The checkbox gets the same listener as the row. Its own toggle is then overridden by
            // setChecked when notifyDataSetChanged redraws the row from the bean.
            viewContainer.cb_contacts.setOnClickListener(new ContactsAdapter.ItemInnerClickListener(position));
        }
        return convertView;
    }

    static class ViewContainer {
        TextView tv_name;
        TextView tv_reachname;
        CheckBox cb_contacts;
        RelativeLayout rl_contacts;
    }

    class ItemInnerClickListener implements View.OnClickListener {
        private int m_position;

        public ItemInnerClickListener(int position) {
            this.m_position = position;
        }

        @Override
        public void onClick(View v) {
            // Deselecting matches entries by name, not by identity, and rewrites the stored JSON
            // after each removal. If no entry matches, the stored value is left as it was.
            if (getItem(m_position).getSelected()) {
                getItem(m_position).setSelected(false);
                for (int i = 0; i < m_items.size(); i++) {
                    if (m_items.get(i).getName()
                            .equals(getItem(m_position).getName())) {
                        m_items.remove(i);
                        SpUtils.getInstance(getContext()).put("send_names_and_ids", new Gson().toJson(m_items));
                    }
                }
            } else {
                // Selecting appends the bean itself, so the stored JSON holds whatever fields Gson
                // serialises from ContactsBean.
                getItem(m_position).setSelected(true);
                m_items.add(getItem(m_position));
                SpUtils.getInstance(getContext()).put("send_names_and_ids", new Gson().toJson(m_items));
            }
            ContactsAdapter.this.notifyDataSetChanged();
        }
    }
}
