package com.bravafen.yatapp.adapter;

import android.content.Context;

import com.bravafen.yatapp.bean.CliType;

import java.util.List;

/**
 * One text row per pick-list item, showing its name; the position is the index in the list.
 */
public class TextAdapter extends TextListAdapter {

    public TextAdapter(List<CliType> list, Context context) {
        super(list, context);
    }

    @Override
    protected String getText(int position) {
        return ((CliType) mList.get(position)).getName();
    }
}
