package com.bridalio.wkt.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast that reuses one Toast, so rapid messages replace each other.
 */
public class ToastShow {
	private Context context;
	private Toast toast;

	public ToastShow(Context context) {
		this.context = context;
	}

	public void toastShow(String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
