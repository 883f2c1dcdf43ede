/*
 * Lists RiverStartEndBean records as rows with a start or end icon and the upload time, plus an
 * edit area per row. Clicks on the edit area are passed back to the host through
 * ImageItemOnItemClickListener, which the host supplies in the constructor. On each bind, getView
 * attaches a new EditClickListener carrying the row position, and a click forwards that position
 * to onItemEditClick. Row views are cached in a ViewContainer tag, as in the other adapters.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.RiverStartEndBean;

public class RiverStartEndAdapter extends ArrayAdapter<RiverStartEndBean> {
    /**
     * Host callback for edit clicks; EditClickListener calls it directly, so it must be non-null
     * by the time a row is clicked.
     */
    private ImageItemOnItemClickListener mListener;
    /**
     * Row layout id; it must contain iv_item_image, tv_item_title and ll_edit.
     */
    private int mResource;

    public RiverStartEndAdapter(Context context, int textViewResourceId, List<RiverStartEndBean> objects, ImageItemOnItemClickListener listener) {
        super(context, textViewResourceId, objects);
        this.mResource = textViewResourceId;
        this.mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer container = null;
        // 优化ListView
        if (convertView == null) {
            container = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource,
                    null);
            container.iv_item_image = ViewHolder.get(convertView, R.id.iv_item_image);
            container.tv_item_title = ViewHolder.get(convertView, R.id.tv_item_title);
            container.ll_edit = ViewHolder.get(convertView, R.id.ll_edit);
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            RiverStartEndBean bean = getItem(position);
            // Only the exact value "start" gets the start icon; any other type, including "Start"
            // or "end", shows the end icon. getType must not return null, or equals throws.
            if (bean.getType().equals("start")) {
                container.iv_item_image.setImageResource(R.mipmap.start);
            } else {
                container.iv_item_image.setImageResource(R.mipmap.end);
            }
            container.tv_item_title.setText("上传时间：" + bean.getSettime());
            // 设置回调监听
            container.ll_edit.setOnClickListener(new EditClickListener(position));
        }
        return convertView;
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        ImageView iv_item_image; // 图片
        TextView tv_item_title; // 时间
        LinearLayout ll_edit; // 编辑
    }

    /**
     * 编辑按钮点击监听
     */
    class EditClickListener implements View.OnClickListener {
        private int position;

        /**
         * Created anew on every bind, so a recycled row forwards the position it now displays.
         */
        public EditClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the position is handed back; the receiver maps it to a bean itself, for example
            // with getItem(position).
            mListener.onItemEditClick(position);
        }
    }

    /**
     * 定义接口
     */
    public interface ImageItemOnItemClickListener {
        /**
         * Called with the position of the row whose edit area was clicked.
         */
        public void onItemEditClick(int position);
    }
}
