/*
 * Tests for the bill list opened with billtype 6, driven through AppTestBase's login, parameter
 * and loading helpers. The first test checks the title, the rows, a more-filter round trip, the
 * Intent a row opens, and which add-menu items are shown. The second recreates the activity and
 * checks that the filter screen still receives type 6.
 */
package com.bravafen.yatapp.ui.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.bill.BillItemActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The bill list of one type, as the function grid (FuncItem) starts it. */
public class ListBillQryActivityTest extends AppTestBase {

	/**
	 * Rows come from R.id.listview, the list view's id on this screen.
	 */
	private static List<View> rows(ListBillQryActivity list) {
		return rows((ListView) list.findViewById(R.id.listview));
	}

	/**
	 * Each entry is the BILLNO text of one row, top to bottom.
	 */
	private static List<String> billNos(ListBillQryActivity list) {
		return column((ListView) list.findViewById(R.id.listview), R.id.BILLNO);
	}

	@Test
	public void salesOutListFiltersOpensAndAddsBills() throws Exception {
		loggedIn();
		homeTabParams();
		// grid 3302 (IMS delivery notes)
		ListBillQryActivity list = Robolectric.buildActivity(ListBillQryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ListBillQryActivity.class).putExtra("billtype", 6)).setup().get();
		// Waits for the asynchronous load before rows are read.
		loaded();
		assertEquals("送货单列表", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
		// sales-out and sales returns, the latest first
		assertEquals(Arrays.asList("XT0001", "CK0002", "CK0001"), billNos(list));

		// more filters: the returns only (80)
		shadowOf(list).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(list).getNextStartedActivity();
		ListBillQryActivityMore more = Robolectric.buildActivity(ListBillQryActivityMore.class, moreIntent).setup().get();
		more.findViewById(R.id.tv_BillType).performClick();
		ListView types = (ListView) dialog().findViewById(R.id.lv_data);
		// Item 2 is the third entry of the type dialog, which the next assertion confirms is 退货单.
		shadowOf(types).performItemClick(2);
		assertEquals("退货单", ((TextView) more.findViewById(R.id.tv_BillType)).getText().toString());
		more.btnQryClick(null);
		// The filter screen's result code and Intent are forwarded by hand, because Robolectric
		// does not return results between separately built activities.
		shadowOf(list).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		loaded();
		assertEquals(Arrays.asList("XT0001"), billNos(list));

		// a row opens its bill
		rows(list).get(0).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(BillItemActivity.class.getName(), open.getComponent().getClassName());
		// The return opens with its own type 8, not the list's type 6, and as a bill rather than
		// an order.
		assertEquals(8, open.getIntExtra("billtype", 0));
		assertEquals(16L, open.getLongExtra("billid", 0));
		assertFalse(open.getBooleanExtra("isOrder", true));

		// the add menu offers the delivery note and the return, and opens a new one
		Menu menu = shadowOf(list).getOptionsMenu();
		assertEquals("送货单", menu.findItem(R.id.itemBill6).getTitle().toString());
		assertTrue(menu.findItem(R.id.itemBill6).isVisible() && menu.findItem(R.id.itemBill8).isVisible());
		// Only the delivery note (6) and the return (8) may be added from this list.
		assertFalse(menu.findItem(R.id.itemBill5).isVisible() || menu.findItem(R.id.itemBill1).isVisible() || menu.findItem(R.id.itemOrder).isVisible());
		shadowOf(list).clickMenuItem(R.id.itemBill6);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(6, add.getIntExtra("billtype", 0));
		assertFalse(add.getBooleanExtra("isOrder", true));
		BillItemActivity bill = openBill(add);
		assertEquals("送货单", ((TextView) bill.findViewById(R.id.toolbar_title)).getText().toString());
	}

	@Test
	public void billTypeIsKeptWhenTheListIsRecreated() throws Exception {
		loggedIn();
		homeTabParams();
		ActivityController<ListBillQryActivity> controller = Robolectric.buildActivity(ListBillQryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ListBillQryActivity.class).putExtra("billtype", 6)).setup();
		loaded();
		// a rotation saves and restores the screen
		ListBillQryActivity list = controller.recreate().get();
		loaded();
		shadowOf(list).clickMenuItem(R.id.itemQry);
		// Type 6 reaching the filter screen after recreation shows the type is restored, not lost
		// with the old instance.
		assertEquals(6, shadowOf(list).getNextStartedActivity().getIntExtra("billtype", 0));
	}
}
