/*
 * Holds on-device caption data: the font file names and color resource ids offered to the user, a
 * single-line JSON copy of the user's own captions on external storage, and plain-text caption
 * lists bundled as assets per language. saveUserCaptions writes the same captexts layout that
 * HttpDataManager.getUserCaption reads from the server, plus a lang field, and loadUserCaptions
 * reads it back. Errors are printed and yield an empty or partial list.
 */
package com.elnevio.data;

import android.content.Context;

import com.elnevio.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDataManager {

	/**
	 * Only entries 1 to 12 name .ttf files; entry 0 is the string "0".
	 */
	public static String[] fonts = new String[]{
		"0", "1.ttf", "2.ttf", "3.ttf", "4.ttf", "5.ttf",
		"6.ttf", "7.ttf", "8.ttf", "9.ttf", "10.ttf", "11.ttf","12.ttf"
	};
	
	/**
	 * These are resource ids from R.color, not ARGB values, so they must be resolved through the
	 * app resources before drawing.
	 */
	public static int[] colors = new int[]{
		R.color.white, R.color.black, R.color.blue, R.color.chocolate,
		R.color.gray, R.color.red, R.color.pink, R.color.orange, R.color.grey
	};
	
	private static LocalDataManager dm;
	
	private LocalDataManager() {
	}
	
	public static LocalDataManager getInstance() {
		if (dm == null)
			dm = new LocalDataManager();
		return dm;
	}
	
	
	
	//save the user's captions to /sdcard/Elnevio/captions.db
	public void saveUserCaptions(List<Caption> captionList) {
		BufferedWriter bw = null;

		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		String lang = null;
		// lang ends up as the first non-blank language among the captions; a caption whose fields
		// fail to be put is left out of the array.
		for (Caption caption : captionList) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("cap_id", caption.getCapId());
				jsonObject.put("author", caption.getAuthor());
				jsonObject.put("count", caption.getCount());
				jsonObject.put("cap_text", caption.getText());
				
				if (lang == null ||lang.trim().length()==0 ) {
					lang = caption.getLang();
				}
				
				array.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			obj.put("lang", lang);
			obj.put("captexts", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		try {
			// mkdirs creates the folder when it is missing; its result is ignored, so a failure
			// shows up as the FileWriter exception below, and FileWriter replaces any earlier
			// file.
			new File("/sdcard/Elnevio").mkdirs();
			bw = new BufferedWriter(new FileWriter(new File("/sdcard/Elnevio/captions.db")));
			// toString emits the JSON without line breaks, which loadUserCaptions relies on by
			// reading only the first line.
			bw.write(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bw.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public List<Caption> loadUserCaptions() {
		List<Caption> captionList = new ArrayList<Caption>();
		
		try {
			// A missing file throws here, and the empty list is returned.
			BufferedReader br = new BufferedReader(new FileReader(new File("/sdcard/Elnevio/captions.db")));
			String str = br.readLine();

			try {
				JSONObject object = new JSONObject(str);
				
				// saveUserCaptions leaves "lang" out when no caption has one, as the server's own list
				String lang = object.optString("lang", null);
			
				JSONArray array = object.getJSONArray("captexts");
				for (int i=0; i<array.length(); i++) {
					// Each entry has its own try, so one bad entry is skipped and the rest still
					// load.
					try {
						JSONObject jsonObject = array.getJSONObject(i);
						Caption caption = new Caption();
						caption.setCapId(jsonObject.getInt("cap_id"));
						caption.setLang(lang);
						caption.setAuthor(jsonObject.getString("author"));
						caption.setCount(jsonObject.getInt("count"));
						caption.setText(jsonObject.getString("cap_text"));
						captionList.add(caption);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			br.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return captionList;
	}
	
	
	//read the bundled captions for the current language, falling back to English
	public List<Caption> getLocalCaptions(Context ct) {		
		// With a German locale, lang is "de" and the asset text-de.txt is opened; if that asset is
		// absent, text-en.txt is used.
		String lang = Locale.getDefault().getLanguage();
		
		InputStream is = null;
		try {
			is = ct.getAssets().open("text-"+lang+".txt");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				is = ct.getAssets().open("text-en.txt");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
		List<Caption> captionList = new ArrayList<Caption>();
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			// Every line of the asset becomes one Caption holding only its text, with no id,
			// author or lang; readLine returning null ends the loop.
			while (true) {
				String str = br.readLine();
				if (str != null) {
					Caption caption = new Caption();
					caption.setText(str);
					captionList.add(caption);
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return captionList;
	}
}
