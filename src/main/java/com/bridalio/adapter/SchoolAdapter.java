/*
 * Shows a list of SchoolEntity objects as picker rows, reusing the province row layout and its
 * provinceName TextView for each school's name. getCount reads the stored list's size and getView
 * fills rows by position.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.SchoolEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the school picker; shares the province row layout.
 */
public class SchoolAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	private List<SchoolEntity> schoolLists;

	public SchoolAdapter(Context context, List<SchoolEntity> schoolLists) {
		this.context = context;
		this.schoolLists = schoolLists;
	}

	@Override
	public int getCount() {
		return schoolLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position; the SchoolEntity is reached through schoolLists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.province_item, null);
		}
		// The id belongs to the shared province layout, so it must stay in step with
		// province_item.
		TextView name = (TextView) convertView.findViewById(R.id.provinceName);
		name.setText(schoolLists.get(position).getName());
		return convertView;
	}

}
