/*
 * Parses a user profile reply into a UserEntity without storing anything. It reads the fields
 * GetFirstInitJson reads, plus GradeName, InterestIds and InterestNames. It returns a blank entity
 * for null or empty input, and null for a code other than "0" or for any missing key.
 */
package com.bridalio.json;

import com.bridalio.entity.UserEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPersonJson {
	public static String result = "";
	
	public static UserEntity getJson(String json){
		UserEntity userEntity = new UserEntity();

		// A blank UserEntity, not null, comes back for empty input, so a null check alone does not
		// tell empty input apart from a parsed profile.
		if(json == null || "".equals(json)){
			return userEntity;
		}
		
		try {
			JSONObject jo = new JSONObject(json);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONObject resultJo = jo.getJSONObject("result");
				userEntity.setAreaCode(resultJo.getString("AreaCode"));
				userEntity.setAreaName(resultJo.getString("AreaName"));
				userEntity.setCheckAttention(resultJo.getInt("CheckAttention"));
				userEntity.setCode(resultJo.getString("Code"));
				userEntity.setEmail(resultJo.getString("Email"));
				userEntity.setEmailBind(resultJo.getInt("EmailBind"));
				userEntity.setGender(resultJo.getInt("Gender"));
				userEntity.setGradeId(resultJo.getInt("GradeId"));
				userEntity.setHeadPic(resultJo.getString("HeadPic"));
				userEntity.setId(resultJo.getString("Id"));
				userEntity.setMessagecount(resultJo.getInt("Messagecount"));
				userEntity.setValidateCode(resultJo.getString("ValidateCode"));
				userEntity.setUsertype(resultJo.getString("Usertype"));
				userEntity.setUmUserid(resultJo.getString("UmUserid"));
				userEntity.setTel(resultJo.getString("Tel"));
				userEntity.setSummary(resultJo.getString("Summary"));
				userEntity.setScore(resultJo.getInt("Score"));
				userEntity.setSchoolName(resultJo.getString("SchoolName"));
				userEntity.setSchoolId(resultJo.getInt("SchoolId"));
				userEntity.setRatingsnumb(resultJo.getInt("Ratingsnumb"));
				userEntity.setPassword(resultJo.getString("Password"));
				userEntity.setName(resultJo.getString("Name"));		
				userEntity.setGradeName(resultJo.getString("GradeName"));	
				userEntity.setInterestIds(resultJo.getString("InterestIds"));
				userEntity.setInterestNames(resultJo.getString("InterestNames"));
				// Phone is filled from the same Tel key as setTel, so both hold one value.
				userEntity.setPhone(resultJo.getString("Tel"));
				
			}else{
				result = "wrong";	
				userEntity = null;			
			}
			
		} catch (JSONException e) {
			userEntity = null;
			e.printStackTrace();
		}
		
		return userEntity;
	}
}
