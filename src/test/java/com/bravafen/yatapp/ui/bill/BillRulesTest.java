/*
 * Checks the money, quantity, price and pre-save rules of a bill screen on new bills opened with a
 * bill type and bill id 0, reaching the activity's private fields and methods by reflection.
 * newBill starts the screen and waits until its goods list has an adapter before anything is read.
 * line adds a detail row through the activity's own row initializer and then writes the goods
 * fields over it. Each test logs in and inserts any parameter rows before homeTabParams, then
 * calls the activity's methods and asserts header fields, on-screen texts and refusal messages.
 */
package com.bravafen.yatapp.ui.bill;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The rules a bill rests on, on a new bill as the bill list opens it, against the stand-in's parameters. */
public class BillRulesTest extends AppTestBase {

	private static BillItemActivity newBill(int type) throws Exception {
		// isOrder is true only for bill types 1 and 2, so the sales-out (6) and purchase-in (5)
		// bills below open as non-orders.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), BillItemActivity.class)
				.putExtra("billtype", type).putExtra("billid", 0).putExtra("isOrder", type == 1 || type == 2);
		BillItemActivity bill = shown(BillItemActivity.class, in);
		// Returning before the adapter is set would let the tests read detail tables that are
		// still empty.
		waitFor(() -> ((ListView) bill.findViewById(R.id.list_goods)).getAdapter() != null);
		return bill;
	}

	private static Object call(BillItemActivity bill, String method, Object... args) throws Exception {
		// The first declared method with a matching name is used, whatever its parameter types, so
		// an overloaded name resolves to whichever overload getDeclaredMethods lists first; an
		// exception thrown inside arrives wrapped in InvocationTargetException.
		for (Method m : BillItemActivity.class.getDeclaredMethods())
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(bill, args);
			}
		throw new NoSuchMethodException(method);
	}

	private static Object field(BillItemActivity bill, String name) throws Exception {
		// getDeclaredField finds only fields declared on BillItemActivity itself, not inherited
		// ones.
		Field f = BillItemActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(bill);
	}

	private static DataRow header(BillItemActivity bill) throws Exception {
		return (DataRow) field(bill, "drBill");
	}

	private static DataRow set(DataRow row, Object... namesAndValues) {
		// Arguments are read as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2)
			row.setField((String) namesAndValues[i], namesAndValues[i + 1]);
		return row;
	}

	/** A bill line as a picked goods leaves it. */
	private static DataRow line(BillItemActivity bill, long goodsId, String name, double num, double price, Object... more) throws Exception {
		DataRow row = ((DataTable) field(bill, "dtDetail")).addNewRow();
		// Defaults from the initializer are applied first, so the fields set next override them;
		// SUMMONEY is num times price, for example 2 × 30 = 60.
		call(bill, "initDetailOnNewRow", row);
		set(row, "GOODSID", goodsId, "GOODSNAME", name, "GOODSCODE", "SP00" + goodsId, "UNIT", "箱", "BASEUNIT", "箱", "RATIO", 1.0,
				"NUM", num, "UNITPRICE", price, "SUMMONEY", num * price);
		((DataTableView) field(bill, "dvDetail")).refresh();
		// The extra pairs are written after the view is refreshed, directly into the row.
		return set(row, more);
	}

	@Test
	public void moneyAndQuantitySums() throws Exception {
		loggedIn();
		server.exec("insert into param values (101, '销售单运费默认付款类别', '2', '1')");  // carriage paid on delivery
		server.exec("insert into param values (102, '整单抹零(免收取整)方式', '角', '1')");
		homeTabParams();
		BillItemActivity out = newBill(6);
		DataRow water = line(out, 1, "矿泉水", 2, 30);
		DataRow biscuits = line(out, 3, "饼干", 3, 24, "UNIT", "箱", "BASEUNIT", "包", "RATIO", 12.0);
		// 2 × 30 + 3 × 24 = 60 + 72 = 132, over both lines.
		call(out, "sumBillMoney");
		assertEquals(132.0, header(out).getField("SUMMONEY"));
		assertEquals("合计金额：132.00", text(out, R.id.tv_SumMoney));
		assertEquals("（共2个）", text(out, R.id.tv_GoodsCount));
		assertEquals("应收金额：132.00", text(out, R.id.tv_OughtMoney));
		((EditText) out.findViewById(R.id.edt_DerateMoney)).setText("2");  // the whole-bill discount
		// Typing into the discount field is enough to recompute the amount owed: 132 − 2 = 130.
		assertEquals(130.0, header(out).getField("OUGHTMONEY"));
		assertEquals("应收金额：130.00", text(out, R.id.tv_OughtMoney));
		// carriage paid by the sender (1) or on delivery (2) is owed on a sales-out; none (0) or paid for the client (3) is not
		assertEquals((short) 2, header(out).getField("ISPAYCARRY"));
		set(header(out), "CARRYMONEY", 8.0);
		call(out, "setOughtMoney");
		// With carriage paid on delivery the carriage is added: 130 + 8 = 138.
		assertEquals(138.0, header(out).getField("OUGHTMONEY"));
		for (short pay = 0; pay <= 3; pay++) {
			set(header(out), "ISPAYCARRY", pay);
			call(out, "setOughtMoney");
			assertEquals("pay " + pay, pay == 1 || pay == 2 ? 138.0 : 130.0, header(out).getField("OUGHTMONEY"));
		}
		// quantities as saved: the count, the base quantity signed by the direction, the base price
		assertFalse((Boolean) call(out, "checkDetail"));
		assertEquals(5.0, header(out).getField("SUMNUM"));
		// Sold goods leave stock, so BASENUM is −(2 × 1) = −2.
		assertEquals(-2.0, water.getField("BASENUM"));
		// Three cases at 12 packs each give a base quantity of 36, negated to −36; the base price
		// is 24 / 12 = 2.
		assertEquals(-36.0, biscuits.getField("BASENUM"));
		assertEquals(2.0, biscuits.getField("BASEUNITPRICE"));
		assertEquals("矿泉水 2.00箱;饼干 3.00箱", header(out).getField("SUMMARY"));

		// purchase-in: the lines' carriage and other fees go to the header, and are not owed on top of the goods
		BillItemActivity in = newBill(5);
		// The carriage-payment default set by parameter 101 applies to sales-outs only.
		assertEquals((short) 0, header(in).getField("ISPAYCARRY"));  // the sales-out default is not the purchase-in's
		line(in, 1, "矿泉水", 5, 20, "CARRYMONEY", 8.0, "OTHERMONEY", 5.0);
		set(header(in), "ISPAYCARRY", (short) 2);
		call(in, "sumBillMoney");
		// The line's carriage and other fees are summed into the header.
		assertEquals(8.0, header(in).getField("CARRYMONEY"));
		assertEquals(5.0, header(in).getField("OTHERMONEY"));
		// Only the goods are owed, 5 × 20 = 100, even though carriage is marked as paid on
		// delivery.
		assertEquals("应付金额：100.00", text(in, R.id.tv_OughtMoney));
		assertFalse((Boolean) call(in, "checkDetail"));
		// After checkDetail the total includes the fees: 100 + 8 + 5 = 113.
		assertEquals(113.0, header(in).getField("SUMMONEY"));

		// 抹零 to 角: the cents of the total become the whole-bill discount
		BillItemActivity order = newBill(1);
		// 3 × 48.36 = 145.08.
		line(order, 2, "橙汁", 3, 48.36);
		call(order, "sumBillMoney");
		order.onMenuItemClick(new RoboMenuItem(R.id.itemAgio1));
		// Rounding down to 角 drops the 0.08, which becomes the discount, leaving 145.00 owed.
		assertEquals("0.08", ((EditText) order.findViewById(R.id.edt_DerateMoney)).getText().toString());
		assertEquals("应付金额：145.00", text(order, R.id.tv_OughtMoney));
	}

	private static DataRow goods(DataTable goods, Object... namesAndValues) {
		// Rows accumulate in the one table, but each assertion reads only its own row; columns not
		// set stay null.
		return set(goods.addNewRow(), namesAndValues);
	}

	private static void assertPrice(BillItemActivity bill, double price, double agio, DataRow goods) throws Exception {
		// getPriceByPriority returns the price and the discount rate as a two-element array; both
		// are compared exactly.
		Double[] p = (Double[]) call(bill, "getPriceByPriority", goods);
		assertEquals(price, p[0], 0);
		assertEquals(agio, p[1], 0);
	}

	@Test
	public void priceByPriority() throws Exception {
		loggedIn();
		homeTabParams();
		// Only the price columns that the priority rules read are added.
		DataTable found = new DataTable("get_goods_pageqry");
		for (String c : new String[] {"CLI_RECENTPRICE", "CLI_RECENTAGIO", "CLI_PREPRICE", "CLI_PREAGIO", "PRICEPRE1", "PREAGIO1", "PRICERETAIL", "PRICEIN1"})
			found.getColumns().add(c, Double.class);
		// sales prices in use: 3 the client's last price, 4 the client's agreed price, 5 preset price 1 (client's discount), 9 retail
		BillItemActivity out = newBill(6);
		// A nonzero client's last price wins over the agreed, preset and retail prices and carries
		// its own discount rate.
		assertPrice(out, 31, 90, goods(found, "CLI_RECENTPRICE", 31.0, "CLI_RECENTAGIO", 90.0, "CLI_PREPRICE", 64.0, "PRICEPRE1", 30.0, "PRICERETAIL", 36.0));
		assertPrice(out, 64, 98, goods(found, "CLI_PREPRICE", 64.0, "CLI_PREAGIO", 98.0, "PRICEPRE1", 30.0, "PREAGIO1", 95.0));
		// A client's last price of 0 is skipped as if it were absent.
		assertPrice(out, 30, 95, goods(found, "CLI_RECENTPRICE", 0.0, "PRICEPRE1", 30.0, "PREAGIO1", 95.0, "PRICERETAIL", 36.0));
		// With preset price 1 at 0, the retail price applies at 100; purchase price 1 is not used
		// on a sales bill.
		assertPrice(out, 36, 100, goods(found, "PRICEPRE1", 0.0, "PREAGIO1", 95.0, "PRICERETAIL", 36.0, "PRICEIN1", 20.0));
		assertPrice(out, 30, 100, goods(found, "PRICEPRE1", 30.0, "PREAGIO1", 0.0));  // no discount rate: full price
		// With none of the sales prices present the price is 0 at 100.
		assertPrice(out, 0, 100, goods(found, "PRICEIN1", 20.0));
		// purchase prices in use: 3 the supplier's last price, 11 purchase price 1
		BillItemActivity order = newBill(1);
		// On an order the supplier's last price, 47, comes before purchase price 1, 48.
		assertPrice(order, 47, 100, goods(found, "CLI_RECENTPRICE", 47.0, "PRICEIN1", 48.0));
		// Preset prices are not used on purchases, so purchase price 1 applies.
		assertPrice(order, 48, 100, goods(found, "PRICEPRE1", 30.0, "PREAGIO1", 95.0, "PRICEIN1", 48.0));
	}

	/** The message a check before saving refuses with, or null when it passes. */
	private static String refusal(BillItemActivity bill, String check) throws Exception {
		// Check methods return true when they refuse, and the message is read from what the screen
		// shows.
		return (Boolean) call(bill, check) ? shownMessage() : null;
	}

	@Test
	public void checksBeforeSave() throws Exception {
		loggedIn();
		server.exec("insert into param values (101, '销售单保存时业务员不能为空', '1', '1'), (102, '订单保存时交货日期不能为空', '1', '1')");
		homeTabParams();
		BillItemActivity out = newBill(6);
		DataRow bill = header(out);
		// checkData stops at its first failing rule, so each step fixes one condition to reach the
		// next message.
		assertEquals("往来单位不能为空！", refusal(out, "checkData"));
		set(bill, "CLIENTID", 3L, "CLIENTNAME", "明珠超市");
		assertEquals("业务员不能为空！", refusal(out, "checkData"));
		set(bill, "BUSIUSERID", 2L, "AGENTMONEY", 5.0);
		// A nonzero agent amount needs an express company on the bill.
		assertEquals("代收代付金额不为0，请输入物流快递公司！", refusal(out, "checkData"));
		set(bill, "AGENTMONEY", 0.0, "PAYMONEY", 10.0);
		assertEquals("收款或付款账户有误，请重新输入！", refusal(out, "checkData"));
		set(bill, "PAYMONEY", 0.0);
		assertNull(refusal(out, "checkData"));

		DataRow water = line(out, 1, "矿泉水", 0, 30);
		assertEquals("【矿泉水】数量不能为0！", refusal(out, "checkDetail"));
		set(water, "NUM", -1.0);
		assertEquals("【矿泉水】数量不能小于0！", refusal(out, "checkDetail"));
		set(water, "NUM", 2.0, "UNIT", "");
		assertEquals("【矿泉水】单位不能为空！", refusal(out, "checkDetail"));
		set(water, "UNIT", "箱", "RATIO", 0.0);
		assertEquals("【矿泉水】单位比率有误，请重新添加该商品！", refusal(out, "checkDetail"));
		set(water, "RATIO", 1.0, "GOODSID", 0L);
		// A line whose goods id is 0 is refused as missing goods.
		assertEquals("明细中商品不存在，请重新添加商品！", refusal(out, "checkDetail"));
		set(water, "GOODSID", 1L);
		assertNull(refusal(out, "checkDetail"));

		set(bill, "SUMMONEY", 100.0, "OUGHTMONEY", 100.0, "DERATEMONEY", 120.0);
		assertEquals("整单优惠金额不能大于合计金额！", refusal(out, "checkMoney"));
		set(bill, "DERATEMONEY", 0.0, "PAYMONEY", 100.01);
		assertEquals("本次收款金额不能大于应收金额！", refusal(out, "checkMoney"));
		set(bill, "PAYMONEY", 80.0, "AGENTMONEY", 30.0);
		// With 30 collected through the express company, at most 100 − 30 = 70 can be received.
		assertEquals("本次收款金额不能大于应收金额减去物流代收金额！", refusal(out, "checkMoney"));
		set(bill, "PAYMONEY", 70.0, "DEPTID", 0L);
		// 70 equals the limit and passes, so the limit is inclusive.
		assertNull(refusal(out, "checkMoney"));
		// checkMoney fills a department of 0 with the user's department.
		assertEquals(1L, bill.getField("DEPTID"));  // the user's department

		BillItemActivity order = newBill(1);
		set(header(order), "CLIENTID", 1L, "CLIENTNAME", "华东食品有限公司", "BUSIUSERID", 3L);
		// Parameter 102 makes a delivery date required on orders.
		assertEquals("交货日期不能为空！", refusal(order, "checkData"));
		set(header(order), "SUMMONEY", 100.0, "OUGHTMONEY", 100.0, "PAYMONEY", 150.0);
		// On an order PAYMONEY is the deposit, which may not exceed the 100 owed.
		assertEquals("预付定金不能大于应付金额！", refusal(order, "checkMoney"));
	}
}
