/*
 * Shows saved JPEG images two to a row. Row p shows keys 2p and 2p+1; when the count is odd, the
 * last row's right slot is left white and not clickable. Keys come without ".jpg", which is added
 * both for display and when a click opens the file in an external viewer.
 */
package com.elnevio.data.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnevio.R;

import java.io.File;
import java.util.List;

public class LocalImageAdapter extends BaseAdapter {
	Context ct;
	List<String> imageKeyList;
	Handler handler;
	private ImageLoader imageLoader;
	
	public LocalImageAdapter(Context ct, List<String> imageKeyList, Handler hd) {
		this.ct = ct;
		this.imageKeyList = imageKeyList;
		this.handler = hd;
		this.imageLoader = new ImageLoader(ct, "/Elnevio/");
	}

	public void setImageKeyList(List<String> imageKeyList) {
		this.imageKeyList = imageKeyList;
	}

	// two images per row
	@Override
	public int getCount() {
		// Rows round up: 5 keys give (5-1)/2+1 = 3 rows and 4 keys give 3/2+1 = 2; an empty list
		// gives 0.
		return imageKeyList.size() == 0 ? 0 : (imageKeyList.size() - 1) / 2 + 1;
	}
	
	@Override
	public Object getItem(int position) {
		return imageKeyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.err.println("size:" + imageKeyList.size());
		View view = LayoutInflater.from(ct).inflate(R.layout.saved_image_view, null);
		ImageView mainAlbumIvLeft = view.findViewById(R.id.mainLocalIvLeft);
		ImageView mainAlbumIvRight = view.findViewById(R.id.mainLocalIvRight);
		// Left image index: row 2 starts at key 4.
		int current = position * 2;
		try {
			// Left-slot failures, such as a bad index, are logged and the row is still returned.
			imageLoader.DisplayImage(imageKeyList.get(current) + ".jpg", mainAlbumIvLeft);
			setImageClickEvent(mainAlbumIvLeft, current);
		} catch (Exception e) {
			 e.printStackTrace();
		} 
		int nextPos = current + 1;
		if(nextPos < imageKeyList.size()) {
			imageLoader.DisplayImage(imageKeyList.get(nextPos) + ".jpg", mainAlbumIvRight);
			setImageClickEvent(mainAlbumIvRight, nextPos);
		} else {
			mainAlbumIvRight.setBackgroundColor(Color.WHITE);
			mainAlbumIvRight.setClickable(false);
		}
		
		return view;
	}

	private void setImageClickEvent(ImageView imageView, final int pos) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The path comes from LocalImageMaintain's folder; each getInstance call there
				// builds a new instance that rescans the folder.
				File f = new File (LocalImageMaintain.getInstance().getLocalImageDir() + imageKeyList.get(pos) + ".jpg");
		        try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f), "image/*");
					ct.startActivity(intent);
		        } catch (Exception ex) {
			         ex.printStackTrace();
			     }
			}
		});
	}
	
}
