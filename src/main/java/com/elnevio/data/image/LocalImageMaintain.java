/*
 * Every getInstance call builds a new instance, whose constructor scans the folder and maps each
 * dotted file name, minus its extension, to its full path in storePath. getAllKey lists only .jpg
 * files, newest first, and returns their names without extension. get and getLocalSaveImage look
 * in ImageCacheManager first, then decode from storePath and store the result there. deleteImage
 * removes the key's .jpg and its index entry.
 */
package com.elnevio.data.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes the *.jpg files in the Elnevio folder on external storage by file name without its
 * extension.
 */
public class LocalImageMaintain {
	/**
	 * Holds the most recently built instance; getInstance never returns an earlier one.
	 */
	private static LocalImageMaintain instance;
	private String localImageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Elnevio/";
	protected Map<String, String> storePath = new HashMap<String, String>();
	
	/**
	 * Errors from init are dropped, leaving whatever part of the index was already filled.
	 */
	private LocalImageMaintain() {
		try {
			init();
		} catch (Exception e) {
		}
	}
	public static LocalImageMaintain getInstance() {
		instance = new LocalImageMaintain();
		return instance;
	}
	
	public String getLocalImageDir() {
		File dir = new File(localImageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return localImageDir;
	}

	public void addImage(String key, String storePath) {
		this.storePath.put(key, storePath);
	}
	
	private void init() {
        File dir = new File(localImageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
	        File[] files = dir.listFiles();
	        // A null listing throws here and is caught below, leaving the index empty.
	        for (File file : files) {
	        	// A name with no '.' (a folder, say) has no key and is skipped.
	        	if (file.getName().lastIndexOf(".") < 0) {
	        		continue;
	        	}
	        	String key = file.getName().substring(0, file.getName().lastIndexOf("."));
	            storePath.put(key, localImageDir + file.getName());
	        }
        } catch(Exception e ){
        	e.printStackTrace();
        }
    }
	
	public List<String> getAllKey() {
		File dir = new File(localImageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		List<File> lstFile = new ArrayList<File>();
		try {
			// A null listing makes addAll throw; the catch leaves the list empty, so an empty key
			// list is returned.
			Collections.addAll(lstFile, dir.listFiles(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String name) {
					// Matches any name ending in ".jpg", so each has a key before its dot.
					return name.toLowerCase().endsWith(".jpg");
				}
			}));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Collections.sort (lstFile,new Comparator<File>() {

			@Override
			public int compare(File first, File second) {
				int result = 0;
				try {
					// Newer files sort first: second newer than first gives 1; equal times give
					// -1.
					result = (second.lastModified() - first.lastModified() > 0) ? 1 : -1;
				} catch (Exception e) {
				}
				return result;
			}
		});
		
		List<String> keyList = new ArrayList<String>();
		for(File f : lstFile) {
			keyList.add(f.getName().substring(0, f.getName().lastIndexOf(".")));
		}
		return keyList;
	}
	
	public Bitmap get(String key) {
		// ImageCache looks only for files named exactly the key or the key with a size suffix, so
		// a file known as key plus ".jpg" is decoded below from storePath.
		Bitmap bitmap = ImageCacheManager.getBigImage(key);
		if(bitmap == null) {
			try {
				// The decoded result is cached even when it is null.
				bitmap = BitmapFactory.decodeFile(storePath.get(key));
	            ImageCacheManager.putBigImage(key, bitmap);
			} catch (Exception e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
	public Bitmap getLocalSaveImage(String key,boolean getBigImage) {
		Bitmap bitmap = null;
		if(getBigImage)
			bitmap = ImageCacheManager.getBigImage(key);
		else
			bitmap = ImageCacheManager.getThumbnail(key);
		
		if(bitmap == null) {
			try {
				BitmapFactory.Options options=new BitmapFactory.Options(); 
				// Used only for thumbnails. The decoder rounds it down to a power of two, 4, so a
				// 3000x2000 photo decodes at about 750x500.
				options.inSampleSize = 6; 
				if(getBigImage) {
					bitmap = BitmapFactory.decodeFile(storePath.get(key));
		            ImageCacheManager.putBigImage(key, bitmap);
				} else {
					bitmap = BitmapFactory.decodeFile(storePath.get(key), options);
		            ImageCacheManager.putThumbnail(key, bitmap);
				}
			} catch (Exception e) {
				bitmap = null;
			}
		}
		return bitmap;
	}
	
	/**
	 * The delete result is ignored, and bitmaps already cached in ImageCacheManager for this key
	 * stay there.
	 */
	public void deleteImage(String key) {
		File f = new File(localImageDir + key + ".jpg");
		f.delete();
		storePath.remove(key);
	}
}
