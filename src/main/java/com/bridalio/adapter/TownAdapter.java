/*
 * Shows a list of TownEntity objects as picker rows in the shared province layout, one row per
 * town with its townName. The list is stored by reference, and getView fills each row by position
 * from it.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.TownEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the town picker; shares the province row layout.
 */
public class TownAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	private List<TownEntity> townLists;

	public TownAdapter(Context context, List<TownEntity> townLists) {
		this.context = context;
		this.townLists = townLists;
	}

	@Override
	public int getCount() {
		return townLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position; the TownEntity is reached through townLists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Text is set on every call, so a recycled row always shows the town at its own position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.province_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.provinceName);
		name.setText(townLists.get(position).getTownName());
		return convertView;
	}

}
