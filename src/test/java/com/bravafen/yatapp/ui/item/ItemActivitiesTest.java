/*
 * Drives the goods, client, express-company and employee record screens with Robolectric, opening
 * each as its caller does: from the employee list, from a bill's goods and client pickers, or from
 * a bill line. open builds and sets up an activity, then calls loaded(); save clicks the
 * itemChange menu item, whose title reads 保存 while editing and 修改 once the record is saved. Each
 * screen is built separately, so the result code (41 for an employee, 60 for goods, 21 for a
 * client) and the idlist extra are handed back to the caller with receiveResult. After each save
 * the server's tables are counted to confirm what was stored.
 */
package com.bravafen.yatapp.ui.item;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The goods, client/supplier/express-company and employee records, opened as their callers open them. */
public class ItemActivitiesTest extends AppTestBase {

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// setup() takes the activity through create, start and resume before loaded() is called.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		loaded();
		return activity;
	}

	/** As type(), into a field that must be enabled (the record being edited or new). */
	private static void typeIntoEnabledField(Activity record, String caption, String text) {
		// The caption is the failure message, so typing into a read-only field fails here instead
		// of passing unnoticed.
		assertTrue(caption, field(record, caption).isEnabled());
		type(record, caption, text);
	}

	/** Saves through the menu (修改/保存) and waits for the answer. */
	private static void save(Activity record) throws Exception {
		// The title must read 保存 before the click, meaning the record is in edit mode; after
		// saving it must read 修改 again.
		assertEquals("保存", shadowOf(record).getOptionsMenu().findItem(R.id.itemChange).getTitle().toString());
		shadowOf(record).clickMenuItem(R.id.itemChange);
		loaded();
		assertEquals("修改", shadowOf(record).getOptionsMenu().findItem(R.id.itemChange).getTitle().toString());
	}

	@Test
	public void employeeRecordFromTheListViewedEditedAndAdded() throws Exception {
		loggedIn();
		homeTabParams();
		// grid 1002
		ListUserQryActivity users = open(ListUserQryActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListUserQryActivity.class));
		ListView lv = (ListView) users.findViewById(R.id.lv_ListView);
		row(lv, "张三").performClick();
		// Clicking a row starts the record screen; its intent is taken from the list and opened by
		// hand.
		Intent view = shadowOf(users).getNextStartedActivity();
		UserItemActivity user = open(UserItemActivity.class, view);
		assertEquals("员工信息", ((TextView) user.findViewById(R.id.toolbar_title)).getText().toString());
		assertEquals("张三", field(user, "姓名").getText().toString());
		// A record opened for viewing keeps its fields disabled.
		assertFalse(field(user, "手机").isEnabled());

		// edit: 修改 makes the fields editable, 保存 saves and answers 41, on which the list reads again
		shadowOf(user).clickMenuItem(R.id.itemChange);
		loaded();
		typeIntoEnabledField(user, "手机", "13700000009");
		save(user);
		// ID 2 is the employee whose row was clicked.
		assertEquals(1, server.count("useritem where ID = 2 and HANDPHONE = '13700000009'"));
		assertEquals(41, shadowOf(user).getResultCode());

		// add: a new employee, its pinyin code made from the name
		shadowOf(users).clickMenuItem(R.id.itemAdd);
		Intent add = shadowOf(users).getNextStartedActivity();
		UserItemActivity newUser = open(UserItemActivity.class, add);
		typeIntoEnabledField(newUser, "姓名", "王五");
		typeIntoEnabledField(newUser, "编号", "003");
		// The pinyin code is filled from the typed name.
		assertEquals("ww", field(newUser, "拼音码").getText().toString());
		save(newUser);
		assertEquals(1, server.count("useritem where USERNO = '003' and USERNAME = '王五' and USERPYM = 'ww'"));
		assertEquals(41, shadowOf(newUser).getResultCode());
		// The list is given the new record's result and reads again, and row() then looks the new
		// employee up in it.
		shadowOf(users).receiveResult(add, 41, shadowOf(newUser).getResultIntent());
		loaded();
		row(lv, "王五");
	}

	@Test
	public void goodsRecordAddedFromThePickerEditedAndShownFromTheBill() throws Exception {
		loggedIn();
		homeTabParams();
		// a new delivery note, as the bill list's add menu opens it; 添加商品 opens the goods picker
		BillItemActivity bill = openBill(new Intent(RuntimeEnvironment.getApplication(), BillItemActivity.class)
				.putExtra("billtype", 6).putExtra("billid", 0).putExtra("isOrder", false));
		// addGoods is called directly with a null view.
		bill.addGoods(null);
		Intent pick = shadowOf(bill).getNextStartedActivity();
		SelGoodsActivity picker = open(SelGoodsActivity.class, pick);
		picker.findViewById(R.id.toolbar_add).performClick();
		Intent add = shadowOf(picker).getNextStartedActivity();
		GoodsItemActivity goods = open(GoodsItemActivity.class, add);
		assertEquals("商品信息", ((TextView) goods.findViewById(R.id.toolbar_title)).getText().toString());
		typeIntoEnabledField(goods, "商品名称", "苹果汁");
		typeIntoEnabledField(goods, "商品编号", "SP006");
		assertEquals("pgz", field(goods, "拼音码").getText().toString());
		typeIntoEnabledField(goods, "售价", "25");
		save(goods);
		// A saved goods record answers 60 and returns its id in the idlist extra.
		assertEquals(60, shadowOf(goods).getResultCode());
		ArrayList<String> ids = shadowOf(goods).getResultIntent().getStringArrayListExtra("idlist");
		assertEquals(1, ids.size());
		assertEquals(1, server.count("goodsitem where ID = ? and GOODSNAME = '苹果汁' and GOODSCODE = 'SP006' and GOODSPYM = 'pgz' and PRICEPRE1 = 25",
				Long.valueOf(ids.get(0))));

		// edit the saved goods
		shadowOf(goods).clickMenuItem(R.id.itemChange);
		loaded();
		typeIntoEnabledField(goods, "售价", "26");
		save(goods);
		assertEquals(1, server.count("goodsitem where ID = ? and PRICEPRE1 = 26", Long.valueOf(ids.get(0))));

		// the picker shows the goods saved, is picked into the bill
		shadowOf(picker).receiveResult(add, 60, shadowOf(goods).getResultIntent());
		loaded();
		ListView goodsList = (ListView) picker.findViewById(R.id.listview);
		// The picker lists only the goods returned to it, so one row.
		assertEquals(1, rows(goodsList).size());
		row(goodsList, "苹果汁").performClick();
		picker.findViewById(R.id.sure).performClick();
		// The bill receives the picker's own result code and intent.
		shadowOf(bill).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		loaded();

		// the line's menu opens the goods record to read
		ListView lines = (ListView) bill.findViewById(R.id.list_goods);
		row(lines, "苹果汁").performLongClick();
		// The menu item is delivered directly after the long press.
		bill.onMenuItemClick(new RoboMenuItem(R.id.itemViewGoods));  // the long press menu's 查看商品
		Intent read = shadowOf(bill).getNextStartedActivity();
		// The started intent carries the saved goods' id as goodsid.
		assertEquals(Long.parseLong(ids.get(0)), read.getLongExtra("goodsid", 0));
		GoodsItemActivity shown = open(GoodsItemActivity.class, read);
		assertEquals("苹果汁", field(shown, "商品名称").getText().toString());
		// The price edited to 26 is shown with two decimals.
		assertEquals("26.00", field(shown, "售价").getText().toString());
		assertFalse(field(shown, "售价").isEnabled());
		// A goods record opened from a bill line is read-only: no itemChange menu item exists.
		assertNull(shadowOf(shown).getOptionsMenu().findItem(R.id.itemChange));
	}

	@Test
	public void clientAndExpressCompanyRecordsAddedFromTheBillsPickers() throws Exception {
		loggedIn();
		homeTabParams();
		BillItemActivity bill = openBill(new Intent(RuntimeEnvironment.getApplication(), BillItemActivity.class)
				.putExtra("billtype", 6).putExtra("billid", 0).putExtra("isOrder", false));
		// the client picker from the bill's 往来单位, its add menu
		field(bill, "往来单位").performClick();
		Intent pick = shadowOf(bill).getNextStartedActivity();
		SelClientActivity picker = open(SelClientActivity.class, pick);
		shadowOf(picker).clickMenuItem(R.id.itemAdd);
		Intent add = shadowOf(picker).getNextStartedActivity();
		ClientItemActivity client = open(ClientItemActivity.class, add);
		assertEquals("客户信息", ((TextView) client.findViewById(R.id.toolbar_title)).getText().toString());
		typeIntoEnabledField(client, "名称", "新华书店");
		typeIntoEnabledField(client, "联系人", "周经理");
		assertEquals("xhsd", field(client, "拼音码").getText().toString());
		save(client);
		// then edited
		shadowOf(client).clickMenuItem(R.id.itemChange);
		loaded();
		typeIntoEnabledField(client, "手机", "13800000099");
		save(client);
		// After the second save the record answers 21 with its id in idlist.
		assertEquals(21, shadowOf(client).getResultCode());
		ArrayList<String> ids = shadowOf(client).getResultIntent().getStringArrayListExtra("idlist");
		// Records added from the bill's client picker are stored with CTYPE 2.
		assertEquals(1, server.count("clientitem where ID = ? and CTYPE = 2 and CLIENTNAME = '新华书店' and CLIENTPYM = 'xhsd'"
				+ " and LINKMAN = '周经理' and MOBILEPHONE = '13800000099'", Long.valueOf(ids.get(0))));
		// the picker shows the one saved; picked, it becomes the bill's client
		shadowOf(picker).receiveResult(add, 21, shadowOf(client).getResultIntent());
		loaded();
		ListView clients = (ListView) picker.findViewById(R.id.clientif);
		assertEquals(1, rows(clients).size());
		row(clients, "新华书店").performClick();
		shadowOf(bill).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Picking the client puts its name into the bill's client field.
		assertEquals("新华书店", field(bill, "往来单位").getText().toString());

		// an express company from the bill's 物流快递 picker
		field(bill, "物流快递").performClick();
		SelClientActivity expressPicker = open(SelClientActivity.class, shadowOf(bill).getNextStartedActivity());
		shadowOf(expressPicker).clickMenuItem(R.id.itemAdd);
		ClientItemActivity express = open(ClientItemActivity.class, shadowOf(expressPicker).getNextStartedActivity());
		assertEquals("物流快递信息", ((TextView) express.findViewById(R.id.toolbar_title)).getText().toString());
		typeIntoEnabledField(express, "快递代码", "yunda");
		typeIntoEnabledField(express, "名称", "韵达快递");
		save(express);
		// Records from the express picker are stored with CTYPE 3 and their express code.
		assertEquals(1, server.count("clientitem where CTYPE = 3 and CLIENTCODE = 'yunda' and CLIENTNAME = '韵达快递'"));
	}

	@Test
	public void recordsAreNotSavedWithoutANameOrARequiredField() throws Exception {
		loggedIn();
		homeTabParams();
		// Marks the client form's LINKMAN field as required.
		server.exec("update formprop set ISNOTNULL = 1 where FORMNAME = 'TFMCLIENTITEM@F' and PROPFIELD = 'LINKMAN'");
		// new records, as the pickers and the employee list open them
		GoodsItemActivity goods = open(GoodsItemActivity.class, new Intent(RuntimeEnvironment.getApplication(), GoodsItemActivity.class).putExtra("goodsid", 0L));
		// Saving a new record with an empty name is refused with a toast before anything is sent.
		shadowOf(goods).clickMenuItem(R.id.itemChange);
		assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());
		UserItemActivity user = open(UserItemActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserItemActivity.class).putExtra("userid", 0L));
		shadowOf(user).clickMenuItem(R.id.itemChange);
		assertEquals("请输入员工姓名", ShadowToast.getTextOfLatestToast());
		ClientItemActivity client = open(ClientItemActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClientItemActivity.class)
				.putExtra("clientid", 0L).putExtra("ctype", "2"));
		shadowOf(client).clickMenuItem(R.id.itemChange);
		assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
		typeIntoEnabledField(client, "名称", "新华书店");
		shadowOf(client).clickMenuItem(R.id.itemChange);
		// With a name but no contact person, the form's required-field rule refuses with a message
		// instead of a toast.
		assertEquals("数据项[联系人]不能为空，请输入！", shownMessage());
		// nothing saved: the stand-in's 5 goods, 3 employees, 6 clients, suppliers and express companies
		assertEquals(5, server.count("goodsitem"));
		assertEquals(3, server.count("useritem"));
		assertEquals(6, server.count("clientitem"));
	}
}
