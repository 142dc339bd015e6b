/*
 * Shows any list as plain black text rows built in code, with no layout file. Subclasses change
 * only the shown text by overriding getText, while the count, the item and the id come straight
 * from the list.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravafen.yatapp.tool.DataTools;

import java.util.List;

/**
 * One text row per list item, showing the item as text; the position is the index in the list.
 */
public class TextListAdapter extends BaseAdapter {
    protected List<?> mList;
    private Context mContext;

    public TextListAdapter(List<?> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be cast to TextView because this adapter only ever returns TextViews.
        // Styling happens only for new views, and the text is set on every call.
        TextView tvItem = (TextView) convertView;
        if (tvItem == null) {
            tvItem = new TextView(mContext);
            tvItem.setTextSize(16);
            tvItem.setTextColor(Color.BLACK);
            // 12 dp converted to pixels; the left padding is one and a half times that, so 18 dp
            // on the left against 12 dp on the other sides.
            int iPadding = DataTools.dip2px(mContext, 12);
            tvItem.setPadding(iPadding + iPadding / 2, iPadding, iPadding, iPadding);
        }
        tvItem.setText(getText(position));
        return tvItem;
    }

    /**
     * String.valueOf turns a null item into the text "null" instead of throwing.
     */
    protected String getText(int position) {
        return String.valueOf(mList.get(position));
    }
}
