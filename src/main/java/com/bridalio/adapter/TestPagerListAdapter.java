/*
 * Shows test paper rows, each with a title and a question count in testpagerlist_item. getView
 * inflates a row only once, keeps its two TextViews in a ViewHolder set as the row's tag, and on
 * reuse takes them back from the tag instead of searching the layout again.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.TestPagerListItemEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the test paper list: title and question count.
 */
public class TestPagerListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Must be non-null, since getCount calls size() on it directly.
	 */
	private List<TestPagerListItemEntity> itemList;

	public TestPagerListAdapter(Context context, List<TestPagerListItemEntity> itemList) {
		this.mContext = context;
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.testpagerlist_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.count = (TextView) convertView.findViewById(R.id.textView2);
			// The else branch reads this tag back; a recycled row without it would give a null
			// holder.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TestPagerListItemEntity item = itemList.get(position);
		holder.title.setText(item.getTitle());
		// questionCount is a String, so setText takes it as text; an int here would be read as a
		// string resource id.
		holder.count.setText(item.getQuestionCount());
		return convertView;
	}

	class ViewHolder {
		private TextView title;
		private TextView count;
	}

}
