package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the user's own functions (home page, FuncActivity): all its cells at full height
 * inside the scrolling page. Its tag is "1" while FuncActivity edits the list, else "0".
 */
public class MyFuncGridView extends GridView {

    public MyFuncGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
