/*
 * Lets a user change the password: a button click validates the three fields, then a background
 * thread posts the old and new passwords with the stored user id and validation code and reports
 * the outcome to the handler as a message code. The thread writes the shared result field before
 * sending the message, and the handler reads it to show the server's text, re-enables the button
 * and dismisses the progress dialog. Only the success code closes the screen.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridalio.json.GetChangePwdJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePasswordActivity extends Activity implements View.OnClickListener {
	private EditText oldPwd = null;
	private String oldPwdStr = null;
	private EditText newPwd = null;
	private String newPwdStr = null;
	private EditText surePwd = null;
	private String surePwdStr = null;
	private Button sureBtn = null;
	private SharedPreferences preferences = null;
	/**
	 * Server reply text, set by the worker thread and read by the handler for codes 0 and 1.
	 */
	private String result = null;
	private ProgressDialog mDialog = null;
	/**
	 * Created while the activity is constructed, so messages run on the main thread where views
	 * and toasts may be touched.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				sureBtn.setEnabled(true);
				Toast.makeText(ChangePasswordActivity.this, result, Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			case 1:
				sureBtn.setEnabled(true);
				Toast.makeText(ChangePasswordActivity.this, result, Toast.LENGTH_SHORT).show();
				break;
				
			case 4:
				sureBtn.setEnabled(true);
				Toast.makeText(ChangePasswordActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
				
			// 274 means the reply parsed to an empty text; 276 means the request returned nothing.
			case 274:
				sureBtn.setEnabled(true);
				Toast.makeText(ChangePasswordActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
				
			case 276:
				sureBtn.setEnabled(true);
				Toast.makeText(ChangePasswordActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			// Runs after every code so the dialog opened in onClick always closes; exceptions from
			// it are printed and ignored.
			try{
				mDialog.dismiss();
				mDialog.cancel();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        getViews();
        
    }
    private void getViews(){
    	oldPwd = (EditText) findViewById(R.id.oldPassword);
    	newPwd = (EditText) findViewById(R.id.newPassword);
    	surePwd = (EditText) findViewById(R.id.surePassword);
    	sureBtn = (Button) findViewById(R.id.sureBtn);
    	sureBtn.setOnClickListener(this);
    	mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.send_email));
    }
    /**
     * Takes the confirmation first and the new password second; nd must be non-null, which
     * allFilled has already guaranteed.
     */
    private boolean comparePwd(String sd,String nd){
		return nd.equals(sd);
    }
    /**
     * True only when all three are non-null and non-empty; whitespace-only input is already
     * trimmed to empty and so fails.
     */
    private boolean allFilled(String ol,String ne,String su){
    	if(ol != null && !"".equals(ol)){
    		if(ne != null && !"".equals(ne)){
    			if(su != null && !"".equals(su)){
    				return true;
    			}else{
    				return false;
    			}
    		}else{
    			return false;
    		}
    	}else{
    		return false;
    	}
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sureBtn:
			oldPwdStr = oldPwd.getText().toString().trim();
			newPwdStr = newPwd.getText().toString().trim();
			surePwdStr = surePwd.getText().toString().trim();
			if (!allFilled(oldPwdStr,newPwdStr,surePwdStr)) {
				Toast.makeText(this, R.string.not_null, Toast.LENGTH_SHORT).show();
			} else {
				if (comparePwd(surePwdStr,newPwdStr)) {
					// Length is counted after trimming, so "  abc12 " has 5 characters and is
					// refused.
					if (newPwdStr.length() >= 6) {
						mDialog.show();
						mDialog.setCanceledOnTouchOutside(false);
						// Disabling the button blocks a second request until the handler
						// re-enables it.
						sureBtn.setEnabled(false);
						getChangePwdResult();

					} else {
						Toast.makeText(this, R.string.wrong_length,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, R.string.wrong_pwd, Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		}
	}
	private void getChangePwdResult() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String res = null;
				Message message = new Message();
				// The id and validateCode saved under the WKT preferences go into the query
				// string, not into the posted form.
				preferences = getSharedPreferences("WKT", Activity.MODE_PRIVATE);
				String id = preferences.getString("id", null);
				String validateCode = preferences.getString("validateCode", null);
				// A null return from NetworkCheck.check is treated as no network and reported as
				// code 4.
				if (NetworkCheck.check(ChangePasswordActivity.this) != null) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("oldPwd", oldPwdStr));
					params.add(new BasicNameValuePair("newPwd", newPwdStr));
					res = GetXML.doPost(ServerUrl.FUNCTION_SERVICE
							+ "SavePassword?userId=" + id + "&validateCode=" + validateCode, params);
					if (res != null && !"".equals(res)) {
						result = GetChangePwdJson
								.getJson(res);
						if (result != null && !"".equals(result)) {
							// Success is recognised only when the parsed text equals the localized
							// modi_succ string exactly; any other text is shown as a failure
							// message.
							if (getString(R.string.modi_succ).equals(result)) {
								message.what = 0;
							} else {
								message.what = 1;
							}
						} else {
							message.what = 274;
						}
					} else {
						message.what = 276;
					}
				} else {
					message.what = 4;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
}
