package com.bravafen.yatapp.widgets.Charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Line chart view of the chart screen, which keeps a field of this type but draws its figures
 * with BarChartView.
 */
public class LineChartView extends View {

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
