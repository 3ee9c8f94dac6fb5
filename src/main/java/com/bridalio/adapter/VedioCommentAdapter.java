/*
 * Adapts a list of video comments into ListView rows, each showing an avatar, name, time,
 * emoticon-rendered text, a role badge and a reply-count button. getView reuses rows through a
 * ViewHolder stored as the view tag and fills every field from commentLists at the position.
 * Comment text goes through getSpan, which swaps [em_x] tokens for drawable images, and the raw
 * time goes through setTime. The static erjiComments is shared state: each bind and each
 * reply-button click overwrites it before SecondaryCommentsActivity is started.
 */
package com.bridalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.entity.VedioCommentEntity;
import com.bridalio.entity.VedioCommentInfoEntity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.SecondaryCommentsActivity;
import com.bridalio.wkt.WeikeDetailsActivity;
import com.bridalio.wkt.common.FinalLoad;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class VedioCommentAdapter extends BaseAdapter {
	
	private Context context;
	private List<VedioCommentEntity> commentLists;
	/**
	 * Static and shared by every adapter instance, so the last assignment wins, whether from a
	 * bind or a click.
	 */
	public static List<VedioCommentInfoEntity> erjiComments;
	private FinalLoad load;
	/**
	 * Stays null when no SD card is found, and getView then shows the default icon for every
	 * avatar.
	 */
	private FinalBitmap fb;
	
	public VedioCommentAdapter(Context context,List<VedioCommentEntity> commentLists) {
		this.context = context;
		this.commentLists = commentLists;
		load = new FinalLoad();
		if(load.existSDCard()){
			fb = load.initFinalBitmap(context);
		}else{
			Toast.makeText(context, R.string.sd_exist, Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * 更新评论列表
	 */
	public void setCommentList(List<VedioCommentEntity> commentLists){
		// The list is only swapped here, so notifyDataSetChanged must follow for the ListView to
		// redraw.
		this.commentLists = commentLists;
	}

	@Override
	public int getCount() {
		return commentLists.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the comment entity.
		return position ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 
		// Rows are inflated once and their child views cached in the holder, so recycled rows skip
		// findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.video_comment_item,null);
			holder.userPic = (ImageView) convertView.findViewById(R.id.userPic);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.replyNum = (Button) convertView.findViewById(R.id.commentBtn);
			holder.commentTime = (TextView) convertView.findViewById(R.id.commentTime);
			holder.commentContent = (TextView) convertView.findViewById(R.id.commentContent);
			holder.userType = (ImageView) convertView.findViewById(R.id.userFlag);
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(fb == null || "".equals(commentLists.get(position).getUserPic())){
			holder.userPic.setImageDrawable(null);
			// Clearing the drawable keeps a recycled row from still showing the previous row's
			// avatar.
			holder.userPic.setBackgroundResource(R.drawable.weike_icon);
		}else{
			fb.display(holder.userPic, commentLists.get(position).getUserPic());
		}
		
		holder.commentContent.setText(getSpan(context,commentLists.get(position).getCommentContent()));
		
		// The "^*" text is fully covered by an image span, so only the right icon shows, appended
		// after the comment text.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.right);   
        ImageSpan imageSpan = new ImageSpan(context, bitmap);   
        String text = "^*";   
        SpannableString spannableString = new SpannableString(text);   
        spannableString.setSpan(imageSpan, 0, text.length(),  
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        holder.commentContent.append(spannableString);
		
		holder.commentTime.setText(setTime(commentLists.get(position).getCommentTime()));
		holder.userName.setText(commentLists.get(position).getCommentUser());
		if(context.getString(R.string.comment_msg1).equals(commentLists.get(position).getUserType())){
			holder.userType.setBackgroundResource(R.drawable.purple);
		}else if(context.getString(R.string.comment_msg2).equals(commentLists.get(position).getUserType())){
			holder.userType.setBackgroundResource(R.drawable.orange);
		}else if(context.getString(R.string.comment_msg3).equals(commentLists.get(position).getUserType())){
			holder.userType.setBackgroundResource(R.drawable.dark_green);
		}else if(context.getString(R.string.comment_msg4).equals(commentLists.get(position).getUserType())){
			holder.userType.setBackgroundResource(R.drawable.grass_green);
		}else{
			// Resource id 0 removes the background, so a recycled row drops the badge of an
			// unmatched role.
			holder.userType.setBackgroundResource(0);
		}
		// The button reads the comment_msg5 prefix followed by the reply count; with 3 secondary
		// comments it is that prefix plus "3".
		holder.replyNum.setText((new StringBuilder(context.getString(R.string.comment_msg5))).append(commentLists.get(position).getSecondaryComments().size()).toString());
		// Runs for every bound row, so after scrolling this holds the replies of whichever row was
		// bound last.
		erjiComments = commentLists.get(position).getSecondaryComments();
		holder.replyNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,SecondaryCommentsActivity.class);
				// The cast throws ClassCastException unless the adapter was built with a
				// WeikeDetailsActivity context.
				WeikeDetailsActivity a = (WeikeDetailsActivity) context;
				i.putExtra("id", commentLists.get(position).getComID());
				i.putExtra("videoId", a.getVideoId());
				// Reassigned on click because later binds may have overwritten it with another
				// row's replies.
				erjiComments = commentLists.get(position).getSecondaryComments();
				context.startActivity(i);
			}
		});
		return convertView;
	}
	static class ViewHolder{
		private ImageView userPic;//用户头像
		private TextView userName;//用户名
		private Button replyNum;//回复数量
		private TextView commentTime;//评论时间
		private TextView commentContent;//评论内容
		private ImageView userType;//角色标识
	}
	
	/**
     * 添加表情：把 [em_x] 替换为对应的 drawable 图片
     */
    private SpannableString getSpan(Context activity, String content) {
    	SpannableString ss = new SpannableString(content);
    	int len = 0;
    	int starts = 0;
    	int end = 0;
		// Trace for "hi[em_2]": "[" at 2 and "]" at 7 give the name "a2", a span over 2..8, then
		// starts=7 and end=8; the next pass finds no "[" and steps len past the length.
		while (len < content.length()) {
			// With no "[" left ahead, or no "]" after it, the counters step forward by one until
			// len reaches the length and the loop ends.
			if(content.indexOf("[", starts) == -1 || content.indexOf("]", end) < content.indexOf("[", starts)){
				starts++;
				end++;
				len=end;
				continue;
			}
			starts = content.indexOf("[",starts);
			end = content.indexOf("]",end);
			// The bracket text, with "em_" replaced by "a", is used as a field name on R.drawable.
			String imageName = content.substring(starts+1, end).replace("em_", "a");
			try {
				Field f = R.drawable.class.getDeclaredField(imageName);
				int i = f.getInt(R.drawable.class);
				Drawable drawable1 = activity.getResources().getDrawable(i);
				if (drawable1 != null) {
					drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(), drawable1.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(drawable1, DynamicDrawableSpan.ALIGN_BASELINE);
					// end+1 makes the span cover the closing bracket as well.
					ss.setSpan(span, starts, end+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
			}
			// Moving the search past this "]" lets the next token be found.
			starts = end;
			len = end;
			end++;
		}
        return ss;
    }
    
    /**
     * 格式化时间（取字符串第 6 到 19 位的毫秒数）
     */
    @SuppressLint("SimpleDateFormat")
	public String setTime(String date) {
        try {
            String dt = "";
            if (date != null && !date.equals("")) {
                // Takes the 13 characters at indices 6 to 18 as epoch milliseconds;
                // "/Date(1400000000000)/" yields 1400000000000. A shorter or non-numeric string
                // throws, and the catch returns "".
                Long longTime = Long.parseLong(date.substring(6, 19));
                // Format follows the device's default time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date dates = new Date(longTime);
                dt = sdf.format(dates);
            }
            return dt;
        } catch (Exception e) {
        	e.printStackTrace();
		}
    	return "";
    }
	
}
