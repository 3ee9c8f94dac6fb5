/*
 * Renders second-level comments with avatar, user name, formatted time and content. The content
 * passes through getSpan, which swaps bracketed emoticon codes for drawables found by reflection
 * in R.drawable, and then a fixed image is appended after it. The timestamp passes through
 * setTime. Avatars come from FinalBitmap when an SD card was found at construction; otherwise the
 * default icon is shown.
 */
package com.bridalio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.entity.VedioCommentInfoEntity;
import com.bridalio.wkt.R;
import com.bridalio.wkt.common.FinalLoad;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SecondCommentAdapter extends BaseAdapter {
	private Context context;

	private List<VedioCommentInfoEntity> commentLists;// 评论二级列表

	/**
	 * Null when no SD card was found; getView then shows the default icon.
	 */
	private FinalBitmap fb;
	private FinalLoad load;

	public SecondCommentAdapter(Context context,
			List<VedioCommentInfoEntity> commentLists) {
		this.context = context;
		this.commentLists = commentLists;
		// 初始化FinalLoad(加载图片)
		load = new FinalLoad();
		// 判断当前是否存在SD卡
		if (load.existSDCard()) {
			fb = load.initFinalBitmap(context);
		} else {
			Toast.makeText(context, R.string.sd_exist, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public int getCount() {
		return commentLists.size();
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
		View v = convertView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.second_comment_item, null);
			holder.userPic = (ImageView) v.findViewById(R.id.userImg);
			holder.userName = (TextView) v.findViewById(R.id.userName);
			holder.commentTime = (TextView) v.findViewById(R.id.commentDate);
			holder.commentContent = (TextView) v.findViewById(R.id.contents);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		//获得用户头像
		if (fb != null
				&& !"".equals(commentLists.get(position).getCommentPic())) {
			fb.display(holder.userPic, commentLists.get(position)
					.getCommentPic());
		} else {
			// Clearing the drawable first stops a recycled row from keeping the previous user's
			// avatar over the background icon.
			holder.userPic.setImageDrawable(null);
			holder.userPic.setBackgroundResource(R.drawable.weike_icon);
		}
		holder.commentContent.setText(getSpan(context, commentLists
				.get(position)
				.getCommentContent()));
		
		
		// 在评论内容后直接用ImageSpan塞一个表情，跟新浪微博＃那个v＃差不多啦
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.right);
		ImageSpan imageSpan = new ImageSpan(context,bitmap);
		// The two placeholder characters are drawn as the bitmap, which is decoded again on every
		// getView call.
		String emptyStr = "^*";// 被图片替换的占位文字
		SpannableString spannableString = new SpannableString(emptyStr);
		spannableString.setSpan(imageSpan, 0, emptyStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.commentContent.append(spannableString);
		
		
		holder.commentTime.setText(setTime(commentLists.get(position).getCommentTime()));
		holder.userName.setText(commentLists.get(position).getCommentUser());

		return v;
	}
	
	// 将内容中的[em_xx]替换为对应的表情图片
	private SpannableString getSpan(Context activity, String content) {
		// For "hi[em_12]x", "[" is at 2 and "]" at 8, so the code "em_12" becomes the field name
		// "a12". If R.drawable has that field, the span covers indexes 2 to 8 inclusive; the next
		// search starts at 8, finds no "[" and steps to the end.
		SpannableString ss = new SpannableString(content);
		int i = 0;
		int starts = 0;
		int end = 0;
		while (i < content.length()) {
			// Each pass takes the next "[" from starts and the next "]" from end, when that "]"
			// comes after it, and treats the text between them as one code.
			if ((content.indexOf("[", starts) != -1)
					&& (content.indexOf("]", end) > content.indexOf("[", starts))) {
				starts = content.indexOf("[", starts);
				end = content.indexOf("]", end);
				// replace swaps every "em_" in the code, not just a leading one.
				String imageName = content.substring(starts + 1, end).replace("em_", "a");
				

				Field f;
				try {
					// An unknown name throws NoSuchFieldException, which is printed and leaves
					// that code as plain text.
					f = R.drawable.class.getDeclaredField(imageName);
					int j = f.getInt(R.drawable.class);
					Drawable drawable1 = activity.getResources().getDrawable(j);// 表情图片
					
					if (drawable1 != null) {
						drawable1.setBounds(0, 0, drawable1.getIntrinsicWidth(),drawable1.getIntrinsicHeight());
						ImageSpan span = new ImageSpan(drawable1,ImageSpan.ALIGN_BASELINE);
						ss.setSpan(span, starts, end + 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
				}

				// i lands on the "]" and end moves one past it, so the next "]" found lies after
				// this code.
				starts = end;
				i = end++;
			} else {
				// With no further pair, both cursors step one character, and the loop stops once
				// end reaches the content length.
				starts++;
				end++;
				i = end;
			}
		}
		return ss;
	}

	// 将"/Date(毫秒数)/"格式的时间转为"yyyy-MM-dd HH:mm"
	@SuppressLint("SimpleDateFormat")
	public String setTime(String date) {
		String dt;
		try {
			if (date != null && !date.equals("")) {
				// Skips the six-character "/Date(" prefix and reads the next 13 characters as
				// epoch milliseconds, formatted in the default time zone. Null or empty input
				// gives "", and so does a string that is too short or has a non-digit in that
				// range, through the catch.
				Long longTime = Long.parseLong(date.substring(6, 19));
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date dates = new Date(longTime);
				dt = sdf.format(dates);

			} else {
				dt = "";
			}
			return dt;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	class ViewHolder {
		private ImageView userPic;
		private TextView userName;
		private TextView commentTime;
		private TextView commentContent;
	}
}
