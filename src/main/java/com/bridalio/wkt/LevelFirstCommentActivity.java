/*
 * Lets the user write a comment on a video, or a reply to an existing comment, with inline
 * emoticons, and posts it to the server. onCreate reads the parent comment id and video id from
 * the intent and the user id and validate code from the "WKT" preferences, then wires the views.
 * loadEmoticons fills two parallel lists that the grid adapter and insertEmoticon both index by
 * grid position. Publishing shows a progress dialog and runs the POST on a worker thread. The
 * thread hands a result code to handler on the main thread, which dismisses the dialog and then
 * either finishes or shows an error toast.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridalio.json.GetFirstCommentJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表评论 / 回复评论
 * Opened with extra "videoId" (comment on the lecture) or "id" + "videoId" (reply to comment id).
 * On success it sends "broadcast.comment" so the comment lists reload, and closes.
 */
public class LevelFirstCommentActivity extends Activity implements View.OnClickListener {
	// Message codes, as in SecondaryCommentsActivity.
	private static final int COMMENT_OK = 0;
	private static final int NO_NETWORK = 1;
	/**
	 * Only the handler's switch reads these codes, so they just need to differ from each other.
	 */
	private static final int SERVER_ERROR = 274;
	private static final int LOADING_NO = 278;
	// Highest emoticon number; the a* drawables are not contiguous.
	private static final int MAX_EMOTICON = 73;

	private EditText commentEt = null;
	private ImageView smilesBtn = null;
	private GridView smileGrid = null;
	private ImageView backBtn = null;
	private Button publishBtn = null;
	private ProgressDialog mDialog = null;
	private String id = null;	// 父评论Id，为空时是一级评论
	/**
	 * onCreate overwrites this default with getStringExtra, which gives null when the extra is
	 * missing.
	 */
	private String videoId = "";
	/**
	 * Both come from preferences in getUserIdFromShare and are sent as query parameters on the
	 * publish request.
	 */
	private String userId = "";
	private String validateCode = "";
	/**
	 * Parallel lists: index i holds emoticon number N and the resource id of drawable aN, so grid
	 * position i maps to both.
	 */
	private List<Integer> emoticonNums = new ArrayList<Integer>();
	private List<Integer> emoticonIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.level_first_comment_activity);
		Intent i = getIntent();
		id = i.getStringExtra("id");
		videoId = i.getStringExtra("videoId");
		getUserIdFromShare();
		getViews();
	}

	/**
	 * Missing preference keys leave userId and validateCode null.
	 */
	private void getUserIdFromShare() {
		SharedPreferences sp = getSharedPreferences("WKT", Context.MODE_PRIVATE);
		userId = sp.getString("id", null);
		validateCode = sp.getString("validateCode", null);
	}

	private void getViews() {
		commentEt = (EditText) findViewById(R.id.comments);
		smilesBtn = (ImageView) findViewById(R.id.smiles);
		smileGrid = (GridView) findViewById(R.id.smileText);
		backBtn = (ImageView) findViewById(R.id.imageView3);
		publishBtn = (Button) findViewById(R.id.publish);
		smilesBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
		// Filled before the adapter is set, so the grid's first layout already sees the full
		// lists.
		loadEmoticons();
		smileGrid.setAdapter(new SmileAdapter());
		smileGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				insertEmoticon(position);
			}
		});
	}

	/**
	 * 表情 aN 存在时加入列表
	 */
	private void loadEmoticons() {
		// Tries the names a1 to a73 by reflection and skips numbers without a drawable. For
		// example, if a5 is missing, position 4 holds a6 and emoticonNums keeps 6 there.
		for (int n = 1; n <= MAX_EMOTICON; n++) {
			try {
				Field f = R.drawable.class.getDeclaredField("a" + n);
				// getInt(null) works because the generated R fields are static.
				emoticonIds.add(f.getInt(null));
				emoticonNums.add(n);
			} catch (NoSuchFieldException e) {
				// not every number has a drawable
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 在光标处插入 [em_N]，显示为表情图片
	 */
	private void insertEmoticon(int position) {
		// The tag uses the emoticon number, not the position; position 4 holding number 6 yields
		// "[em_6]".
		String tag = "[em_" + emoticonNums.get(position) + "]";
		SpannableString ss = new SpannableString(tag);
		Drawable d = getResources().getDrawable(emoticonIds.get(position));
		// An ImageSpan draws the drawable within its bounds, which start empty, so they are set to
		// the intrinsic size.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The span covers the whole tag, so the text sent keeps "[em_N]" while the field shows the
		// image. EXCLUSIVE_EXCLUSIVE keeps text typed next to it out of the span.
		ss.setSpan(new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), 0, tag.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Editable text = commentEt.getText();
		int start = commentEt.getSelectionStart();
		int end = commentEt.getSelectionEnd();
		// A negative selection means the field has no cursor, so the emoticon goes at the end.
		if (start < 0 || end < 0) {
			text.append(ss);
		} else {
			// A backward selection has start after end, so min and max order the range; any
			// selected text is replaced by the emoticon.
			text.replace(Math.min(start, end), Math.max(start, end), ss);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow closes the screen without sending.
		case R.id.imageView3:
			finish();
			break;
		case R.id.smiles:
			// 表情面板显示/隐藏
			smileGrid.setVisibility(smileGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.publish:
			String content = commentEt.getText().toString();
			// Whitespace-only text gets a toast and no request; otherwise the untrimmed text is
			// sent.
			if ("".equals(content.trim())) {
				Toast.makeText(this, R.string.comment_msg6, Toast.LENGTH_SHORT).show();
			} else {
				publishComment(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发表评论（有父评论Id时为回复）
	 */
	private void publishComment(final String content) {
		// A new dialog is made for each publish; handleMessage dismisses it for every result code.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.send_email));
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				// check returns null when there is no connected network, which skips the request.
				if (NetworkCheck.check(LevelFirstCommentActivity.this) != null) {
					String url;
					// A parent comment id switches to the reply endpoint, which takes commentId as
					// well as videoId.
					if (id != null) {
						url = ServerUrl.VIDEO_COMMENT_SERVICE + "AddVideoCommentReply?commentId=" + id + "&videoId="
								+ videoId + "&userId=" + userId + "&validateCode=" + validateCode;
					} else {
						url = ServerUrl.VIDEO_COMMENT_SERVICE + "AddVideoComment?videoId=" + videoId + "&userId="
								+ userId + "&validateCode=" + validateCode;
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The content travels in the POST body, so GetXML form-encodes it as UTF-8
					// instead of putting it in the URL.
					params.add(new BasicNameValuePair("content", content));
					String result = GetXML.doPost(url, params);
					// GetXML returns null on any failure; null or an empty body maps to
					// LOADING_NO.
					if (result != null && !"".equals(result)) {
						// The server reports success when the parsed result is "0"; any other
						// value maps to SERVER_ERROR.
						if ("0".equals(GetFirstCommentJson.getJson(result))) {
							message.what = COMMENT_OK;
						} else {
							message.what = SERVER_ERROR;
						}
					} else {
						message.what = LOADING_NO;
					}
				} else {
					message.what = NO_NETWORK;
				}
				// handler was created while the activity was constructed on the main thread, so
				// handleMessage runs there and may touch views.
				handler.sendMessage(message);
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so the dialog closes whatever the outcome.
			mDialog.dismiss();
			switch (msg.what) {
			case COMMENT_OK:
				Toast.makeText(LevelFirstCommentActivity.this, R.string.comment_suc, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("broadcast.comment"));
				finish();
				break;
			case NO_NETWORK:
				Toast.makeText(LevelFirstCommentActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
			case SERVER_ERROR:
				Toast.makeText(LevelFirstCommentActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
			case LOADING_NO:
				Toast.makeText(LevelFirstCommentActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 表情网格
	 */
	private class SmileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Driven by emoticonIds, so the grid shows only numbers that have a drawable.
			return emoticonIds.size();
		}

		@Override
		public Object getItem(int position) {
			return emoticonIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The root view of smail_item is cast to ImageView, so that layout must be a bare
			// ImageView; recycled views are reused as they are.
			if (convertView == null) {
				convertView = LayoutInflater.from(LevelFirstCommentActivity.this).inflate(R.layout.smail_item, parent, false);
			}
			((ImageView) convertView).setImageResource(emoticonIds.get(position));
			return convertView;
		}
	}
}
