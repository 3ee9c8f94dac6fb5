/*
 * Shows a list of ProvinceEntity objects as picker rows in province_item, one row per province
 * with its provinceName. getView inflates a row only when no recycled view is given and then sets
 * the name by position from the stored list.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.ProvinceEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the province picker.
 */
public class ProvinceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	private List<ProvinceEntity> provinceLists;

	public ProvinceAdapter(Context context, List<ProvinceEntity> provinceLists) {
		this.context = context;
		this.provinceLists = provinceLists;
	}

	@Override
	public int getCount() {
		return provinceLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position; the ProvinceEntity is read from provinceLists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so the name is overwritten each time to keep rows from
		// showing stale text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.province_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.provinceName);
		name.setText(provinceLists.get(position).getProvinceName());
		return convertView;
	}

}
