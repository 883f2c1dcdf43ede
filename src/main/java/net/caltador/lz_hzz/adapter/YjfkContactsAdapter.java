/*
 * Lists contacts with a checkbox each, where selecting one clears all the others. Tapping a row or
 * its checkbox flips the bean's selected flag through ItemInnerClickListener. That listener
 * mirrors the choice into m_items and saves that list as Gson JSON under "send_hzb_names_and_ids"
 * via SpUtils. It then refreshes the list, so every checkbox redraws from its bean.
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

public class YjfkContactsAdapter extends ArrayAdapter<ContactsBean> {

    private int mResource;
    /**
     * Holds the selection that gets saved; a select leaves exactly one contact in it, and a
     * deselect drops entries whose name matches.
     */
    private List<ContactsBean> m_items = new ArrayList<ContactsBean>(); // 联系人
    /**
     * The list given at construction; only its size is read, as the bound when clearing other
     * selections.
     */
    private List<ContactsBean> items = new ArrayList<ContactsBean>(); // 联系人

    public YjfkContactsAdapter(Context context, int resource, List<ContactsBean> objects) {
        super(context, resource, objects);
        mResource = resource;
        items = objects;
    }

    @Override
    // 重写ArrayAdapter->getView方法，自定义控件
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer container = null;
        if (convertView == null) {
            container = new ViewContainer();

            convertView = LayoutInflater.from(getContext()).inflate(mResource, null);
            container.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            container.tv_reachname = ViewHolder.get(convertView, R.id.tv_reachname);
            container.cb_contacts = ViewHolder.get(convertView, R.id.cb_contacts);
            container.rl_contacts = ViewHolder.get(convertView, R.id.rl_contacts);

            // Replaces the SparseArray tag that ViewHolder.get left on the row, so recycled rows
            // read the container from the tag.
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }

        if (getCount() > 0) {
            ContactsBean bean = getItem(position);
            container.tv_name.setText(bean.getName());
            container.tv_reachname.setText(bean.getDistrict());
            // The checkbox state comes from the bean rather than the view, so a recycled row shows
            // its own contact's selection.
            container.cb_contacts.setChecked(getItem(position).getSelected());

            container.rl_contacts.setOnClickListener(new ItemInnerClickListener(position));
            container.cb_contacts.setOnClickListener(new ItemInnerClickListener(position));
        }
        return convertView;
    }


    class ItemInnerClickListener implements View.OnClickListener {
        private int m_position;

        public ItemInnerClickListener(int position) {
            m_position = position;
        }

        @Override
        public void onClick(View v) {

            if (getItem(m_position).getSelected()) {
                // 反选
                getItem(m_position).setSelected(false);
                // Deselect matches saved entries by name rather than by identity, and saves again
                // after each removal.
                for (int i = 0; i < m_items.size(); i++) {
                    if (m_items.get(i).getName().equals(getItem(m_position).getName())) {
                        m_items.remove(i);
                        SpUtils.getInstance(getContext()).put("send_hzb_names_and_ids", new Gson().toJson(m_items));
                    }
                }

            } else { // 选
                getItem(m_position).setSelected(true);

                // Clears every other contact so only the tapped one stays selected; tapping row 2
                // while row 0 is checked unchecks row 0.
                for (int i = 0; i < items.size(); i++) {
                    if (i != m_position) {
                        getItem(i).setSelected(false);
                    }
                }

                m_items.clear();
                m_items.add(getItem(m_position));
                SpUtils.getInstance(getContext()).put("send_hzb_names_and_ids", new Gson().toJson(m_items));
            }

            notifyDataSetChanged();
        }
    }


    static class ViewContainer {
        TextView tv_name; // 联系人姓名
        TextView tv_reachname; // 管理河段
        CheckBox cb_contacts; // 多选框
        RelativeLayout rl_contacts; // item
    }
}
