/*
 * Turns server JSON text into the app's beans through static parsers: an array of activities into
 * SchoolActivityBean rows, one object into an ActivityDetailBean, and an array of participants
 * into ActivityPeopleBean rows. A missing key or a wrong type raises JSONException, which skips
 * the return inside the try, so each parser then returns null instead of a partial result. Both
 * activity parsers take the ended flag from Tool.isEnd applied to apply_etime.
 */
package com.welrevan.app.model;

import android.util.Log;

import com.welrevan.app.util.Tool;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Model {

	public static ArrayList<SchoolActivityBean> getSchoolActivity(
			String jsonStr, boolean isEnd, boolean isMy) {
		Log.i("info", jsonStr);
		ArrayList<SchoolActivityBean> list = new ArrayList<SchoolActivityBean>();
		try {
			JSONArray json = new JSONArray(jsonStr);
			for (int i = 0; i < json.length(); i++) {
				SchoolActivityBean sab = new SchoolActivityBean();
				sab.setName(json.getJSONObject(i).getString("aname"));
				sab.setAid(json.getJSONObject(i).getString("aid"));
				sab.setStime(json.getJSONObject(i).getString("stime"));
				sab.setEtime(json.getJSONObject(i).getString("etime"));
				sab.setApply_etime(json.getJSONObject(i).getString("apply_etime"));
				sab.setContact(json.getJSONObject(i).getString("contact"));
				// Trims the introduction and turns each "\n\r" pair into a space, so "a\n\rb"
				// becomes "a b"; a lone "\n" or the "\r\n" order is left as is.
				sab.setIntroduction(json.getJSONObject(i).getString("introduction").trim().replace("\n\r", " "));
				// The server's img path is appended to a fixed site host to form a full image URL.
				sab.setImg("http://www.campus-site.example"+json.getJSONObject(i).getString("img"));
				sab.setJoin(json.getJSONObject(i).getBoolean("me_joined"));
				sab.setEnd(Tool.isEnd(json.getJSONObject(i).getString("apply_etime")));
				sab.setMy(isMy);
				sab.setApplaud(json.getJSONObject(i).getString("applaud"));
				sab.setIsLiked(json.getJSONObject(i).getBoolean("is_liked"));
				list.add(sab); 
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ActivityDetailBean getActivityDetail(String jsonStr) {
		ActivityDetailBean activityDetail = new ActivityDetailBean();
		JSONObject json;
		try {
			json = new JSONObject(jsonStr);
			activityDetail.setImg("http://www.campus-site.example"+json.getString("thumb_img"));
			activityDetail.setAddress(json.getString("address"));
			// is_verify must be an integer; values other than 1 or 0 leave the audit text unset.
			switch (json.getInt("is_verify")) {
			case 1:
				activityDetail.setAudit("需要");
				break;
			case 0:
				activityDetail.setAudit("不需要");
				break;
			}
			activityDetail.setEndtime(json.getString("apply_etime"));
			activityDetail.setFee(json.getString("fund_type"));
			activityDetail.setName(json.getString("uname"));
			// Shows the joined count in parentheses, for example "(12)".
			activityDetail.setNum("("+json.getString("joined_number")+")");
			// Remaining places: number 30 with 12 joined gives "18"; the result goes negative if
			// more have joined than number allows.
			activityDetail.setPeoplenum((json.getInt("number") - json
					.getInt("joined_number")) + "");
			activityDetail.setPhone(json.getString("contact"));
			activityDetail
					.setTime(json.getString("stime")
							+ "至"
							+ json.getString("etime"));
			activityDetail.setTitle(json.getString("aname"));
			// org.json's getString returns a JSON null as the text "null", so that text is shown
			// as the unknown type.
			if(json.getString("type")==null||json.getString("type").equals("null")){
				activityDetail.setType("未知");
			}else{
				activityDetail.setType(json.getString("type"));
			}
			activityDetail.setHtml(json.getString("introduction"));
			activityDetail.setEnd(Tool.isEnd(
					json.getString("apply_etime")));
			activityDetail.setJoin(json.getBoolean("me_joined"));
			return activityDetail;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static ArrayList<ActivityPeopleBean> getActivityPeople(String jsonStr) {
		ArrayList<ActivityPeopleBean> activityPeopleList = new ArrayList<ActivityPeopleBean>();
		JSONArray json;
		try {
			json = new JSONArray(jsonStr);
			for (int i = 0; i < json.length(); i++) {
				ActivityPeopleBean activityPeople = new ActivityPeopleBean();
				activityPeople.setNickname(json.getJSONObject(i).getString(
						"uname"));
				activityPeople.setTel(json.getJSONObject(i).getString("phone"));
				// uid must be numeric; a non-numeric uid makes the whole parse return null.
				activityPeople.setUid(json.getJSONObject(i).getInt("uid"));
				activityPeopleList.add(activityPeople);
			}
			return activityPeopleList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
