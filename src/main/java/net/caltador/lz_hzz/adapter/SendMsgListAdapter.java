/*
 * Shows sent messages (MsgBean) as rows with recipient, content and date, inflated from the
 * constructor's layout id. getView fetches the three TextViews once per new row into a
 * ViewContainer tag. Recycled rows reuse the tag, so every bind only sets the texts.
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
import net.caltador.lz_hzz.databean.bean.MsgBean;

public class SendMsgListAdapter extends ArrayAdapter<MsgBean> {
    /**
     * Layout id for rows, also passed to ArrayAdapter; it must define tv_sendname, tv_msg and
     * tv_msgdate.
     */
    private int mResource;

    public SendMsgListAdapter(Context context, int textViewResourceId, List<MsgBean> objects) {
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
            container.tv_sendname = ViewHolder.get(convertView, R.id.tv_sendname);
            container.tv_msg =  ViewHolder.get(convertView, R.id.tv_msg);
            container.tv_msgdate =  ViewHolder.get(convertView, R.id.tv_msgdate);
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            MsgBean bean = getItem(position);
            // On this list tv_sendname is filled from getRecvName, prefixed 发送至, and the content
            // gets a 内容 prefix; the date is shown unchanged.
            container.tv_sendname.setText("发送至：" + bean.getRecvName());
            container.tv_msg.setText("内容：" + bean.getMsg());
            container.tv_msgdate.setText(bean.getMsgDate());
        }
        return convertView;
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        // 接收者姓名
        TextView tv_sendname;
        // 消息内容
        TextView tv_msg;
        // 消息发送时间
        TextView tv_msgdate;
    }
}
