/*
 * Lists the user's captions, each row with its own confirm overlay for deleting it. Pressing
 * delete shows that row's overlay and hides the one opened before, but only while the network is
 * up and no deletion is pending. Confirming removes the caption from the shared list, refreshes,
 * saves the list locally, then deletes it on the server in a background thread. The result goes to
 * the handler, which toasts and clears isCommitting so another deletion can start.
 */
package com.elnevio.data.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevio.R;
import com.elnevio.data.Caption;
import com.elnevio.data.HttpDataManager;
import com.elnevio.data.LocalDataManager;
import com.elnevio.utils.NetworkTools;

import java.util.Iterator;
import java.util.List;

public class CaptionAdapter extends BaseAdapter
{
	private Context ct;
	private List<Caption> captionList;
	/**
	 * Message codes the worker thread sends to the handler; success also carries the caption id in
	 * arg1, failure carries nothing.
	 */
	private final int deleteCaptionSuccess = 5;
	private final int deleteCaptionFailed = 6;
	private Handler handler;
	/**
	 * Set when a deletion is confirmed and cleared when the handler gets a result; delete presses
	 * are ignored while it is set.
	 */
	private boolean isCommitting;
	/**
	 * Overlay of the row opened last, hidden when another row's overlay opens.
	 */
	private RelativeLayout rlPreDialog;
	
	public CaptionAdapter(Context context, List<Caption> list)
	{
		ct = context;
		captionList = list;
		// Created with no Looper, so it runs on the thread that builds the adapter; the toasts and
		// the flag reset run there.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case deleteCaptionSuccess:
					Toast.makeText(ct, R.string.str_toast_delete_success, Toast.LENGTH_SHORT).show();
					break;
				case deleteCaptionFailed:
					Toast.makeText(ct, R.string.str_toast_delete_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				// Cleared for any message code, so a failed delete also unblocks the UI.
				isCommitting = false;
			}
		};
	}
	
	public boolean isCommitting() {
		return isCommitting;
	}

	public void setCommitting(boolean isCommitting) {
		this.isCommitting = isCommitting;
	}
	
	public List<Caption> getCaptionList() {
		return captionList;
	}
	public void setCaptionList(List<Caption> captionList) {
		this.captionList = captionList;
	}
	@Override
	public int getCount() {
		return captionList.size();
	}
	@Override
	public Object getItem(int position) {
		return captionList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call and convertView is not reused, so each row's
		// listeners belong to this row's caption only.
		View view = LayoutInflater.from(ct).inflate(R.layout.user_caption_item, null);
		
		TextView tvText = view.findViewById(R.id.tvCaption);
		TextView tvCount = view.findViewById(R.id.tvCount);
		Button btnDelete = view.findViewById(R.id.btnDelete);
		Button btnSure = view.findViewById(R.id.btnSure);
		Button btnCancel = view.findViewById(R.id.btnCancel);
		final RelativeLayout rlDialog = view.findViewById(R.id.rlDialog);
		Caption caption = captionList.get(position);
		// The listeners capture the id rather than the position, because positions shift once a
		// caption is removed.
		final int capId = caption.getCapId();
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlDialog.setVisibility(View.GONE);
				isCommitting = true;
				Toast.makeText(ct, R.string.str_toast_deleting, Toast.LENGTH_SHORT).show();
				// Removes only the first caption with this id; the break stops iterating right
				// after the removal.
				Iterator<Caption> ite = captionList.iterator();
				while (ite.hasNext()) {
					Caption current = ite.next();
					if (capId == current.getCapId()) {
						ite.remove();
						break;
					}
				}
				notifyDataSetChanged();
				// Saved before the server answers, so the caption is gone locally even when the
				// server delete fails.
				LocalDataManager.getInstance().saveUserCaptions(captionList);
				new Thread(new Runnable() {
					@Override
					public void run() {
						boolean isSuccess = HttpDataManager.getInstance().deleteCaption(ct, capId);
						if (isSuccess) {
							Message mes = handler.obtainMessage();
							mes.what = deleteCaptionSuccess;
							mes.arg1 = capId;
							handler.sendMessage(mes);
						} else {
							handler.sendEmptyMessage(deleteCaptionFailed);
						}
					}
				}).start();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlDialog.setVisibility(View.GONE);
			}
		});
		tvText.setText(caption.getText());
		tvCount.setText(String.valueOf(caption.getCount()));
		// Opening an overlay needs a connection and no pending deletion; otherwise the press only
		// toasts or does nothing.
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (NetworkTools.isNetworkConnected(ct)) {
					if (!isCommitting()) {
						if (rlPreDialog != null) {
							rlPreDialog.setVisibility(View.INVISIBLE);
						}
						rlDialog.setVisibility(View.VISIBLE);
						rlPreDialog = rlDialog;
					}
                } else {
    				Toast.makeText(ct, R.string.str_toast_network_error, Toast.LENGTH_SHORT).show();
                }
			}
		});
		return view;
	}

}
