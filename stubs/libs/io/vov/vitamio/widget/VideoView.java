/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.VideoView, written for this project because no
 * registry serves Vitamio. It decodes nothing: setting a URI posts the prepared callback and then
 * counts as playing; start/pause only change that state. The other listeners are never called.
 * Usable from a layout.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean playing = false;
	private MediaPlayer mediaPlayer;
	private MediaPlayer.OnPreparedListener onPreparedListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		this.playing = false;
		final MediaPlayer mp = new MediaPlayer();
		this.mediaPlayer = mp;
		// Prepared later on the main thread, like the real player, so listeners set after this call
		// still get it.
		handler.post(new Runnable() {
			public void run() {
				if (mediaPlayer != mp) {
					return;
				}
				onPreparedListener.onPrepared(mp);
				playing = true;
			}
		});
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		this.onPreparedListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
	}

	public void setBufferSize(int size) {
	}

	public void start() {
		playing = true;
	}

	public void pause() {
		playing = false;
	}

	public boolean isPlaying() {
		return playing;
	}
}
