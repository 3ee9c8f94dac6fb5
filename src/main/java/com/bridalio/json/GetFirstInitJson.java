/*
 * Parses a user profile reply into a UserEntity and writes the same fields into the "vkUser"
 * private preferences. Each field is set on the entity and put into the editor in turn. The editor
 * is committed only after every field has been read, so a missing key throws before commit and
 * leaves the stored preferences unchanged. For a code other than "0", the server's message goes
 * into the static result and null is returned.
 */
package com.bridalio.json;

import android.app.Activity;
import android.content.SharedPreferences;

import com.bridalio.entity.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFirstInitJson {
	/**
	 * Server message from the last reply whose code was not "0"; it is not cleared on success or
	 * on a parse error.
	 */
	public static String result = "";
	
	public static UserEntity getJson(String json,Activity context){
		UserEntity userEntity = new UserEntity();
		// The preferences are opened before parsing, so context must be non-null even for a reply
		// that will fail.
		SharedPreferences user = context.getSharedPreferences("vkUser", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONObject resultJo = jo.getJSONObject("result");
				userEntity.setAreaCode(resultJo.getString("AreaCode"));
				editor.putString("AreaCode",resultJo.getString("AreaCode"));
				userEntity.setAreaName(resultJo.getString("AreaName"));
				editor.putString("AreaName",resultJo.getString("AreaName"));
				userEntity.setCheckAttention(resultJo.getInt("CheckAttention"));
				editor.putInt("CheckAttention",resultJo.getInt("CheckAttention"));
				userEntity.setCode(resultJo.getString("Code"));
				editor.putString("Code",resultJo.getString("Code"));
				userEntity.setEmail(resultJo.getString("Email"));
				editor.putString("Email",resultJo.getString("Email"));
				userEntity.setEmailBind(resultJo.getInt("EmailBind"));
				editor.putInt("EmailBind",resultJo.getInt("EmailBind"));
				userEntity.setGender(resultJo.getInt("Gender"));
				editor.putInt("Gender",resultJo.getInt("Gender"));
				userEntity.setGradeId(resultJo.getInt("GradeId"));
				editor.putInt("GradeId",resultJo.getInt("GradeId"));
				userEntity.setHeadPic(resultJo.getString("HeadPic"));
				editor.putString("HeadPic",resultJo.getString("HeadPic"));
				userEntity.setId(resultJo.getString("Id"));
				editor.putString("Id",resultJo.getString("Id"));
				userEntity.setMessagecount(resultJo.getInt("Messagecount"));
				editor.putInt("Messagecount",resultJo.getInt("Messagecount"));
				userEntity.setValidateCode(resultJo.getString("ValidateCode"));
				editor.putString("ValidateCode",resultJo.getString("ValidateCode"));
				userEntity.setUsertype(resultJo.getString("Usertype"));
				editor.putString("Usertype",resultJo.getString("Usertype"));
				userEntity.setUmUserid(resultJo.getString("UmUserid"));
				editor.putString("UmUserid",resultJo.getString("UmUserid"));
				userEntity.setTel(resultJo.getString("Tel"));
				editor.putString("Tel",resultJo.getString("Tel"));
				userEntity.setSummary(resultJo.getString("Summary"));
				editor.putString("Summary",resultJo.getString("Summary"));
				userEntity.setScore(resultJo.getInt("Score"));
				editor.putInt("Score",resultJo.getInt("Score"));
				userEntity.setSchoolName(resultJo.getString("SchoolName"));
				editor.putString("SchoolName",resultJo.getString("SchoolName"));
				userEntity.setSchoolId(resultJo.getInt("SchoolId"));
				editor.putInt("SchoolId",resultJo.getInt("SchoolId"));
				userEntity.setRatingsnumb(resultJo.getInt("Ratingsnumb"));
				editor.putInt("Ratingsnumb",resultJo.getInt("Ratingsnumb"));
				// The password is kept on the returned entity, but any stored Password key is
				// removed instead of written.
				userEntity.setPassword(resultJo.getString("Password"));
				editor.remove("Password");
				userEntity.setName(resultJo.getString("Name"));
				editor.putString("Name",resultJo.getString("Name"));
				
				// commit writes synchronously, and its boolean result is not checked.
				editor.commit();
			}else{
				result = jo.getString("result");
				userEntity = null;
			}
		} catch (JSONException e) {
			userEntity = null;
			e.printStackTrace();
		}
		
		return userEntity;
	}
}
