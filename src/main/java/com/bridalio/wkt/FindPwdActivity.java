/*
 * Asks the server to recover a password from an account name and a security email. The click
 * handler checks the input on the main thread, then a worker thread posts both values to the
 * FindPassword endpoint and reads a numeric "code" from the JSON reply. The handler maps that code
 * to a toast: 0 means unknown account, 1 means unknown email, and 2 means success, which also
 * opens the login screen. The one progress dialog created in getViews is shown before the request
 * and dismissed after every reply.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.Utility;
import com.bridalio.wkt.url.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 完成找回密码功能
 */
public class FindPwdActivity extends Activity implements View.OnClickListener {
	private EditText accountEdit = null;
	/**
	 * Holds the account text read from the field on the latest confirm click, so the worker thread
	 * reads values captured before it started.
	 */
	private String accountString = "";
	private EditText secureEmailEdit = null;
	private String secureEmailString = "";
	private Button sureBtn = null;
	private ProgressDialog mDialog = null;
	private ImageView goBack = null;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each case turns the confirm button back on so the user can try again.
			case 0:
				sureBtn.setEnabled(true);
				Toast.makeText(FindPwdActivity.this, R.string.account_not_exist,
						Toast.LENGTH_SHORT).show();
				break;

			case 1:
				sureBtn.setEnabled(true);
				Toast.makeText(FindPwdActivity.this, R.string.email_not_exist,
						Toast.LENGTH_SHORT).show();
				break;
				
			case 2:
				sureBtn.setEnabled(true);
				Toast.makeText(FindPwdActivity.this, R.string.success,
						Toast.LENGTH_SHORT).show();
				// Started for a result with request code 0, but this class defines no handler for
				// that result.
				Intent i = new Intent(FindPwdActivity.this, LoginActivity.class);
				startActivityForResult(i, 0);
				break;
			}

			// Runs after the switch, so the dialog closes for every code, including -1 and any
			// other code that matches no case.
			try {
				mDialog.dismiss();
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_activity);
		getViews();
	}
	private void getViews() {
		accountEdit = (EditText) findViewById(R.id.accountText);
		secureEmailEdit = (EditText) findViewById(R.id.secureEmail);
		
		goBack = (ImageView) findViewById(R.id.backBtn);
		goBack.setOnClickListener(this);
		sureBtn = (Button) findViewById(R.id.findSure);
		sureBtn.setOnClickListener(this);

		// Built once and reused across attempts; it is shown only after the input passes
		// validation.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.send_email));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn: // 返回
			finish();
			break;

		case R.id.findSure: // 确定
			accountString = accountEdit.getText().toString();
			secureEmailString = secureEmailEdit.getText().toString();

			closeKeybord();
			// The checks run in order: both fields filled, then the email format, and only then
			// the progress dialog. allFilled returns true when both fields are filled, so its
			// negation is the "blank" case.
			if (!allFilled()) {
				Toast.makeText(this, R.string.not_null, Toast.LENGTH_SHORT)
						.show();
			} else if (!Utility.isEmail(secureEmailString)) {
				Toast.makeText(this, R.string.email_format,
						Toast.LENGTH_SHORT).show();
			} else {
				mDialog.show();
				mDialog.setCanceledOnTouchOutside(false);
				new Thread(new Runnable() {
					public void run() {
						// The form fields are sent as "userCode" and "email".
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("userCode", accountString));
						params.add(new BasicNameValuePair("email", secureEmailString));
						String result = GetXML.doPost(ServerUrl.USER_INFO_SERVICE + "FindPassword", params);
						// Stays -1 if the reply is not JSON or has no "code"; the handler then
						// shows no toast and only closes the dialog.
						int code = -1;
						try {
							code = new JSONObject(result).getInt("code");
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(code);
					}
				}).start();
			}
			break;
		}
	}

	private boolean allFilled() {

		// Both strings must be non-null and non-empty; a value made only of spaces still counts as
		// filled.
		if (accountString != null && !"".equals(accountString)
				&& secureEmailString != null && !"".equals(secureEmailString)) {
			return true;
		}
		return false;
	}

	/** 关闭软键盘 */
	private void closeKeybord() {
		// The keyboard is hidden through both fields' window tokens so it closes whichever field
		// had focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(secureEmailEdit.getWindowToken(), 0);
	}
}
