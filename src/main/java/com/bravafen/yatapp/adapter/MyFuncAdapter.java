/*
 * Backs the user's own list of function entries, drawing a new item view per position with the
 * entry's name, its drawable, and a badge shown for every tag other than "0". Besides add and
 * mark-then-remove, it supports drag reordering. exchange moves an entry and records the drop
 * position, and the next draw of that position shows a blank label unless setShowDropItem(true)
 * was called. The list is shared by reference, and setListDate replaces it without notifying.
 */
package com.bravafen.yatapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.FuncItem;

import java.util.List;

public class MyFuncAdapter extends BaseAdapter {

    private static final String TAG = "MyFuncAdapter";
    private Context context;
    public List<FuncItem> funcList;
    private TextView item_text;
    /**
     * When true, the dropped entry keeps its label after exchange.
     */
    private boolean isItemShow = false;
    private boolean isChanged = false;

    /**
     * Drop index recorded by exchange; it is read only while isChanged is set.
     */
    private int holdPosition ;

    boolean isVisible = true;

    public int remove_position = -1;


    public MyFuncAdapter(Context context, List<FuncItem> funcList) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.activity_func_item, null);
        item_text = (TextView) view.findViewById(R.id.text_item);
        ImageView item_img = (ImageView) view.findViewById(R.id.img_item);
        ImageView img_tag = (ImageView) view.findViewById(R.id.img_tag);
        FuncItem func = getItem(position);
        item_text.setText(func.getFuncName());
        if (null != func.getFdDrawable()){
            item_img.setImageDrawable(func.getFdDrawable());
        }
        if (func.getImgTag().toString().equals("0")){
            img_tag.setVisibility(View.INVISIBLE);
        }else{
            img_tag.setImageResource(R.drawable.imgtag2);
            img_tag.setVisibility(View.VISIBLE);
        }
        // 拖动后的落点项暂不显示文字
        if (isChanged && (position == holdPosition) && !isItemShow) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
            isChanged = false;
        }
        if (!isVisible && (position == funcList.size() - 1)) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
        }
        if (remove_position == position) {
            item_text.setText("");
        }
        return view;
    }

    public void addItem(FuncItem func) {

        funcList.add(func);
        notifyDataSetChanged();
    }

    /**
     * Moves the entry at dragPostion to dropPostion. Dragging down inserts after the target before
     * removing, since the removal shifts later items: for [A,B,C,D,E] with 1→3, add(4,B) then
     * remove(1) gives [A,C,D,B,E]. Dragging up inserts first, which moves the original one place
     * right: 3→1 does add(1,D) then remove(4), giving [A,D,B,C,E].
     */
    public void exchange(int dragPostion, int dropPostion) {
        holdPosition = dropPostion;
        FuncItem funcitem = getItem(dragPostion);
        Log.d(TAG, "startPostion="+dragPostion+";endPosition="+dropPostion);
        if (dragPostion < dropPostion) {
            funcList.add(dropPostion + 1, funcitem);
            funcList.remove(dragPostion);
        }else {
            funcList.add(dropPostion, funcitem);
            funcList.remove(dragPostion + 1);
        }
        isChanged = true;
        notifyDataSetChanged();
    }

    public List<FuncItem> getFuncLst(){
        return this.funcList;
    }

    public void setRemove(int position) {
        remove_position = position;
        notifyDataSetChanged();
    }
    /**
     * Uses the index set by setRemove, which must lie inside funcList; the marker then resets to
     * -1.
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

    public void setShowDropItem(boolean show) {
        this.isItemShow = show;
    }
}
