/*
 * Shows a list of GradeEntity objects as grade picker rows in grade_item, one row per grade with
 * its gradeName. The list is stored by reference, so its size and contents at call time decide
 * what getCount and getView return.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.GradeEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the grade picker.
 */
public class GradeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	private List<GradeEntity> gradeLists;

	public GradeAdapter(Context context, List<GradeEntity> gradeLists) {
		this.context = context;
		this.gradeLists = gradeLists;
	}

	@Override
	public int getCount() {
		return gradeLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the GradeEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The text is set on every call, so a recycled row always shows the grade at its own
		// position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grade_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.gradeName);
		name.setText(gradeLists.get(position).getGradeName());
		return convertView;
	}

}
