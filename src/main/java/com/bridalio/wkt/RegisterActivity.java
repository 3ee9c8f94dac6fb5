/*
 * Registers a new user account. A tap on the register button trims the three fields and checks
 * them locally. It then shows a progress dialog, disables the button and posts the form from a
 * worker thread. The worker's result code reaches handler, which re-enables the button, shows the
 * outcome and closes the dialog. On success it opens FirstIninActivity and finishes. Each time the
 * screen resumes, a set of keys is removed from the school preferences file.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridalio.json.GetRegisterJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText accountText = null;
	private String accountString = null;
	private EditText pwdText = null;
	private String pwdString = null;
	private EditText userNameText = null;
	private String userNameString = null;
	private Button registerButton = null;
	private ProgressDialog mDialog = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private ImageView back = null;
	/**
	 * Every listed branch re-enables the button that onClick disabled, so the user can retry after
	 * any failure.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				registerButton.setEnabled(true);
				Toast.makeText(RegisterActivity.this, R.string.register_suc,
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterActivity.this,
						FirstIninActivity.class);
				startActivityForResult(intent, 0);
				// Finishing right after the start takes this screen off the back stack, so Back
				// from the next screen does not return to the form.
				finish();
				break;
			case 278:
				registerButton.setEnabled(true);
				Toast.makeText(RegisterActivity.this, R.string.loadingNo,
						Toast.LENGTH_SHORT).show();
				break;
			case 274:
				registerButton.setEnabled(true);
				Toast.makeText(RegisterActivity.this, R.string.serverError,
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				registerButton.setEnabled(true);
				Toast.makeText(RegisterActivity.this, R.string.noNetwork,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				registerButton.setEnabled(true);
				// Code 1 shows the text held in GetRegisterJson.res, read after the worker's parse
				// returned something other than "0".
				Toast.makeText(RegisterActivity.this, GetRegisterJson.res,
						Toast.LENGTH_SHORT).show();
				break;
			}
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
		setContentView(R.layout.register_activity);
		getViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registerImg:
			finish();
			break;
		case R.id.registerButton:
			// Values are trimmed and kept in fields that the worker thread reads when it builds
			// the request.
			accountString = accountText.getText().toString().trim();
			pwdString = pwdText.getText().toString().trim();
			userNameString = userNameText.getText().toString().trim();
			closeKeybord();
			// Checks run in order and stop at the first failure: empty fields, then account
			// length, then password length. An account "abc12" (5 chars) is rejected before the
			// password is looked at. The user name only needs to be non-empty.
			if (allFilled()) {
				if (accountString.length() < 6) {
					Toast.makeText(this, R.string.wrong_length_account,
							Toast.LENGTH_SHORT).show();
				} else {
					if (pwdString.length() < 6) {
						Toast.makeText(this, R.string.wrong_length_pwd,
								Toast.LENGTH_SHORT).show();
					} else {
						mDialog.show();
						mDialog.setCanceledOnTouchOutside(false);
						registerButton.setEnabled(false);
						getRegisterResult();
					}
				}
			} else {
				Toast.makeText(this, R.string.not_null, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, the first one included, and commits the removals before the
		// activity resumes.
		preferences = getSharedPreferences("school", MODE_PRIVATE);
		editor = preferences.edit();
		editor.remove("schoolStr");
		editor.remove("schoolID");
		editor.remove("areaID");
		editor.remove("fullName");
		editor.remove("grageId");
		editor.remove("grade");
		editor.remove("id");
		editor.remove("name");
		editor.remove("userImg");
		editor.remove("gen");
		editor.commit();
		super.onResume();
	}

	private void getViews() {
		accountText = (EditText) findViewById(R.id.accountText);
		pwdText = (EditText) findViewById(R.id.pwdText);
		userNameText = (EditText) findViewById(R.id.userNameText);
		registerButton = (Button) findViewById(R.id.registerButton);
		back = (ImageView) findViewById(R.id.registerImg);
		registerButton.setOnClickListener(this);
		back.setOnClickListener(this);
		// Created here but shown only when a submission passes validation.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.register_msg));
	}

	/**
	 * 隐藏键盘
	 */
	private void closeKeybord() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(accountText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(pwdText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(userNameText.getWindowToken(), 0);
	}

	/**
	 * True only when all three trimmed values are non-null and non-empty, so a field of only
	 * spaces counts as empty.
	 */
	private boolean allFilled() {
		return (null != accountString && !"".equals(accountString))
				&& (null != pwdString && !"".equals(pwdString))
				&& (null != userNameString && !"".equals(userNameString));
	}

	/**
	 * Codes: 4 when NetworkCheck.check returns null, 278 for a null or empty response, 0 when
	 * GetRegisterJson.getJson returns "0", and 1 for any other result, null included.
	 */
	private void getRegisterResult() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = new Message();
				if (NetworkCheck.check(RegisterActivity.this) != null) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Sent as the userCode, password and userName form fields to the Register
					// endpoint of USER_INFO_SERVICE.
					params.add(new BasicNameValuePair("userCode", accountString));
					params.add(new BasicNameValuePair("password", pwdString));
					params.add(new BasicNameValuePair("userName", userNameString));
					String res = GetXML.doPost(ServerUrl.USER_INFO_SERVICE
							+ "Register", params);
					if (null == res || "".equals(res)) {
						message.what = 278;
					} else {
						String result = GetRegisterJson.getJson(res,
								RegisterActivity.this);
						if ("0".equals(result)) {
							message.what = 0;
						} else {
							message.what = 1;
						}
					}
				} else {
					message.what = 4;
				}
				handler.sendMessage(message);
			}
		}).start();
	}

}
