/*
 * Shows interest tags as rows, each drawn grey unless its ID appears in the comma-separated
 * interestId string given at construction, in which case it turns blue.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridalio.entity.InterestEntity;
import com.bridalio.wkt.R;

import java.util.List;

public class InterestAdapter extends BaseAdapter {

	private Context context;
	private List<InterestEntity> interestLists = null;  //兴趣分类标签集合
	private String interestId = "";          //兴趣标签的ID
	
	public InterestAdapter(Context context,List<InterestEntity> interestLists,String interestId){
		this.context = context;
		this.interestLists = interestLists;
		this.interestId = interestId;
	}
	
	@Override
	public int getCount() {
		return interestLists.size();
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
		String[] selectedArray;
		// A fresh row is inflated on every call and convertView is ignored, so no state carries
		// over between rows.
		View v = LayoutInflater.from(context).inflate(R.layout.interest_item, null);
		TextView interestName = (TextView) v.findViewById(R.id.interest);
		//默认未选中状态
		interestName.setBackgroundResource(R.drawable.interest_gry_bg);
		if(interestId != null){     //设置选中状态
			// Only exact matches count: "3, 12" highlights IDs 3 and 12 but not 1. A null
			// interestId highlights nothing.
			selectedArray = interestId.split(",");
			for(String str:selectedArray){
				// The numeric ID is turned into text with + "" before it is compared with the
				// trimmed entry.
				if(str.trim().equals(interestLists.get(position).getId() + "")){
					interestName.setBackgroundResource(R.drawable.interest_blue_bg);
				}
			}
		}
		interestName.setText(interestLists.get(position).getName());
		return v;
	}

}
