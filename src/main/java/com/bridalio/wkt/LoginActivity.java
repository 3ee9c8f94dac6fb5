/*
 * Handles sign-in: it checks that both fields are filled, posts the credentials on a worker thread
 * and stores the returned user fields. It then asks the server for the current version before
 * opening MainActivity. Worker threads report by sending numbered messages to handler, which
 * closes the progress dialog, shows a toast or dialog and re-enables the login button. A login
 * that succeeds (277) starts the version check, which ends in 278 (open MainActivity), 279 (offer
 * an update) or 274. Accepting the update downloads the package, keeps it only if its package name
 * and signatures match this app, and passes it to the system installer via 281.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bridalio.entity.UserEntity;
import com.bridalio.entity.VersionEntity;
import com.bridalio.json.LoginJson;
import com.bridalio.json.VersionJson;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.GlobalConstants;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.DownLoad;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity implements View.OnClickListener{

	private EditText userNameEt = null;
	private EditText passWordEt = null;
	private TextView alreadySaveTv = null;
	private Button registerBtn = null;
	private ImageView registerImg = null;
	private Button loginBtn = null;
	
	private UserEntity userEntity = null;
	private VersionEntity versionEntity = null;
	/**
	 * preferences is the "WKT" file that login fills with validateCode, code and id; preferences1
	 * is only read, from "vkUser".
	 */
	private SharedPreferences preferences;
	private SharedPreferences preferences1;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		
		initView();
		
	}
	
	private void initView(){
		userNameEt = (EditText)findViewById(R.id.userName_editText);
		passWordEt = (EditText)findViewById(R.id.passWord_editText);
		alreadySaveTv = (TextView)findViewById(R.id.alreadySave_textView);
		registerBtn = (Button)findViewById(R.id.register_button);
		registerImg = (ImageView)findViewById(R.id.registerImg);
		registerImg.setOnClickListener(this);
		loginBtn = (Button)findViewById(R.id.login_button);
		preferences = this.getSharedPreferences("WKT", MODE_PRIVATE);     //获取SharedPreferences对象   
		// Prefills the user name saved by the last login, leaving the field untouched when none
		// exists.
		String userName = preferences.getString("code", null);    
		if(userName!=null)
		{
			userNameEt.setText(userName);
		}
		
		alreadySaveTv.setOnClickListener(this);
		findViewById(R.id.findPwd_textView).setOnClickListener(this);
		registerBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After FirstIninActivity sets finishFlag, the name comes from "vkUser" under key "Code"
		// and is set even when null. Otherwise the "WKT" value is used only if present.
		if(FirstIninActivity.finishFlag)
		{
			preferences1 = this.getSharedPreferences("vkUser", MODE_PRIVATE);     //获取SharedPreferences对象   
			String userName = preferences1.getString("Code", null);
			userNameEt.setText(userName);
		}
		else
		{
			String userName = preferences.getString("code", null);    
			if(userName!=null)
			{
				userNameEt.setText(userName);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alreadySave_textView:
			Intent intent = new Intent(this,DownLoadPathActivity.class);
			startActivity(intent);
			break;
		case R.id.findPwd_textView:
			startActivity(new Intent(this,FindPwdActivity.class));
			break;
		case R.id.register_button:
			Intent intent2 = new Intent(this,RegisterActivity.class);
			this.startActivityForResult(intent2, 0);
			break;
		case R.id.login_button:
			if("".equals(userNameEt.getText().toString()))
			{
				Toast.makeText(this, R.string.userName_not_Empty, Toast.LENGTH_SHORT).show();
			}
			else 
			{
				if("".equals(passWordEt.getText().toString()))
				{
					Toast.makeText(this, R.string.passWord_not_Empty, Toast.LENGTH_SHORT).show();
				}
				else
				{
					dialog = new ProgressDialog(this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setMessage(getString(R.string.logining));
					try{
						dialog.show();
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Disabling the button stops a second tap from starting another login thread;
					// each handler branch re-enables it.
					loginBtn.setEnabled(false);
					login();
				}
			}
			break;
		case R.id.registerImg:
			Intent intent3 = new Intent(this,RegisterActivity.class);
			this.startActivityForResult(intent3, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created during construction on the main thread, so each case runs there and may update views
	 * and start activities.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 273:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(LoginActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				loginBtn.setEnabled(true);
				break;
			case 274:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(LoginActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				loginBtn.setEnabled(true);
				break;
			case 275:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Code 275 shows the server-supplied text held in LoginJson.result.
				Toast.makeText(LoginActivity.this, LoginJson.result, Toast.LENGTH_SHORT).show();
				loginBtn.setEnabled(true);
				break;
			case 276:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(LoginActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
				loginBtn.setEnabled(true);
				break;
			case 277:
				
				// The version check runs on its own thread; userId and validateCode go in the
				// query string and the POST body is empty.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(NetworkCheck.check(LoginActivity.this)!=null)
						{
							// userEntity was set by login() before it sent 277.
							String url = ServerUrl.GET_VERSION_SERVICE + "userId=" + userEntity.getId() +"&" + "validateCode=" + userEntity.getValidateCode();
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							
							String result = GetXML.doPost(url, params);
							versionEntity = VersionJson.getVersionJson(result);
							if(versionEntity!=null)
							{
								try {
									PackageInfo info = getPackageManager().getPackageInfo("com.bridalio.wkt", 0);
									int clientVersionCode = info.versionCode;
									// The entity's id is read as the server version. For example,
									// installed versionCode 5 and id "6" give 5 < 6.0, so 279
									// offers an update, while "5" or "4.5" give 278.
									float serverVersionCode = Float.parseFloat(versionEntity.getId());
									if(clientVersionCode<serverVersionCode)
									{
										handler.sendEmptyMessage(279);
										
									}
									else
									{
										handler.sendEmptyMessage(278);
									}
								} catch (PackageManager.NameNotFoundException e) {
									// If this app's own package info cannot be read, login
									// continues as if no update exists.
									handler.sendEmptyMessage(278);
									e.printStackTrace();
								}
							}
							else 
							{
								handler.sendEmptyMessage(274);
							}
						}
						else
						{
							// Without a network the version check is skipped and the main screen
							// opens.
							handler.sendEmptyMessage(278);
						}
					}
				}).start();
				
				// The button is re-enabled here while the check is still running; the progress
				// dialog stays up until the next message.
				loginBtn.setEnabled(true);
				break;
			case 279:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setTitle(R.string.new_version);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						loginBtn.setEnabled(false);
						downloadApk();
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Declining sends 278, which opens MainActivity as though no update
						// existed.
						handler.sendEmptyMessage(278);
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				loginBtn.setEnabled(true);
				break;
			case 280:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				loginBtn.setEnabled(true);
				Toast.makeText(LoginActivity.this, R.string.downLoad_fail, Toast.LENGTH_SHORT).show();
				break;
			
			case 278:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// finish removes the login screen so Back from MainActivity does not return here.
				finish();
				loginBtn.setEnabled(true);
				break;
			case 281:
				if(dialog!=null && dialog.isShowing())
				{
					try{
						dialog.cancel();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				loginBtn.setEnabled(true);
				// Code 281 carries the downloaded File, already checked by hasSameSignature.
				File file = (File)msg.obj;
				installApk(file);
				break;
			}
		}
		
	};

	private void login(){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(NetworkCheck.check(LoginActivity.this)!=null)
				{
					String url = ServerUrl.USER_INFO_SERVICE + "Login";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// The field text is sent as the form pairs userCode and password.
					params.add(new BasicNameValuePair("userCode", userNameEt.getText().toString()));
					params.add(new BasicNameValuePair("password", passWordEt.getText().toString()));
					
					String result = GetXML.doPost(url, params);
					if(result!=null && !"".equals(result))
					{
						userEntity = LoginJson.getLoginJson(result);
						if(userEntity!=null)
						{
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("validateCode", userEntity.getValidateCode());
							editor.putString("code", userEntity.getCode());
							editor.putString("id", userEntity.getId());
							// commit writes synchronously, so the stored code, id and validateCode
							// exist before 277 leads to MainActivity.
							editor.commit(); 
							handler.sendEmptyMessage(277);
						}
						else
						{
							// With no parsed user, code 274 is sent when LoginJson.result is an
							// empty string; otherwise 275 is sent, including when it is null.
							if(LoginJson.result!=null && "".equals(LoginJson.result))
							{
								handler.sendEmptyMessage(274);
							}
							else
							{
								handler.sendEmptyMessage(275);
							}
						}
					}
					else
					{
						handler.sendEmptyMessage(276);
					}
				}
				else
				{
					handler.sendEmptyMessage(273);
				}
			}
		}).start();
	}

	
	protected void downloadApk() {
		// An existing dialog is reused with a new message; a new one is made only when login never
		// created one.
		if(dialog==null)
		{
			dialog = new ProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
		}
		try {
			dialog.setMessage(getString(R.string.version_loading));
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = versionEntity.getVersionUrl();
				// The last dot must follow the last slash. A URL ending "/files/wkt.apk" gives
				// fileName "wkt" and suffix ".apk", while one ending "host.name/app" is rejected
				// with 280.
				if(url!=null && !"".equals(url) && url.lastIndexOf(".") > url.lastIndexOf("/"))
				{
					String rootPath = GlobalConstants.FilePath + "/";
					String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
					String suffix = url.substring(url.lastIndexOf("."), url.length());
					
					
					if(!"".equals(suffix))
					{
						if(suffix.equals(".apk"))
						{
							File targetFile = new File(rootPath);
							
							if(!targetFile.exists())
							{
								// Creates the download directory and any missing parents before
								// the file is written there.
								targetFile.mkdirs();
							}
							File imgFile = new File(rootPath + fileName + suffix);
							try {
								File file = 	DownLoad.download(url, rootPath + fileName + suffix);
								if(file.exists())
								{
									// A file that exists but fails the signature check is deleted
									// and reported as 280, just like a failed download.
									if(hasSameSignature(file))
									{
										Message msg = new Message();
										msg.obj = file;
										msg.what = 281;
										handler.sendMessage(msg);
									}
									else
									{
										file.delete();
										handler.sendEmptyMessage(280);
									}
								}
								else
								{
									handler.sendEmptyMessage(280);
								}
								
							} catch (Exception e) {
								handler.sendEmptyMessage(280);
								e.printStackTrace();
							}
							
						}
						else
						{
							handler.sendEmptyMessage(280);
						}
					}
				}
				else
				{
					handler.sendEmptyMessage(280);
				}
			}
		}).start();
	}

	/**
	 * Returns true only when the archive can be read, has at least one signature, declares this
	 * app's package name, and its signature array equals the installed one element by element in
	 * order.
	 */
	private boolean hasSameSignature(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the file with the package-archive MIME type through ACTION_VIEW, leaving installation
	 * to the system.
	 */
	protected void installApk(File file){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

}
