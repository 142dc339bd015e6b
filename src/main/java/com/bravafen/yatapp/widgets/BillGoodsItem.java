/*
 * Lays out a list of strings as a vertical stack of rows with two equal-width TextViews each,
 * filled left to right in list order. Only the list constructor builds content; the others create
 * an empty container.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class BillGoodsItem extends LinearLayout {

    public BillGoodsItem(Context context) {
        super(context);
    }

    public BillGoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BillGoodsItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BillGoodsItem(Context context, List<String> list) {
        super(context);
        LayoutParams lparamTop = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lparamTop);
        this.setOrientation(LinearLayout.VERTICAL);

        // Zero width with weight 1 splits a row evenly, and a lone last item takes the whole row.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        // Builds size/2 + 1 rows. Five items give three rows of 2, 2 and 1, four items also give
        // three rows with the last one empty, and an empty list gives one empty row.
        for (int i = 0; i < list.size() / 2 + 1; i++) {
            LinearLayout lay = new LinearLayout(context);
            lay.setLayoutParams(lparamTop);
            for (int j = 0; j < 2; j++) {
                if ((i * 2 + j) == list.size()) {
                    break;
                }
                TextView tv = new TextView(context);
                tv.setText(list.get(i * 2 + j));
                tv.setLayoutParams(lp);
                lay.addView(tv);
            }
            this.addView(lay);
        }

    }
}
