/*
 * Tests that drive the stock query, movement detail, stock limit, alarm and in/out statistics
 * screens under Robolectric, against the server data that AppTestBase prepares. Each test logs in,
 * loads the home tab parameters and builds an activity from an Intent. It then waits through shown
 * for the list's adapter and asserts on row texts, on the Intent the screen started next and on
 * row counts taken on the server. Screens that return a result (the more query and the alarm
 * filter) are built from the captured Intent, and their result code and intent are handed back
 * with receiveResult. Some tests change server tables through server.exec before the first screen
 * loads, so the screens read the changed rows.
 */
package com.bravafen.yatapp.ui.qry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.item.StockLimitSetActivtiy;
import com.bravafen.yatapp.ui.qry.QryStockActivity;
import com.bravafen.yatapp.ui.qry.QryStockActivityMore;
import com.bravafen.yatapp.ui.qry.QryStockAlarmActivityMore;
import com.bravafen.yatapp.ui.stat.StatInoutBillDetailActivity;
import com.bravafen.yatapp.ui.stat.StatInoutStoActivtiy;
import com.bravafen.yatapp.ui.stat.StatInoutStoQryActivity;
import com.bravafen.yatapp.ui.stat.StockChangeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The stock query (grid 4001), its movement detail, the stock alarm and limits and the in/out stock statistics it leads to.
 * Stock in the stand-in: 矿泉水 100 (主仓库) + 30 (分仓库) opening, +50 RK0001 yesterday, -5 CK0001 today (audited; the unaudited
 * stocktake PD0001 three days back counts +2 in the in/out statistics); 橙汁 50, -2 TH0001 today.
 */
public class StockTest extends AppTestBase {

	/**
	 * Collects one string per row through the inherited texts(View); the assertions read each
	 * string as fields joined by "|" and match prefixes or contained fields rather than whole
	 * rows.
	 */
	private static List<String> texts(ListView lv) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(lv))
			texts.add(texts(row));
		return texts;
	}

	private static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Picks the row of a list in a shown dialog (the pickers show a wait dialog above theirs). */
	private static void pick(int listId, int position) throws Exception {
		// Picker lists load behind a wait dialog, so this waits until the list is shown, has an
		// adapter and holds more than position rows; clicking earlier would reach a missing or too
		// short list.
		waitFor(() -> listIn(listId) != null && listIn(listId).getAdapter() != null && listIn(listId).getAdapter().getCount() > position);
		shadowOf(listIn(listId)).performItemClick(position);
	}

	private static ListView listIn(int listId) {
		return (ListView) shown(listId);
	}

	/** Grid 4001: FuncItem starts the stock query with no extras. */
	private QryStockActivity stockQuery() throws Exception {
		// Builds the screen with an Intent that carries no extras, as grid 4001 starts it; setup()
		// runs create, start and resume.
		QryStockActivity q = Robolectric.buildActivity(QryStockActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), QryStockActivity.class)).setup().get();
		// Passing null as the previous adapter waits for the first load only.
		shown(list(q, R.id.lv_ListView), null);
		return q;
	}

	@Test
	public void stockQueryFiltersAndShowsTheMovementsOfAGoods() throws Exception {
		loggedIn();
		homeTabParams();
		QryStockActivity q = stockQuery();
		ListView lv = list(q, R.id.lv_ListView);
		assertEquals("库存查询", text(q, R.id.toolbar_title));
		// 矿泉水 175 = 100 + 30 opening + 50 (RK0001) − 5 (CK0001); 3500 is 175 at 20 each.
		assertEquals(5, adapter(lv).getCount());
		assertTrue(texts(lv).get(0), texts(lv).get(0).startsWith("矿泉水|商品编号：SP001|") && texts(lv).get(0).contains("库存：175.00|库存金额：3500.00|"));

		// more (90): the name
		shadowOf(q).clickMenuItem(R.id.itemQry);
		// The captured Intent builds the more screen and later routes its result back to q.
		Intent moreIntent = shadowOf(q).getNextStartedActivity();
		QryStockActivityMore more = Robolectric.buildActivity(QryStockActivityMore.class, moreIntent).setup().get();
		((EditText) more.findViewById(R.id.edt_goods_name)).setText("矿泉");
		// goodsWhere ends the more screen with result code 90 and puts the filter in its result
		// intent.
		more.goodsWhere(null);
		assertEquals(90, shadowOf(more).getResultCode());
		// The adapter is kept so that shown waits for the one that the result's reload sets.
		ListAdapter before = adapter(lv);
		shadowOf(q).receiveResult(moreIntent, 90, shadowOf(more).getResultIntent());
		shown(lv, before);
		assertEquals(1, adapter(lv).getCount());

		// a row: its movements in all stores over the default period (a month back to today)
		rows(lv).get(0).performClick();
		Intent detail = shadowOf(q).getNextStartedActivity();
		assertEquals(StockChangeActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1L, detail.getLongExtra("goodsid", 0));
		// A store id of 0 stands for every store, as the header text 所有仓库 confirms below.
		assertEquals(0L, detail.getLongExtra("stoid", -1));
		StockChangeActivity change = Robolectric.buildActivity(StockChangeActivity.class, detail).setup().get();
		ListView moves = list(change, R.id.list);
		shown(moves, null);
		assertEquals("名称：矿泉水", text(change, R.id.goods_name));
		assertEquals("仓库：所有仓库", text(change, R.id.stock));
		// The period starts a month back, so both moves fall inside it: opening 130 = 100 + 30,
		// closing 130 + 50 − 5 = 175; the money is 20 per unit (2600, 3500).
		assertEquals("期初库存：130.0", text(change, R.id.begin_num));
		assertEquals("期末库存：175.0", text(change, R.id.end_num));
		assertEquals("期初余额：2600.0", text(change, R.id.begin_money));
		assertEquals("期末余额：3500.0", text(change, R.id.end_money));
		assertEquals(2, adapter(moves).getCount());
		assertTrue(texts(moves).get(0), texts(moves).get(0).startsWith("RK0001|") && texts(moves).get(0).contains("数量：50.00|"));
		assertTrue(texts(moves).get(1), texts(moves).get(1).startsWith("CK0001|") && texts(moves).get(1).contains("数量：-5.00|"));

		// a movement opens its bill
		rows(moves).get(1).performClick();
		Intent bill = shadowOf(change).getNextStartedActivity();
		assertEquals(BillItemActivity.class.getName(), bill.getComponent().getClassName());
		// Bill type 6 and id 13 are those of CK0001, the second movement row.
		assertEquals(6, bill.getIntExtra("billtype", 0));
		assertEquals(13L, bill.getLongExtra("billid", 0));
	}

	/** A long press shows the goods' stock per store, every field of its layout, the first one too when it continues a line. */
	@Test
	public void goodsStockPerStoreShowsEveryField() throws Exception {
		loggedIn();
		homeTabParams();
		// Makes the store name field continue a line in the per-store layout, so the test covers
		// the first field when it is laid out that way.
		server.exec("update formprop set ISNEXTROW2 = 1 where FORMNAME = 'TFMQRYSTOCKEVERY@G1' and PROPFIELD = 'STONAME'");
		QryStockActivity q = stockQuery();
		rows(list(q, R.id.lv_ListView)).get(0).performLongClick();
		// The per-store dialog fills its list after a server call, so the wait comes before any
		// read.
		waitFor(() -> listIn(R.id.listview) != null);
		ListView stores = listIn(R.id.listview);
		assertEquals("商品分仓库存", ((TextView) dialog().findViewById(R.id.dlg_type_title)).getText().toString());
		assertEquals("矿泉水", ((TextView) dialog().findViewById(R.id.goods_name)).getText().toString());
		assertEquals(2, stores.getAdapter().getCount());
		// 主仓库 145 = 100 + 50 − 5 (both bills are in that store); 2900 is 145 at 20 each.
		assertTrue(texts(stores.getAdapter().getView(0, null, stores)).startsWith("主仓库|145.00|2900.00|"));
		assertTrue(texts(stores.getAdapter().getView(1, null, stores)).startsWith("分仓库|30.00|600.00|"));
	}

	/** The opening stock is what the moves before the period left; the query panel's dates and store are the next query's. */
	@Test
	public void openingStockCountsTheMovesBeforeThePeriod() throws Exception {
		loggedIn();
		homeTabParams();
		// The extras are those a stock query row sends, plus the names shown in the header.
		StockChangeActivity change = Robolectric.buildActivity(StockChangeActivity.class, new Intent(RuntimeEnvironment.getApplication(), StockChangeActivity.class)
				.putExtra("goodsid", 1L).putExtra("stoid", 0L).putExtra("goodsname", "矿泉水").putExtra("stockname", "所有仓库")).setup().get();
		ListView moves = list(change, R.id.list);
		shown(moves, null);

		// today only: yesterday's RK0001 is in the opening stock
		change.onMenuItemClick(new RoboMenuItem(R.id.today));
		shadowOf(change).clickMenuItem(R.id.item_stock);
		assertEquals(View.VISIBLE, change.findViewById(R.id.linear_qry).getVisibility());
		ListAdapter before = adapter(moves);
		change.selectWhere(null);
		shown(moves, before);
		// With the period set to today, yesterday's +50 moves into the opening stock: 130 + 50 =
		// 180, and 180 − 5 = 175 at the end; only CK0001 is left in the list.
		assertEquals("期初库存：180.0", text(change, R.id.begin_num));
		assertEquals("期末库存：175.0", text(change, R.id.end_num));
		assertEquals("期初余额：3600.0", text(change, R.id.begin_money));
		assertEquals("期末余额：3500.0", text(change, R.id.end_money));
		assertEquals(1, adapter(moves).getCount());

		// the other store (分仓库): its opening stock, no movements
		shadowOf(change).clickMenuItem(R.id.item_stock);
		change.findViewById(R.id.tv_stock).performClick();
		// Position 1 of the store picker is 分仓库, as the header check below shows.
		pick(R.id.dlg_type_list, 1);
		assertEquals("分仓库", text(change, R.id.stock));
		before = adapter(moves);
		change.selectWhere(null);
		shown(moves, before);
		// That store only has its opening 30, so opening and closing are equal and the list is
		// empty.
		assertEquals("期初库存：30.0", text(change, R.id.begin_num));
		assertEquals("期末库存：30.0", text(change, R.id.end_num));
		assertEquals(0, adapter(moves).getCount());
		// An empty result shows the footer hint instead of rows.
		assertEquals("没有数据", ((TextView) moves.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
	}

	/** A lower limit set on the goods (all stores) keeps its upper limit, and the alarm lists the goods below it. */
	@Test
	public void stockLimitsSetTheAlarm() throws Exception {
		loggedIn();
		homeTabParams();
		// Sets an upper limit of 100 on goods 2 (橙汁) first, so the test can check that saving the
		// lower limit keeps it.
		server.exec("update goodsitem set LIMINHNUM = 100 where ID = 2");
		QryStockActivity q = stockQuery();
		shadowOf(q).clickMenuItem(R.id.itemLimit);
		Intent limitsIntent = shadowOf(q).getNextStartedActivity();
		StockLimitSetActivtiy limits = Robolectric.buildActivity(StockLimitSetActivtiy.class, limitsIntent).setup().get();
		ListView lv = list(limits, R.id.lv_ListView);
		shown(lv, null);
		// Row 1 is 橙汁, with the lower limit 0 and the upper limit 100 from the update above.
		assertTrue(texts(lv).get(1), texts(lv).get(1).startsWith("橙汁|") && texts(lv).get(1).contains("库存下限：0.00|库存上限：100.00|"));

		// 橙汁: the lower limit 60, the upper one left empty
		rows(lv).get(1).performClick();
		Dialog dlg = dialog();
		assertEquals("100.00", ((EditText) dlg.findViewById(R.id.edt_price2)).getText().toString());
		((EditText) dlg.findViewById(R.id.edt_price1)).setText("60");
		((EditText) dlg.findViewById(R.id.edt_price2)).setText("");
		// Saving runs on the server; the toast 修改成功 marks that the save is done, so the row count
		// is checked only after it.
		dlg.findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The upper limit stays at 100 even though its field was saved empty.
		assertEquals(1, server.count("goodsitem where ID = 2 and LIMITLNUM = 60 and LIMINHNUM = 100"));

		// the alarm (80): the goods below their lower limit
		shadowOf(q).clickMenuItem(R.id.itemAlarm);
		Intent alarmIntent = shadowOf(q).getNextStartedActivity();
		QryStockAlarmActivityMore alarm = Robolectric.buildActivity(QryStockAlarmActivityMore.class, alarmIntent).setup().get();
		alarm.findViewById(R.id.tv_fiter).performClick();
		// Chooses the second option of the alarm's filter dialog before querying.
		shadowOf((ListView) dialog().findViewById(R.id.lv_data)).performItemClick(1);
		alarm.btnQryClick(null);
		// btnQryClick ends the alarm screen with result code 80, which the stock query then
		// receives.
		assertEquals(80, shadowOf(alarm).getResultCode());
		ListView stock = list(q, R.id.lv_ListView);
		ListAdapter before = adapter(stock);
		shadowOf(q).receiveResult(alarmIntent, 80, shadowOf(alarm).getResultIntent());
		shown(stock, before);
		assertEquals(1, adapter(stock).getCount());
		// 橙汁 48 = 50 − 2 (TH0001), which is below its new lower limit of 60.
		assertTrue(texts(stock).get(0), texts(stock).get(0).startsWith("橙汁|") && texts(stock).get(0).contains("库存：48.00|"));
	}

	/** A store's limits go to its stocklimit row, which the list then shows; the goods' own limits stay. An empty search says so. */
	@Test
	public void aStoresLimitsGoToItsStockLimitRow() throws Exception {
		loggedIn();
		homeTabParams();
		StockLimitSetActivtiy limits = Robolectric.buildActivity(StockLimitSetActivtiy.class,
				new Intent(RuntimeEnvironment.getApplication(), StockLimitSetActivtiy.class)).setup().get();
		ListView lv = list(limits, R.id.lv_ListView);
		shown(lv, null);
		// ll_show opens the store picker; picking 主仓库 reloads the list for that store.
		limits.findViewById(R.id.ll_show).performClick();
		ListAdapter before = adapter(lv);
		pick(R.id.dlg_type_list, 0);
		shown(lv, before);
		assertEquals("主仓库", text(limits, R.id.tv_textsto));

		rows(lv).get(0).performClick();
		((EditText) dialog().findViewById(R.id.edt_price1)).setText("120");
		((EditText) dialog().findViewById(R.id.edt_price2)).setText("300");
		dialog().findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// With a store chosen, the limits go to the stocklimit row of store 1 and goods 1.
		assertEquals(1, server.count("stocklimit where STOID = 1 and GOODSID = 1 and LIMITLNUM = 120 and LIMINHNUM = 300"));
		// The goods' own limits are still 0.
		assertEquals(1, server.count("goodsitem where ID = 1 and LIMITLNUM = 0 and LIMINHNUM = 0"));
		// The list row is refreshed from the stocklimit row.
		assertTrue(texts(lv).get(0), texts(lv).get(0).contains("库存下限：120.00|库存上限：300.00|"));

		// a search that finds nothing says so, also when more is asked for
		((EditText) limits.findViewById(R.id.qry_edt).findViewById(R.id.search_et)).setText("没有这个商品");
		before = adapter(lv);
		limits.qry(null);
		shown(lv, before);
		assertEquals(0, adapter(lv).getCount());
		assertEquals("没有数据", ((TextView) lv.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
		((com.bravafen.yatapp.widgets.XListView) lv).getFooterView().performClick();
		assertEquals("没有数据", ((TextView) lv.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
	}

	@Test
	public void inOutStockStatisticsLeadToTheBillLines() throws Exception {
		loggedIn();
		homeTabParams();
		QryStockActivity q = stockQuery();
		shadowOf(q).clickMenuItem(R.id.itemInout);
		Intent qryIntent = shadowOf(q).getNextStartedActivity();
		// The stock query opens the in/out query with type 1.
		assertEquals(1, qryIntent.getIntExtra("type", 0));
		StatInoutStoQryActivity qry = Robolectric.buildActivity(StatInoutStoQryActivity.class, qryIntent).setup().get();
		assertEquals("出入库汇总统计查询", text(qry, R.id.toolbar_title));
		// Queries with the default period and store.
		qry.btnQryClick(null);
		Intent statIntent = shadowOf(qry).getNextStartedActivity();
		StatInoutStoActivtiy stat = Robolectric.buildActivity(StatInoutStoActivtiy.class, statIntent).setup().get();
		ListView lv = list(stat, R.id.lv_ListView);
		shown(lv, null);
		// per goods over a month back to today, the bills not red-reversed
		assertEquals(5, adapter(lv).getCount());
		// In 52 = 50 (RK0001) + 2 (stocktake PD0001); out 5 (CK0001); net 52 − 5 = 47.
		assertTrue(texts(lv).get(0), texts(lv).get(0).startsWith("矿泉水|入库：52.00|出库：5.00|净入库：47.00|"));
		// 饼干: in 2, out 20, net 2 − 20 = −18; its two bill lines below are CK0001 and XT0001.
		assertTrue(texts(lv).get(2), texts(lv).get(2).startsWith("饼干|入库：2.00|出库：20.00|净入库：-18.00|"));

		// a goods: its bill lines
		rows(lv).get(2).performClick();
		Intent detailIntent = shadowOf(stat).getNextStartedActivity();
		StatInoutBillDetailActivity detail = Robolectric.buildActivity(StatInoutBillDetailActivity.class, detailIntent).setup().get();
		ListView lines = list(detail, R.id.lv_ListView);
		shown(lines, null);
		assertEquals(2, adapter(lines).getCount());
		assertTrue(texts(lines).get(0), texts(lines).get(0).startsWith("CK0001|"));
		assertTrue(texts(lines).get(1), texts(lines).get(1).startsWith("XT0001|"));
		rows(lines).get(1).performClick();
		Intent bill = shadowOf(detail).getNextStartedActivity();
		// Bill type 8 and id 16 belong to XT0001, the second line.
		assertEquals(8, bill.getIntExtra("billtype", 0));
		assertEquals(16L, bill.getLongExtra("billid", 0));

		// its query item asks for the statistics again
		shadowOf(detail).clickMenuItem(R.id.itemQry);
		Intent again = shadowOf(detail).getNextStartedActivity();
		assertEquals(StatInoutStoQryActivity.class.getName(), again.getComponent().getClassName());
		// The query item opens the query screen again with the same type 1.
		assertEquals(1, again.getIntExtra("type", 0));
	}

	/** The in/out query's store is the bills' store; the detail query adds the bill number. */
	@Test
	public void inOutQueryFilters() throws Exception {
		loggedIn();
		homeTabParams();
		StatInoutStoQryActivity qry = Robolectric.buildActivity(StatInoutStoQryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StatInoutStoQryActivity.class).putExtra("type", 2)).setup().get();
		// Type 2 is the detail query, which shows the bill number field.
		assertEquals(View.VISIBLE, qry.findViewById(R.id.ll_billno).getVisibility());
		qry.findViewById(R.id.tv_sto).performClick();
		// Store 0 with the bill number text CK gives the three lines that the detail lists.
		pick(R.id.dlg_type_list, 0);
		((EditText) qry.findViewById(R.id.tv_billno)).setText("CK");
		qry.btnQryClick(null);
		Intent detailIntent = shadowOf(qry).getNextStartedActivity();
		assertEquals(StatInoutBillDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		StatInoutBillDetailActivity detail = Robolectric.buildActivity(StatInoutBillDetailActivity.class, detailIntent).setup().get();
		ListView lines = list(detail, R.id.lv_ListView);
		shown(lines, null);
		assertEquals(3, adapter(lines).getCount());

		qry.findViewById(R.id.tv_sto).performClick();
		// Store 1 with the same bill number text has no lines.
		pick(R.id.dlg_type_list, 1);
		qry.btnQryClick(null);
		detail = Robolectric.buildActivity(StatInoutBillDetailActivity.class, shadowOf(qry).getNextStartedActivity()).setup().get();
		ListView none = list(detail, R.id.lv_ListView);
		shown(none, null);
		assertEquals(0, adapter(none).getCount());
	}
}
