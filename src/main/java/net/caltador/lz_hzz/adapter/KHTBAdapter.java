/*
 * Lists the objects of a JSONArray, one row per object, showing its orgname, khtime and tm strings
 * in the khtb_list_item layout. Callers feed data through setData, which swaps the array and tells
 * the attached list to redraw. Until then the adapter holds an empty array and shows no rows.
 * getCount, getItem and getView all read straight from whichever array is current, by position.
 */
package net.caltador.lz_hzz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.caltador.lz_hzz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KHTBAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty array so getCount returns 0 before the first setData call.
     */
    private JSONArray jsonArray = new JSONArray();

    public KHTBAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        // Without this call the list would keep the old row count and stale rows after the array
        // is replaced.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null after logging when the entry at this position is not a JSON object.
        try {
            return jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.khtb_list_item, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.tv_updatetime = convertView.findViewById(R.id.tv_updatetime);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // If the entry is not an object or lacks one of the three keys, getString throws. The
        // exception is logged and the row is returned with whatever views were set before the
        // failure.
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            holder.tv_name.setText(jsonObject.getString("orgname"));
            holder.tv_time.setText(jsonObject.getString("khtime"));
            holder.tv_updatetime.setText(jsonObject.getString("tm"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class Holder {
        TextView tv_name;
        TextView tv_time;
        TextView tv_updatetime;
    }
}
