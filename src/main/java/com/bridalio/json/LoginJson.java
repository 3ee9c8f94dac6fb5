/*
 * Builds a UserEntity from a login reply whose code is "0", copying every field of the result
 * object; otherwise it returns null. On a non-zero code the server's result text is kept in the
 * static result field so the caller can show why login failed.
 */
package com.bridalio.json;

import com.bridalio.entity.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJson{
	public static String result = "";
	public static UserEntity getLoginJson(String str){
		UserEntity message = new UserEntity();
		try{
			JSONObject ja = new JSONObject(str);
			// Every field uses getString or getInt, so one missing or mistyped key throws and the
			// whole login yields null rather than a partly filled user.
			if(ja.getString("code").equals("0")){
				JSONObject object = ja.getJSONObject("result");
				
				message.setValidateCode(object.getString("ValidateCode"));
				message.setCheckAttention(object.getInt("CheckAttention"));
				
				message.setId(object.getString("Id"));
				message.setCode(object.getString("Code"));
				message.setName(object.getString("Name"));
				message.setPassword(object.getString("Password"));
				message.setEmail(object.getString("Email"));
				message.setTel(object.getString("Tel"));
				message.setUsertype(object.getString("Usertype"));
				message.setGender(object.getInt("Gender"));
				message.setAreaCode(object.getString("AreaCode"));
				message.setAreaName(object.getString("AreaName"));
				message.setSchoolID(object.getString("SchoolId"));
				message.setSchoolName(object.getString("SchoolName"));
				message.setUmUserid(object.getString("UmUserid"));
				message.setSummary(object.getString("Summary"));
				message.setHeadPic(object.getString("HeadPic"));
				message.setFansnum(object.getInt("Fansnum"));
				message.setFollownum(object.getInt("Follownum"));
				message.setScore(object.getInt("Score"));
				message.setRatingsnumb(object.getInt("Ratingsnumb"));
				message.setDelFlag(object.getInt("DelFlag"));
				message.setCreateTime(object.getString("CreateTime"));
				message.setCreateMan(object.getString("CreateMan"));
				message.setMessagecount(object.getInt("Messagecount"));
				message.setEmailBind(object.getInt("EmailBind"));
				message.setGradeId(object.getInt("GradeId"));
			}else{
				// This method updates result only here; after a parse error result still holds the
				// text of an earlier failure.
				message = null;
				result = ja.getString("result");
			}
		}catch(JSONException e){
			message = null;
			e.printStackTrace();
		}
		return message;
	}
}
