/*
 * Collects a first-time profile (avatar, gender, school, grade, interests) and uploads it. School,
 * grade and interest are picked in other screens that write into the "school" SharedPreferences;
 * when this screen is opened with page "init", getIntents reads them back and fills the fields.
 * Gender and the avatar path are stored in the same preferences here. The avatar goes from
 * chooseImage (camera or gallery) through onActivityResult to the crop screen in startPhotoZoom,
 * and savePhoto then writes it as a JPEG. The finish button checks the fields, and getInitResult
 * uploads on a worker thread whose Message code the handler turns into a toast or, on success,
 * cleared preferences and finish().
 */
package com.bridalio.wkt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bridalio.wkt.common.NetworkCheck;
import com.bridalio.wkt.testhtml.DisplayHtmlUtils;
import com.bridalio.wkt.url.ServerUrl;
import com.bridalio.wkt.util.UploadFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class FirstIninActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Request codes only need to differ so onActivityResult can tell the three sources apart.
	 */
	private static final int REQUESTCODE_PHOTOGALLERY = 1;		//从图库中取照片
	private static final int REQUESTCODE_TAKEPHOTO = 2;			//拍照
	private static final int REQUESTCODE_CUT = 3;				//裁剪
	
	private ImageView takePhotos = null;
	private ImageView boyImg = null;
	private ImageView girlImg = null;
	private EditText schoolEdit = null;
	private EditText gradeEdit = null;
	private EditText interestEdit = null;
	/**
	 * File path of the saved avatar; an empty value blocks the finish button.
	 */
	private String path = "";
	/**
	 * "1" is boy and "0" is girl, as set in onClick; it stays empty until one is chosen.
	 */
	private String gender = "";
	private String schoolId = "";
	private String schoolName = "";
	private String areaCode = "";
	private String areaName = "";
	private String gradeId = "";
	private String interestId = "";
	/**
	 * Holds the camera or crop bitmap between steps and is set back to null after savePhoto.
	 */
	public static Bitmap photo = null;		// 截取后的头像bitmap
	private Button overBtn = null;
	private String gradeStr = "";
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;
	private String interestName = "";
	private UserEntity userEntity = null;
	private ProgressDialog mDialog = null;
	/**
	 * Set to true only after a successful upload; being static, it outlives this instance.
	 */
	public static boolean finishFlag = false;
	private String pageStr = "";

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_init_activity);
		getViews();
		getIntents();
	}
	
	/**
	 * 获取前一页面传来的数据
	 */
	private void getIntents() {
		// If the extra is missing, pageStr is null, and "init".equals(null) is false, so nothing
		// is restored.
		pageStr = getIntent().getStringExtra("page");
		if ("init".equals(pageStr)) {
			preferences = getSharedPreferences("school", MODE_PRIVATE);
			schoolName  =preferences.getString("schoolStr", "");
			schoolId = preferences.getString("schoolID", "");
			areaCode = preferences.getString("areaID", "");
			areaName = preferences.getString("fullName", "");
			schoolEdit.setText(schoolName);
			// The key "grageId" must match what GradeActivity writes.
			gradeId = preferences.getString("grageId", "");
			gradeStr = preferences.getString("grade", "");
			gradeEdit.setText(gradeStr);
			interestId = preferences.getString("id", "");
			// Square brackets are removed from both id and name, so a stored "[3, 5]" becomes "3,
			// 5" before it is shown or uploaded.
			if (interestId.contains("[")) {
				interestId = interestId.replace("[", "");
			}
			if (interestId.contains("]")) {
				interestId = interestId.replace("]", "");
			}
			interestName = preferences.getString("name", "");
			if (interestName.contains("[")) {
				interestName = interestName.replace("[", "");
			}
			if (interestName.contains("]")) {
				interestName = interestName.replace("]", "");
			}
			interestEdit.setText(interestName);
			path = preferences.getString("userImg", "");
			if (!"".equals(path)) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// decodeFile returns null if the file is gone, and setImageBitmap(null) then shows
				// no image.
				Bitmap bm = BitmapFactory.decodeFile(path, option);
				takePhotos.setImageBitmap(bm);
			}
			gender = preferences.getString("gen", "");
			// Only "0" or "1" changes the icons; any other value leaves the layout defaults.
			if ("0".equals(gender)) {
				boyImg.setImageResource(R.drawable.wan_1);
				girlImg.setImageResource(R.drawable.woman_press);
			} else if ("1".equals(gender)) {
				boyImg.setImageResource(R.drawable.man_press);
				girlImg.setImageResource(R.drawable.woman_1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		preferences = this.getSharedPreferences("school", MODE_PRIVATE);
		// This local editor hides the editor field.
		SharedPreferences.Editor editor = preferences.edit();
		
		switch (v.getId()) {
		
			//选择头像
			case R.id.takePhoto:
				chooseImage();
				break;
				
			//选择性别男
			case R.id.boy:
				boyImg.setImageResource(R.drawable.man_press);
				girlImg.setImageResource(R.drawable.woman_1);
				// Remove and put go into one edit, so the put wins; commit writes synchronously,
				// so getIntents sees the value when the screen is recreated.
				editor.remove("gen");
				gender = "1";
				editor.putString("gen", "1");
				editor.commit();
				break;
				
			//选择性别女
			case R.id.girl:
				boyImg.setImageResource(R.drawable.wan_1);
				girlImg.setImageResource(R.drawable.woman_press);
				editor.remove("gen");
				gender = "0"; 
				editor.putString("gen", "0");
				editor.commit();
				break;
				
			//学校
			case R.id.school:
				// All three pickers use request code 0, which matches none of the codes
				// onActivityResult handles; their choices come back through the preferences
				// instead.
				Intent i = new Intent(this, ProvinceActivity.class);
				i.putExtra("page", "init");
				startActivityForResult(i, 0);
				break;
				
			//年级
			case R.id.grade:
				Intent in = new Intent(this, GradeActivity.class);
				in.putExtra("page", "init");
				startActivityForResult(in, 0);
				break;
				
			//兴趣
			case R.id.interest:
				Intent inte = new Intent(this, InterestActivity.class);
				inte.putExtra("page", "init");
				startActivityForResult(inte, 0);
				break;
			
			//完成
			case R.id.overButton:
				// Checks run in a fixed order: avatar, gender, school, grade, interest. The first
				// missing item shows its toast and stops. The text fields are trimmed, so
				// whitespace alone counts as empty.
				if (path != null && !"".equals(path)) {
					if (gender != null && !"".equals(gender)) {
						System.out.println("schoolEdit.getText()" + schoolEdit.getText());
						if (schoolEdit.getText().toString().trim() != null 
								&& !"".equals(schoolEdit.getText().toString().trim())) {
							if (gradeEdit.getText().toString().trim() != null
									&& !"".equals(gradeEdit.getText().toString().trim())) {
								if (interestEdit.getText().toString().trim() != null
										&& !"".equals(interestEdit.getText().toString().trim())) {
									// The dialog is shown before the thread starts, and the
									// handler dismisses it for every code.
									mDialog.show();
									mDialog.setCanceledOnTouchOutside(false);
									getInitResult();
								} else {
									Toast.makeText(this, R.string.input_interes, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(this, R.string.input_grade, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, R.string.input_school, Toast.LENGTH_SHORT).show();
						}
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
	 * 获取控件id
	 */
	private void getViews() {
		takePhotos = (ImageView) findViewById(R.id.takePhoto);
		boyImg = (ImageView) findViewById(R.id.boy);
		girlImg = (ImageView) findViewById(R.id.girl);
		overBtn = (Button) findViewById(R.id.overButton);
		schoolEdit = (EditText) findViewById(R.id.school);
		gradeEdit = (EditText) findViewById(R.id.grade);
		interestEdit = (EditText) findViewById(R.id.interest);
		
		takePhotos.setOnClickListener(this);
		boyImg.setOnClickListener(this);
		girlImg.setOnClickListener(this);
		overBtn.setOnClickListener(this);
		schoolEdit.setOnClickListener(this);
		gradeEdit.setOnClickListener(this);
		interestEdit.setOnClickListener(this);
		
		// Created once and reused by every upload.
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(getString(R.string.loading_msg));
	}
	
	/**
	 * 选择头像
	 */
	private void chooseImage() {
		String[] imageMethod = new String[]{getString(R.string.photo_msg),getString(R.string.from_album)};
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.user_img))
		.setItems(imageMethod, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the imageMethod order: 0 is the camera, 1 is the gallery.
				switch (which) {
					case 0:
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);							
						startActivityForResult(intent1, REQUESTCODE_TAKEPHOTO);
						break;
						
					case 1:
						Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, REQUESTCODE_PHOTOGALLERY);
						break;
				}					
			}
		}).show();
	}
	
	/**
	 * 保存头像
	 * @param bitmap
	 */
	private void savePhoto(Bitmap bitmap){
		// The path is updated and recorded only when external storage is mounted; the directory is
		// created first so the output stream can open.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File picture = new File(DisplayHtmlUtils.getPath());
			if(!picture.exists()){
				picture.mkdirs();
			}
			preferences = this.getSharedPreferences("school", MODE_PRIVATE);
			SharedPreferences.Editor ptEditor = preferences.edit();
			path = DisplayHtmlUtils.getPath() + "/userImage.jpg";
			ptEditor.remove("userImg");
			ptEditor.putString("userImg", path);
			ptEditor.commit();
			
		};
		// Writes to whatever path holds, as JPEG at quality 80. The file name is fixed, so each
		// new crop overwrites the last one.
		try {
			File file = new File(path);
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 裁剪图片
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		
		// Asks for a 1:1 crop at 80x80; return-data true makes the cropped bitmap come back in the
		// "data" extra that onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", "JPEG");

		startActivityForResult(intent, REQUESTCODE_CUT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results, or results without an Intent, are ignored.
		if ((data != null) && (resultCode == RESULT_OK)) {
			if (requestCode == REQUESTCODE_PHOTOGALLERY) {

				Uri uri1 = data.getData();
				startPhotoZoom(uri1);

			} else if (requestCode == REQUESTCODE_TAKEPHOTO) {
				Bundle bundle = data.getExtras();
				// Without an output Uri, the camera returns its picture as the "data" bitmap
				// extra.
				photo = (Bitmap) bundle.get("data");// 获取相机返回的数据，并转换为Bitmap图片格式

				// The bitmap is inserted into MediaStore to get a content Uri that the crop intent
				// can take.
				Uri imgUri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), photo, null, null));
				startPhotoZoom(imgUri);
				
			} else if (requestCode == REQUESTCODE_CUT) {
				photo = data.getParcelableExtra("data");// 显示头像图片
				takePhotos.setImageBitmap(photo);
				savePhoto(photo);
				photo = null;

			}
		}
	}
	
	/**
	 * 获取用户基本信息
	 */
	private void getInitResult() {
	
		// The upload runs off the main thread; the Message is built here and posted to the
		// handler, which runs on the UI thread.
		new Thread(new Runnable() {
			Message message = new Message();
			public void run() {
				String result = "";
				// A non-null result from NetworkCheck.check counts as connected; otherwise the
				// code is 1.
				if (NetworkCheck.check(FirstIninActivity.this) != null) {
					// userID comes from the separate "usersInfo" store; this overwrites the
					// preferences field.
					preferences = getSharedPreferences("usersInfo", MODE_PRIVATE);
					String userID = preferences.getString("userID", "");
					try {
						// If the upload throws, result stays "" and leads to code 276.
						result = UploadFile.upLoadFiles(ServerUrl.USER_INFO_SERVICE  + "FirstInit", gender, schoolId, schoolName, 
								areaCode, areaName, gradeId, interestId, userID, path);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Code 0 means an entity was parsed. If not, 275 carries the parser's
					// non-empty GetFirstInitJson.result text and 274 is used otherwise. 276 means
					// an empty response.
					if (result != null && !"".equals(result)) {
						userEntity = GetFirstInitJson.getJson(result, FirstIninActivity.this);
						if (userEntity != null && !"".equals(userEntity)) {
							message.what = 0;
						} else {
							if (!"".equals(GetFirstInitJson.result)) {
								message.what = 275;
							} else {
								message.what = 274;
							}
						}
					} else {
						message.what = 276;
					}
				} else {
					message.what = 1;
				}
				handler.sendMessage(message);
			}
		}).start();
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				
				//成功
				case 0:
					// Success removes every key this flow keeps in "school", so the next
					// first-time setup starts empty.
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
					finishFlag = true;
					finish();
					break;
				
				//服务器错误	
				case 275:
					Toast.makeText(FirstIninActivity.this, GetFirstInitJson.result, Toast.LENGTH_SHORT).show();
					break;
				
				//网络错误	
				case 1:
					Toast.makeText(FirstIninActivity.this, R.string.noNetwork, Toast.LENGTH_SHORT).show();
					break;
				
				//加载失败	
				case 276:
					Toast.makeText(FirstIninActivity.this, R.string.loadingNo, Toast.LENGTH_SHORT).show();
					break;
		
				default:
					break;
			}
			// Dismisses for every code, including 274, which has no case of its own.
			try {
				mDialog.dismiss();
				mDialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
