/*
 * Renders each check record as a numbered row with its start and end time, its submitter, and a
 * length line with an event count and coloured validity text. getView reuses rows through the
 * ViewContainer tag. When the adapter holds items, it rebuilds all four texts from the item at
 * position.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.CheckListBean;
import net.caltador.lz_hzz.utils.DateUtil;

public class CheckListAdapter extends ArrayAdapter<CheckListBean> {
    private int mResource;

    public CheckListAdapter(Context context, int textViewResourceId, List<CheckListBean> objects) {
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
            viewContainer.tv_item_num = ViewHolder.get(convertView, R.id.tv_item_num);
            viewContainer.tv_item_time = ViewHolder.get(convertView, R.id.tv_item_time);
            viewContainer.tv_item_title = ViewHolder.get(convertView, R.id.tv_item_title);
            viewContainer.tv_item_name = ViewHolder.get(convertView, R.id.tv_item_name);
            convertView.setTag(viewContainer);
        } else {
            viewContainer = (ViewContainer) convertView.getTag();
        }
        if (getCount() > 0) {
            CheckListBean item = getItem(position);
            // Row numbers are 1-based from the list position, so position 0 shows 1.
            viewContainer.tv_item_num.setText(String.valueOf(position+1));
            // Both timestamps are read in the yyyy-MM-dd HH:mm:ss form and written as day, hour
            // and minute with no padding, so hour 8 and minute 5 show as 8时5分. The year and month
            // are dropped.
            Date startTM = DateUtil.parseString2Date(item.getStartTM(),"yyyy-MM-dd HH:mm:ss");
            String sDate = DateUtil.parseDate2String(startTM,"d日H时m分");
            Date endTM = DateUtil.parseString2Date(item.getEndTM(),"yyyy-MM-dd HH:mm:ss");
            String eDate = DateUtil.parseDate2String(endTM,"d日H时m分");
            viewContainer.tv_item_title.setText(sDate + "-\n" + eDate);
            viewContainer.tv_item_name.setText(item.getSubmitter());

            viewContainer.tv_item_time.setText(item.getLength() + "米\n问题(" + item.getEventNum() + ")");
            // This second setText replaces the plain text just set. In the HTML, <br> breaks the
            // line and the font tag colours getValidStr with getValidColor, which is put into the
            // attribute as is. A length of 1200 with 3 events gives 1200米, then 问题(3) followed by
            // the coloured text.
            String itemStr = item.getLength() + "米<br>问题(" + item.getEventNum() + ")<font color='"+item.getValidColor()+"'>"+item.getValidStr()+"</font>";
            viewContainer.tv_item_time.setText(Html.fromHtml(itemStr));

        }
        return convertView;
    }

    static class ViewContainer {
        TextView tv_item_num;
        TextView tv_item_time;
        TextView tv_item_title;
        TextView tv_item_name;
    }

}
