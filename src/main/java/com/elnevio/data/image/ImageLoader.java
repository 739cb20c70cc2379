package com.elnevio.data.image;

import android.content.Context;
import android.os.Environment;
import android.widget.ImageView;

/**
 * Shows thumbnails of the pictures in a folder of the external storage, through
 * LocalImageMaintain's reduced decode and ImageCacheManager's thumbnail cache.
 */
public class ImageLoader {
	private String folder;
	private LocalImageMaintain maintain = LocalImageMaintain.getInstance();

	public ImageLoader(Context ct, String folder) {
		this.folder = folder;
	}

	public void DisplayImage(String fileName, ImageView imageView) {
		// The key is the name without its last extension, "pic5.jpg" giving "pic5"; a name without
		// a dot throws.
		String key = fileName.substring(0, fileName.lastIndexOf("."));
		// folder is joined as given, so it needs a separator at both ends, like "/Elnevio/".
		maintain.addImage(key, Environment.getExternalStorageDirectory().getAbsolutePath() + folder + fileName);
		imageView.setImageBitmap(maintain.getLocalSaveImage(key, false));
	}
}
