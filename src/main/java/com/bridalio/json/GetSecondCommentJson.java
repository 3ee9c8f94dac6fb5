/*
 * Parses a reply whose result is an array of comments into VedioCommentInfoEntity objects. It
 * clears the static result on every call and sets it to "wrong" when code is not "0".
 */
package com.bridalio.json;

import com.bridalio.entity.VedioCommentInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSecondCommentJson {
	public static String result = "";
	/**
	 * The parameter named result hides the static field, so the field is reached through the class
	 * name.
	 */
	public static List<VedioCommentInfoEntity> getJson(String result){
		List<VedioCommentInfoEntity> lists = new ArrayList<VedioCommentInfoEntity>();
		
		// Resetting here means result is "" after a success or a parse error, and "wrong" only
		// after a non-"0" code.
		GetSecondCommentJson.result = "";
		try {
			JSONObject jo = new JSONObject(result);
			String code = jo.getString("code");
			if(code.equals("0")){
				JSONArray joArray = jo.getJSONArray("result");
				for(int i = 0;i < joArray.length();i++){			
					VedioCommentInfoEntity veInfoEntity = new VedioCommentInfoEntity();
					veInfoEntity.setCommentContent(joArray.getJSONObject(i).getString("Content"));
					veInfoEntity.setCommentID(joArray.getJSONObject(i).getString("Id"));
					veInfoEntity.setCommentPic(joArray.getJSONObject(i).getString("HeadPic"));
					veInfoEntity.setCommentTime(joArray.getJSONObject(i).getString("CreateTime"));
					veInfoEntity.setCommentUser(joArray.getJSONObject(i).getString("NickName"));
					// UserId and VideoId are read with getInt, which throws for a value that
					// cannot be read as a number, so one such entry makes the whole call return
					// null.
					veInfoEntity.setCommentUserID(joArray.getJSONObject(i).getInt("UserId"));
					veInfoEntity.setUserType(joArray.getJSONObject(i).getString("UserType"));
					veInfoEntity.setVedioID(joArray.getJSONObject(i).getInt("VideoId"));
					
					lists.add(veInfoEntity);
				}
			}else{
				GetSecondCommentJson.result = "wrong";
				lists = null;
			}
			
		} catch (JSONException e) {
			lists = null;
			e.printStackTrace();
		}
		
		return lists;
	
	}
}
