/*
 * Lists one row for each entry of LocalDataManager.colors. Every row shows the same sample text in
 * that color, set in the font chosen under the "useFont" preferences. The item and the id are both
 * the position.
 */
package com.elnevio.data.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.elnevio.R;
import com.elnevio.data.LocalDataManager;

public class ColorAdapter extends BaseAdapter {
    private Context ct;
    Typeface defaultTypeface;

    public ColorAdapter(Context context) {
        ct = context;

        // The stored "pos" indexes LocalDataManager.fonts. An out-of-range index or an asset that
        // cannot load throws and falls back to Typeface.DEFAULT. The font is read once here, so a
        // later preference change shows only in a new adapter.
        SharedPreferences sp = ct.getSharedPreferences("useFont", Context.MODE_PRIVATE);
        int pos = sp.getInt("pos", 0);
        try {
            defaultTypeface = Typeface.createFromAsset(ct.getAssets(), LocalDataManager.fonts[pos]);
        } catch (Exception e) {
            defaultTypeface = Typeface.DEFAULT;
        }
    }

    @Override
    public int getCount() {
        return LocalDataManager.colors.length;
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
        checkedTextView.setTypeface(defaultTypeface);
        // The colors entries are color resource ids, resolved through the resources.
        checkedTextView.setTextColor(ct.getResources().getColor(LocalDataManager.colors[position]));
        return view;
    }

}
