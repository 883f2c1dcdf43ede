/*
 * Shows a JSONArray of objects as list rows, each filling three text views from its relateName,
 * checkNumNeed and checkNumValid strings. setData swaps in a new array and refreshes the list;
 * each row layout is inflated once and its views kept in a Holder tag.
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

public class XcjdxqAdapter extends BaseAdapter {
	private JSONArray jsonArray = new JSONArray();
	private Context context;
	public XcjdxqAdapter(Context context) {
		this.context = context;
	}

	public void setData(JSONArray jsonArray) {
		this.jsonArray = jsonArray;
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when the position is out of range or does not hold an object, after the
		// exception is printed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.xcjdxq_list_item, null);
			holder.tv_relateName = convertView.findViewById(R.id.tv_relateName);
			holder.tv_checkNumNeed = convertView.findViewById(R.id.tv_checkNumNeed);
			holder.tv_checkNumValid = convertView.findViewById(R.id.tv_checkNumValid);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// If a key is missing, getString throws and the fields after it keep the text left from
		// the recycled row.
		try {
			JSONObject jo = jsonArray.getJSONObject(position);
			holder.tv_relateName.setText(jo.getString("relateName"));
			holder.tv_checkNumNeed.setText(jo.getString("checkNumNeed"));
			holder.tv_checkNumValid.setText(jo.getString("checkNumValid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class Holder {
		TextView tv_relateName;
		TextView tv_checkNumNeed;
		TextView tv_checkNumValid;
	}
}
