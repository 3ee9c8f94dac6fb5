/*
 * Parses a paged video comment reply into comment entities, each with a nested list of replies.
 * Besides the returned list, getJson writes two static fields that callers read afterwards: total
 * holds the server's item count and result flags a server error.
 */
package com.bridalio.json;

import com.bridalio.entity.VedioCommentEntity;
import com.bridalio.entity.VedioCommentInfoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器数据解析类
 * 
 */
public class GetVedioCommentJson {

	/**
	 * Updated only on a successful code, so after a failed call it still holds the previous count.
	 */
	public static int total=0;
	/**
	 * Set to "wrong" for a non-"0" code and not cleared on success.
	 */
	public static String result="";
	/**
	 * Returns null for a non-"0" code or any JSONException; fields are read with getString and
	 * getInt, so a comment or reply lacking any of them, including "ReplyList", discards the whole
	 * page.
	 */
	public static List <VedioCommentEntity> getJson(String res) {
		List <VedioCommentEntity> list=new ArrayList<VedioCommentEntity>();

		try {
			JSONObject ja=new JSONObject(res);
			if(ja.getString("code").equals("0")){
				JSONObject obj=ja.getJSONObject("result");
				total=obj.optInt("totalItems");
				JSONArray joArray = obj.getJSONArray("items");  
				for (int i = 0; i < joArray.length(); i++) {
					VedioCommentEntity entity = new VedioCommentEntity();
					List<VedioCommentInfoEntity> vedioEntitys=new ArrayList<VedioCommentInfoEntity>();
					
					entity.setCommentContent(joArray.getJSONObject(i).getString("Content"));
					
					entity.setCommentTime(joArray.getJSONObject(i).getString("CreateTime"));
					entity.setCommentUser(joArray.getJSONObject(i).getString("NickName"));
					entity.setUserPic(joArray.getJSONObject(i).getString("HeadPic"));
					entity.setComID(joArray.getJSONObject(i).getString("Id"));
					entity.setUserID(joArray.getJSONObject(i).getString("UserId"));
					// VideoId here, like the reply's UserId and VideoId, is read as an int, while
					// the other ids stay strings.
					entity.setVideoId(joArray.getJSONObject(i).getInt("VideoId"));
					entity.setUserType(joArray.getJSONObject(i).getString("UserType"));
					JSONArray reply=joArray.getJSONObject(i).getJSONArray("ReplyList");
					if(reply!=null&&!"[]".equals(reply)&&!"".equals(reply)){
						for(int j=0; j<reply.length(); j++){
							VedioCommentInfoEntity veInfoEntity=new VedioCommentInfoEntity();
							veInfoEntity.setCommentContent(reply.getJSONObject(j).getString("Content"));
							veInfoEntity.setCommentID(reply.getJSONObject(j).getString("Id"));
							veInfoEntity.setCommentPic(reply.getJSONObject(j).getString("HeadPic"));
							veInfoEntity.setCommentTime(reply.getJSONObject(j).getString("CreateTime"));
							veInfoEntity.setCommentUser(reply.getJSONObject(j).getString("NickName"));
							veInfoEntity.setCommentUserID(reply.getJSONObject(j).getInt("UserId"));
							veInfoEntity.setUserType(reply.getJSONObject(j).getString("UserType"));
							veInfoEntity.setVedioID(reply.getJSONObject(j).getInt("VideoId"));
							vedioEntitys.add(veInfoEntity);
						}
					}
					// Each comment gets its own reply list, empty when "ReplyList" is an empty
					// array.
					entity.setSecondaryComments(vedioEntitys);
					list.add(entity);
				}
			}else{
				list=null;
				result="wrong";
			}
		} catch (JSONException e) {
			    list=null;
			    e.printStackTrace();
		}			
		return list;
	}
	
}
