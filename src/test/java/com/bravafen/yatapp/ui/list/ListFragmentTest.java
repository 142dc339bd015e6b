/*
 * Tests for the bill centre in MainActivity's List tab under two account sets: the default one,
 * titled 送货单, and 商贸账套, titled 单据, which lists orders and bills together. Bill dates are shifted
 * in the database to check the period buttons, and each test then runs a more-filter round trip
 * with result 80 and opens a row. The first test also checks refresh and the CSV export gated on a
 * storage permission.
 */
package com.bravafen.yatapp.ui.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.utils.PubFunc;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bill centre: MainActivity's List tab showing ListFragment. */
public class ListFragmentTest extends AppTestBase {

	private MainActivity listTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The guide Intent is consumed so that later getNextStartedActivity calls return the
		// Intents the tests trigger.
		shadowOf(main).getNextStartedActivity();  // the first-run guide
		main.findViewById(R.id.rb_list).performClick();
		loaded();
		return main;
	}

	/** Taps a view of the List tab (the Home tab's cards use the same period ids). */
	private static void tap(MainActivity main, int id) throws Exception {
		// The walk climbs from bill_list to the direct child of main_content, so that the id
		// lookup below stays inside the List tab and cannot match the Home tab's views with the
		// same ids.
		View tab = main.findViewById(R.id.bill_list);
		while (((View) tab.getParent()).getId() != R.id.main_content)
			tab = (View) tab.getParent();
		tab.findViewById(id).performClick();
		loaded();
	}

	private static List<View> rows(MainActivity main) {
		return rows((ListView) main.findViewById(R.id.bill_list));
	}

	/** The bill numbers the list shows, top to bottom. */
	private static List<String> billNos(MainActivity main) {
		return column((ListView) main.findViewById(R.id.bill_list), R.id.BILLNO);
	}

	@Test
	public void billCentreUnderIms() throws Exception {
		loggedIn();
		homeTabParams();
		// the sales-out CK0002 three days back, the sales return XT0001 yesterday
		server.exec("update app_bill set BILLDATE = dateadd(day, -3, BILLDATE) where ID = 14");
		server.exec("update app_bill set BILLDATE = dateadd(day, -1, BILLDATE) where ID = 16");
		MainActivity main = listTab();
		assertEquals("送货单", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals(Arrays.asList("CK0001"), billNos(main));
		tap(main, R.id.yestarday);
		assertEquals(Arrays.asList("XT0001"), billNos(main));
		tap(main, R.id.week);
		// The week shows all three, the latest first: today, yesterday, then three days back.
		assertEquals(Arrays.asList("CK0001", "XT0001", "CK0002"), billNos(main));
		tap(main, R.id.today);
		assertEquals(Arrays.asList("CK0001"), billNos(main));

		// more filters: the bill number, answered with 80
		shadowOf(main).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(main).getNextStartedActivity();
		ListBillQryActivityMore more = Robolectric.buildActivity(ListBillQryActivityMore.class, moreIntent).setup().get();
		setText(more, R.id.edt_billno, "0002");
		more.btnQryClick(null);
		assertEquals(80, shadowOf(more).getResultCode());
		shadowOf(main).receiveResult(moreIntent, 80, shadowOf(more).getResultIntent());
		loaded();
		assertEquals(Arrays.asList("CK0002"), billNos(main));

		// refresh reads the bill again
		server.exec("update app_bill set BILLNO = 'CK0002A' where ID = 14");
		shadowOf(main).clickMenuItem(R.id.itemRefresh);
		loaded();
		assertEquals(Arrays.asList("CK0002A"), billNos(main));

		// export: the shown bills as CSV, once the user allows writing to storage
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(main).clickMenuItem(R.id.itemExcle);
		ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
		assertEquals(200, asked.requestCode);
		main.onRequestPermissionsResult(200, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals("成功导出电子表单！", ShadowToast.getTextOfLatestToast());
		File[] csv = new File(Environment.getExternalStorageDirectory(), "BravaFen").listFiles();
		assertEquals(1, csv.length);
		assertTrue(csv[0].getName().startsWith("单据中心"));
		List<String> lines = Files.readAllLines(csv[0].toPath(), StandardCharsets.UTF_8);
		assertEquals("单据编号,日期,往来单位,金额,摘要", lines.get(0));
		assertTrue(lines.get(1), lines.get(1).startsWith("CK0002A,"));
		// A header plus one line, because the bill-number filter still leaves a single bill shown.
		assertEquals(2, lines.size());

		// a row opens its bill
		rows(main).get(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BillItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(6, open.getIntExtra("billtype", 0));
		assertEquals(14L, open.getLongExtra("billid", 0));
		assertFalse(open.getBooleanExtra("isOrder", true));

		// this month: XT0001 on its first day, CK0002 on the last day before it
		String first = LocalDate.now().withDayOfMonth(1) + " 12:00:00";
		server.exec("update app_bill set BILLDATE = cast(? as timestamp) where ID = 16", first);
		server.exec("update app_bill set BILLDATE = dateadd(day, -1, cast(? as timestamp)) where ID = 14", first);
		tap(main, R.id.month);
		// Compared as a set, so only which bills fall in the month is checked, not their order.
		assertEquals(new HashSet<String>(Arrays.asList("CK0001", "XT0001")), new HashSet<String>(billNos(main)));
	}

	@Test
	public void billCentreUnderYm() throws Exception {
		// Logs in under the 商贸账套 account set instead of the default one.
		loggedIn("商贸账套");
		homeTabParams();
		MainActivity main = listTab();
		assertEquals("单据", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
		// orders and bills together, the latest first
		assertEquals(Arrays.asList("XT0001", "TH0001", "CK0002", "CK0001", "RK0002", "XD0002", "XD0001"), billNos(main));
		tap(main, R.id.yestarday);
		// These two bills must be dated yesterday in the seeded data of this account set.
		assertEquals(Arrays.asList("RK0001", "CD0001"), billNos(main));

		// more filters: audited sales orders, the type from the server's list
		shadowOf(main).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(main).getNextStartedActivity();
		ListBillQryActivityMore more = Robolectric.buildActivity(ListBillQryActivityMore.class, moreIntent).setup().get();
		more.findViewById(R.id.rbn_State2).performClick();
		more.findViewById(R.id.tv_BillType).performClick();
		// Scans every shown dialog for the type list; if several have one, the last shown wins.
		ListView types = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.dlg_type_list) != null)
				types = (ListView) d.findViewById(R.id.dlg_type_list);
		ListView list = types;
		// The types come from the server, so the test waits until the adapter is set.
		waitFor(() -> list.getAdapter() != null);
		// order ends as the index of the last row whose text is 销售订单.
		int order = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_item)).getText().toString().equals("销售订单"))
				order = i;
		shadowOf(list).performItemClick(order);
		assertEquals("销售订单", ((TextView) more.findViewById(R.id.tv_BillType)).getText().toString());
		more.btnQryClick(null);
		shadowOf(main).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		loaded();
		assertEquals(Arrays.asList("XD0001"), billNos(main));

		// a row opens its order
		rows(main).get(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BillItemActivity.class.getName(), open.getComponent().getClassName());
		// The order opens with type 2 and id 2, with isOrder true.
		assertEquals(2, open.getIntExtra("billtype", 0));
		assertEquals(2L, open.getLongExtra("billid", 0));
		assertTrue(open.getBooleanExtra("isOrder", false));
	}
}
