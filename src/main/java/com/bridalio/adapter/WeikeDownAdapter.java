package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.CircleGroupEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the circle-group dropdown under the title. Position 0 is the "all" row the caller adds.
 */
public class WeikeDownAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleGroupEntity> groupList;

	public WeikeDownAdapter(Context context, List<CircleGroupEntity> groupList) {
		this.mContext = context;
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout is a single TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weike_title_down_item, null);
		}
		((TextView) convertView).setText(groupList.get(position).getName());
		return convertView;
	}

}
