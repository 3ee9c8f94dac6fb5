package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.bridalio.entity.KnowledgeEntity;
import com.bridalio.entity.KnowledgePointEntity;
import com.bridalio.entity.SubjectEntity;
import com.bridalio.wkt.R;

import java.util.List;

/**
 * Rows of the search dialog lists: subjects, knowledge areas or knowledge points, each with a
 * check mark when selected. A null list shows no rows.
 */
public class WeikeSelectedAdapter extends BaseAdapter {

	private Context mContext;
	private List<Object> list;

	public WeikeSelectedAdapter(Context context, List<Object> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weike_search_item, null);
		}
		// The CheckBox is neither focusable nor clickable (see the layout), so the list gets the clicks.
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
		Object item = list.get(position);
		if (item instanceof SubjectEntity) {
			checkBox.setText(((SubjectEntity) item).getSubjectName());
			checkBox.setChecked(((SubjectEntity) item).isSelected());
		} else if (item instanceof KnowledgeEntity) {
			checkBox.setText(((KnowledgeEntity) item).getKnowledgeName());
			checkBox.setChecked(((KnowledgeEntity) item).isSelected());
		} else if (item instanceof KnowledgePointEntity) {
			checkBox.setText(((KnowledgePointEntity) item).getKnowledgePointName());
			checkBox.setChecked(((KnowledgePointEntity) item).isSelected());
		}
		return convertView;
	}

}
