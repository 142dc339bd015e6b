/*
 * A divider view built in code. linetype 2 gives a full-width band in the bg color whose height
 * DataTools.dip2px derives from 10.0F, and any other value gives a 2-pixel line in the line color.
 * The XML constructors apply no size or color.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.tool.DataTools;

public class ViewLine extends View {
    public ViewLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ViewLine(Context context,int linetype) {
        super(context);
        LinearLayout.LayoutParams lparam;
        if(linetype==2){
            lparam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DataTools.dip2px(context,10.0F));
            this.setBackgroundResource(R.color.bg);
        }else {
            // LayoutParams take raw pixels, so this line stays 2 pixels and looks thinner on
            // denser screens.
            lparam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 2);
            this.setBackgroundResource(R.color.line);
        }
        // The params are LinearLayout ones and fix the width to MATCH_PARENT, so the divider
        // always fills the width of its row.
        this.setLayoutParams(lparam);
    }

    public ViewLine(Context context, AttributeSet attrs, int defStyleAttr) {
        // The passed defStyleAttr is handed on to View.
        super(context, attrs, defStyleAttr);
    }
}
