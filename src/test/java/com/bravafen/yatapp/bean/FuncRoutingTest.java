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
import com.bravafen.yatapp.ui.NothingActivity;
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
		if (row.findViewById(R.id.tv_group).getVisibility() == View.VISIBLE)
			return ((TextView) row.findViewById(R.id.tv_group)).getText().toString();
		if (row.findViewById(R.id.lay_func).getVisibility() == View.VISIBLE)
			return ((TextView) row.findViewById(R.id.text_item)).getText().toString();
		return "";
	}

	@Test
	public void statTabListsTheReportsAndRunsThem() throws Exception {
		loggedIn();
		new SharedPreferencesUtils().saveBoolean(RuntimeEnvironment.getApplication(), "test", "isFirst", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_stat).performClick();
		waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
		ListView list = (ListView) main.findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		for (View row : rows(list))
			names.add(shown(row));
		// IMS calls its sales 送货
		assertEquals("[统计查询, 采购统计, 送货统计, 经营数据]", names.subList(0, 4).toString());
		shadowOf(main).clearNextStartedActivities();
		list.performItemClick(null, 1, 1);  // the group's title
		assertNull(shadowOf(main).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(StatBillQryByActivityMore.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("type", 0));
		assertEquals(5, open.getIntExtra("billtype", 0));
		// back to the tab: a list that loaded is not loaded again
		main.findViewById(R.id.rb_home).performClick();
		main.findViewById(R.id.rb_stat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(names.size(), rows(list).size());
	}

	@Test
	public void anUnknownFunctionLandsOnTheNothingScreen() throws Exception {
		PubVarDefine.psAppName = "IMS";
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new FuncItem().ExecuteFunc(home, 9999);
		NothingActivity nothing = Robolectric.buildActivity(NothingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(texts(nothing.getWindow().getDecorView()).contains("该功能暂未开放|"));
	}

	/** Runs the code and checks the screen it opens (one the manifest declares), with exactly these extras (key, value, ...). */
	private static void routes(Activity from, int tag, String screen, Object... extras) {
		new FuncItem().ExecuteFunc(from, tag);
		ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
		Intent intent = forResult.intent;
		String at = "code " + tag;
		assertEquals(at, "com.bravafen.yatapp.ui." + screen, intent.getComponent().getClassName());
		assertNotNull(at, RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		Bundle b = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		assertEquals(at, extras.length / 2, b.size());
		for (int i = 0; i < extras.length; i += 2)
			assertEquals(at + " " + extras[i], extras[i + 1], b.get((String) extras[i]));
		// only the new sales-out and return bills are opened for the result 70 that a saved bill gives
		assertEquals(at, tag == 3006 || tag == 3007 || tag == 3003 ? 70 : -1, forResult.requestCode);
	}

	@Test
	public void everyFunctionCodeOpensItsScreenWithItsExtras() throws Exception {
		PubVarDefine.psAppName = "YM";
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		routes(from, 1002, "list.ListUserQryActivity");
		routes(from, 1003, "list.ListClientQryActivity", "ctype", "2");
		routes(from, 1025, "list.ListClientQryActivity", "ctype", "1");
		routes(from, 1004, "list.ListClientQryActivity", "ctype", "3");
		routes(from, 1006, "list.ListFundQryActivity");
		routes(from, 1012, "list.ListStoQryActivity");
		routes(from, 1014, "list.ListGoodsQryActivity");
		routes(from, 1009, "data.DataActivity", "dataName", "结算方式");
		routes(from, 1021, "data.DataActivity", "dataName", "凭证字");
		routes(from, 1023, "data.DataActivity", "dataName", "常用摘要");
		routes(from, 1028, "data.DataActivity", "dataName", "商品单位");
		routes(from, 1031, "data.DataActivity", "dataName", "费用项目");
		routes(from, 1022, "data.SubjectTypeActivity", "type", 1);
		routes(from, 1027, "data.SubjectTypeActivity", "type", 2);
		routes(from, 1026, "data.SubjectTypeActivity", "type", 3);
		routes(from, 1007, "data.SubjectTypeActivity", "type", 4);
		routes(from, 1030, "list.CLientPriceActivity", "type", 1);
		routes(from, 1029, "list.CLientPriceActivity", "type", 2);
		routes(from, 3001, "list.ListBillQryActivity", "billtype", 1);
		routes(from, 3308, "list.ListBillQryActivity", "billtype", 2);
		routes(from, 3005, "list.ListBillQryActivity", "billtype", 2);
		routes(from, 3023, "list.ListBillQryActivity", "billtype", 6);
		routes(from, 3302, "list.ListBillQryActivity", "billtype", 6);
		routes(from, 3024, "list.ListBillQryActivity", "billtype", 5);
		routes(from, 3002, "bill.BillItemActivity", "billtype", 5, "billid", 0, "isOrder", false);
		routes(from, 3006, "bill.BillItemActivity", "billtype", 6, "billid", 0, "isOrder", false);
		routes(from, 3007, "bill.BillItemActivity", "billtype", 8, "billid", 0, "isOrder", false);
		routes(from, 3003, "bill.BillItemActivity", "billtype", 7, "billid", 0, "isOrder", false);
		for (int type = 0; type <= 4; type++)
			routes(from, 3101 + type, "fund.ListBalanceActivity", "type", type);
		routes(from, 3106, "list.ListRecpayQryActivity", "billtype", 50);
		routes(from, 3107, "list.ListRecpayQryActivity", "billtype", 51);
		routes(from, 3316, "stat.StatBillByExtActivityMore", "type", 4);
		routes(from, 3317, "stat.StatBillByExtActivity");
		routes(from, 3318, "stat.StatYearActivity");
		routes(from, 3319, "stat.StatYearByuserActivity", "type", 2);
		routes(from, 3320, "stat.StatYearByuserActivity", "type", 1);
		routes(from, 3321, "stat.StatYearByuserActivity", "type", 3);
		routes(from, 3322, "stat.StatBusiDataActivity");
		routes(from, 4501, "stat.StatBusiDataActivity");
		routes(from, 4001, "qry.QryStockActivity");
		routes(from, 4102, "qry.QryBillDetailActivity", "billtype", 1, "type", 1);
		routes(from, 4106, "qry.QryBillDetailActivity", "billtype", 5, "type", 1);
		routes(from, 4202, "qry.QryBillDetailActivity", "billtype", 2);
		routes(from, 4203, "qry.QryBillDetailActivity", "billtype", 2);
		routes(from, 4206, "qry.QryBillDetailActivity", "billtype", 6, "type", 1);
		routes(from, 4220, "qry.QryBillDetailActivity", "billtype", 6, "type", 2);
		routes(from, 4110, "stat.StatBillQryByActivityMore", "type", 1, "billtype", 5);
		routes(from, 4109, "stat.StatBillQryByActivityMore", "type", 2, "billtype", 5);
		routes(from, 4112, "stat.StatBillQryByActivityMore", "type", 3, "billtype", 5);
		routes(from, 4212, "stat.StatBillQryByActivityMore", "type", 1, "billtype", 6);
		routes(from, 4211, "stat.StatBillQryByActivityMore", "type", 2, "billtype", 6);
		routes(from, 4214, "stat.StatBillQryByActivityMore", "type", 3, "billtype", 6);
		routes(from, 4103, "stat.StatSelectOrderByActivity", "ctype", 1);
		routes(from, 4201, "stat.StatSelectOrderByActivity");
		routes(from, 4104, "stat.StatOrderExeActivityMore", "type", 1);
		routes(from, 4204, "stat.StatOrderExeActivityMore", "type", 2);
		routes(from, 4219, "stat.StatSaleDerateActivity", "type", 0);
		routes(from, 4221, "stat.StatSaleDerateActivity", "type", 1);
		routes(from, 4222, "stat.StatSaleDerateActivity", "type", 2);
		routes(from, 4404, "stat.StatRecpayActivity", "aoptype", 1);
		routes(from, 4410, "stat.StatRecpayActivity", "aoptype", 2);
		routes(from, 4411, "stat.StatRecpayDetailActivity", "aoptype", 2);
		routes(from, 4412, "stat.StatRecpayDetailActivity", "aoptype", 1);
		routes(from, 4508, "stat.StatFundActivity");
		routes(from, 4509, "stat.StatFundDetailActivity");
		routes(from, 4510, "qry.QryVoucherDetailActivtiy");
		routes(from, 6101, "list.ListMoneyQryActivity", "MoneyType", 1);
		routes(from, 6102, "list.ListMoneyQryActivity", "MoneyType", 2);
		routes(from, 6303, "stat.StatMoneyDayActivity");
		routes(from, 6304, "stat.StatMoneySumActivity");
		routes(from, 6305, "qry.QryMoneyActivity");
		routes(from, 6306, "stat.StatMoneyGroupActivity");
		routes(from, 6307, "stat.StatMoneySubjectActivity");
		// codes no case names, the home page's own 全部 cell among them
		routes(from, 100, "NothingActivity");
		routes(from, 3004, "NothingActivity");
		// IMS takes its sales orders as new bills
		PubVarDefine.psAppName = "IMS";
		routes(from, 3005, "bill.BillItemActivity", "billtype", 2, "billid", 0, "isOrder", true);
		routes(from, 3308, "list.ListBillQryActivity", "billtype", 2);
	}
}
