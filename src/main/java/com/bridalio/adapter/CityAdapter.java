/*
 * Shows a list of CityEntity objects as picker rows, one row per city, each filled with the city
 * name using the province row layout. getCount sizes the picker from the stored list and getView
 * fills one row by position; the list is kept by reference, not copied.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.CityEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the city picker; shares the province row layout.
 */
public class CityAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	private List<CityEntity> cityLists;

	public CityAdapter(Context context, List<CityEntity> cityLists) {
		this.context = context;
		this.cityLists = cityLists;
	}

	@Override
	public int getCount() {
		return cityLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself; the CityEntity is reached only through cityLists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the name is set on every call, not only after inflation; a reused
		// row never keeps the previous city's text.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.province_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.provinceName);
		name.setText(cityLists.get(position).getCityName());
		return convertView;
	}

}
