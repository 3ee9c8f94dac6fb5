/*
 * Collects a user's profile (head picture, gender, school, grade, interests, optional phone) and
 * submits it to the server. A draft lives in the "schools" SharedPreferences file and ties the
 * screens together: the school, grade and interest pickers started from here write into it, and
 * every submit re-reads it. When the "page" extra is "person", the screen fills from that draft;
 * otherwise a background thread fetches the saved profile and personHandler copies it into both
 * the views and the draft. On submit, getInitResult uploads on a worker thread and handler clears
 * the draft after a successful save.
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridalio.entity.UserEntity;
import com.bridalio.json.GetFirstInitJson;
import com.bridalio.json.GetPersonJson;
import com.bridalio.wkt.common.FinalLoad;
import com.bridalio.wkt.common.GetXML;
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.common.Utility;
import com.bridalio.wkt.testhtml.DisplayHtmlUtils;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.UploadFilePerson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.client.ClientProtocolException;

public class PersonalInformationActivity extends Activity implements
		View.OnClickListener {

	// 拍摄照片的requestCode
	private static final int REQUESTCODE_TAKEPHOTO = 2;
	// 从图片库中选择图片的requestCode
	private static final int REQUESTCODE_PHOTOGALLERY = 1;
	// 剪切图片的requestCode
	private static final int REQUESTCODE_CUT = 3;

	/**
	 * Tapping this view starts the camera-or-album pick, then a square crop.
	 */
	private ImageView takePhotos = null;
	private ImageView boyImg = null;
	private ImageView girlImg = null;

	private EditText schoolEdit = null;
	private EditText gradeEdit = null;
	private EditText interestEdit = null;
	private EditText phoneEdit = null;
	/**
	 * Head picture location: a local file written by savePhoto, or a remote address taken from the
	 * server profile.
	 */
	private String path="";
	/**
	 * "1" selects the boy image and "0" the girl image; empty means nothing chosen yet, which
	 * blocks submission.
	 */
	private String gender = "";

	private String schoolId = "";
	private String schoolName = "";
	private String areaCode = "";
	private String areaName = "";

	private String gradeId = "";
	private String interestId = "";
	private String mobile = "";
	private Button overBtn = null;
	private String gradeStr = "";

	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	private String interestName = "";

	private UserEntity userEntity = null;

	private FinalBitmap fb;
	private FinalLoad load;
	/**
	 * Holds the bitmap between the camera result and the crop result; cleared once the cropped
	 * image is saved.
	 */
	public static Bitmap photo = null;
	private ProgressDialog mDialog = null;
	
	/**
	 * Value of the "page" extra; "person" means the user is returning from a picker and the draft
	 * already holds the data.
	 */
	private String pageStr="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getViews must run before getIntents, which writes into the views and shows mDialog, both
		// created in getViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_information_activity);
		load = new FinalLoad();
		getViews();
		getIntents();
		if (!"person".equals(pageStr)) {
			// page不为person时, 重新获取用户的信息数据
			getPersonResult();
		}
	}
	
	private void getIntents(){
		// Callers returning from the pickers pass "person"; any other value, including no extra,
		// leads to a server fetch in onCreate.
		pageStr = this.getIntent().getStringExtra("page");
		if("person".equals(pageStr)){
			preferences = this.getSharedPreferences("schools", Context.MODE_PRIVATE);
			schoolName = preferences.getString("schoolStr", "");
			schoolId = preferences.getString("schoolID", "");
			areaCode = preferences.getString("areaID", "");
			areaName = preferences.getString("fullName", "");
			schoolEdit.setText(schoolName);
			// The key is spelled "grageId" wherever it is read or written, so a new reader must
			// use that spelling.
			gradeId = preferences.getString("grageId", "");
			gradeStr = preferences.getString("grade", "");
			gradeEdit.setText(gradeStr);
			interestId = preferences.getString("id", "");
			// Interest ids and names can be stored with brackets; removing them turns a stored
			// "[3, 5]" into "3, 5" for the upload and the text field.
			if(interestId.contains("[")){
				interestId = interestId.replace("[", "");
			}
			if(interestId.contains("]")){
				interestId = interestId.replace("]", "");
			}
			interestName = preferences.getString("name", "");
			if(interestName.contains("[")){
				interestName = interestName.replace("[", "");
			}
			if(interestName.contains("]")){
				interestName = interestName.replace("]", "");
			}
			interestEdit.setText(interestName);
			path = preferences.getString("userImg", "");
			// FinalBitmap is only set up when external storage is present; without it the camera
			// placeholder is shown even if a path is stored.
			if (load.existSDCard()) {
				fb = load.initFinalBitmap(this);
			} else {
				Toast.makeText(this, R.string.sd_exist, Toast.LENGTH_SHORT).show();
			}
			if (fb != null) {
				if (!"".equals(path)) {
					fb.display(takePhotos, path);
				} else {
					takePhotos.setBackgroundResource(R.drawable.camera);
				}
			} else {
				takePhotos.setBackgroundResource(R.drawable.camera);
			}
			gender = preferences.getString("gen", "");
			if ("0".equals(gender)) {
				boyImg.setImageResource(R.drawable.wan_1);
				girlImg.setImageResource(R.drawable.woman_press);
			} else if ("1".equals(gender)) {
				boyImg.setImageResource(R.drawable.man_press);
				girlImg.setImageResource(R.drawable.woman_1);
			}
			phoneEdit.setText(preferences.getString("tel", ""));
		}else{
			// The dialog stays up until personHandler dismisses it after the profile fetch started
			// from onCreate.
			mDialog.show();
			mDialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onClick(View v) {
		// Each click reloads the preferences and opens a fresh editor, so every branch works
		// against the current draft.
		preferences = this.getSharedPreferences("schools", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		switch (v.getId()) {
		case R.id.takePhoto:
			chooseImage();
			break;
		case R.id.boy:
			boyImg.setImageResource(R.drawable.man_press);
			girlImg.setImageResource(R.drawable.woman_1);
			// Both gender buttons store their choice at once, so it survives the trip to another
			// picker screen.
			editor.remove("gen");
			gender = "1";
			editor.putString("gen", gender);
			editor.commit();
			break;
		case R.id.girl:
			boyImg.setImageResource(R.drawable.wan_1);
			girlImg.setImageResource(R.drawable.woman_press);
			editor.remove("gen");
			gender = "0";
			editor.putString("gen", gender);
			editor.commit();
			break;
		case R.id.school:
			// The typed phone number is saved before leaving for a picker, because the view is
			// refilled from the draft when this screen is reached again with page "person".
			if (phoneEdit.getText().toString().trim() != null
			&& !"".equals(phoneEdit.getText().toString().trim())) {
				preferences = this.getSharedPreferences("schools", Context.MODE_PRIVATE);
				editor.putString("tel", phoneEdit.getText().toString().trim());
				editor.commit();
			}
			Intent i = new Intent(this, ProvinceActivity.class);
			// The "person" extra tells the picker chain where to come back to; request code 0 is
			// not handled in onActivityResult.
			i.putExtra("page", "person");
			startActivityForResult(i, 0);
			break;
		case R.id.grade:
			if (phoneEdit.getText().toString().trim() != null
			&& !"".equals(phoneEdit.getText().toString().trim())) {
				preferences = this.getSharedPreferences("schools", Context.MODE_PRIVATE);
				editor.putString("tel", phoneEdit.getText().toString().trim());
				editor.commit();
			}
			Intent in = new Intent(this, GradeActivity.class);
			in.putExtra("page", "person");
			startActivityForResult(in, 0);
			break;
		case R.id.interest:
			if (phoneEdit.getText().toString().trim() != null
			&& !"".equals(phoneEdit.getText().toString().trim())) {
				preferences = this.getSharedPreferences("schools", Context.MODE_PRIVATE);
				editor.putString("tel", phoneEdit.getText().toString().trim());
				editor.commit();
			}
			// The current interest selection is sent along so the interest screen can preselect
			// it.
			interestId = preferences.getString("id", "");
			if(interestId.contains("[")){
				interestId = interestId.replace("[", "");
			}
			if(interestId.contains("]")){
				interestId = interestId.replace("]", "");
			}
			interestName = preferences.getString("name", "");
			if(interestName.contains("[")){
				interestName = interestName.replace("[", "");
			}
			if(interestName.contains("]")){
				interestName = interestName.replace("]", "");
			}
			Intent inte = new Intent(this, InterestActivity.class);
			inte.putExtra("page", "person");
			inte.putExtra("inter", interestId);
			inte.putExtra("interN", interestName);
			startActivityForResult(inte, 0);
			break;
		case R.id.overButton:
			preferences = this.getSharedPreferences("schools", Context.MODE_PRIVATE);
			// Every field is re-read from the draft because the pickers write there, not into this
			// activity.
			path = preferences.getString("userImg", "");
			gender = preferences.getString("gen", "");
			schoolName = preferences.getString("schoolStr", "");
			gradeStr = preferences.getString("grade", "");
			gradeId = preferences.getString("grageId", "");
			interestId = preferences.getString("id", "");
			schoolId = preferences.getString("schoolID", "");
			areaCode = preferences.getString("areaID", "");
			areaName = preferences.getString("fullName", "");
			// An empty phone field overrides any stored number, so clearing the text submits an
			// empty mobile.
			if("".equals(phoneEdit.getText().toString().trim())){
				mobile = "";
			}else{
				mobile = preferences.getString("tel", "");
			}
			if(interestId.contains("[")){
				interestId = interestId.replace("[", "");
			}
			if(interestId.contains("]")){
				interestId = interestId.replace("]", "");
			}
			interestName = preferences.getString("name", "");
			if(interestName.contains("[")){
				interestName = interestName.replace("[", "");
			}
			if(interestName.contains("]")){
				interestName = interestName.replace("]", "");
			}
			// Checks run in order: picture, gender, school, grade, interest, then phone format;
			// the first failure shows its message and the break leaves the switch without
			// uploading.
			if (path != null && !"".equals(path)) {
				if (gender != null && !"".equals(gender)) {
					// A field passes if either the text view or the stored draft value is
					// non-empty.
					if(schoolEdit.getText().toString().trim() != null
					&& !"".equals(schoolEdit.getText().toString().trim()) 
					|| schoolName != null && !"".equals(schoolName)){
						if(gradeEdit.getText().toString().trim() != null &&
						!"".equals(gradeEdit.getText().toString().trim()) 
						|| gradeStr != null && !"".equals(gradeStr)){
							if(interestEdit.getText().toString().trim() != null &&
							!"".equals(interestEdit.getText().toString().trim()) 
							|| interestName != null && !"".equals(interestName)){
								// The phone is optional: an empty field skips the format check and
								// submits "" as mobile.
								if (phoneEdit.getText().toString().trim() != null
								&& !"".equals(phoneEdit.getText().toString().trim())) {
									mobile = phoneEdit.getText().toString().trim();
									if (!Utility.checkPhone(phoneEdit.getText().toString().trim())) {
										Toast.makeText(this, R.string.wrong_phone, Toast.LENGTH_SHORT).show();
										break;
									}
								}
							}else{
								Toast.makeText(this, R.string.input_interes, Toast.LENGTH_SHORT).show();
								break;
							}
						}else{
							Toast.makeText(this, R.string.input_grade, Toast.LENGTH_SHORT).show();
							break;
						}
					}else{
						Toast.makeText(this, R.string.input_school, Toast.LENGTH_SHORT).show();
						break;
					}
					// Reached only when every check above passed.
					mDialog.show();
					mDialog.setCanceledOnTouchOutside(false);
					getInitResult();
				} else {
					Toast.makeText(this, R.string.no_gender, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.no_img, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Looks up the views, registers this activity as the click listener for all of them except the
	 * phone field, and creates the shared progress dialog.
	 */
	private void getViews() {
		takePhotos = (ImageView) findViewById(R.id.takePhoto);
		boyImg = (ImageView) findViewById(R.id.boy);
		girlImg = (ImageView) findViewById(R.id.girl);
		overBtn = (Button) findViewById(R.id.overButton);

		schoolEdit = (EditText) findViewById(R.id.school);
		gradeEdit = (EditText) findViewById(R.id.grade);
		interestEdit = (EditText) findViewById(R.id.interest);
		phoneEdit = (EditText) findViewById(R.id.phone_input);

		takePhotos.setOnClickListener(this);
		boyImg.setOnClickListener(this);
		girlImg.setOnClickListener(this);
		overBtn.setOnClickListener(this);
		schoolEdit.setOnClickListener(this);
		gradeEdit.setOnClickListener(this);
		interestEdit.setOnClickListener(this);
		// One dialog serves both the fetch and the submit; both handlers dismiss it.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading_msg));
	}

	private void chooseImage() {
		// Index 0 (take a photo) and index 1 (from album) match the cases in the listener below.
		String[] imageMethod = new String[] { getString(R.string.photo_msg),
				getString(R.string.from_album) };
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.user_img))
		.setItems(imageMethod,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						switch (which) {
						case 0:
							// The camera returns only a small bitmap in the "data" extra, which
							// onActivityResult reads.
							Intent intent1 = new Intent(
							"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(
									intent1,
									REQUESTCODE_TAKEPHOTO);
							break;
						case 1:
							Intent intent = new Intent(
									Intent.ACTION_PICK,
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

							startActivityForResult(intent,
									REQUESTCODE_PHOTOGALLERY);
							break;
						}
					}
				}).show();
	}

	/**
	 * Saves the cropped bitmap as a JPEG at quality 80 and records its path under "userImg" so the
	 * submit check sees a picture.
	 */
	private void savePhoto(Bitmap bm) {
		// 判断存储卡是否可以用
		String sdStatus = Environment.getExternalStorageState();
		// When storage is not mounted the path and preference are left as they were, and the write
		// below uses the existing path.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			File picture = new File(DisplayHtmlUtils.getPath());
			if (!picture.exists()) {
				picture.mkdirs();
			}
			preferences = this.getSharedPreferences("schools", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// The file name is fixed, so each new picture overwrites the previous one.
			path = DisplayHtmlUtils.getPath() + "/userImage.jpg";
			editor.remove("userImg");
			editor.putString("userImg", path);
			editor.commit();
		}
		try {
			// 创建图片文件
			File photoFile = new File(path);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(photoFile));
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			// Any IOException is only logged; the preference may already point at the file.
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 80 by 80 pixels and, because of return-data,
	 * returns the bitmap in the result's "data" extra.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", "JPEG");
		// The result comes back to onActivityResult under REQUESTCODE_CUT.
		startActivityForResult(intent, REQUESTCODE_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or crop gives no data, so nothing happens and the previous picture
		// stays.
		if (data != null) {
			if (resultCode == RESULT_OK) {
				// Album and camera results both lead into the crop step; only the crop result is
				// displayed and saved.
				if (requestCode == REQUESTCODE_PHOTOGALLERY) {
					Uri dataUri = data.getData();
					startPhotoZoom(dataUri);
				}
				if (requestCode == REQUESTCODE_TAKEPHOTO) {
					// The camera bitmap is inserted into the MediaStore to obtain a content Uri,
					// because the crop intent takes a Uri rather than a bitmap.
					photo = (Bitmap) data.getExtras().get("data");
					// 返回图片的uri
					Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
							this.getContentResolver(), photo, null, null));
					startPhotoZoom(uri);
				}
				if (requestCode == REQUESTCODE_CUT) {
					photo = data.getParcelableExtra("data");
					takePhotos.setImageBitmap(photo);
					savePhoto(photo);
					// Clearing the static field releases the bitmap after it has been written to
					// file.
					photo = null;
				}
			}
		}
	}

	// 当用户点击确定按钮时的方法封装
	private void getInitResult() {
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				// 275 is the default outcome: it stays if the upload throws, returns nothing, or
				// the parser gives no entity, and handler then shows GetFirstInitJson.result.
				message.what = 275;
				if (NetworkCheck.check(PersonalInformationActivity.this) != null) {
					// Reads "userID" through the preferences field, which onClick last pointed at
					// the "schools" file where personHandler stores it.
					String userID = preferences.getString("userID", "");
					String validateCode = getSharedPreferences("WKT", MODE_PRIVATE).getString("validateCode", "");
					String summary = "";
					String result = null;
					try {
						String pathStr = "";
						// 网络图片地址不再上传
						if(path.contains("http:")){
							pathStr = "";
						}else{
							pathStr = path;
						}
						result = UploadFilePerson.upLoadFiles(
								ServerUrl.FUNCTION_SERVICE+"SaveBaseInfoByUserId",
								gender, schoolId, schoolName, areaCode, areaName,
								gradeId, interestId, userID,
								pathStr, mobile, validateCode, summary);

					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// Only a non-empty response with a parsed entity becomes success (0).
					if (result != null && !"".equals(result)) {
						userEntity = GetFirstInitJson.getJson(result, PersonalInformationActivity.this);
						if (userEntity != null
								&& !"".equals(userEntity)) {
							message.what = 0;
						}
					}
				} else {
					// 1 means NetworkCheck found no connection, so no request was made.
					message.what = 1;
				}
				PersonalInformationActivity.this.handler.sendMessage(message);
			};
		}).start();
	}

	/**
	 * Created during construction, so handleMessage runs on the activity's main thread and may
	 * touch views.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				preferences = PersonalInformationActivity.this.getSharedPreferences("schools", Context.MODE_PRIVATE);
				editor = preferences.edit();
				// After a successful save every draft key is removed, so the next visit starts
				// from the server data instead of stale choices.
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
				editor.remove("tel");
				editor.commit();
				Toast.makeText(PersonalInformationActivity.this, R.string.sub_succ, Toast.LENGTH_SHORT).show();
				PersonalInformationActivity.this.finish();
				break;
			case 1:
				Toast.makeText(PersonalInformationActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
			case 275:
				Toast.makeText(PersonalInformationActivity.this, GetFirstInitJson.result, Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs after every outcome; exceptions from dismissing the dialog are only logged.
			try {
				mDialog.dismiss();
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	// 获取用户的基本信息
	private void getPersonResult() {
		// Fetches the saved profile on a worker thread; the result code tells personHandler what
		// to show.
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				if (NetworkCheck.check(PersonalInformationActivity.this) != null) {
					// 获取登录页面的返回值， 登录成功可获取到用户id、validateCode等数据
					preferences = PersonalInformationActivity.this.getSharedPreferences("WKT", Context.MODE_PRIVATE);
					// Credentials are read from the "WKT" file, where the id is stored under "id",
					// unlike the "userID" key used by the "schools" file.
					String userID = preferences.getString("id", "");
					String validateCode = preferences.getString("validateCode", "");
					String result = GetXML.doGet(ServerUrl.FUNCTION_SERVICE
							+ "GetBaseInfoByUserId?userId="+ userID +"&validateCode="+ validateCode, "utf-8");
					// Codes: 0 parsed profile, 274 the parser left an error message, 2 neither,
					// 278 empty response, 1 no network.
					if (result != null && !"".equals(result)) {
						userEntity = GetPersonJson.getJson(result);
						if (userEntity != null
								&& !"".equals(userEntity)) {
							message.what = 0;
						} else if (!"".equals(GetPersonJson.result)) {
							message.what = 274;
						}else{
							message.what = 2;
						}
					} else {
						message.what = 278;
					}
				} else {
					message.what = 1;
				}
				PersonalInformationActivity.this.personHandler.sendMessage(message);
			};
		}).start();
	}

	/**
	 * Fills the screen from the fetched profile and mirrors it into the "schools" draft so a later
	 * submit reads the same values.
	 */
	Handler personHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (load.existSDCard()) {
					fb = load.initFinalBitmap(PersonalInformationActivity.this);
				} else {
					Toast.makeText(PersonalInformationActivity.this, R.string.sd_exist, Toast.LENGTH_SHORT).show();
				}
				if (fb != null) {
					// An empty head picture address shows the camera placeholder instead of
					// loading an image.
					if (!"".equals(userEntity.getHeadPic())) {
						fb.display(takePhotos, userEntity.getHeadPic());
					} else {
						takePhotos.setBackgroundResource(R.drawable.camera);
					}
				} else {
					takePhotos.setBackgroundResource(R.drawable.camera);
				}
				// Gender 0 highlights the girl image and 1 the boy image, matching the "0"/"1"
				// strings used by the click handlers.
				if (userEntity.getGender() == 0) {
					boyImg.setImageResource(R.drawable.wan_1);
					girlImg.setImageResource(R.drawable.woman_press);
				} else if (1 == userEntity.getGender()) {
					boyImg.setImageResource(R.drawable.man_press);
					girlImg.setImageResource(R.drawable.woman_1);
				}
				schoolEdit.setText(userEntity.getSchoolName());
				gradeEdit.setText(userEntity.getGradeName());
				interestEdit.setText(userEntity.getInterestNames());
				phoneEdit.setText(userEntity.getTel());
				preferences = PersonalInformationActivity.this.getSharedPreferences("schools", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				
				editor.putString("schoolStr", userEntity.getSchoolName());
				editor.putString("grade", userEntity.getGradeName());
				// Numeric ids are stored as strings because every reader uses getString; gender 1,
				// for example, becomes "1".
				editor.putString("grageId", String.valueOf(userEntity.getGradeId()));
				editor.putString("name", userEntity.getInterestNames());
				editor.putString("gen", String.valueOf(userEntity.getGender()));
				editor.putString("userImg", userEntity.getHeadPic());
				editor.putString("schoolID", String.valueOf(userEntity.getSchoolId()));
				editor.putString("areaID", userEntity.getAreaCode());
				editor.putString("fullName", userEntity.getAreaName());
				editor.putString("id", userEntity.getInterestIds());
				// Stored so getInitResult can send the user id with the upload.
				editor.putString("userID", userEntity.getId());
				editor.putString("tel", userEntity.getTel());
				editor.commit();
				break;
			case 1:
				Toast.makeText(PersonalInformationActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(PersonalInformationActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				break;
			case 274:
				Toast.makeText(PersonalInformationActivity.this, R.string.serverError, Toast.LENGTH_SHORT).show();
				break;
			case 278:
				Toast.makeText(PersonalInformationActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
				break;
			}
			// The dialog shown in getIntents is closed whatever the fetch result was.
			try {
				mDialog.dismiss();
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
}
