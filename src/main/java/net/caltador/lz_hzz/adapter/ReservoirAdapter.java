/*
 * Binds ReservoirBean records to rows showing name, KR, managing unit and description, using the
 * layout id given at construction. Rows are inflated only when the ListView has none to recycle.
 * Their four TextViews are cached once in a ViewContainer tag and read back on reuse, so a bind
 * only rewrites texts.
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
import net.caltador.lz_hzz.databean.bean.ReservoirBean;

public class ReservoirAdapter extends ArrayAdapter<ReservoirBean> {
    /**
     * Layout id kept for inflating rows in getView; it must provide tv_name, tv_KR, tv_manage and
     * tv_des.
     */
    private int mResource;

    public ReservoirAdapter(Context context, int textViewResourceId, List<ReservoirBean> objects) {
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
            container.tv_name = ViewHolder.get(convertView, R.id.tv_name);
            container.tv_KR =  ViewHolder.get(convertView, R.id.tv_KR);
            container.tv_manage =  ViewHolder.get(convertView, R.id.tv_manage);
            container.tv_des =  ViewHolder.get(convertView, R.id.tv_des);
            // The tag is what the else branch recovers the cached views from on recycled rows.
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            // All four fields are overwritten each time, so no text from an earlier bean survives
            // in a reused row.
            ReservoirBean bean = getItem(position);
            container.tv_name.setText(bean.getName());
            container.tv_KR.setText(bean.getKR());
            container.tv_manage.setText(bean.getManage());
            container.tv_des.setText(bean.getDes());
        }
        return convertView;
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        TextView tv_name; // 水库名
        TextView tv_KR; // 库容
        TextView tv_manage; // 管理单位
        TextView tv_des;  // 概述
    }
}
