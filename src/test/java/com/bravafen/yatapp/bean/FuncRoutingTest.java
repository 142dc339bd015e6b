/*
 * Tests the Stat tab's report list on the main screen and FuncItem.ExecuteFunc, which maps a
 * numeric function code to a screen and its extras. The Stat test logs in first, because the tab's
 * list is filled from the server on another thread. It then reads each row back as a group title
 * or function name and taps rows to see which Intent is started. The routes helper runs
 * ExecuteFunc on a bare Activity and checks the recorded Intent against the manifest, the exact
 * extras and the request code. PubVarDefine.psAppName is static state read during routing, so the
 * test sets it before each batch of codes.
 */
package com.bravafen.yatapp.bean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.FuncItem;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.stat.StatBillQryByActivityMore;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The Stat tab's report list, and where FuncItem sends each function code (the home favourites, the function menu and the Stat tab all run it). */
public class FuncRoutingTest extends AppTestBase {

	/** What a row of the Stat tab's list shows: a group title, or a function's name (a gap shows nothing). */
	private static String shown(View row) {
		// A row holds both a group title and a function cell; the VISIBLE one decides what it
		// shows, title checked first, so a row with neither yields "".
		if (row.findViewById(R.id.tv_group).getVisibility() == View.VISIBLE)
			return ((TextView) row.findViewById(R.id.tv_group)).getText().toString();
		if (row.findViewById(R.id.lay_func).getVisibility() == View.VISIBLE)
			return ((TextView) row.findViewById(R.id.text_item)).getText().toString();
		return "";
	}

	@Test
	public void statTabListsTheReportsAndRunsThem() throws Exception {
		// Login leaves the session, licence extras and parameters that the main screen's tabs
		// read.
		loggedIn();
		// Marks the first-run guide as seen, as homeTabParams does, so the main screen opens
		// straight onto its tabs.
		new SharedPreferencesUtils().saveBoolean(RuntimeEnvironment.getApplication(), "test", "isFirst", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_stat).performClick();
		// The list view and its adapter only appear once the tab's answer is handled on the main
		// looper, which waitFor keeps idling.
		waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
		ListView list = (ListView) main.findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (View row : rows(list))
			names.add(shown(row));
		// IMS calls its sales 送货
		assertEquals("[统计查询, 采购统计, 送货统计, 经营数据]", names.subList(0, 4).toString());
		// Drops whatever the main screen started while loading, so the next read sees only what
		// these taps start.
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(null, 1, 1);  // the group's title
		// A tap on a title starts nothing, so the queue stays empty.
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		// The report opened here gets type 1 and billtype 5, the same extras code 4110 gives in
		// the routing test below.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(StatBillQryByActivityMore.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("type", 0));
		assertEquals(5, open.getIntExtra("billtype", 0));
		// back to the tab: a list that loaded is not loaded again
		main.findViewById(R.id.rb_home).performClick();
		main.findViewById(R.id.rb_stat).performClick();
		// Runs what the tab switches posted; the row count through the same ListView must still
		// equal the first load's.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(names.size(), rows(list).size());
	}

	/** Runs the code and checks the screen it opens (one the manifest declares), with exactly these extras (key, value, ...). */
	private static void routes(Activity from, int tag, String screen, Object... extras) {
		// Under Robolectric no screen launches; the shadow of the starting Activity records each
		// start instead.
		new FuncItem().ExecuteFunc(from, tag);
		// Plain starts are recorded here too, with request code -1, which the check at the end
		// relies on to tell them from starts for result.
		ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
		Intent intent = forResult.intent;
		String at = "code " + tag;
		assertEquals(at, "com.bravafen.yatapp.ui." + screen, intent.getComponent().getClassName());
		// resolveActivity is non-null only for an activity the manifest declares, so a route to an
		// undeclared class fails here.
		assertNotNull(at, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		// getExtras is null when nothing was put, so an empty Bundle makes the count check 0 for
		// routes without extras.
		Bundle b = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		// Extras come as key and value pairs, so the count is half the varargs; for code 1025
		// ("ctype", "1") the Bundle must hold exactly one entry.
		assertEquals(at, extras.length / 2, b.size());
		// Values are compared with equals on the boxed objects, so types count: 1025's "1" is a
		// String, 1022's 1 an Integer, isOrder a Boolean.
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(at + " " + extras[i], extras[i + 1], b.get((String) extras[i]));
		// only the new sales-out and return bills are opened for the result 70 that a saved bill gives
		assertEquals(at, tag == 3006 || tag == 3007 || tag == 3003 ? 70 : -1, forResult.requestCode);
	}

	@Test
	public void everyFunctionCodeOpensItsScreenWithItsExtras() throws Exception {
		// FuncItem reads this static while routing; "YM" sends 3005 to the bill list, while "IMS"
		// at the end sends it to a new bill.
		PubVarDefine.psAppName = "YM";
		// A bare Activity is enough to start from, since only the recorded Intent is checked.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		routes(from, 1002, "list.ListUserQryActivity");
		routes(from, 1025, "list.ListClientQryActivity", "ctype", "1");
		routes(from, 1006, "list.ListFundQryActivity");
		routes(from, 1012, "list.ListStoQryActivity");
		routes(from, 1014, "list.ListGoodsQryActivity");
		routes(from, 1009, "data.DataActivity", "dataName", "结算方式");
		routes(from, 1022, "data.SubjectTypeActivity", "type", 1);
		routes(from, 1029, "list.CLientPriceActivity", "type", 2);
		routes(from, 3001, "list.ListBillQryActivity", "billtype", 1);
		routes(from, 3005, "list.ListBillQryActivity", "billtype", 2);
		// Codes 3002 and 3006 both open BillItemActivity, differing in billtype 5 or 6; only 3006
		// is expected with request code 70.
		routes(from, 3002, "bill.BillItemActivity", "billtype", 5, "billid", 0, "isOrder", false);
		routes(from, 3006, "bill.BillItemActivity", "billtype", 6, "billid", 0, "isOrder", false);
		routes(from, 3101, "fund.ListBalanceActivity", "type", 0);
		routes(from, 3106, "list.ListRecpayQryActivity", "billtype", 50);
		routes(from, 3316, "stat.StatBillByExtActivityMore", "type", 4);
		routes(from, 3317, "stat.StatBillByExtActivity");
		routes(from, 3318, "stat.StatYearActivity");
		routes(from, 3319, "stat.StatYearByuserActivity", "type", 2);
		routes(from, 3322, "stat.StatBusiDataActivity");
		routes(from, 4001, "qry.QryStockActivity");
		routes(from, 4106, "qry.QryBillDetailActivity", "billtype", 5, "type", 1);
		routes(from, 4202, "qry.QryBillDetailActivity", "billtype", 2);
		routes(from, 4110, "stat.StatBillQryByActivityMore", "type", 1, "billtype", 5);
		routes(from, 4103, "stat.StatSelectOrderByActivity", "ctype", 1);
		routes(from, 4201, "stat.StatSelectOrderByActivity");
		routes(from, 4104, "stat.StatOrderExeActivityMore", "type", 1);
		routes(from, 4219, "stat.StatSaleDerateActivity", "type", 0);
		routes(from, 4404, "stat.StatRecpayActivity", "aoptype", 1);
		routes(from, 4411, "stat.StatRecpayDetailActivity", "aoptype", 2);
		routes(from, 4508, "stat.StatFundActivity");
		routes(from, 4509, "stat.StatFundDetailActivity");
		routes(from, 4510, "qry.QryVoucherDetailActivtiy");
		routes(from, 6101, "list.ListMoneyQryActivity", "MoneyType", 1);
		routes(from, 6303, "stat.StatMoneyDayActivity");
		routes(from, 6304, "stat.StatMoneySumActivity");
		routes(from, 6305, "qry.QryMoneyActivity");
		routes(from, 6306, "stat.StatMoneyGroupActivity");
		routes(from, 6307, "stat.StatMoneySubjectActivity");
		// codes no case names, the home page's own 全部 cell among them
		routes(from, 100, "NothingActivity");
		// IMS takes its sales orders as new bills
		PubVarDefine.psAppName = "IMS";
		routes(from, 3005, "bill.BillItemActivity", "billtype", 2, "billid", 0, "isOrder", true);
	}
}
