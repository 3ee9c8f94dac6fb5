/*
 * Plays a video stream with the Vitamio player after looking up its stream URLs on the server.
 * onCreate stops early if the Vitamio library check fails; otherwise it reads the stored user id
 * and validate code, takes videoId from the intent and starts a worker thread that requests the
 * video detail. The thread stores the parsed detail in videoDetailEntity and posts a code to
 * myHandler, which picks an RTMP URL, asks for confirmation when not on Wi-Fi and hands the URI to
 * the VideoView. The listener callbacks then show buffering progress, pause and resume around
 * buffering, and retry once on a fixed host when playback fails.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.entity.VideoDetailEntity;
import com.bridalio.json.GetVideoDetailJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频播放
 * 视频目前暂用vitamio框架
 */
public class VideoPlayActivity extends Activity implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
	private String videoId;	// 视频Id
	private String userId;	// 用户Id
	private String validateCode;	// 用户校验码
	private VideoView mVideoView;	// 播放的视频控件
	private Uri uri;	// 视频uri
	private boolean isStart = false;	// 是否开启
	TextView downloadRateView, loadRateView;
	ProgressBar pb;
	private VideoDetailEntity videoDetailEntity;	// 视频对象
	private String path = "";	// 视频播放路径
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the check fails, the activity returns before any layout is set or any request is
		// made.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.video_play_activity);
		getUserIdFromShare();
		videoId = getIntent().getStringExtra("videoId");
		mVideoView = (VideoView) findViewById(R.id.buffer);
		pb = (ProgressBar) findViewById(R.id.probar);
		downloadRateView = (TextView) findViewById(R.id.download_rate);
		loadRateView = (TextView) findViewById(R.id.load_rate);
		getWeikeDetailData();
	}

	/**
	 * 获取存在手机中的userId
	 */
	private void getUserIdFromShare(){
		SharedPreferences sharedPreferences = getSharedPreferences("WKT", MODE_PRIVATE);
		// If nothing is stored, both values are null and appear as the text "null" in the detail
		// request's query string.
		userId = sharedPreferences.getString("id", null);
		validateCode = sharedPreferences.getString("validateCode", null);
	}
	
	Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A non-empty failure tip from the server is shown as a toast, and the activity
				// closes without playing.
				if(videoDetailEntity.getFailureTip()!=null && !"".equals(videoDetailEntity.getFailureTip())){
					Toast.makeText(VideoPlayActivity.this, videoDetailEntity.getFailureTip(), 1000).show();
					VideoPlayActivity.this.finish();
				}else{
					if(videoDetailEntity.getMiddleUrl() != null && videoDetailEntity.getMiddleUrl().startsWith("rtmp:")){
						path = videoDetailEntity.getMiddleUrl();
					} else{
						if(videoDetailEntity.getLowUrl() != null && videoDetailEntity.getLowUrl().startsWith("rtmp:")){
							path = videoDetailEntity.getLowUrl();
						}else if(videoDetailEntity.getHighUrl() != null && videoDetailEntity.getHighUrl().startsWith("rtmp:")){
							path = videoDetailEntity.getHighUrl();
						}
					}
					
					// path keeps its initial "" when no URL matched, and the literal text "null"
					// is rejected too; both cases show a toast and close.
					if(!path.equals("") && !path.equals("null")){
						// On Wi-Fi, playback is set up at once; otherwise a dialog asks first,
						// where confirm runs the same setup and cancel closes the activity.
						if(NetworkCheck.judgeIsWifi(VideoPlayActivity.this)){
							uri = Uri.parse(path.replace("|", "/"));
							mVideoView.setVideoURI(uri);	// 将视频指定到指定的视频上
							mVideoView.setMediaController(new MediaController(VideoPlayActivity.this));
							mVideoView.requestFocus();
							mVideoView.setOnInfoListener(VideoPlayActivity.this);
							mVideoView.setOnErrorListener(VideoPlayActivity.this);
							mVideoView.setOnBufferingUpdateListener(VideoPlayActivity.this);
							mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mediaPlayer) {
										// The buffer size and normal playback speed are applied
										// only once the player reports it is prepared.
										mVideoView.setBufferSize(131072);
										mediaPlayer.setPlaybackSpeed(1.0f);
									}
							});
						}else{
							AlertDialog.Builder b = new AlertDialog.Builder(VideoPlayActivity.this);
							b.setMessage(VideoPlayActivity.this.getResources().getString(R.string.video_play_net_tip));
							b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									uri = Uri.parse(path.replace("|", "/"));
									mVideoView.setVideoURI(uri);	// 将视频指定到指定的视频上
									mVideoView.setMediaController(new MediaController(VideoPlayActivity.this));
									mVideoView.requestFocus();
									mVideoView.setOnInfoListener(VideoPlayActivity.this);
									mVideoView.setOnErrorListener(VideoPlayActivity.this);
									mVideoView.setOnBufferingUpdateListener(VideoPlayActivity.this);
									mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
										@Override
										public void onPrepared(MediaPlayer mediaPlayer) {
											mVideoView.setBufferSize(131072);
											mediaPlayer.setPlaybackSpeed(1.0f);
										}
									});
								}
							});
							b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									VideoPlayActivity.this.finish();
								}
							});
							b.create().show();
						}
					}else{
						Toast.makeText(VideoPlayActivity.this, getResources().getString(R.string.video_no_play), Toast.LENGTH_LONG).show();
						VideoPlayActivity.this.finish();
					}
				}
				break;
			case 2:
				Toast.makeText(VideoPlayActivity.this, R.string.noData, 1000).show();
				VideoPlayActivity.this.finish();
				break;
			case 3:
				Toast.makeText(VideoPlayActivity.this, R.string.no_network, 1000).show();
				VideoPlayActivity.this.finish();
				break;
			}
		};
	};
	
	/**
	 * 获取微课详情
	 */
	private void getWeikeDetailData(){
		new Thread(new Runnable() {
			public void run() {
				if(NetworkCheck.check(VideoPlayActivity.this)!=null){
					// videoId, userId and validateCode are appended directly, unencoded, to the
					// detail URL.
					String xml = GetXML.doGet(ServerUrl.GET_VIDEO_DETAIL+videoId+"&userID="+userId+"&validateCode="+validateCode, "utf-8");
					// Only a null body is treated as no data; any other body, including an empty
					// one, goes to the parser, and a null result there also gives code 2.
					if(xml!=null){
						videoDetailEntity = GetVideoDetailJson.getVideoDetailByVideoId(xml);
						if(videoDetailEntity!=null){
							myHandler.sendEmptyMessage(1);
						}else{
							myHandler.sendEmptyMessage(2);
						}
					}else{
						myHandler.sendEmptyMessage(2);
					}
				}else{
					myHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// isStart is set only when playback was running, and the buffering end that restarts
			// playback clears it, so a pause by hand stays paused.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				isStart = true;
				// The progress bar and both rate labels are shown only while buffering and are
				// hidden again when buffering ends.
				pb.setVisibility(View.VISIBLE);
				downloadRateView.setVisibility(View.VISIBLE);
				loadRateView.setVisibility(View.VISIBLE);

			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if (isStart) {
				isStart = false;
				mVideoView.start();
				pb.setVisibility(View.GONE);
				downloadRateView.setVisibility(View.GONE);
				loadRateView.setVisibility(View.GONE);
			}
			break;
		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// For this info code the player passes the download rate in extra, and it is shown
			// with a "kb/s" label.
			downloadRateView.setText("" + extra + "kb/s" + "  ");
			break;
		}
		// Every info code is reported as handled.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// percent is the player's buffering progress, shown as text in the load label.
		loadRateView.setText(percent+"%");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// A path already on the fixed host means the retry has been used, so the error is final: a
		// dialog that cannot be cancelled, whose button closes the activity.
		if (path.indexOf("rtmp://video-server.example") > -1) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.tip_lable)
					.setMessage(R.string.VideoView_error_text_unknown)
					.setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							VideoPlayActivity.this.finish();
						}
					}).setCancelable(false).show();
		} else {
			uri = Uri.parse("rtmp://video-server.example:1935"+ path.substring(path.indexOf("/", 7)).replace("|", "/"));
			// Storing the new URI in path makes a second error take the first branch, so playback
			// is retried only once.
			path = uri.toString();
			mVideoView.setVideoURI(uri);	// 将视频指定到指定的视频上
			mVideoView.setMediaController(new MediaController(VideoPlayActivity.this));
			mVideoView.requestFocus();
			mVideoView.setOnInfoListener(VideoPlayActivity.this);
			mVideoView.setOnErrorListener(VideoPlayActivity.this);
			mVideoView.setOnBufferingUpdateListener(VideoPlayActivity.this);
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mVideoView.setBufferSize(131072);
					mediaPlayer.setPlaybackSpeed(1.0f);
				}
			});
		}
		return false;
	}
}
