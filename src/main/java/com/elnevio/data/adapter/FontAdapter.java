/*
 * Lists one row for each LocalDataManager.fonts asset path, showing the same black sample text set
 * in that font so the fonts can be compared. The item and the id are both the position.
 */
package com.elnevio.data.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elnevio.R;
import com.elnevio.data.LocalDataManager;

public class FontAdapter extends BaseAdapter {
    private Context ct;

    public FontAdapter(Context context) {
        ct = context;
    }

    @Override
    public int getCount() {
        return LocalDataManager.fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(ct).inflate(android.R.layout.simple_list_item_single_choice, null);
        CheckedTextView checkedTextView = view.findViewById(android.R.id.text1);
        checkedTextView.setText(R.string.str_font_name);
        checkedTextView.setTextColor(ct.getResources().getColor(R.color.black));
        // A font asset that fails to load is logged, and its row keeps the default typeface.
        try {
            Typeface typeFace = Typeface.createFromAsset(ct.getAssets(), LocalDataManager.fonts[position]);
            checkedTextView.setTypeface(typeFace);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

}
