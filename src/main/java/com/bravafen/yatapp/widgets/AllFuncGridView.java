package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that shows all its cells at full height and does not scroll itself, so that several of
 * them can stack inside a scrolling page (the function groups of FuncActivity, the home cards).
 */
public class AllFuncGridView extends GridView {

    public AllFuncGridView(Context context) {
        super(context);
    }

    public AllFuncGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
