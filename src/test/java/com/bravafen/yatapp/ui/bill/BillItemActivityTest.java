package com.bravafen.yatapp.ui.bill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.BarcodeActivity;
import com.bravafen.yatapp.ui.list.ListBillQryActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.utils.PubFunc;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;
import com.bravafen.yatapp.widgets.RowDetailItem2View;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bill jobs as a user does them from a bill list (ListBillQryActivity), each screen opened with
 * the Intent its caller starts and answering as it does, against the stand-in's database.
 */
public class BillItemActivityTest extends AppTestBase {

	/** A new bill as the bill list's add menu opens it, once its layout and data are loaded. */
	private static BillItemActivity newBill(int listType, int menuItem) throws Exception {
		ListBillQryActivity list = Robolectric.buildActivity(ListBillQryActivity.class, new Intent().putExtra("billtype", listType)).setup().get();
		list.onOptionsItemSelected(new RoboMenuItem(menuItem));
		BillItemActivity bill = shown(BillItemActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(() -> ((ListView) bill.findViewById(R.id.list_goods)).getAdapter() != null);
		return bill;
	}

	/** A field of a line as BillitemDetailActivity2 lays them out, two to a row. */
	private static RowDetailItem2View field2(ViewGroup body, String field) {
		for (int i = 0; i < body.getChildCount(); i++) {
			View v = body.getChildAt(i);
			if (v instanceof RowDetailItem2View && ((RowDetailItem2View) v).getFieldName().equals(field))
				return (RowDetailItem2View) v;
			if (v instanceof ViewGroup && !(v instanceof RowDetailItem2View)) {
				RowDetailItem2View found = field2((ViewGroup) v, field);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Types into a field as the user does: focus, text, and the value is taken when the focus leaves. */
	private static void type(View row, String text) {
		EditText edt = row.findViewById(R.id.value);
		assertTrue(edt.requestFocus());
		edt.setText(text);
	}

	private static void clickText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	/** Hands the closed screen's answer back to the caller that started it. */
	private static void reply(Activity caller, Activity callee) {
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private static void pickClient(BillItemActivity bill, int row) throws Exception {
		headerRow(bill, "CLIENTNAME").findViewById(R.id.value).performClick();
		SelClientActivity sel = open(bill, SelClientActivity.class);
		tapRow(sel.findViewById(R.id.clientif), row);
		reply(bill, sel);
	}

	/** In pickGoods: the quantity the picker shows for a tapped goods, untouched. */
	private static final int SHOWN = 0;

	/** Picks goods rows with the quantities typed (pairs of row, quantity). */
	private static void pickGoods(BillItemActivity bill, int... rowNums) throws Exception {
		bill.findViewById(R.id.tv_addgoods).performClick();
		SelGoodsActivity sel = open(bill, SelGoodsActivity.class);
		ListView lv = sel.findViewById(R.id.listview);
		for (int i = 0; i < rowNums.length; i += 2) {
			EditText num = tapRow(lv, rowNums[i]).findViewById(R.id.sum);
			if (rowNums[i + 1] != SHOWN)
				num.setText(String.valueOf(rowNums[i + 1]));
		}
		sel.findViewById(R.id.sure).performClick();
		reply(bill, sel);
	}

	/** Waits for the server's answer to an operation: its success toast, and no message. */
	private static void done(String toast) throws Exception {
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()) || shownMessage() != null);
		assertNull(shownMessage());
	}

	private static void save(BillItemActivity bill) throws Exception {
		bill.findViewById(R.id.btn_save).performClick();
		done("保存成功！");
	}

	private static String billNo(BillItemActivity bill) {
		return ((TextView) bill.findViewById(R.id.tv_BillNo)).getText().toString();
	}

	@Test
	public void newSalesOutBill() throws Exception {
		loggedIn();
		homeTabParams();
		BillItemActivity bill = newBill(6, R.id.itemBill6);
		pickClient(bill, 0);
		assertEquals("明珠超市", headerRow(bill, "CLIENTNAME").getText());
		// at the client's last prices (CK0001): water 1 x 30, biscuits 5 x 8
		pickGoods(bill, 0, SHOWN, 2, 5);
		assertEquals("应收金额：70.00", ((TextView) bill.findViewById(R.id.tv_OughtMoney)).getText().toString());
		save(bill);
		// an IMS delivery note is audited as it is confirmed
		assertEquals(1, rows("app_bill", "BILLNO = ? and BILLTYPE = 6 and CLIENTID = 3 and STATE = 2 and SUMMONEY = 70 and OUGHTMONEY = 70", billNo(bill)));
		String lines = "BILLID = (select ID from app_bill where BILLNO = ?) and ";
		assertEquals(2, rows("billdetail", lines + "1 = 1", billNo(bill)));
		assertEquals(1, rows("billdetail", lines + "GOODSID = 1 and NUM = 1 and UNITPRICE = 30 and SUMMONEY = 30 and INOUTTAG = -1", billNo(bill)));
		assertEquals(1, rows("billdetail", lines + "GOODSID = 3 and NUM = 5 and UNITPRICE = 8 and SUMMONEY = 40 and DESTSTOID = 1", billNo(bill)));
	}

	@Test
	public void newPurchaseOrder() throws Exception {
		loggedIn();
		homeTabParams();
		server.exec("update goodsitem set RATIO = 0 where ID = 2");  // no ratio: entered at 1 base unit
		BillItemActivity bill = newBill(1, R.id.itemOrder);
		pickClient(bill, 0);
		assertEquals("华东食品有限公司", headerRow(bill, "CLIENTNAME").getText());
		// the purchase price (priority 11) of orange juice: 3 x 48
		pickGoods(bill, 1, 3);
		save(bill);
		assertEquals(1, rows("app_order", "BILLNO = ? and BILLTYPE = 1 and CLIENTID = 1 and STATE = 1 and EXESTATE = 0 and SUMMONEY = 144", billNo(bill)));
		assertEquals(1, rows("orderdetail", "BILLID = (select ID from app_order where BILLNO = ?) and GOODSID = 2 and NUM = 3 and UNITPRICE = 48 and SUMMONEY = 144 and NOEXECNUM = 3 and RATIO = 1", billNo(bill)));
		assertEquals(0, rows("billdetail", "BILLID = (select ID from app_order where BILLNO = ?)", billNo(bill)));
	}

	/** Chooses a row of the picker dialog (dataDialog) shown last. */
	private static void chooseInDialog(String text) throws Exception {
		android.app.Dialog dlg = shownDialogWith(R.id.dlg_type_list);
		ListView lv = dlg.findViewById(R.id.dlg_type_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (((TextView) v.findViewById(R.id.tv_item)).getText().toString().equals(text)) {
				if (!v.performClick())
					lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
				assertFalse(dlg.isShowing());
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void pickSalespersonWarehouseAndDepartment() throws Exception {
		loggedIn();
		homeTabParams();
		BillItemActivity bill = newBill(6, R.id.itemBill6);
		pickClient(bill, 0);
		assertEquals("张三", headerRow(bill, "BUSIUSERNAME").getText());  // the client's salesperson
		headerRow(bill, "BUSIUSERNAME").findViewById(R.id.value).performClick();
		ListUserQryActivity users = open(bill, ListUserQryActivity.class);
		tapRow(users.findViewById(R.id.lv_ListView), 2);
		reply(bill, users);
		assertEquals("李四", headerRow(bill, "BUSIUSERNAME").getText());
		headerRow(bill, "DESTSTONAME").findViewById(R.id.value).performClick();
		chooseInDialog("分仓库");
		assertEquals("分仓库", headerRow(bill, "DESTSTONAME").getText());
		headerRow(bill, "DEPTNAME").findViewById(R.id.value).performClick();
		chooseInDialog("销售部");
		assertEquals("销售部", headerRow(bill, "DEPTNAME").getText());
		pickGoods(bill, 0, 1);
		save(bill);
		assertEquals(1, rows("app_bill", "BILLNO = ? and BUSIUSERID = 3 and DESTSTOID = 2 and DESTSTONAME = '分仓库' and DEPTID = 2", billNo(bill)));
		assertEquals(1, rows("billdetail", "BILLID = (select ID from app_bill where BILLNO = ?) and DESTSTOID = 2", billNo(bill)));
	}

	/** Scans a code into the bill: the scan screen answers 120 with the code read. */
	private static void scan(BillItemActivity bill, String code) throws Exception {
		bill.findViewById(R.id.img_scan).performClick();
		shadowOf(bill).receiveResult(open(bill, BarcodeActivity.class).getIntent(), 120, new Intent().putExtra("barcode", code).putExtra("name", (String) null));
		waitFor(() -> !waiting(bill));  // the goods looked up
	}

	/** Whether a dialog of the screen is showing (its wait dialog while a request runs). */
	private static boolean waiting(Activity screen) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			android.content.Context c = d.getContext();
			while (c instanceof android.content.ContextWrapper && c != screen)
				c = ((android.content.ContextWrapper) c).getBaseContext();
			if (c == screen && d.isShowing())
				return true;
		}
		return false;
	}

	@Test
	public void addGoodsByBarcode() throws Exception {
		loggedIn();
		homeTabParams();
		BillItemActivity bill = newBill(6, R.id.itemBill6);
		pickClient(bill, 1);
		ListView lines = bill.findViewById(R.id.list_goods);
		scan(bill, "SP003");
		scan(bill, "SP003");  // the same goods again: one more on its line
		scan(bill, "SP001");
		scan(bill, "SP999");
		assertEquals("没找到符合条件的商品", ShadowToast.getTextOfLatestToast());
		assertEquals(2, lines.getAdapter().getCount());
		save(bill);
		String line = "BILLID = (select ID from app_bill where BILLNO = ?) and ";
		assertEquals(1, rows("billdetail", line + "GOODSID = 3 and NUM = 2 and UNITPRICE = 8 and SUMMONEY = 16", billNo(bill)));
		assertEquals(1, rows("billdetail", line + "GOODSID = 1 and NUM = 1 and UNITPRICE = 30 and SUMMONEY = 30", billNo(bill)));
		assertEquals(2, rows("billdetail", line + "1 = 1", billNo(bill)));
	}

	/** A scanned barcode that two goods share opens the goods picker with both, looked up by barcode. */
	@Test
	public void barcodeOfTwoGoodsOpensPicker() throws Exception {
		loggedIn();
		server.exec("insert into param values (901, '商品条码格式', '4', '1')");  // codes are barcodes
		server.exec("update goodsitem set BARCODE1 = '6901234567892' where ID = 2");  // 橙汁 shares 矿泉水's barcode
		homeTabParams();
		BillItemActivity bill = newBill(6, R.id.itemBill6);
		pickClient(bill, 1);
		scan(bill, "6901234567892");
		SelGoodsActivity sel = open(bill, SelGoodsActivity.class);
		ListView lv = sel.findViewById(R.id.listview);
		waitFor(() -> adapter(lv) != null);
		assertEquals(2, adapter(lv).getCount());
	}

	/** Opens a line of the bill as a tap on it does. */
	private static BillItemDetailActivity tapLine(BillItemActivity bill, int line) throws Exception {
		tapRow(bill.findViewById(R.id.list_goods), line);
		BillItemDetailActivity detail = open(bill, BillItemDetailActivity.class);
		ViewGroup fields = detail.findViewById(R.id.layout);
		waitFor(() -> fields.getChildCount() > 0);
		return detail;
	}

	@Test
	public void editAndDeleteLine() throws Exception {
		loggedIn();
		homeTabParams();
		BillItemActivity bill = newBill(6, R.id.itemBill6);
		pickClient(bill, 1);
		pickGoods(bill, 0, 2, 2, 5);
		BillItemDetailActivity detail = tapLine(bill, 1);
		clickText(detail.getWindow().getDecorView(), "删除");
		assertEquals("第1个（共1个)", ((TextView) detail.findViewById(R.id.tv_list)).getText().toString());
		detail.findViewById(R.id.btn_Ok).performClick();
		reply(bill, detail);
		assertEquals(1, ((ListView) bill.findViewById(R.id.list_goods)).getAdapter().getCount());
		detail = tapLine(bill, 0);
		type(fieldRow(detail.findViewById(R.id.layout), "NUM"), "4");
		detail.findViewById(R.id.btn_Ok).performClick();
		assertEquals("120.00", fieldRow(detail.findViewById(R.id.layout), "SUMMONEY").getText());
		reply(bill, detail);
		assertEquals("应收金额：120.00", ((TextView) bill.findViewById(R.id.tv_OughtMoney)).getText().toString());
		save(bill);
		assertEquals(1, rows("app_bill", "BILLNO = ? and SUMMONEY = 120", billNo(bill)));
		assertEquals(1, rows("billdetail", "BILLID = (select ID from app_bill where BILLNO = ?)", billNo(bill)));
		assertEquals(1, rows("billdetail", "BILLID = (select ID from app_bill where BILLNO = ?) and GOODSID = 1 and NUM = 4 and SUMMONEY = 120", billNo(bill)));
	}

	/** Goods priced by weight (water, 0.5 a box): a line's money is its whole weight at the price. */
	@Test
	public void weightPricedLine() throws Exception {
		loggedIn();
		server.exec("update goodsitem set ISWEIGHT = 1, WEIGHT = 0.5 where ID = 1");
		homeTabParams();
		BillItemActivity bill = newBill(6, R.id.itemBill6);
		pickClient(bill, 1);
		pickGoods(bill, 0, 2);
		BillItemDetailActivity detail = tapLine(bill, 0);
		type(fieldRow(detail.findViewById(R.id.layout), "NUM"), "4");
		detail.findViewById(R.id.btn_Ok).performClick();
		assertEquals("60.00", fieldRow(detail.findViewById(R.id.layout), "SUMMONEY").getText());  // 4 x 0.5 at 30
	}

	/** As loggedIn, in the account set 商贸账套, whose server answers the app name YM and the extras 112 and O. */
	private void loggedInYM() throws Exception {
		loggedIn("商贸账套");
		homeTabParams();
		assertEquals("YM", PubVarDefine.psAppName);
	}

	@Test
	public void editLineOfSalesOrder() throws Exception {
		loggedInYM();
		BillItemActivity bill = newBill(2, R.id.itemOrder);
		pickClient(bill, 1);
		pickGoods(bill, 3, 2);  // noodles at the client's last price, 12
		tapRow(bill.findViewById(R.id.list_goods), 0);
		BillitemDetailActivity2 detail = open(bill, BillitemDetailActivity2.class);
		ViewGroup fields = detail.findViewById(R.id.layout);
		waitFor(() -> field2(fields, "NUM") != null);
		type(field2(fields, "NUM"), "6");
		detail.findViewById(R.id.btn_Ok).performClick();
		assertEquals("72.00", field2(fields, "SUMMONEY").getText());
		reply(bill, detail);
		save(bill);
		assertEquals(1, rows("app_order", "BILLNO = ? and BILLTYPE = 2 and SUMMONEY = 72", billNo(bill)));
		assertEquals(1, rows("orderdetail", "BILLID = (select ID from app_order where BILLNO = ?) and GOODSID = 4 and NUM = 6 and SUMMONEY = 72", billNo(bill)));
	}

	/** Chooses an item of the screen's menu, as shown and enabled. */
	private static void choose(Activity screen, int item) {
		MenuItem mi = shadowOf(screen).getOptionsMenu().findItem(item);
		assertTrue(mi.isVisible() && mi.isEnabled());
		screen.onOptionsItemSelected(mi);
	}

	private static void confirm() {
		dialog().findViewById(R.id.dialog_sure).performClick();
	}

	@Test
	public void saveAuditRedReverseAndDelete() throws Exception {
		loggedInYM();
		BillItemActivity bill = newBill(6, R.id.itemBill6);
		pickClient(bill, 0);
		pickGoods(bill, 0, 2);
		save(bill);
		String no = billNo(bill);
		assertEquals(1, rows("app_bill", "BILLNO = ? and STATE = 1", no));
		bill.findViewById(R.id.btn_audit).performClick();
		confirm();
		done("审核成功！");
		assertEquals(1, rows("app_bill", "BILLNO = ? and STATE = 2", no));
		choose(bill, R.id.itemRed);
		confirm();
		done("红冲成功！");
		assertEquals(1, rows("app_bill", "BILLNO = ? and STATE = 3", no));
		choose(bill, R.id.itemDel);
		confirm();
		done("删除成功！");
		assertEquals(0, rows("app_bill", "BILLNO = ?", no));
		assertEquals(0, rows("billdetail", "BILLID not in (select ID from app_bill)"));
		waitFor(() -> billNo(bill).isEmpty());  // a new bill in its place
	}

	@Test
	public void deleteDeliveryNote() throws Exception {
		loggedIn();
		homeTabParams();
		ListBillQryActivity list = Robolectric.buildActivity(ListBillQryActivity.class, new Intent().putExtra("billtype", 6)).setup().get();
		ListView rowsShown = list.findViewById(R.id.listview);
		waitFor(() -> rowsShown.getAdapter() != null && rowsShown.getAdapter().getCount() > 2);
		for (int i = rowsShown.getHeaderViewsCount(); shadowOf(list).peekNextStartedActivity() == null; i++) {
			View row = rowsShown.getAdapter().getView(i, null, rowsShown);
			ArrayList<View> found = new ArrayList<>();
			row.findViewsWithText(found, "CK0002", View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty())
				row.performClick();
		}
		BillItemActivity bill = shown(BillItemActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor(() -> "CK0002".equals(billNo(bill)));
		choose(bill, R.id.itemDel);
		confirm();
		done("单据删除成功！");  // an IMS delivery note is deleted by Del_bill2
		assertEquals(0, rows("app_bill", "BILLNO = 'CK0002'"));
		assertEquals(0, rows("billdetail", "BILLID = 14"));
		waitFor(() -> billNo(bill).isEmpty());  // a new bill in its place
	}
}
