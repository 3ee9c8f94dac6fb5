/*
 * Lists downloaded videos with title, publisher and local path, and a check box on each row that
 * marks its entity for deletion. flushData swaps both the list and the edit flag. In edit mode the
 * boxes are visible; otherwise they are invisible but still take up their space. Each box's state
 * is kept in the entity's delete flag rather than in the view, so it survives row recycling.
 */
package com.bridalio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bridalio.entity.DownLoadPathEntity;
import com.bridalio.wkt.R;

import java.util.List;

public class DownLoadPathAdapter extends BaseAdapter {
	
	private Context context;
	private List<DownLoadPathEntity> pathEntityList;		//本地视频数据集合
	/**
	 * False until flushData passes true.
	 */
	private boolean isEditor;				//是否处于编辑状态

	public DownLoadPathAdapter(Context context,List<DownLoadPathEntity> pathEntityList){
		this.context = context;
		this.pathEntityList = pathEntityList;
	}
	
	/**
	 * Does not request a redraw; the caller must notify the adapter afterwards.
	 */
	public void flushData(List<DownLoadPathEntity> pathEntityList,boolean isEditor){
		this.pathEntityList = pathEntityList;
		this.isEditor = isEditor;
	}
	
	@Override
	public int getCount() {
		return pathEntityList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.download_adapter, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.title_textView);   //视频标题
			holder.releasepeoTv = (TextView) convertView.findViewById(R.id.releasepeo_textView);   //发布人
			holder.pathTv = (TextView) convertView.findViewById(R.id.path_textView);      //下载本地地址
			holder.selectCb = (CheckBox) convertView.findViewById(R.id.select_checkBox);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(pathEntityList.get(position).getFileTitle());
		holder.releasepeoTv.setText(context.getText(R.string.weike_public_user) + pathEntityList.get(position).getReleaseName());
		holder.pathTv.setText(pathEntityList.get(position).getFilePath());
		//编辑状态
		if(isEditor){
			holder.selectCb.setVisibility(View.VISIBLE);
		}else{
			holder.selectCb.setVisibility(View.INVISIBLE);
		}
		// The listener is replaced before setChecked runs, so the change event it fires writes to
		// this row's entity; in the other order, a recycled box would copy this row's state into
		// the entity it showed before.
		holder.selectCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pathEntityList.get(position).setDelete(isChecked);
			}
		});
		if(pathEntityList.get(position).isDelete()){
			holder.selectCb.setChecked(true);
		}else{
			holder.selectCb.setChecked(false);
		}
		return convertView;
	}
	
	public class ViewHolder{
		public TextView titleTv;			//视频名称
		public TextView releasepeoTv;		//视频发布人
		public TextView pathTv;				//本地下载地址
		public CheckBox selectCb;			//选中框
	}
}
