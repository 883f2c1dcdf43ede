/*
 * Shows received messages (MsgBean) with sender, content and date, and gives each row a reply area
 * that opens ReplyActivity for that message's sender. getView caches each row's views in a
 * ViewContainer tag, fills the texts with fixed prefixes, and attaches a fresh
 * ItemInnerClickListener holding the row position. On click, that listener reads the bean at the
 * stored position from this adapter. It passes the bean's sender id and name to ReplyActivity as
 * intent extras.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.activity.work.ReplyActivity;
import net.caltador.lz_hzz.databean.bean.MsgBean;

public class ReciveMsgListAdapter extends ArrayAdapter<MsgBean> {
    /**
     * Row layout id; besides the three texts it must contain rl_reply, the clickable reply area.
     */
    private int mResource;

    public ReciveMsgListAdapter(Context context, int textViewResourceId, List<MsgBean> objects) {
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
            container.rl_reply =  ViewHolder.get(convertView, R.id.rl_reply);
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }
        // 显示一行
        if (getCount() > 0) {
            MsgBean bean = getItem(position);
            // Sender and content get fixed label prefixes; the date is shown as given.
            container.tv_sendname.setText("来至：" + bean.getSendName());
            container.tv_msg.setText("内容：" + bean.getMsg());
            container.tv_msgdate.setText(bean.getMsgDate());
            // 点击回复
            container.rl_reply.setOnClickListener(new ItemInnerClickListener(position));
        }
        return convertView;
    }

    /**
     * 自定义内部类，监听ListView的item中按钮点击事件
     */
    class ItemInnerClickListener implements View.OnClickListener {
        private int m_position; // 点击哪个位置

        /**
         * A new listener is built on every bind, so a recycled row's reply area always carries the
         * position it currently shows.
         */
        public ItemInnerClickListener(int position) {
            this.m_position = position;
        }

        @Override
        public void onClick(View v) {
            // 回复
            Intent intent = new Intent(getContext(), ReplyActivity.class);
            Bundle bundle = new Bundle();
            // The bean is read from the adapter when the click happens, not captured at bind time.
            // The extras go out under the keys sendid, from getSend, and sendname, from
            // getSendName.
            bundle.putString("sendid", getItem(m_position).getSend());
            bundle.putString("sendname", getItem(m_position).getSendName());
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * 内部类，目的是优化ListView
     */
    static class ViewContainer {
        // 发送者名称
        TextView tv_sendname;
        // 消息内容
        TextView tv_msg;
        // 发送信息的时间
        TextView tv_msgdate;
        // 回复
        RelativeLayout rl_reply;
    }
}
