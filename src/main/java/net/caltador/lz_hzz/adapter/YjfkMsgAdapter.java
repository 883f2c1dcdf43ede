/*
 * Renders feedback messages, each showing recipient, content and date plus a reply status. The
 * getIsRead string decides the state: "true" means replied and shows the reply time and text in a
 * panel under a green label. Anything else, null included, hides the panel and uses the theme
 * color. Views are looked up once through ViewHolder.get and then kept in a ViewContainer tag.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.caltador.lz_hzz.R;
import net.caltador.lz_hzz.databean.bean.YjfkMsgBean;

public class YjfkMsgAdapter extends ArrayAdapter<YjfkMsgBean> {


    private Context context;
    private int mResource;

    public YjfkMsgAdapter(Context context, int resource, List<YjfkMsgBean> objects) {
        super(context, resource, objects);
        mResource = resource;
        this.context = context;
    }

    @Override
    // 重写ArrayAdapter->getView方法，自定义控件
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewContainer container = null;
        if (convertView == null) {
            container = new ViewContainer();
            convertView = LayoutInflater.from(getContext()).inflate(mResource, null);
            container.tv_sendname = ViewHolder.get(convertView, R.id.tv_sendname);
            container.tv_msg = ViewHolder.get(convertView, R.id.tv_msg);
            container.tv_msgdate = ViewHolder.get(convertView, R.id.tv_msgdate);
            container.tv_isRead = ViewHolder.get(convertView, R.id.tv_isRead);

            container.ll_replay = ViewHolder.get(convertView, R.id.ll_replay);
            container.tv_replyTime = ViewHolder.get(convertView, R.id.tv_replyTime);
            container.tv_replyMsg = ViewHolder.get(convertView, R.id.tv_replyMsg);
            // Overwrites the SparseArray tag set by ViewHolder.get; rebinds read the ViewContainer
            // from here.
            convertView.setTag(container);
        } else {
            container = (ViewContainer) convertView.getTag();
        }

        if (getCount() > 0) {
            YjfkMsgBean bean = getItem(position);
            container.tv_sendname.setText("发送至：" + bean.getRecvName());
            container.tv_msg.setText(  "反馈内容：" + bean.getMsg());
            container.tv_msgdate.setText(bean.getMsgDate());
            // Both colors are looked up on each bind: circle_green marks a replied message,
            // theme_color an unreplied one.
            int unnotice = context.getResources().getColor(R.color.theme_color);
            int notice = context.getResources().getColor(R.color.circle_green);

            if ("true".equals(bean.getIsRead())) {
                container.tv_isRead.setText("已回复");
                container.tv_isRead.setTextColor(notice);
                // Visibility is set in both branches, so a recycled row never keeps the reply
                // panel of a replied message bound to it earlier.
                container.ll_replay.setVisibility(View.VISIBLE);

                container.tv_replyTime.setText(bean.getReplyTime());
                container.tv_replyMsg.setText("回复内容：" + bean.getReplay());
            } else {
                container.tv_isRead.setText("未回复");
                container.tv_isRead.setTextColor(unnotice);
                // The old reply text stays in the hidden views and is overwritten only when a
                // replied message is bound.
                container.ll_replay.setVisibility(View.GONE);
            }

        }
        return convertView;
    }


    static class ViewContainer {
        TextView tv_sendname; // 发送至
        TextView tv_msg; // 反馈内容
        TextView tv_msgdate; // 时间
        TextView tv_isRead; // 已回复--绿色，未回复--主题色

        LinearLayout ll_replay; // 显示回复内容--时间，回复内容
        TextView tv_replyTime;
        TextView tv_replyMsg;
    }
}
