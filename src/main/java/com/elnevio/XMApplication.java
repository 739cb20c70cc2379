/*
 * Application object that loads local captions synchronously at start-up, fetches online captions
 * on a background thread, and keeps a file path that CaptionsDetailActivity reads for camera
 * results.
 */
package com.elnevio;

import android.app.Application;

import com.elnevio.data.Caption;
import com.elnevio.data.HttpDataManager;
import com.elnevio.data.LocalDataManager;

import java.io.File;
import java.util.List;

public class XMApplication extends Application {

	private List<Caption> captionList;

	private List<Caption> onlineCaptionList;

	private File filePath;

	@Override
	public void onCreate() {

		super.onCreate();

		captionList = LocalDataManager.getInstance().getLocalCaptions(this);
		new Thread(new Runnable() {

			@Override
			public void run() {

				onlineCaptionList = HttpDataManager.getInstance().getAllCaptions(XMApplication.this);
			}
		}).start();
	}

	public List<Caption> getCaptionList() {
		return captionList;
	}

	public List<Caption> getOnlineCaptionList() {
		// Returns null until the background fetch started in onCreate has assigned the field.
		return onlineCaptionList;
	}

	public File getFilePath() {
		return filePath;
	}

	public void setFilePath(File filePath) {
		this.filePath = filePath;
	}

}
