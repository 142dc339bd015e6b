/*
 * Checks the bill-line query, the receivables and payables, and the receipts and payments screens,
 * each opened with the function grid's extras and then narrowed through its more screen. These
 * tests do not count data calls. Instead open() and back() call shown() with the list and the
 * adapter it had before, and only then read the rows. Each more screen is built from the intent
 * its list started, its query button sets the result (80 where asserted), and back() hands the
 * code and intent to the list. titles() sorts the rows, so the assertions do not depend on the
 * order in which rows arrive.
 */
package com.bravafen.yatapp.ui.qry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.QryItem;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.fund.ListBalanceActivity;
import com.bravafen.yatapp.ui.fund.ListBalanceByRecapyActivityQry;
import com.bravafen.yatapp.ui.fund.ListBalanceByStoActivityQry;
import com.bravafen.yatapp.ui.list.ListRecpayQryActivity;
import com.bravafen.yatapp.ui.list.ListRecpayQryActivityMore;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivity;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivityMore;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.schema.DataType;
import com.bravafen.yatapp.utils.DateUntils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The bill line query, the receivables and payables and the receipts and payments, each as the function grid (FuncItem)
 * starts it, with its more-filter screen. Today's sales: CK0001 (audited: 矿泉水 5, 饼干 20), CK0002, the return XT0001
 * (paid back 16); purchases: RK0001 yesterday (audited), RK0002, the return TH0001 (audited, received back 96).
 */
public class QueryTest extends AppTestBase {

	/** The title (first line) of every row, sorted. */
	private static List<String> titles(ListView lv) {
		// A row's title is its text up to the first |. Sorting keeps duplicates, so a bill with
		// two lines appears twice.
		List<String> titles = new ArrayList<String>();
		for (View row : rows(lv))
			titles.add(texts(row).split("\\|")[0]);
		Collections.sort(titles);
		return titles;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_ListView);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// A fresh screen has no earlier adapter to compare against, so null is passed.
		shown(list(activity), null);
		return activity;
	}

	/** Hands the more screen's result back to the list and waits for the new rows. */
	private static void back(Activity list, Intent moreIntent, Activity more) throws Exception {
		// The adapter is taken before the result is delivered, so shown() can tell the reloaded
		// list from the old one.
		ListAdapter before = adapter(list(list));
		shadowOf(list).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		shown(list(list), before);
	}

	@Test
	public void billLineQueryFiltersAndOpensTheBill() throws Exception {
		loggedIn();
		homeTabParams();
		// FuncItem starts grid 4206 with billtype 6, type 1
		QryBillDetailActivity qry = open(QryBillDetailActivity.class, intent(QryBillDetailActivity.class).putExtra("billtype", 6).putExtra("type", 1));
		assertEquals("销售明细", title(qry));
		// the sales and their returns of a month back to today, red-reversed ones left out
		assertEquals(Arrays.asList("CK0001", "CK0001", "CK0002", "XT0001"), titles(list(qry)));
		// The row's text is the assertion message, so a failure prints what the row held. The
		// amount is 5 × 30.00 = 150.00.
		assertTrue(texts(rows(list(qry)).get(0)), texts(rows(list(qry)).get(0)).contains("|往来单位：明珠超市|商品名称：矿泉水|数量：5.00|单价：30.00|金额：150.00|"));

		// more (80): the bill number
		shadowOf(qry).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(qry).getNextStartedActivity();
		assertEquals(6, moreIntent.getIntExtra("billtype", 0));
		QryBillDetailActivityMore more = Robolectric.buildActivity(QryBillDetailActivityMore.class, moreIntent).setup().get();
		((EditText) more.findViewById(R.id.et_code)).setText("CK0001");
		// btSelect sets result 80 along with the bill-number filter.
		more.btSelect(null);
		assertEquals(80, shadowOf(more).getResultCode());
		back(qry, moreIntent, more);
		assertEquals(Arrays.asList("CK0001", "CK0001"), titles(list(qry)));

		// a line opens its bill
		rows(list(qry)).get(0).performClick();
		Intent bill = shadowOf(qry).getNextStartedActivity();
		assertEquals(BillItemActivity.class.getName(), bill.getComponent().getClassName());
		assertEquals(6, bill.getIntExtra("billtype", 0));
		// 13 is the ID of CK0001. The line opens its bill with isOrder false.
		assertEquals(13L, bill.getLongExtra("billid", 0));
		assertFalse(bill.getBooleanExtra("isOrder", true));
	}

	/** The more screen gets its last filter back as it was, and the saved list does not grow. */
	@Test
	public void moreScreensRestoreTheirFilter() throws Exception {
		loggedIn();
		homeTabParams();
		QryBillDetailActivity qry = open(QryBillDetailActivity.class, intent(QryBillDetailActivity.class).putExtra("billtype", 6).putExtra("type", 1));
		shadowOf(qry).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(qry).getNextStartedActivity();
		QryBillDetailActivityMore more = Robolectric.buildActivity(QryBillDetailActivityMore.class, moreIntent).setup().get();
		((EditText) more.findViewById(R.id.et_code)).setText("CK");
		more.btSelect(null);
		back(qry, moreIntent, more);

		shadowOf(qry).clickMenuItem(R.id.itemQry);
		Intent again = shadowOf(qry).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<QryItem> saved = (List<QryItem>) again.getSerializableExtra("billDetail");
		// The list hands the more screen its saved filter, 12 items under billDetail. The size is
		// checked again after the screen is restored, so restoring must not append to the list.
		assertEquals(12, saved.size());
		QryBillDetailActivityMore restored = Robolectric.buildActivity(QryBillDetailActivityMore.class, again).setup().get();
		assertEquals("CK", ((EditText) restored.findViewById(R.id.et_code)).getText().toString());
		assertEquals(12, saved.size());

		ListRecpayQryActivity recpay = open(ListRecpayQryActivity.class, intent(ListRecpayQryActivity.class).putExtra("billtype", 51));
		shadowOf(recpay).clickMenuItem(R.id.itemQry);
		moreIntent = shadowOf(recpay).getNextStartedActivity();
		ListRecpayQryActivityMore recpayMore = Robolectric.buildActivity(ListRecpayQryActivityMore.class, moreIntent).setup().get();
		((CheckBox) recpayMore.findViewById(R.id.cb_red)).setChecked(true);
		recpayMore.btnQryClick(null);
		back(recpay, moreIntent, recpayMore);
		shadowOf(recpay).clickMenuItem(R.id.itemQry);
		again = shadowOf(recpay).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		List<QryItem> savedRecpay = (List<QryItem>) again.getSerializableExtra("bill");
		ListRecpayQryActivityMore recpayRestored = Robolectric.buildActivity(ListRecpayQryActivityMore.class, again).setup().get();
		assertTrue(((CheckBox) recpayRestored.findViewById(R.id.cb_red)).isChecked());
		// The receivables filter comes back under bill as 10 items, and cb_red is still checked.
		assertEquals(10, savedRecpay.size());
	}

	/** From the statistics (type 5, their filter handed over) and from the home cards (type 4, today's audited bills). */
	@Test
	public void billLinesOfAStatisticsRowOrACard() throws Exception {
		loggedIn();
		homeTabParams();
		// a goods row of the sales statistics (StatBillQryByActivity hands its filter over with setDw): 饼干 among the sales
		AppDataAccess.getInstance().setDw(new BinaryExpression(
				new BinaryExpression(new FieldExpression("B.BILLTYPE"), new ConstantExpression(6, DataType.Integer), BinaryOperator.Equal),
				new BinaryExpression(new FieldExpression("BD.GOODSID"), new ConstantExpression(3L, DataType.LargeInt), BinaryOperator.Equal), BinaryOperator.And));
		QryBillDetailActivity stat = open(QryBillDetailActivity.class, intent(QryBillDetailActivity.class)
				.putExtra("strBeginT", DateUntils.getData(0)).putExtra("strEndT", DateUntils.getData(1)).putExtra("type", 5).putExtra("billtype", 6));
		assertEquals(Arrays.asList("CK0001"), titles(list(stat)));

		// the sales cost card of today, with the extras CardAdapter gives it
		QryBillDetailActivity card = open(QryBillDetailActivity.class, intent(QryBillDetailActivity.class)
				.putExtra("type", 4).putExtra("billtype", 6).putExtra("time", 1).putExtra("formindex", true)
				.putExtra("formindexname", "销售成本").putExtra("value", (CharSequence) "200.00"));
		assertEquals("销售成本明细", title(card));
		// The header joins formindexname and value with a colon.
		assertEquals("销售成本：200.00", ((TextView) card.findViewById(R.id.tv_index)).getText().toString());
		assertEquals(Arrays.asList("CK0001", "CK0001"), titles(list(card)));
	}

	@Test
	public void receivablesAndPayablesFilter() throws Exception {
		loggedIn();
		homeTabParams();
		// FuncItem starts grid 3107, the receivables, with billtype 51
		ListRecpayQryActivity recpay = open(ListRecpayQryActivity.class, intent(ListRecpayQryActivity.class).putExtra("billtype", 51));
		assertEquals("应收款查询", title(recpay));
		assertEquals(Arrays.asList("CK0001", "CK0002", "XT0001"), titles(list(recpay)));
		String ck0001 = texts(rows(list(recpay)).get(0));
		// CK0001 is unsettled: 310.00 in total, 0.00 settled, and 未执行 at the end of the row.
		assertTrue(ck0001, ck0001.contains("|往来单位：明珠超市|金额：310.00|已结金额：0.00|未结金额：310.00|") && ck0001.endsWith("|未执行|"));

		// more (80): the ones not settled yet
		shadowOf(recpay).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(recpay).getNextStartedActivity();
		assertEquals(51, moreIntent.getIntExtra("billtype", 0));
		ListRecpayQryActivityMore more = Robolectric.buildActivity(ListRecpayQryActivityMore.class, moreIntent).setup().get();
		assertEquals("应收款类型", ((TextView) more.findViewById(R.id.tv_payname)).getText().toString());
		// tv_exestate opens a choice dialog. Position 1 keeps the bills not settled yet, which
		// drops XT0001.
		more.findViewById(R.id.tv_exestate).performClick();
		shadowOf((ListView) dialog().findViewById(R.id.lv_data)).performItemClick(1);
		more.btnQryClick(null);
		assertEquals(80, shadowOf(more).getResultCode());
		back(recpay, moreIntent, more);
		assertEquals(Arrays.asList("CK0001", "CK0002"), titles(list(recpay)));

		// grid 3106: the payables, billtype 50
		ListRecpayQryActivity payables = open(ListRecpayQryActivity.class, intent(ListRecpayQryActivity.class).putExtra("billtype", 50));
		assertEquals("应付款查询", title(payables));
		assertEquals(Arrays.asList("RK0001", "RK0002", "TH0001"), titles(list(payables)));
	}

	/** The receivables' 更多 picks its party (往来单位) among every client and supplier, not the express companies. */
	@Test
	public void receivablesFilterPicksAnyTradingParty() throws Exception {
		loggedIn();
		homeTabParams();
		ListRecpayQryActivity recpay = open(ListRecpayQryActivity.class, intent(ListRecpayQryActivity.class).putExtra("billtype", 51));
		shadowOf(recpay).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(recpay).getNextStartedActivity();
		ListRecpayQryActivityMore more = Robolectric.buildActivity(ListRecpayQryActivityMore.class, moreIntent).setup().get();
		// tv_Client starts the party picker, and its result goes back to the more screen, not to
		// the list.
		more.findViewById(R.id.tv_Client).performClick();
		Intent pickIntent = shadowOf(more).getNextStartedActivity();
		SelClientActivity picker = Robolectric.buildActivity(SelClientActivity.class, pickIntent).setup().get();
		ListView parties = (ListView) picker.findViewById(R.id.clientif);
		shown(parties, null);
		assertEquals("请选择往来单位", title(picker));
		// Suppliers and clients are listed together, sorted by code; the express companies are
		// left out.
		assertEquals(Arrays.asList("GYS001", "GYS002", "KH001", "KH002"), titles(parties));
		row(parties, "阳光便利店").performClick();
		shadowOf(more).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		more.btnQryClick(null);
		back(recpay, moreIntent, more);
		// Filtering on 阳光便利店 leaves CK0002 alone.
		assertEquals(Arrays.asList("CK0002"), titles(list(recpay)));
	}

	@Test
	public void receiptsAndPaymentsFilter() throws Exception {
		loggedIn();
		homeTabParams();
		// FuncItem starts grid 3101, the receipts, with type 0
		ListBalanceActivity receipts = open(ListBalanceActivity.class, intent(ListBalanceActivity.class).putExtra("type", 0));
		assertEquals("收款单查询", title(receipts));
		// Among the receipts there is only TH0001, received back as 96 into 银行存款.
		assertEquals(Arrays.asList("TH0001"), titles(list(receipts)));
		assertTrue(texts(rows(list(receipts)).get(0)).contains("|往来单位：华东食品有限公司|结算方式：转账|金额：96.00|账户：银行存款 96.0|"));

		// more (80): the client's filter screen; with no type picked every type is listed
		shadowOf(receipts).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(receipts).getNextStartedActivity();
		assertEquals(0, moreIntent.getIntExtra("type", -1));
		ListBalanceByRecapyActivityQry more = Robolectric.buildActivity(ListBalanceByRecapyActivityQry.class, moreIntent).setup().get();
		assertEquals("收款类型", ((TextView) more.findViewById(R.id.tv_outtypetitle)).getText().toString());
		((EditText) more.findViewById(R.id.et_code)).setText("TH");
		more.btnQryClick(null);
		assertEquals(80, shadowOf(more).getResultCode());
		back(receipts, moreIntent, more);
		assertEquals(Arrays.asList("TH0001"), titles(list(receipts)));

		// a type: 现金 finds nothing; cleared, everything again
		shadowOf(receipts).clickMenuItem(R.id.itemQry);
		moreIntent = shadowOf(receipts).getNextStartedActivity();
		more = Robolectric.buildActivity(ListBalanceByRecapyActivityQry.class, moreIntent).setup().get();
		// tv_outType opens the type dialog. Position 0 is 现金, which no receipt used, so the list
		// empties.
		more.findViewById(R.id.tv_outType).performClick();
		shadowOf((ListView) dialog().findViewById(R.id.lv_data)).performItemClick(0);
		more.btnQryClick(null);
		back(receipts, moreIntent, more);
		assertEquals(Arrays.asList(), titles(list(receipts)));
		shadowOf(receipts).clickMenuItem(R.id.itemQry);
		moreIntent = shadowOf(receipts).getNextStartedActivity();
		more = Robolectric.buildActivity(ListBalanceByRecapyActivityQry.class, moreIntent).setup().get();
		// The reopened screen shows 现金 again, restored from the saved filter. btnClear empties it
		// before the query.
		assertEquals("现金", ((TextView) more.findViewById(R.id.tv_outType)).getText().toString());
		more.btnClear(null);
		more.btnQryClick(null);
		back(receipts, moreIntent, more);
		assertEquals(Arrays.asList("TH0001"), titles(list(receipts)));

		// grid 3102: the payments, type 1
		ListBalanceActivity payments = open(ListBalanceActivity.class, intent(ListBalanceActivity.class).putExtra("type", 1));
		// The payments list shows only XT0001, the sales return that was paid back.
		assertEquals(Arrays.asList("XT0001"), titles(list(payments)));

		// grid 3105: the carriage, type 4, by express company; cleared, the filter keeps every company
		ListBalanceActivity carriage = open(ListBalanceActivity.class, intent(ListBalanceActivity.class).putExtra("type", 4));
		assertEquals(Arrays.asList("CK0001"), titles(list(carriage)));
		assertTrue(texts(rows(list(carriage)).get(0)).contains("|物流公司：顺丰速运|运费：15.00|"));
		shadowOf(carriage).clickMenuItem(R.id.itemQry);
		moreIntent = shadowOf(carriage).getNextStartedActivity();
		// The carriage list opens a different more screen, ListBalanceByStoActivityQry, rather
		// than the receipts one.
		assertEquals(ListBalanceByStoActivityQry.class.getName(), moreIntent.getComponent().getClassName());
		ListBalanceByStoActivityQry byExpress = Robolectric.buildActivity(ListBalanceByStoActivityQry.class, moreIntent).setup().get();
		byExpress.btnClear(null);
		byExpress.btnQryClick(null);
		back(carriage, moreIntent, byExpress);
		// After clearing, the filter keeps every express company, so CK0001 still shows.
		assertEquals(Arrays.asList("CK0001"), titles(list(carriage)));
	}
}
