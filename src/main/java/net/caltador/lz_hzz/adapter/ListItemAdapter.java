/*
 * Lists the objects of a JSONArray in the list_item layout, one row per object, showing each
 * object's orgname and tm strings. setData replaces the backing array and notifies the list to
 * redraw; before the first call the array is empty, so no rows appear. Counting, item lookup and
 * row binding all read the current array directly by position.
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

public class ListItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty by default so the list shows zero rows until setData supplies data.
     */
    private JSONArray jsonArray = new JSONArray();

    public ListItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
        // Tells the attached list the count and contents changed; skipping it leaves the old rows
        // on screen.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Yields null, after logging, when the entry at position is not a JSON object.
        try {
            return jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.list_item, null);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A missing orgname or tm key, or a non-object entry, makes the JSON call throw. The
        // exception is only logged, and the row comes back with the fields set before the failure.
        try {
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            holder.tv_name.setText(jsonObject.getString("orgname"));
            holder.tv_time.setText(jsonObject.getString("tm"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    class Holder {
        TextView tv_name;
        TextView tv_time;
    }
}
