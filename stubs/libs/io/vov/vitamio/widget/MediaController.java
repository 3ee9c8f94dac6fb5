/*
 * Stand-in for Vitamio's io.vov.vitamio.widget.MediaController, written for this project because no
 * registry serves Vitamio. An empty control bar; VideoView ignores it.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	public MediaController(Context context) {
		super(context);
	}
}
