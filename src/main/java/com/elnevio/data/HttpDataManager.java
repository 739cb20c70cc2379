/*
 * Talks to the caption server over HTTP through HttpUtils: posting a caption, fetching the shared
 * caption list for the device language, reporting that a caption was used, deleting a caption,
 * listing the device's own captions, and fetching a recommended package from a separate host. Each
 * call builds a URL from baseUrl, sends it with the shared timeouts and parses the JSON reply into
 * Caption or Recommend objects. Calls made on the user's behalf identify the device by the MD5 hex
 * of its telephony id or ANDROID_ID rather than the raw id. Failures are printed and come back as
 * -1, false, null or an empty or partial list.
 */
package com.elnevio.data;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elnevio.utils.HttpUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDataManager {

	private static HttpDataManager dm;
	
	/**
	 * Passed unchanged, with readTimeout, to every HttpUtils request in this class.
	 */
	private int connectTimeout = 10*1000;
	private int readTimeout = 10*1000;
	
	/**
	 * Prefix for every caption endpoint; getRecommendPackage uses its own host instead.
	 */
	private String baseUrl = "http://www.capserver.example/capserver/";
	
	private HttpDataManager() {
	}
	
	/**
	 * Creates the instance lazily on the first call; every later call returns that same object and
	 * its settings.
	 */
	public static HttpDataManager getInstance() {
		if (dm == null)
			dm = new HttpDataManager();
		return dm;
	}
	
	
	//submit a caption to the server, returns its id or -1
	public int submitCaption(Context ct, String author, String caption) {
		int capId = -1;
		
		String url = baseUrl+"postcap";
		Map<String, String> postContent = new HashMap<String, String>();
		postContent.put("author", author);
		postContent.put("cap_text", caption);
		
		TelephonyManager tm =(TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = getDeviceId(ct, tm);
		// Only the MD5 hex of the id is sent; uploadSharedCaption, deleteCaption and
		// getUserCaption hash it the same way, so all four calls present one identity for this
		// device.
		postContent.put("device_id", getMD5Pass(deviceId));
		
		postContent.put("lang", Locale.getDefault().getLanguage());
		
		String retStr = HttpUtils.getWebContentByPost(url, postContent, connectTimeout, readTimeout);
		// Success is judged by the substring "ok" anywhere in the reply; only then is cap_id read,
		// and a reply without it leaves capId at -1.
		if (retStr != null && retStr.contains("ok")) {
			try {
				JSONObject obj = new JSONObject(retStr);
				capId = obj.getInt("cap_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return capId;
	}
	
	
	public List<Caption> getAllCaptions(Context ct) {
		List<Caption> captionList = new ArrayList<Caption>();
		
		String url = baseUrl+"captexts?lang=";
		url += Locale.getDefault().getLanguage();
		
		String retStr = HttpUtils.getWebContentByGet(url, connectTimeout, readTimeout);
		if (retStr != null) {
			try {
				JSONObject object = new JSONObject(retStr);
				
				// The reply's single top-level lang is applied to every caption; if lang or
				// captexts is missing, the exception ends parsing and an empty list is returned.
				String lang = object.getString("lang");
			
				JSONArray array = object.getJSONArray("captexts");
				// A malformed entry throws out of the loop, so the list keeps only the entries
				// before it.
				for (int i=0; i<array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					Caption caption = new Caption();
					caption.setCapId(jsonObject.getInt("cap_id"));
					caption.setLang(lang);
					caption.setAuthor(jsonObject.getString("author"));
					caption.setText(jsonObject.getString("cap_text"));
					captionList.add(caption);
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return captionList;
	}
	
	
	//inform server the using of a caption when sharing
	public boolean uploadSharedCaption(Context ct, int capId) {		
		boolean ok = false;
		
		String url = baseUrl+"capuse?cap_id=";
		url += capId;
		
		TelephonyManager tm =(TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = getDeviceId(ct, tm);
		url += "&device_id=" + getMD5Pass(deviceId);
		
		String retStr = HttpUtils.getWebContentByGet(url, connectTimeout, readTimeout);
		
		// Any reply containing "ok" counts as success; a null reply from HttpUtils gives false.
		if (retStr != null && retStr.contains("ok")) {
			ok = true;
		}
		
		return ok;
	}
	
	
	//delete the caption uploaded by the user
	public boolean deleteCaption(Context ct, int capId) {
		boolean ok = false;
		
		String url = baseUrl+"capdelete?cap_id=";
		url += capId;
		
		TelephonyManager tm =(TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = getDeviceId(ct, tm);
		url += "&device_id=" + getMD5Pass(deviceId);
		
		String retStr = HttpUtils.getWebContentByGet(url, connectTimeout, readTimeout);
		if (retStr != null && retStr.contains("ok")) {
			ok = true;
		}
		
		return ok;
	}
	
	
	//get the caption submitted by user himself
	public List<Caption> getUserCaption(Context ct) {
		List<Caption> captionList = new ArrayList<Caption>();
		
		String url = baseUrl+"mycaptexts?device_id=";
		TelephonyManager tm =(TelephonyManager)ct.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = getDeviceId(ct, tm);
		url += getMD5Pass(deviceId);
		
		String retStr = HttpUtils.getWebContentByGet(url, connectTimeout, readTimeout);
		// A blank reply is skipped rather than parsed; unlike getAllCaptions, these entries carry
		// a use count and no lang.
		if (retStr != null && retStr.trim().length()>0) {
			try {
				JSONObject object = new JSONObject(retStr);			
				JSONArray array = object.getJSONArray("captexts");
				for (int i=0; i<array.length(); i++) {
					JSONObject jsonObject = array.getJSONObject(i);
					Caption caption = new Caption();
					caption.setCapId(jsonObject.getInt("cap_id"));
					caption.setAuthor(jsonObject.getString("author"));
					caption.setCount(jsonObject.getInt("count"));
					caption.setText(jsonObject.getString("cap_text"));
					captionList.add(caption);
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return captionList;
	}
	
	
	//the telephony id, or the ANDROID_ID of a device without telephony, where it is null
	private String getDeviceId(Context ct, TelephonyManager tm) {
		String deviceId = tm.getDeviceId();
		return deviceId != null ? deviceId : Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	
	//convert string to MD5
	public String getMD5Pass(String str) {
		StringBuilder sb = new StringBuilder();
		
		// A null input or an unavailable algorithm is caught here, and the result is an empty
		// string.
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] b = md.digest();
			// Each digest byte becomes two lowercase hex digits: byte -5 is raised to 251 and
			// printed "fb", byte 10 is padded to "0a", so the 16-byte MD5 gives 32 characters.
			for (int offset = 0, i = 0; offset < b.length; offset++) {
				i = b[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					sb.append("0");
				sb.append(Integer.toHexString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	
	//get recommend-packages
	public Recommend getRecommendPackage(Context ct) {
		Recommend recommend = null;
		
		String url = "http://cross.capserver.example/cross?id="+ct.getPackageName()+"&lang="+Locale.getDefault().getLanguage();
		String retStr = HttpUtils.getWebContentByGet(url, connectTimeout, readTimeout);
		// A reply containing "error" yields null; the object is created before its fields are
		// read, so a reply missing a later field returns a partly filled Recommend rather than
		// null.
		if (retStr != null && !retStr.contains("error")) {
			try {
				JSONObject obj = new JSONObject(retStr);
				recommend = new Recommend();
				recommend.setTitle(obj.getString("title"));
				recommend.setContent(obj.getString("content"));
				recommend.setPackName(obj.getString("package_name"));
				recommend.setVersion(obj.getInt("version"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return recommend;
	}
}
