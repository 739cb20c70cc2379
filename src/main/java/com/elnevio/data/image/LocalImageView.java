/*
 * Shows the saved-image list after inflation, since showView looks up its children by id. The
 * first showView creates the handler, which keeps that call's waitDialog and tvTip. When no
 * non-empty key list is held, or dataIsChanged is set, showView shows waitDialog and loads keys on
 * a background thread; the handler then builds the adapter. A deleteSuccess message reloads the
 * keys into the existing adapter. Every message the handler gets dismisses waitDialog.
 */
package com.elnevio.data.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevio.R;

import java.util.List;

public class LocalImageView extends RelativeLayout {
    private ListView listView;
    private RelativeLayout manageTitleLayout;
    int loadSuccess = 0;
    int loadFailed = 1;
    Handler handler;
    List<String> imageKeyList;
    LocalImageAdapter localImageAdapter;
    /**
     * Static, so it is shared by every instance; setting it makes the next showView drop the held
     * list and reload.
     */
    public static boolean dataIsChanged = false;
    /**
     * Message code handled below; the handler reaches LocalImageAdapter through its constructor.
     */
    public static int deleteSuccess = 3;
    Context ct;

    public LocalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ct = context;
    }

    public void showView(final ProgressDialog waitDialog, final TextView tvTip) {
        listView = findViewById(R.id.manageList);
        manageTitleLayout = findViewById(R.id.manageTitleLayout);
        // Tapping the title scrolls the list back to the top.
        manageTitleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == loadSuccess) {
                        loadViewData(tvTip);
                    } else if (msg.what == loadFailed) {
                        Toast.makeText(ct, "Load failed", Toast.LENGTH_SHORT).show();
                    } else if (msg.what == deleteSuccess) {
                        // Reloads keys on the main thread, which rescans the folder.
                        imageKeyList = LocalImageMaintain.getInstance().getAllKey();
                        localImageAdapter.setImageKeyList(imageKeyList);
                        localImageAdapter.notifyDataSetChanged();
                    }
                    waitDialog.dismiss();
                }
            };
        }
        if (dataIsChanged) {
            imageKeyList = null;
            dataIsChanged = false;
        }
        // A non-empty list already held is only shown again; an empty one is reloaded on every
        // call.
        if (imageKeyList != null && imageKeyList.size() > 0) {
            this.setVisibility(View.VISIBLE);
        } else {
            waitDialog.show();

            new Thread(new Runnable() {
                public void run() {
                    imageKeyList = LocalImageMaintain.getInstance().getAllKey();
                    if (imageKeyList != null) {
                        Message msg = handler.obtainMessage();
                        msg.what = loadSuccess;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(loadFailed);
                    }
                }
            }).start();

        }

    }

    private void loadViewData(TextView tvTip) {
        localImageAdapter = new LocalImageAdapter(ct, imageKeyList, handler);
        listView.setAdapter(localImageAdapter);
        this.setVisibility(View.VISIBLE);
        // The tip is shown for an empty list and is never hidden again here.
        if (imageKeyList.size() == 0) {
            if (tvTip != null) {
                tvTip.setVisibility(View.VISIBLE);
            }
        }
    }

}
