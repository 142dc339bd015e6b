package com.bravafen.yatapp.ui.bill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.AttachListActivity;
import com.bravafen.yatapp.ui.ExpressTrack;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.PreBillItemActivity;
import com.bravafen.yatapp.ui.list.ListBillQryActivity;
import com.bravafen.yatapp.ui.sel.SelBillActivity;
import com.bravafen.yatapp.utils.PubFunc;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;
import com.bravafen.yatapp.widgets.RowItemView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class BillFlowsTest extends AppTestBase {

	/** Logs in to an account set as the existing tests do (licence refused, then what follows an accepted licence). */
	private void loggedInTo(String db) throws Exception {
		loggedIn(db);
		homeTabParams();
	}

	/** The bill screen started with the caller's intent, once its layout and data are loaded. */
	private static BillItemActivity opened(Intent intent) throws Exception {
		assertEquals(BillItemActivity.class.getName(), intent.getComponent().getClassName());
		BillItemActivity bill = shown(BillItemActivity.class, intent);
		waitFor(() -> ((ListView) bill.findViewById(R.id.list_goods)).getAdapter() != null);
		return bill;
	}

	/** A saved bill as its list (of listType) opens it on a row tap. */
	private static BillItemActivity openFromList(int listType, int row) throws Exception {
		ListBillQryActivity list = Robolectric.buildActivity(ListBillQryActivity.class, new Intent().putExtra("billtype", listType)).setup().get();
		tapRow((ListView) list.findViewById(R.id.listview), row);
		return opened(shadowOf(list).getNextStartedActivity());
	}

	/** Types into a row's box as a user does: the value counts when the focus leaves it. */
	private static void typeInto(RowItemView row, String text) {
		EditText edt = (EditText) row.findViewById(R.id.value);
		assertTrue(edt.isEnabled() && edt.requestFocus());
		edt.setText(text);
	}

	/** Picks an item of a picker dialog's list once it is loaded. */
	private static void pickItem(Dialog picker, int item) throws Exception {
		ListView lv = (ListView) picker.findViewById(R.id.dlg_type_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > item);
		lv.performItemClick(lv.getAdapter().getView(item, null, lv), item, item);
	}

	/** The goods of the bill's lines as its list shows them (the name follows the goods code). */
	private static List<String> lineGoods(BillItemActivity bill) {
		ListView lv = (ListView) bill.findViewById(R.id.list_goods);
		List<String> goods = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			goods.add(texts(lv.getAdapter().getView(i, null, lv)).split("\\|")[1].trim());
		return goods;
	}

	/** Saves with the save button and waits for the answer. */
	private static void save(BillItemActivity bill) throws Exception {
		ShadowToast.reset();
		bill.findViewById(R.id.btn_save).performClick();
		waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()) || shownMessage() != null && dialog().isShowing());
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
	}

	/** A saved bill opened from its list as the list starts it, viewed, edited and saved; the list gets 70. */
	@Test
	public void openViewEditSavedBill() throws Exception {
		loggedInTo("商贸账套");
		ListBillQryActivity list = Robolectric.buildActivity(ListBillQryActivity.class, new Intent().putExtra("billtype", 6)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		tapRow(lv, 1);  // CK0002, not audited
		ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(70, open.requestCode);
		BillItemActivity bill = opened(open.intent);
		assertEquals("CK0002", ((TextView) bill.findViewById(R.id.tv_BillNo)).getText().toString());
		assertEquals("阳光便利店", headerRow(bill, "CLIENTNAME").getText());
		assertTrue(bill.findViewById(R.id.btn_audit).isEnabled());
		assertEquals("应收金额：120.00", ((TextView) bill.findViewById(R.id.tv_OughtMoney)).getText().toString());
		((EditText) bill.findViewById(R.id.edt_DerateMoney)).setText("20");
		assertEquals("应收金额：100.00", ((TextView) bill.findViewById(R.id.tv_OughtMoney)).getText().toString());
		save(bill);
		assertEquals(1, rows("app_bill", "ID = 14 and STATE = 1 and DERATEMONEY = 20 and OUGHTMONEY = 100"));
		bill.finish();
		assertEquals(70, shadowOf(bill).getResultCode());
		shadowOf(list).receiveResult(open.intent, 70, null);  // the list reads its bills again
		waitFor(() -> !dialog().isShowing());
	}

	/** A sales-out made from an audited sales order through 选单 → SelBillActivity (130), saved with its relations. */
	@Test
	public void generateFromSourceBill() throws Exception {
		loggedInTo("商贸账套");
		ListBillQryActivity list = Robolectric.buildActivity(ListBillQryActivity.class, new Intent().putExtra("billtype", 6)).setup().get();
		shadowOf(list).clickMenuItem(R.id.itemBill6);
		BillItemActivity bill = opened(shadowOf(list).getNextStartedActivity());
		assertTrue(shadowOf(bill).getOptionsMenu().findItem(R.id.itemSelBill2).isVisible());
		shadowOf(bill).clickMenuItem(R.id.itemSelBill2);
		ShadowActivity.IntentForResult sel = shadowOf(bill).getNextStartedActivityForResult();
		assertEquals(130, sel.requestCode);
		assertEquals(2, sel.intent.getIntExtra("billtype", 0));
		assertEquals(6, sel.intent.getIntExtra("billtype2", 0));
		SelBillActivity selBill = Robolectric.buildActivity(SelBillActivity.class, sel.intent).setup().get();
		tapRow((ListView) selBill.findViewById(R.id.listview), 0);  // XD0002, not audited: 引单可选择未审核的订单 is on by default
		assertTrue(selBill.isFinishing());
		selBill = Robolectric.buildActivity(SelBillActivity.class, sel.intent).setup().get();
		tapRow((ListView) selBill.findViewById(R.id.listview), 1);  // XD0001
		assertTrue(selBill.isFinishing());
		shadowOf(bill).receiveResult(sel.intent, shadowOf(selBill).getResultCode(), shadowOf(selBill).getResultIntent());
		waitFor(() -> ((ListView) bill.findViewById(R.id.list_goods)).getAdapter().getCount() == 2);
		assertEquals("明珠超市", headerRow(bill, "CLIENTNAME").getText());
		save(bill);
		String newBill = "BILLID = (select max(ID) from app_bill)";
		assertEquals(1, rows("app_bill", "ID = (select max(ID) from app_bill) and BILLTYPE = 6 and CLIENTID = 3 and RELBILL = '销售订单XD0001'"));
		assertEquals(2, rows("billdetail", newBill + " and RELBILLTYPE = 2 and RELBILLID = 2 and (RELDETAILID = 3 and NUM = 10 or RELDETAILID = 4 and NUM = 40)"));
		assertEquals(2, rows("app_rela", newBill + " and BILLTYPE = 6 and RELBILLTYPE = 2 and RELBILLID = 2 and RELBILLID2 = 2"
				+ " and DETAILID = (select ID from billdetail d where d.RELDETAILID = app_rela.RELDETAILID and d." + newBill + ")"));
	}

	/** A purchase return made from the purchase-in RK0001 keeps the second relation of RK0001's line. */
	@Test
	public void generatedBillKeepsSourceLinesSecondRelation() throws Exception {
		loggedInTo("商贸账套");
		server.exec("update app_rela set RELBILLTYPE2 = 1, RELBILLID2 = 1, RELDETAILID2 = 1 where BILLID = 11");
		BillItemActivity bill = opened(intent(BillItemActivity.class).putExtra("billtype", 7).putExtra("billid", 0L).putExtra("isOrder", false));
		shadowOf(bill).clickMenuItem(R.id.itemSelBill5);
		ShadowActivity.IntentForResult sel = shadowOf(bill).getNextStartedActivityForResult();
		SelBillActivity selBill = Robolectric.buildActivity(SelBillActivity.class, sel.intent).setup().get();
		tapRow((ListView) selBill.findViewById(R.id.listview), 0);  // RK0001
		shadowOf(bill).receiveResult(sel.intent, shadowOf(selBill).getResultCode(), shadowOf(selBill).getResultIntent());
		waitFor(() -> ((ListView) bill.findViewById(R.id.list_goods)).getAdapter().getCount() == 1);
		save(bill);
		assertEquals(1, rows("app_rela", "BILLID = (select max(ID) from app_bill) and RELBILLTYPE = 5 and RELBILLID = 11 and RELDETAILID = 1"
				+ " and RELBILLTYPE2 = 1 and RELBILLID2 = 1 and RELDETAILID2 = 1"));
	}

	/** 复制 on an audited bill makes a new bill with its header and lines, saved beside the original. */
	@Test
	public void copyBill() throws Exception {
		loggedInTo("商贸账套");
		BillItemActivity bill = openFromList(6, 2);  // CK0001, audited
		assertTrue(shadowOf(bill).getOptionsMenu().findItem(R.id.itemCopy).isEnabled());
		shadowOf(bill).clickMenuItem(R.id.itemCopy);
		waitFor(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", ((TextView) bill.findViewById(R.id.tv_BillNo)).getText().toString());
		assertEquals("明珠超市", headerRow(bill, "CLIENTNAME").getText());
		save(bill);
		String newBill = "BILLID = (select max(ID) from app_bill)";
		assertEquals(1, rows("app_bill", "ID = (select max(ID) from app_bill) and ID <> 13 and BILLTYPE = 6 and STATE = 1 and CLIENTID = 3"
				+ " and EXPRESSNAME = '顺丰速运' and SUMMONEY = 310 and BILLNO <> 'CK0001'"));
		assertEquals(2, rows("billdetail", newBill + " and RELBILLID = 0 and (GOODSID = 1 and NUM = 5 or GOODSID = 3 and NUM = 20)"));
		assertEquals(2, rows("billdetail", "BILLID = 13"));
	}

	/**
	 * 修改单据 on an audited bill (ChkModifyBill, LockRec, ChkModifyDate), a line raised past the stock: the
	 * check before saving reads the modify session's tmpbilldetail rows and warns; confirmed, ApplyBill 6 saves it.
	 */
	@Test
	public void modifyAuditedBill() throws Exception {
		loggedInTo("商贸账套");
		server.exec("update stockinit set STONUM = 0 where STOID = 1 and GOODSID = 1");  // 矿泉水 in stock: 50 in, 5 out
		server.exec("update app_bill set MODIFYDATE = timestamp '2024-01-02 03:04:05' where ID = 13");
		BillItemActivity bill = openFromList(6, 2);  // CK0001, audited: 矿泉水 5, 饼干 20
		assertFalse(bill.findViewById(R.id.tv_addgoods).isEnabled());
		assertTrue(shadowOf(bill).getOptionsMenu().findItem(R.id.itemModify).isEnabled());
		shadowOf(bill).clickMenuItem(R.id.itemModify);
		waitFor(() -> "单据已处于可编辑状态，请修改后及时保存！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.count("reclock where TABNAME = 'BILLITEM' and RECID = 13"));
		assertEquals("取消修改", ((TextView) bill.findViewById(R.id.btn_audit)).getText().toString());
		assertTrue(bill.findViewById(R.id.tv_addgoods).isEnabled());

		firstLineNumTyped(bill, "60");

		bill.findViewById(R.id.btn_save).performClick();
		waitFor(() -> dialog() != null && dialog().findViewById(R.id.message) != null);
		assertEquals("以下商品出现负库存（库存不足），是否继续？", ((TextView) dialog().findViewById(R.id.message)).getText().toString());
		ShadowToast.reset();
		dialog().findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, rows("billdetail", "BILLID = 13 and GOODSID = 1 and NUM = 60 and BASENUM = -60"));
		assertEquals(1, rows("app_bill", "ID = 13 and STATE = 2 and SUMMONEY = 1960 and MODIFYDATE > timestamp '2024-01-02 03:04:05'"));
		assertEquals(0, server.count("reclock"));
		assertEquals(0, rows("tmpbilldetail", "1 = 1"));
		assertEquals("审核单据", ((TextView) bill.findViewById(R.id.btn_audit)).getText().toString());
	}

	/** A modified bill the server refuses to save (applyBill's rollback) gets its lines and totals back. */
	@Test
	public void refusedModifyRestoresLines() throws Exception {
		loggedInTo("商贸账套");
		BillItemActivity bill = openFromList(6, 2);  // CK0001, audited: 矿泉水 5, 饼干 20, 310
		shadowOf(bill).clickMenuItem(R.id.itemModify);
		waitFor(() -> "单据已处于可编辑状态，请修改后及时保存！".equals(ShadowToast.getTextOfLatestToast()));
		firstLineNumTyped(bill, "60");
		java.lang.reflect.Method rollBack = BillItemActivity.class.getDeclaredMethod("reBackDetailOnSaveError");
		rollBack.setAccessible(true);
		rollBack.invoke(bill);
		assertEquals(2, ((ListView) bill.findViewById(R.id.list_goods)).getAdapter().getCount());
		waitFor(() -> "反审修改失败，单据明细已回退到修改之前！".equals(shownMessage()));
		assertEquals(1, rows("app_bill", "ID = 13 and SUMMONEY = 310 and SUMNUM = 25"));
	}

	/**
	 * The carriage dialog (CarryDlg → setCarry) with the express company picked and the tracking it reaches
	 * (ExpressTrack → QryExpressNo_App → the tracking service set in the parameters), the payment split over the
	 * fund accounts (FundMoneyDlg → setDtBillPay), saved with the bill's billpay rows.
	 */
	@Test
	public void carriagePaymentSplitAndTracking() throws Exception {
		List<String> asked = new ArrayList<String>();
		HttpServer tracking = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tracking.createContext("/query", exchange -> {
			asked.add(exchange.getRequestURI().getQuery());
			byte[] body = ("{\"message\":\"ok\",\"status\":\"200\",\"state\":\"3\",\"data\":[{\"time\":\"2024-05-02 10:00:00\",\"context\":\"已签收\"},"
					+ "{\"time\":\"2024-05-01 08:00:00\",\"context\":\"已揽收\"}]}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		tracking.start();
		try {
			loggedInTo("商贸账套");
			server.exec("update param set PARAMVALUE = 'K1', PARAMISUSE = '1' where PARAMNAME = '快递100查询授权KEY'");
			server.exec("update param set PARAMVALUE = ?, PARAMISUSE = '1' where PARAMNAME = '快递100查询地址'",
					"http://127.0.0.1:" + tracking.getAddress().getPort() + "/query?key=授权KEY&com=物流代码&num=物流单号");
			homeTabParams();  // the parameters as the Home tab loads them after the change
			BillItemActivity bill = openFromList(6, 1);  // CK0002: 方便面 10 × 12, no carriage

			bill.findViewById(R.id.carry).performClick();
			Dialog carry = shownDialogWith(R.id.carry_code);
			carry.findViewById(R.id.carry).performClick();
			pickItem(shownDialogWith(R.id.dlg_type_list), 0);  // 顺丰速运
			assertEquals("顺丰速运", ((TextView) carry.findViewById(R.id.carry)).getText().toString());
			((EditText) carry.findViewById(R.id.carry_code)).setText("SF0001");
			((EditText) carry.findViewById(R.id.carrymoney)).setText("12");
			carry.findViewById(R.id.carry1).performClick();  // 寄付: the carriage is owed with the goods

			carry.findViewById(R.id.ibtn_slexpress).performClick();
			ExpressTrack track = Robolectric.buildActivity(ExpressTrack.class, shadowOf(bill).getNextStartedActivity()).setup().get();
			ListView nodes = (ListView) track.findViewById(R.id.lv_cier);
			waitFor(() -> nodes.getAdapter() != null);
			assertEquals(Arrays.asList("key=K1&com=shunfeng&num=SF0001"), asked);
			assertEquals("顺丰速运", ((TextView) track.findViewById(R.id.tv_expressname)).getText().toString());
			assertEquals("已签收", ((TextView) nodes.getAdapter().getView(nodes.getHeaderViewsCount(), null, nodes).findViewById(R.id.tv_courier_content)).getText().toString());
			assertEquals(2, nodes.getAdapter().getCount() - nodes.getHeaderViewsCount() - nodes.getFooterViewsCount());

			carry.findViewById(R.id.dialog_sure).performClick();
			assertEquals("顺丰速运", headerRow(bill, "EXPRESSNAME").getText());
			bill.findViewById(R.id.carry).performClick();  // opened again and left as it is: the payment mode stays
			shownDialogWith(R.id.carry_code).findViewById(R.id.dialog_sure).performClick();

			headerRow(bill, "PAYACCOUNT").findViewById(R.id.value).performClick();
			Dialog pay = shownDialogWith(R.id.total);
			ListView funds = (ListView) pay.findViewById(R.id.dlg_type_list);
			waitFor(() -> funds.getAdapter() != null);
			((EditText) funds.getAdapter().getView(0, null, funds).findViewById(R.id.edt_item)).setText("50");  // 现金
			((EditText) funds.getAdapter().getView(1, null, funds).findViewById(R.id.edt_item)).setText("70");  // 银行存款
			assertEquals("合计金额：120.00", ((TextView) pay.findViewById(R.id.total)).getText().toString());
			pay.findViewById(R.id.dialog_sure).performClick();
			assertEquals("现金 50.0;银行存款 70.0", headerRow(bill, "PAYACCOUNT").getText());

			save(bill);
			assertEquals(1, rows("app_bill", "ID = 14 and EXPRESSID = 5 and EXPRESSNAME = '顺丰速运' and EXPRESSNO = 'SF0001' and CARRYMONEY = 12"
					+ " and ISPAYCARRY = 1 and OUGHTMONEY = 132 and PAYMONEY = 120 and PAYACCOUNT = '现金 50.0;银行存款 70.0'"));
			assertEquals(2, rows("billpay", "BILLID = 14 and BILLTYPE = 6 and (FUNDID = 1 and PAYMONEY = 50 or FUNDID = 2 and PAYMONEY = 70)"));
		} finally {
			tracking.stop(0);
		}
	}

	/** Amounts typed with a leading point, ".5", in the carriage dialog and the payment split are kept as 0.5. */
	@Test
	public void amountsStartingWithAPointAreKept() throws Exception {
		loggedInTo("商贸账套");
		BillItemActivity bill = openFromList(6, 1);  // CK0002: 方便面 10 × 12, no carriage
		bill.findViewById(R.id.carry).performClick();
		Dialog carry = shownDialogWith(R.id.carry_code);
		carry.findViewById(R.id.carry).performClick();
		pickItem(shownDialogWith(R.id.dlg_type_list), 0);  // 顺丰速运
		((EditText) carry.findViewById(R.id.carrymoney)).setText(".5");
		carry.findViewById(R.id.carry1).performClick();
		carry.findViewById(R.id.dialog_sure).performClick();

		headerRow(bill, "PAYACCOUNT").findViewById(R.id.value).performClick();
		Dialog pay = shownDialogWith(R.id.total);
		ListView funds = (ListView) pay.findViewById(R.id.dlg_type_list);
		waitFor(() -> funds.getAdapter() != null);
		((EditText) funds.getAdapter().getView(0, null, funds).findViewById(R.id.edt_item)).setText(".5");  // 现金
		assertEquals("合计金额：0.50", ((TextView) pay.findViewById(R.id.total)).getText().toString());
		pay.findViewById(R.id.dialog_sure).performClick();

		save(bill);
		assertEquals(1, rows("app_bill", "ID = 14 and CARRYMONEY = 0.5 and OUGHTMONEY = 120.5 and PAYMONEY = 0.5"));
		assertEquals(1, rows("billpay", "BILLID = 14 and FUNDID = 1 and PAYMONEY = 0.5"));
	}

	/** An IMS delivery note's states through the state submenu (setImsState2 → exec_sql on the bill). */
	@Test
	public void imsDeliveryStates() throws Exception {
		loggedInTo("标准账套");
		BillItemActivity bill = openFromList(6, 2);  // 送货单 CK0001: saved (audited), 待签回
		TextView state = (TextView) bill.findViewById(R.id.tv_State2);
		assertEquals("待签回", state.getText().toString());
		assertTrue(shadowOf(bill).getOptionsMenu().findItem(R.id.itemSetState2).isVisible());
		assertTrue(shadowOf(bill).getOptionsMenu().findItem(R.id.itemSetState2).isEnabled());

		shadowOf(bill).clickMenuItem(R.id.itemState_4);
		assertEquals("当前单据尚未签回，不能过账，请先执行签回操作！", shownMessage());

		shadowOf(bill).clickMenuItem(R.id.itemState_2);
		assertEquals("您确定要设置当前单据的状态为“已签回”吗？", shownMessage());
		dialog().findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已签回", state.getText().toString());
		assertEquals(1, rows("app_bill", "ID = 13 and STATE = 2 and STATE2 = 2"));
		assertFalse(bill.findViewById(R.id.tv_addgoods).isEnabled());

		ShadowToast.reset();
		shadowOf(bill).clickMenuItem(R.id.itemState_4);
		dialog().findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已过账", state.getText().toString());
		assertEquals(1, rows("app_bill", "ID = 13 and STATE2 = 4"));
	}
	/** The stocktake PD0001 as the bill centre (the List tab, this week's bills) opens it on a tap. */
	private static BillItemActivity openStocktake() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity();  // the first-run guide
		main.findViewById(R.id.rb_list).performClick();
		waitFor(() -> dialog() != null && !dialog().isShowing());
		main.findViewById(R.id.week).performClick();
		waitFor(() -> dialog() != null && !dialog().isShowing());
		ListView bills = (ListView) main.findViewById(R.id.bill_list);
		View stocktake = null;
		for (int i = bills.getHeaderViewsCount(); i < bills.getAdapter().getCount() - bills.getFooterViewsCount(); i++) {
			View row = bills.getAdapter().getView(i, null, bills);
			if (((TextView) row.findViewById(R.id.BILLNO)).getText().toString().contains("PD0001"))
				stocktake = row;
		}
		stocktake.performClick();
		return opened(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * A stocktake (18) opened from the bill centre (the List tab; the bill lists offer no stocktake), its
	 * 盘点筛选 filters: gain, loss, no difference, not counted, all.
	 */
	@Test
	public void stocktakeFilters() throws Exception {
		loggedInTo("商贸账套");
		BillItemActivity bill = openStocktake();
		assertEquals(18, bill.getBillType());
		assertTrue(shadowOf(bill).getOptionsMenu().findItem(R.id.itemCheckStock).isVisible());
		assertEquals(Arrays.asList("矿泉水", "橙汁", "饼干", "方便面"), lineGoods(bill));
		shadowOf(bill).clickMenuItem(R.id.itemShowEarn);
		assertEquals(Arrays.asList("矿泉水"), lineGoods(bill));
		assertEquals("（共1个）", ((TextView) bill.findViewById(R.id.tv_GoodsCount)).getText().toString());
		shadowOf(bill).clickMenuItem(R.id.itemShowDeficit);
		assertEquals(Arrays.asList("橙汁"), lineGoods(bill));
		shadowOf(bill).clickMenuItem(R.id.itemShowNot);
		assertEquals(Arrays.asList("饼干"), lineGoods(bill));
		shadowOf(bill).clickMenuItem(R.id.itemShowCheck);
		assertEquals(Arrays.asList("矿泉水", "橙汁", "饼干"), lineGoods(bill));
		shadowOf(bill).clickMenuItem(R.id.itemShowNotCheck);
		assertEquals(Arrays.asList("方便面"), lineGoods(bill));
		shadowOf(bill).clickMenuItem(R.id.itemShowAll);
		assertEquals("（共4个）", ((TextView) bill.findViewById(R.id.tv_GoodsCount)).getText().toString());
	}

	/**
	 * A stocktake's new date (its 日期 picker) refreshes each line's stock as of that day; the quantity is
	 * the counted less that stock, and the money that quantity at the line's price.
	 */
	@Test
	public void stocktakeDateRecountsLines() throws Exception {
		loggedInTo("商贸账套");
		BillItemActivity bill = openStocktake();
		bill.findViewById(R.id.tv_BillDate).performClick();
		Dialog picker = shownDialogWith(R.id.date_picker);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);  // yesterday: 矿泉水 100 opening + 50 in (RK0001), before CK0001's 5 out
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.findViewById(R.id.dialog_sure).performClick();
		ListView lines = (ListView) bill.findViewById(R.id.list_goods);
		waitFor(() -> !texts(lines.getAdapter().getView(0, null, lines)).contains("|2.00 "));
		// counted 147 less 150, counted 180 less 饼干's 200 (before CK0001's 20 out); the money at the line's price
		assertEquals("SP001|矿泉水|550ml*24|箱|-3.00|20.00|-60.00|", texts(lines.getAdapter().getView(0, null, lines)).replace(" ", ""));
		assertEquals("SP003|饼干|200g|包|-20.00|5.00|-100.00|", texts(lines.getAdapter().getView(2, null, lines)).replace(" ", ""));
	}

	/**
	 * 生成预览图 saves the bill's long screenshot (ScreenShoot) and PreBillItemActivity shows that PNG; 附件
	 * lists the bill's attachments (AttachListActivity) and opens one; leaving it answers no 130 (no source bill).
	 */
	@Test
	public void printPreviewAndAttachments() throws Exception {
		loggedInTo("商贸账套");
		BillItemActivity bill = openFromList(6, 2);  // CK0001, with its signed receipt attached
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);  // the device's card, with room on it
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		shadowOf(bill).clickMenuItem(R.id.itemShare);
		waitFor(() -> shadowOf(bill).peekNextStartedActivity() != null);
		Intent preview = shadowOf(bill).getNextStartedActivity();
		File png = new File(preview.getStringExtra("bitmap"));
		assertTrue(png.length() > 0);
		Bitmap shot = BitmapFactory.decodeFile(png.getPath());
		View screen = bill.findViewById(R.id.test_sl);
		assertEquals(screen.getWidth(), shot.getWidth());
		PreBillItemActivity pre = Robolectric.buildActivity(PreBillItemActivity.class, preview).setup().get();
		assertEquals(shot.getHeight(), ((BitmapDrawable) ((ImageView) pre.findViewById(R.id.iv_bill)).getDrawable()).getBitmap().getHeight());

		shadowOf(bill).clickMenuItem(R.id.itemattach);
		ShadowActivity.IntentForResult attach = shadowOf(bill).getNextStartedActivityForResult();
		AttachListActivity list = Robolectric.buildActivity(AttachListActivity.class, attach.intent).setup().get();
		ListView files = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> files.getAdapter() != null);
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("签收单.png", ((TextView) files.getAdapter().getView(0, null, files).findViewById(android.R.id.text1)).getText().toString());
		files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
		waitFor(() -> new File(list.getExternalFilesDir(null), "签收单.png").exists());
		list.finish();
		assertNotEquals(130, shadowOf(list).getResultCode());
		int lines = ((ListView) bill.findViewById(R.id.list_goods)).getAdapter().getCount();
		shadowOf(bill).receiveResult(attach.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(lines, ((ListView) bill.findViewById(R.id.list_goods)).getAdapter().getCount());
	}

	/** Opens the bill's first line, types its quantity and hands the line back to the bill. */
	private static void firstLineNumTyped(BillItemActivity bill, String num) throws Exception {
		tapRow((ListView) bill.findViewById(R.id.list_goods), 0);
		Intent lineIntent = shadowOf(bill).getNextStartedActivity();
		BillItemDetailActivity line = Robolectric.buildActivity(BillItemDetailActivity.class, lineIntent).setup().get();
		waitFor(() -> ((ViewGroup) line.findViewById(R.id.layout)).getChildCount() > 0);
		typeInto(fieldRow((ViewGroup) line.findViewById(R.id.layout), "NUM"), num);
		line.findViewById(R.id.btn_Ok).performClick();
		shadowOf(bill).receiveResult(lineIntent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
	}

	/** The sales order XD0002, a draft of admin's, as 001 (role 9) opens it, after the statements given. */
	private BillItemActivity othersDraft(String... sql) throws Exception {
		loggedInTo("商贸账套");
		server.exec("insert into roleitem values (9, 'SALES', '业务员')");
		server.exec("update useritem set ROLEID = 9 where ID = 2");
		server.exec("insert into userlogin values ('商贸账套', 2, '202cb962ac59075b964b07152d234b70')");
		for (String q : sql)
			server.exec(q);
		loggedIn("商贸账套", "001");
		Robolectric.buildActivity(MainActivity.class).setup();  // its Home tab loads the user's role and data rights
		waitFor(() -> "SALES".equals(PubVarDefine.psUserRoleCode));
		ShadowToast.reset();
		return opened(intent(BillItemActivity.class).putExtra("billtype", 2).putExtra("billid", 3L).putExtra("isOrder", true));
	}

	@Test
	public void othersDraftWithoutRightIsReadOnly() throws Exception {
		BillItemActivity bill = othersDraft();
		assertEquals("您没有权限修改当前单据！", ShadowToast.getTextOfLatestToast());
		assertFalse(bill.findViewById(R.id.tv_addgoods).isEnabled());
	}

	/** A sales order from the web shop (SOURCETAG 5) is checked against the data right 210. */
	@Test
	public void webOrderChecksItsOwnDataRight() throws Exception {
		BillItemActivity bill = othersDraft("update app_order set SOURCETAG = 5 where ID = 3",
				"insert into userpridata (APPCODE, USERID, OTHERID, ISEDT) values ('YM', 9, 210, '1')");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(bill.findViewById(R.id.tv_addgoods).isEnabled());
	}
}
