/*
 * Turns a list of function entries into the query page's menu rows. getView inflates listitem_stat
 * anew for each position and reveals only the part of that row that the entry's kind selects. The
 * list is kept as passed, so its size and order give the rows' count and order.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.FuncItem;

import java.util.List;

/**
 * The query page's list (StatFragment): a menu entry of kind "1" is a group title, "2" a function
 * with its icon and name, "3" a gap between groups.
 */
public class StatFragmentAdapter extends BaseAdapter {
    private List<FuncItem> funcList;
    private Context context;

    public StatFragmentAdapter(List<FuncItem> funcList, Context context) {
        this.funcList = funcList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return funcList.size();
    }

    @Override
    public FuncItem getItem(int position) {
        return funcList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so every call inflates a fresh row and nothing set for an
        // earlier entry can carry over into this one.
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_stat, parent, false);
        FuncItem func = getItem(position);
        TextView tvGroup = (TextView) view.findViewById(R.id.tv_group);
        View layFunc = view.findViewById(R.id.lay_func);
        View line = view.findViewById(R.id.line);
        // The kind must not be null, because a switch on a String throws on null. Any kind other
        // than "1" or "2" falls to the default and shows only the separator line.
        switch (func.getFunKind()) {
            case "1":
                tvGroup.setText(func.getFuncName());
                tvGroup.setVisibility(View.VISIBLE);
                break;
            case "2":
                ((TextView) view.findViewById(R.id.text_item)).setText(func.getFuncName());
                // The icon is replaced only when the entry has a drawable; otherwise the image the
                // layout declares stays.
                if (null != func.getFdDrawable()) {
                    ((ImageView) view.findViewById(R.id.img_item)).setImageDrawable(func.getFdDrawable());
                }
                layFunc.setVisibility(View.VISIBLE);
                break;
            default:
                line.setVisibility(View.VISIBLE);
                break;
        }
        return view;
    }
}
