/*
 * Binds maps that describe function entries to cells. Each map gives a label under "text", an
 * image resource id under "image" and a count under "num", and the count is shown as a badge.
 * Views are found once per inflated cell and reused through a tag holder.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.caltador.lz_hzz.R;

public class FunctionFragmentAdapter extends ArrayAdapter<Map<String, Object>> {

    private int mResource;


    public FunctionFragmentAdapter(Context context, int resource,
                                   List<Map<String, Object>> objects) {
        super(context, resource, objects);
        this.mResource = resource;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(getContext(), mResource, null);
            holder.item_name = convertView.findViewById(R.id.item_name);
            holder.tv_message_num = convertView.findViewById(R.id.tv_message_num);
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.rl_message_num = convertView.findViewById(R.id.rl_message_num);

            convertView.setTag(holder);//复用convertView与holder
        } else {
            holder = (Holder) convertView.getTag();
        }
        // "text" must hold a String and "image" an Integer resource id, or the casts throw
        // ClassCastException.
        Map<String, Object> item = getItem(position);
        holder.item_name.setText((String) item.get("text"));
        holder.imageView.setImageResource((Integer) item.get("image"));
        int num = 0;
        // Any failure while reading "num", such as a missing key or text that is not a number,
        // leaves num at 0, and a count of 0 hides the badge.
        try {
            num = Integer.parseInt(item.get("num").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (num > 0) {
            holder.rl_message_num.setVisibility(View.VISIBLE);
            // Counts above 100 show "..." in place of the number: 100 shows "100", while 101 shows
            // "...".
            if (num > 100)
                holder.tv_message_num.setText("...");
            else
                holder.tv_message_num.setText(String.valueOf(num));
        } else {
            holder.rl_message_num.setVisibility(View.GONE);
        }
        return convertView;
    }

    class Holder {
        TextView item_name;
        ImageView imageView;
        RelativeLayout rl_message_num;
        TextView tv_message_num;
    }

}
