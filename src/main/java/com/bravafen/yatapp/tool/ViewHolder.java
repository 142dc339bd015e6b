package com.bravafen.yatapp.tool;

import android.util.SparseArray;
import android.view.View;

/**
 * Per-row view cache for list adapters: the child views found in a row are kept in a SparseArray
 * stored as the row view's tag, so each id is looked up with findViewById only once per row view.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
