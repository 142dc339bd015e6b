package com.bravafen.yatapp.ui.stat;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.tool.DataTools;
import com.bravafen.yatapp.ui.ChartsActivity;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The yearly chart's bars: 6 of the 12 months at once, the rest scrolled to, a month without sales as 0. */
public class StatChartTest extends AppTestBase {
	private static final int WIDTH = 600, HEIGHT = 400;

	/** ChartsActivity as StatYearDetailActivity opens it: name, type 3 and year, the goods' row through setTypeRow. */
	private static ChartsActivity chart(Double[] money, Double[] num) {
		DataTable table = new DataTable("stat_year_goods");
		for (int i = 1; i <= 12; i++) {
			table.getColumns().add("M" + i, Double.class);
			table.getColumns().add("N" + i, Double.class);
		}
		DataRow row = table.addNewRow();
		for (int i = 0; i < 12; i++) {
			row.setField("M" + (i + 1), money[i]);
			row.setField("N" + (i + 1), num[i]);
		}
		AppDataAccess.getInstance().setTypeRow(row);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartsActivity.class).putExtra("name", "饼干").putExtra("type", 3).putExtra("year", 2026);
		ChartsActivity chart = Robolectric.buildActivity(ChartsActivity.class, intent).setup().get();
		View bars = chart.findViewById(R.id.barView);
		bars.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		bars.layout(0, 0, WIDTH, HEIGHT);
		return chart;
	}

	/** The top of the bar drawn in each of the 6 slots (100 px wide), -1 where there is none. */
	private static List<Integer> barTops(ChartsActivity chart) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		chart.findViewById(R.id.barView).draw(new Canvas(bitmap));
		List<Integer> tops = new ArrayList<Integer>();
		for (int slot = 0; slot < 6; slot++) {
			int top = -1;
			for (int y = 0; y < HEIGHT && top == -1; y++)
				if (bitmap.getPixel(slot * 100 + 50, y) == Color.parseColor("#1E88E5"))
					top = y;
			tops.add(top);
		}
		return tops;
	}

	/** The top of a bar of value v when the largest is max: the bars stand on the labels and reach up to the value text. */
	private static int top(double v, double max) {
		int text = DataTools.dip2px(RuntimeEnvironment.getApplication(), 12);
		int bottom = HEIGHT - 2 * text;
		return (int) Math.round(bottom - v / max * (bottom - 2 * text));
	}

	private static void drag(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, to, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, 200, 0));
	}

	@Test
	public void monthlyBarsScrollAndSwitchToQuantity() throws Exception {
		Double[] money = {100.0, null, 50.0, 0.0, null, null, 200.0, null, null, null, null, null};
		Double[] num = {10.0, null, 5.0, 0.0, null, null, 40.0, null, null, null, null, 20.0};
		ChartsActivity chart = chart(money, num);
		assertEquals("饼干(2026年)", ((android.widget.TextView) chart.findViewById(R.id.chatsname)).getText().toString());
		// money first, months 1 to 6; July is the largest and off the screen
		assertEquals(Arrays.asList(top(100, 200), -1, top(50, 200), -1, -1, -1), barTops(chart));
		// dragging left by the width shows months 7 to 12; a drag further stops at December
		drag(chart.findViewById(R.id.barView), 550, -50);
		assertEquals(Arrays.asList(top(200, 200), -1, -1, -1, -1, -1), barTops(chart));
		drag(chart.findViewById(R.id.barView), 550, 50);
		assertEquals(Arrays.asList(top(200, 200), -1, -1, -1, -1, -1), barTops(chart));
		// the quantities start again at January
		chart.findViewById(R.id.rb_num).performClick();
		assertEquals(Arrays.asList(top(10, 40), -1, top(5, 40), -1, -1, -1), barTops(chart));
		drag(chart.findViewById(R.id.barView), 550, -50);
		assertEquals(Arrays.asList(top(40, 40), -1, -1, -1, -1, top(20, 40)), barTops(chart));
	}
}
