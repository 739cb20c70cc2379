/*
 * Shows a form for writing a caption of up to 70 characters, a list of the user's captions and a
 * live count of characters left. On creation it shows the captions saved on the device. A
 * background thread then fetches the user's captions from the server and posts a message, so the
 * list is swapped on the handler's thread. Submitting runs on another thread. Its result message
 * adds the new caption to the front of the list, saves the list on the device, and keeps the
 * author and any unsent text in preferences as a draft. Tapping a caption opens a dialog that
 * offers the gallery or the camera.
 */
package com.elnevio.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevio.R;
import com.elnevio.XMApplication;
import com.elnevio.data.Caption;
import com.elnevio.data.HttpDataManager;
import com.elnevio.data.LocalDataManager;
import com.elnevio.data.adapter.CaptionAdapter;
import com.elnevio.utils.ButtonClickTools;
import com.elnevio.utils.NetworkTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CaptionPageFragment extends Fragment implements View.OnClickListener {

	private Button btnSubmit;
	private ListView lvCaption;
	private EditText etAuthor;
	private EditText etContent;
	private CaptionAdapter captionAdapter;
	/**
	 * List the adapter shows. It starts as the captions stored on the device, is replaced by a
	 * copy of the online list, and each new submission is added to its front.
	 */
	private List<Caption> showCaptionList;
	/**
	 * Written by the fetch thread and read by the handler only after the success message arrives.
	 */
	private List<Caption> onLineCaptionList;
	private Handler handler;
	/**
	 * Caption last tapped in the list, returned by getCaption.
	 */
	private Caption caption;
	private SharedPreferences sp;

	private TextView tvNum;

	/**
	 * author and content hold the values of the submit in progress; the handler reads them again
	 * to build the caption and the draft.
	 */
	private String author;
	private String content;

	/**
	 * Id returned by the last submit, where -1 means failure. It is set on the submit thread
	 * before the message is sent, so the handler reads the new value.
	 */
	private int capId = -1;
	/**
	 * Message codes that the worker threads send to the handler.
	 */
	private final int getUserCaptionSuccess = 1;
	private final int getUserCaptionFailed = 2;
	private final int submitCaptionSuccess = 3;
	private final int submitCaptionFailed = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.create_caption, container,
				false);

		findViews(mainView);
		setViews();
		return mainView;
	}

	private void findViews(View view) {
		this.etAuthor = view.findViewById(R.id.etAuthor);
		this.etContent = view.findViewById(R.id.etContent);
		this.btnSubmit = view.findViewById(R.id.btnSubmit);
		this.lvCaption = view.findViewById(R.id.lvCaption);
		this.tvNum = view.findViewById(R.id.tvCount);
	}

	private void setViews() {
		this.btnSubmit.setOnClickListener(this);
		// captionAdapter was built in onCreate, which runs before onCreateView, so it is set here.
		this.lvCaption.setAdapter(captionAdapter);
		this.lvCaption.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				caption = showCaptionList.get(position);
				// A tap on a caption whose id is 0, or a tap while the adapter reports it is
				// committing, opens no dialog.
				if (caption.getCapId() == 0
						|| captionAdapter.isCommitting()) {
					// 此时点击文字不处理
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle(R.string.str_title_preview).setMessage(
							R.string.str_mes_preview);
					builder.setPositiveButton(R.string.str_btn_gallery,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									ButtonClickTools.doSelectImageFromLocal(CaptionPageFragment.this, getActivity());
								}
							}).setNeutralButton(R.string.str_btn_camera,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									XMApplication application = (XMApplication) getActivity().getApplication();
									// Each photo gets a file named by the current time in
									// milliseconds. The path is kept on the application object so
									// code handling the camera result can open the same file.
									new File("/sdcard/DCIM/Camera").mkdirs();
									application.setFilePath(new File("/sdcard/DCIM/Camera/" + System.currentTimeMillis() + ".jpg"));
									ButtonClickTools.doTakePhoto(CaptionPageFragment.this, application.getFilePath(), getActivity());
								}
							}).setNegativeButton(R.string.str_btn_cancel, null);
					builder.show();
				}
			}
		});
		// Restores the draft from an earlier submit; both fields default to empty on first use.
		this.etAuthor.setText(sp.getString("author", ""));
		this.etContent.setText(sp.getString("content", ""));
		etContent.requestFocus();

		this.etAuthor.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					etAuthor.setBackgroundResource(R.drawable.et_nick_name_f);
				} else {
					etAuthor.setBackgroundResource(R.drawable.et_nick_name_n);
				}
			}
		});

		// The counter starts at the 70-character limit and is set again after every edit.
		tvNum.setText("70");
		etContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, 64 characters leaves 6.
				int number = 70 - s.length();
				tvNum.setText("" + number);
				
				/*取得光标位置*/
				selectionStart = etContent.getSelectionStart();
				selectionEnd = etContent.getSelectionEnd();
				
				// When an edit takes the text past 70 characters, the characters from just before
				// the cursor to the selection end are deleted. The text is then set again and the
				// cursor is put back.
				if (temp.length() > 70) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					etContent.setText(s);
					etContent.setSelection(tempSelection);
				}

			}
		});
	}

	/**
	 * Runs in onCreate, so the activity is attached for the adapter and preferences. It also runs
	 * before onCreateView, which uses both.
	 */
	private void initializeData() {
		/* 获取在本地存储的用户提交列表 */
		showCaptionList = LocalDataManager.getInstance().loadUserCaptions();
		captionAdapter = new CaptionAdapter(getActivity(), showCaptionList);
		sp = getActivity().getSharedPreferences("tmpCaption",
				Context.MODE_PRIVATE);
		// This handler is made on the thread running onCreate, so handleMessage runs there and may
		// touch views; the network threads only post message codes to it. Its toasts use the
		// application, as the fragment may have left its activity by the time a submit ends.
		final Context appContext = getActivity().getApplicationContext();
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case getUserCaptionSuccess:// 获取配文成功 ，先显示最近的用户配文
					// Only a non-empty online list reaches this case; on failure the stored list
					// stays on screen.
					refreshListPage();
					break;
				case getUserCaptionFailed:
					break;
				case submitCaptionSuccess:
					// 如果提交成功，需要给配文加入标记，直接刷新界面
					Caption caption = new Caption();
					caption.setCapId(capId);
					caption.setAuthor(author);
					caption.setText(content);
					caption.setCount(1);
					caption.setLang(Locale.getDefault().getLanguage());
					showCaptionList.add(0, caption);
					captionAdapter.setCaptionList(showCaptionList);
					captionAdapter.notifyDataSetChanged();
					
					/* 保存到存储列表里面 */
					LocalDataManager.getInstance().saveUserCaptions(showCaptionList);
					
					Toast.makeText(appContext,
							R.string.str_toast_submit_success, Toast.LENGTH_LONG)
							.show();
					enableSubmitBtn();
					// 清空内容
					etContent.setText("");
					// The author is kept for next time, while the sent text is cleared from the
					// draft.
					sp.edit().putString("author", author).putString("content", "").commit();
					break;
				case submitCaptionFailed:
					Toast.makeText(appContext,
							R.string.str_toast_submit_failed, Toast.LENGTH_LONG)
							.show();
					enableSubmitBtn();
					// 保存内容
					sp.edit().putString("author", author).putString("content", content).commit();
					break;
				}
			}

		};
		// 获取最新用户列表的时候就显示
		getOnlineCaptions();
	}

	private void getOnlineCaptions() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				onLineCaptionList = HttpDataManager.getInstance().getUserCaption(getActivity());
				// An empty result counts as failure and leaves the shown list unchanged.
				if (onLineCaptionList.size() > 0) {
					handler.sendEmptyMessage(getUserCaptionSuccess);
				} else {
					handler.sendEmptyMessage(getUserCaptionFailed);
				}
				
			}
		}).start();
	}

	private void refreshListPage() {
		// Copying means later additions change only the shown list, not onLineCaptionList. The
		// stored list is replaced, not merged.
		List<Caption> tmpList = new ArrayList<Caption>();
		tmpList.addAll(onLineCaptionList);
		showCaptionList = tmpList;
		captionAdapter.setCaptionList(showCaptionList);
		captionAdapter.notifyDataSetChanged();
	}

	/**
	 * 可点击提交
	 */
	private void enableSubmitBtn() {
		btnSubmit.setClickable(true);
		btnSubmit.setBackgroundResource(R.drawable.btn_submit_n);
	}

	/**
	 * 不可提交
	 */
	private void disableSubmitBtn() {
		// Blocks repeat taps while the submit thread runs; the handler makes the button clickable
		// again on either result.
		btnSubmit.setClickable(false);

		// 让软件盘消失
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etAuthor.getWindowToken(), 0); // 强制隐藏键盘
		imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0); // 强制隐藏键盘
		btnSubmit.setBackgroundResource(R.drawable.btn_submit_p);
	}

	/**
	 * Keeps the first line break and joins any later lines with spaces, so the text has at most
	 * two lines. For example, "a\nb\nc\nd" becomes "a\nb c d". Text with one or two lines is
	 * returned as it is.
	 */
	private String handleMes(String mes) {
		StringBuilder sb = new StringBuilder();
		String[] strs = mes.split("\n");
		if (strs.length > 2) {
			for (int i = 0; i < strs.length; i++) {
				if (i == 0) {
					sb.append(strs[i]);
				} else if (i == 1) {
					sb.append("\n").append(strs[i]);
				} else {
					sb.append(" ").append(strs[i]);
				}
			}
		} else {
			sb.append(mes);
		}
		return sb.toString();
	}

	private void clickSubmitBtn() {
		// Checks run in order: network, then empty content. Either one stops the submit before any
		// field changes; an empty author is allowed.
		if (!NetworkTools.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), R.string.str_toast_network_error,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (this.etContent.getText() == null
				|| this.etContent.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), R.string.str_toast_empty_content,
					Toast.LENGTH_SHORT).show();
			return;
		}
		this.author = this.etAuthor.getText().toString();
		this.content = this.etContent.getText().toString();
		// 最后对不符合要求的继续处理
		this.content = handleMes(this.content);

		Toast.makeText(getActivity(), R.string.str_toast_submitting,
				Toast.LENGTH_SHORT).show();
		// 进入提交状态
		disableSubmitBtn();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Gives the new caption id, or -1 when the submit failed.
				int retCapId = HttpDataManager.getInstance().submitCaption(
						getActivity(), author, content);
				capId = retCapId;

				if (retCapId != -1) {
					handler.sendEmptyMessage(submitCaptionSuccess);
				} else {
					handler.sendEmptyMessage(submitCaptionFailed);
				}
			}
		}).start();

	}

	private void showPreviewPage() {
		capId = caption.getCapId();
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener.
		switch (v.getId()) {
		case R.id.btnSubmit:
			clickSubmitBtn();
			break;
		default:
			break;
		}
	}

	public Caption getCaption() {
		return caption;
	}

}
