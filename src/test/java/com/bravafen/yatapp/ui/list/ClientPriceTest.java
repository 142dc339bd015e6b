/*
 * Robolectric tests drive the client-price screens against the test server's tables: each test
 * seeds one price, opens the list with "type" 2, and checks its rows, the search, the more-filter
 * screen, the price dialog's writes and delete, and bulk adding through the multi-select picker.
 * Activities are not linked by the framework here, so each step takes the next started Intent from
 * the shadow, builds that activity, and feeds its result code back with receiveResult. Result code
 * 80 means filters were applied, and the condition itself travels through AppDataAccess's dw
 * rather than the result Intent.
 */
package com.bravafen.yatapp.ui.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.list.CLientPriceActivity;
import com.bravafen.yatapp.ui.list.ClientPriceActivityMore;
import com.bravafen.yatapp.ui.list.ListAddCLientPriceActivity;
import com.bravafen.yatapp.ui.list.ListGoodsSelectMore;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Client and supplier prices (grid 1029 / 1030: CLientPriceActivity with "type" 2 / 1, the extras
 * FuncItem gives): the list, its search and more filters, the price
 * dialog, and adding prices in bulk with ListGoodsSelectMore as the picker.
 */
public class ClientPriceTest extends ScreenTest {

	/** Client and goods of each row. */
	private static List<String> pairs(ListView lv) {
		// Each entry is the client text and the goods text of one row joined by a space, in list
		// order, so the assertions check the order as well as the contents.
		List<String> pairs = new ArrayList<String>();
		for (View row : rows(lv))
			pairs.add(((TextView) row.findViewById(R.id.tv_ClientName)).getText() + " " + ((TextView) row.findViewById(R.id.tv_goodsName)).getText());
		return pairs;
	}

	private int count(String where, Object... args) throws Exception {
		// The table name is prefixed here, so count("CLIENTID = 3") counts rows of "clientprice
		// where CLIENTID = 3".
		return server.count("clientprice where " + where, args);
	}

	/**
	 * Only one row is inserted here; the 明珠超市 / 橙汁 price the list also shows must already be in
	 * the test data.
	 */
	private CLientPriceActivity clientPrices() throws Exception {
		// 阳光便利店's price of 矿泉水 beside 明珠超市's of 橙汁
		server.exec("insert into clientprice (CTYPE, CLIENTID, GOODSID, UNITPRICE66) values (2, 4, 1, 28)");
		// "type" 2 opens the client-price variant; the more-filter screen later passes the same
		// value on as "ctype".
		return open(CLientPriceActivity.class, intent(CLientPriceActivity.class).putExtra("type", 2));
	}

	@Test
	public void clientPricesAreSearchedFilteredEditedAndDeleted() throws Exception {
		ready();
		CLientPriceActivity list = clientPrices();
		ListView lv = (ListView) list.findViewById(R.id.lv_ListView);
		assertEquals("客户价格信息", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals(Arrays.asList("客户：明珠超市(KH001) 商品：橙汁(SP002)", "客户：阳光便利店(KH002) 商品：矿泉水(SP001)"), pairs(lv));
		// the sales order and delivery note share one price (the parameter's default): 销售价 shows it
		assertEquals("28.00", ((TextView) rows(lv).get(1).findViewById(R.id.tv_price)).getText().toString());

		// the search: client or goods name, code, pinyin
		search(list, R.id.edt_Value, "矿泉");
		// The query runs only when qry is called, and settled waits for the load before the rows
		// are read.
		list.qry(null);
		settled();
		assertEquals(Arrays.asList("客户：阳光便利店(KH002) 商品：矿泉水(SP001)"), pairs(lv));

		// more filters (80): the client picked in its picker
		shadowOf(list).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(list).getNextStartedActivity();
		ClientPriceActivityMore more = Robolectric.buildActivity(ClientPriceActivityMore.class, moreIntent).setup().get();
		more.findViewById(R.id.tv_client).performClick();
		Intent pickIntent = shadowOf(more).getNextStartedActivity();
		// The client picker gets ctype 2, matching the list's type, so only clients are offered.
		assertEquals(2, pickIntent.getIntExtra("ctype", 0));
		SelClientActivity picker = open(SelClientActivity.class, pickIntent);
		row((ListView) picker.findViewById(R.id.clientif), "明珠超市").performClick();
		// The picker's result is handed to the filter screen by hand; without this, tv_client
		// would stay empty.
		shadowOf(more).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("明珠超市", ((TextView) more.findViewById(R.id.tv_client)).getText().toString());
		more.selectWhere(null);
		// Result code 80 tells the list to reload with the new condition.
		assertEquals(80, shadowOf(more).getResultCode());
		// No data Intent is passed: the list takes the condition from AppDataAccess's dw, which
		// selectWhere set.
		shadowOf(list).receiveResult(moreIntent, 80, null);
		settled();
		assertEquals(Arrays.asList("客户：明珠超市(KH001) 商品：橙汁(SP002)"), pairs(lv));

		// a row's price dialog: the shared price is written to the order, the bill and the shared columns
		rows(lv).get(0).performClick();
		// The dialog is titled with the row's client name.
		assertEquals("明珠超市", ((TextView) dialog().findViewById(R.id.dlg_type_title)).getText().toString());
		((EditText) dialog().findViewById(R.id.edt_price2)).setText("70");
		((EditText) dialog().findViewById(R.id.edt_agio2)).setText("95");
		dialog().findViewById(R.id.dialog_sure).performClick();
		settled();
		// Client 3 and goods 2 are the 明珠超市 / 橙汁 row; the single price 70 must land in all three
		// price columns, and the discount 95 in AGIO66.
		assertEquals(1, count("CLIENTID = 3 and GOODSID = 2 and UNITPRICE2 = 70 and UNITPRICE6 = 70 and UNITPRICE66 = 70 and AGIO66 = 95"
				+ " and BILLDATE66 is not null"));

		// and its delete
		rows(lv).get(0).performClick();
		dialog().findViewById(R.id.dialog_del).performClick();
		settled();
		// Client 3 had only this one row, so after the delete none remain.
		assertEquals(0, count("CLIENTID = 3"));
	}

	@Test
	public void clientPricesAreAddedInBulk() throws Exception {
		ready();
		CLientPriceActivity list = clientPrices();
		shadowOf(list).clickMenuItem(R.id.itemAddClient);
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		// addtype 1 opens the add screen by client, and addinfo 2 carries the list's type.
		assertEquals(1, addIntent.getIntExtra("addtype", 0));
		assertEquals(2, addIntent.getIntExtra("addinfo", 0));
		ListAddCLientPriceActivity add = Robolectric.buildActivity(ListAddCLientPriceActivity.class, addIntent).setup().get();
		assertEquals("按客户添加价格信息", ((TextView) add.findViewById(R.id.toolbar_title)).getText().toString());

		// by client: the client picker first (many clients)
		Intent pickClients = shadowOf(add).getNextStartedActivity();
		assertEquals("3", pickClients.getStringExtra("type"));
		ListGoodsSelectMore clients = open(ListGoodsSelectMore.class, pickClients);
		assertEquals("请选择客户", ((TextView) clients.findViewById(R.id.toolbar_title)).getText().toString());
		ListView lvClients = (ListView) clients.findViewById(R.id.goods_list);
		row(lvClients, "明珠超市").performClick();
		row(lvClients, "阳光便利店").performClick();
		assertEquals("已选择2个", ((TextView) clients.findViewById(R.id.num)).getText().toString());
		clients.findViewById(R.id.sure).performClick();
		// Only the result code is forwarded, yet both names appear, so the picked clients are not
		// read from a result Intent here.
		shadowOf(add).receiveResult(pickClients, shadowOf(clients).getResultCode(), null);
		assertEquals("明珠超市，阳光便利店", ((TextView) add.findViewById(R.id.tv_client)).getText().toString());

		// then the goods
		add.findViewById(R.id.tv_goods).performClick();
		Intent pickGoods = shadowOf(add).getNextStartedActivity();
		ListGoodsSelectMore goods = open(ListGoodsSelectMore.class, pickGoods);
		ListView lvGoods = (ListView) goods.findViewById(R.id.goods_list);
		row(lvGoods, "矿泉水").performClick();
		goods.findViewById(R.id.sure).performClick();
		shadowOf(add).receiveResult(pickGoods, shadowOf(goods).getResultCode(), null);

		// one shared price: 阳光便利店's 矿泉水 price changes, 明珠超市 gets one
		((EditText) add.findViewById(R.id.edt_price2)).setText("29.5");
		add.save(null);
		settled();
		assertTrue(add.isFinishing());
		// The existing row for client 4 and goods 1 is updated from 28 to 29.5 in place, not
		// duplicated.
		assertEquals(1, count("CLIENTID = 4 and GOODSID = 1 and UNITPRICE66 = 29.5 and UNITPRICE6 = 29.5 and UNITPRICE2 = 29.5"));
		assertEquals(1, count("CLIENTID = 3 and GOODSID = 1 and CTYPE = 2 and UNITPRICE66 = 29.5 and BILLDATE6 is not null"));
		// Three rows: the seeded 明珠超市 / 橙汁 and 阳光便利店 / 矿泉水, plus the new 明珠超市 / 矿泉水.
		assertEquals(3, count("CTYPE = 2"));
	}

	@Test
	public void priceMoreFiltersBuildTheConditionOrLeaveTheList() throws Exception {
		ready();
		Intent moreIntent = intent(ClientPriceActivityMore.class).putExtra("type", 2);
		// nothing picked: no result, the list is left as it is
		ClientPriceActivityMore none = Robolectric.buildActivity(ClientPriceActivityMore.class, moreIntent).setup().get();
		// dw is cleared first so that the null check below proves nothing was written.
		AppDataAccess.getInstance().setDw(null);
		none.selectWhere(null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
		assertNull(AppDataAccess.getInstance().getDw());

		// client and goods: both conditions, and-ed
		ClientPriceActivityMore more = Robolectric.buildActivity(ClientPriceActivityMore.class, moreIntent).setup().get();
		// The tags hold the picked ids as Long, the form selectWhere reads, so the pickers can be
		// skipped.
		more.findViewById(R.id.tv_client).setTag(3L);
		more.findViewById(R.id.tv_goods).setTag(2L);
		more.selectWhere(null);
		assertEquals(80, shadowOf(more).getResultCode());
		// The expected tree is And(C.ID = 3, G.ID = 2) with the client on the left; the inner
		// operators are not checked.
		BinaryExpression dw = (BinaryExpression) AppDataAccess.getInstance().getDw();
		assertEquals(BinaryOperator.And, dw.getOperator());
		assertEquals("C.ID", ((FieldExpression) ((BinaryExpression) dw.getLeft()).getLeft()).getFieldName());
		assertEquals(3L, ((ConstantExpression) ((BinaryExpression) dw.getLeft()).getRight()).getValue());
		assertEquals("G.ID", ((FieldExpression) ((BinaryExpression) dw.getRight()).getLeft()).getFieldName());
		assertEquals(2L, ((ConstantExpression) ((BinaryExpression) dw.getRight()).getRight()).getValue());
	}
}
