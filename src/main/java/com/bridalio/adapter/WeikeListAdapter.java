/*
 * Binds a list of short-video entries to rows built from one layout, reusing each row through a
 * holder kept in its tag. Each row shows a thumbnail, a title, a publisher line, a summary and a
 * formatted creation time. When an SD card is missing or the picture string is empty, a fixed icon
 * replaces the thumbnail. The flag, set at construction or by flushData, decides how the publisher
 * line reads and whether the test badge may appear. Tapping the play image opens VideoPlayActivity
 * with the entry's id as "videoId".
 */
package com.bridalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridalio.entity.WeikeItemEntity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.VideoPlayActivity;
import com.bridalio.wkt.common.FinalLoad;
import com.bridalio.wkt.common.GlobalConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WeikeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<WeikeItemEntity> weikeListItemList;
	private FinalLoad load;
	private FinalBitmap fb;
	/**
	 * Compared against GlobalConstants.COLLECTION on every bind, so it must be non-null whenever
	 * rows are drawn.
	 */
	private String flag;

	public WeikeListAdapter(Context c, List<WeikeItemEntity> list, String flag) {
		mContext = c;
		weikeListItemList = list;
		this.flag = flag;
		load = new FinalLoad();
		// Images are only loaded when an SD card is available
		if (load.existSDCard()) {
			fb = load.initFinalBitmap(mContext);
		}
	}

	/**
	 * Only swaps the list and the mode; nothing here asks the list view to redraw, so a separate
	 * notifyDataSetChanged call is needed for rows to update.
	 */
	public void flushData(final List<WeikeItemEntity> list, String flag) {
		weikeListItemList = list;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return weikeListItemList == null ? 0 : weikeListItemList.size();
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
		// A row is inflated only when none is recycled; its child views are then cached in the tag
		// so later binds skip the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weike_fragment,
					null);
			holder.vkImgFlag = (ImageView) convertView
					.findViewById(R.id.vkImg_flag);
			holder.vkImg = (ImageView) convertView.findViewById(R.id.vkImg);
			holder.vkImgPlay = (ImageView) convertView
					.findViewById(R.id.vkImg_play);
			holder.vkTitle = (TextView) convertView.findViewById(R.id.vkTitle);
			holder.vkPublisher = (TextView) convertView
					.findViewById(R.id.vkPublisher);
			holder.vkIntro = (TextView) convertView.findViewById(R.id.vkIntro);
			holder.vktime = (TextView) convertView.findViewById(R.id.vktime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final WeikeItemEntity weikeItemEntity = weikeListItemList.get(position);
		String temp = weikeListItemList.get(position).getVideoPic();
		// The else branch clears the drawable so a recycled row does not keep the previous entry's
		// picture behind the fallback icon.
		if (fb != null && !"".equals(temp)) {
			fb.display(holder.vkImg, temp);
		} else {
			holder.vkImg.setImageDrawable(null);
			holder.vkImg.setBackgroundResource(R.drawable.weike_icon);
		}

		// The id is captured per bind, and the listener is replaced each time, so a recycled row
		// always opens the video it currently shows.
		final String id = weikeItemEntity.getId();
		holder.vkImgPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoPlayActivity.class);
				intent.putExtra("videoId", id);
				mContext.startActivity(intent);
			}
		});

		holder.vkTitle.setText(weikeItemEntity.getTitle());
		if (flag.equals(GlobalConstants.COLLECTION)) {
			holder.vkPublisher.setText(mContext.getResources()
					.getText(R.string.weike_public_user)
					+ weikeItemEntity.getLecturer());
			holder.vkImgFlag.setVisibility(View.GONE);

		} else {
			// The group is added only when it is not null, not the literal text "null" and not
			// empty; for example lecturer L and group G render as L, left bracket, G, right
			// bracket.
			if (weikeItemEntity.getGroupName() != null
					&& !weikeItemEntity.getGroupName().equals("null")
					&& !weikeItemEntity.getGroupName().equals("")) {

				holder.vkPublisher.setText(weikeItemEntity.getLecturer()
						+ mContext.getResources().getText(R.string.brackets_left)
						+ weikeItemEntity.getGroupName()
						+ mContext.getResources().getText(R.string.brackets_right));
			} else {
				holder.vkPublisher.setText(weikeItemEntity.getLecturer());
			}

			try {
				// Only a positive count shows the test badge. A value that does not parse hides it.
				if (Integer.parseInt(weikeItemEntity.getIsHasTest()) > 0) {
					holder.vkImgFlag.setVisibility(View.VISIBLE);
					holder.vkImgFlag.setBackgroundResource(R.drawable.istest);
				} else {
					holder.vkImgFlag.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.vkImgFlag.setVisibility(View.GONE);
			}

		}
		holder.vkIntro.setText(weikeItemEntity.getSummary());
		holder.vktime.setText(setTime(weikeItemEntity));

		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	public String setTime(WeikeItemEntity item) {
		String dt;
		try {
			if (item.getCreateTime() == null
					|| item.getCreateTime().equals("")) {
				dt = "";
			} else {
				// The timestamp in milliseconds sits at characters 6..19 of the value
				Long longTime = Long.parseLong(item.getCreateTime().substring(
						6, 19));
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Date date = new Date(longTime);
				dt = sdf.format(date);
			}
		} catch (Exception e) {
			e.printStackTrace();
			dt = "";
		}
		return dt;
	}

	/**
	 * Holds one row's child views so getView can refill a recycled row without searching its
	 * hierarchy again.
	 */
	class ViewHolder {
		private ImageView vkImgFlag;
		private ImageView vkImg;
		private ImageView vkImgPlay;
		private TextView vkTitle;
		private TextView vkPublisher;
		private TextView vkIntro;
		private TextView vktime;
	}

}
