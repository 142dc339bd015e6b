/*
 * Backs a list or grid of function entries held in funcList. Each getView call inflates a new item
 * view showing the entry's name, its drawable when it has one, and a badge picked from its image
 * tag. The list is shared by reference through the public field and getFuncList. setListDate swaps
 * the list without notifying, so callers refresh afterwards. A label is blanked for the one
 * position marked by setRemove, which remove then deletes, and for the last entry while isVisible
 * is false.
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

public class AllFuncAdapter extends BaseAdapter{
    private Context context;
    public List<FuncItem> funcList;
    private TextView item_text;
    boolean isVisible = true;
    /**
     * Index whose label is blanked and that remove deletes; -1 marks no position.
     */
    public int remove_position = -1;


    public AllFuncAdapter(Context context, List<FuncItem> funcList) {
        this.context = context;
        this.funcList = funcList;
    }

    @Override
    public int getCount() {
        return funcList == null ? 0 : funcList.size();
    }

    @Override
    public FuncItem getItem(int position) {
        return funcList != null && funcList.size() != 0 ? funcList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh item view is inflated on every call.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_func_item, null);
        item_text = (TextView) view.findViewById(R.id.text_item);

        FuncItem func = getItem(position);
        ImageView img_tag = (ImageView) view.findViewById(R.id.img_tag);
        ImageView item_img = (ImageView) view.findViewById(R.id.img_item);
        item_text.setText(func.getFuncName());
        if (null != func.getFdDrawable()){
            item_img.setImageDrawable(func.getFdDrawable());
        }
        // Tag "0" hides the badge and tags "1" and "2" pick their drawables; any other tag leaves
        // the badge as the layout defines it.
        switch(func.getImgTag().toString()){
            case "0":
                img_tag.setVisibility(View.INVISIBLE);
                break;
            case "1":
                img_tag.setImageResource(R.drawable.imgtag1);
                img_tag.setVisibility(View.VISIBLE);
                break;
            case "2":
                img_tag.setImageResource(R.drawable.imgtag3);
                img_tag.setVisibility(View.VISIBLE);
                break;
        }
        if (!isVisible && (position == funcList.size()-1)){
            item_text.setText("");
        }
        if (remove_position == position) {
            item_text.setText("");
        }
        return view;
    }

    public List<FuncItem> getFuncList(){
        return this.funcList;
    }

    public void addItem(FuncItem func) {

        funcList.add(func);
        notifyDataSetChanged();
    }

    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }
    /**
     * Needs a prior setRemove with an index inside funcList. Afterwards the marker returns to -1,
     * so no label stays blank.
     */
    public void remove() {
        funcList.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }

    public void setListDate(List<FuncItem> list) {
        funcList = list;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
