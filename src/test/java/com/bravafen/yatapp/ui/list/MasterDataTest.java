/*
 * Drives the master-data screens under Robolectric against the test server, and checks both what
 * each list shows and which rows the server's tables hold afterwards. Each test calls ready()
 * first so the data calls are counted, then opens a screen with open(), which returns only after
 * settled() has waited for the server's answers. After each click that reaches the server, the
 * test calls settled() again before it asserts. More-filter and record screens are built from the
 * intent their list started, and their result is handed back with receiveResult, as the system
 * would do. Seed rows are changed with server.exec before a screen opens, so the screen reads the
 * changed data.
 */
package com.bravafen.yatapp.ui.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.FuncItem;
import com.bravafen.yatapp.dataDialog.SubjectTypeDlg;
import com.bravafen.yatapp.ui.FuncActivity;
import com.bravafen.yatapp.ui.data.DataActivity;
import com.bravafen.yatapp.ui.data.SubjectTypeActivity;
import com.bravafen.yatapp.ui.item.ClientItemActivity;
import com.bravafen.yatapp.ui.item.StoItemActivity;
import com.bravafen.yatapp.ui.list.ListClientQryActivity;
import com.bravafen.yatapp.ui.list.ListClientQryActivityMore;
import com.bravafen.yatapp.ui.list.ListFundQryActivity;
import com.bravafen.yatapp.ui.list.ListStoQryActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivityMore;
import com.bravafen.yatapp.ui.sel.SelSubjectNameActivity;
import com.bravafen.yatapp.widgets.AllFuncGridView;
import com.mitanex.dataabstract.data.DataRow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The master data the function grid opens, each screen started with the extras FuncItem gives for
 * its code: clients, suppliers and express companies, employees,
 * warehouses, fund accounts, the simple dictionaries and the category trees.
 */
public class MasterDataTest extends ScreenTest {

	/** Types into the shown dialog's edit box (EdtDlg) and confirms. */
	private static void enter(String text) {
		((EditText) dialog().findViewById(R.id.dlg_edit)).setText(text);
		// Nothing waits here, so the caller decides whether to call settled(). In the
		// duplicate-name cases a confirmation prompt is asserted straight after this click, before
		// anything else runs.
		dialog().findViewById(R.id.dialog_sure).performClick();
	}

	/**
	 * The client list with ctype 2. open() has already settled, so callers can read the ListView
	 * straight away.
	 */
	private ListClientQryActivity clients() throws Exception {
		// grid 1003
		return open(ListClientQryActivity.class, intent(ListClientQryActivity.class).putExtra("ctype", "2"));
	}

	/**
	 * Setting the search text does not reload the list by itself. qry(null) runs the query, and
	 * settled() waits for its answer before the caller reads the rows.
	 */
	private void search(ListClientQryActivity list, String text) throws Exception {
		search(list, R.id.edt_Value, text);
		list.qry(null);
		settled();
	}

	@Test
	public void clientsSearchFilterAndOpenTheirRecord() throws Exception {
		ready();
		// With ISVALID = 1 on client 4, the default list holds only KH001. The next test shows
		// that the unchecked valid box keeps the list to isvalid 0 or null.
		server.exec("update clientitem set ISVALID = 1 where ID = 4");
		ListClientQryActivity list = clients();
		ListView lv = (ListView) list.findViewById(R.id.lv_ListView);
		assertEquals("客户信息", title(list));
		// the valid clients, their code first
		assertEquals(Arrays.asList("KH001"), column(lv, R.id.tv_Text));
		row(lv, "明珠超市");

		// more filters: answered 20 with the condition, which the list reads
		shadowOf(list).clickMenuItem(R.id.itemQry);
		// The list starts the more screen rather than filtering itself. The intent is kept so the
		// same one can be handed back with the result, and it carries the list's ctype.
		Intent moreIntent = shadowOf(list).getNextStartedActivity();
		assertEquals("2", moreIntent.getStringExtra("ctype"));
		// The screen is built from the very intent the list started, so it sees ctype 2 and titles
		// itself 客户查询.
		ListClientQryActivityMore more = Robolectric.buildActivity(ListClientQryActivityMore.class, moreIntent).setup().get();
		assertEquals("客户查询", title(more));
		((EditText) more.findViewById(R.id.edt_phone)).setText("0002");
		// Clicking cb_valid changes the validity part of the condition. That lets the phone filter
		// reach KH002, which the default list leaves out.
		more.findViewById(R.id.cb_valid).performClick();
		more.qry(null);
		// receiveResult gives the list the more screen's code and intent, as onActivityResult
		// would. The list then queries again, so settled() must run before the rows are read.
		shadowOf(list).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		settled();
		assertEquals(Arrays.asList("KH002"), column(lv, R.id.tv_Text));
		assertEquals("无效", column(lv, R.id.tv_State).get(0));

		// the search: nothing found says so
		search(list, "没有这个客户");
		// An empty result leaves no rows, but the footer hint still shows and reads 没有数据.
		assertEquals(Arrays.asList(), column(lv, R.id.tv_Text));
		assertEquals("没有数据", footer(lv));

		// a row opens the client record (21)
		search(list, "明珠");
		// The found row starts the record screen. The intent carries the row's client ID, which is
		// 3 for 明珠超市 in the seed data, and the list's ctype.
		row(lv, "明珠超市").performClick();
		Intent record = shadowOf(list).getNextStartedActivity();
		assertEquals(ClientItemActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(3L, record.getLongExtra("clientid", 0));
		assertEquals("2", record.getStringExtra("ctype"));

		// grid 1004: the express companies
		ListClientQryActivity express = open(ListClientQryActivity.class, intent(ListClientQryActivity.class).putExtra("ctype", "3"));
		assertEquals("物流快递信息", title(express));
		assertEquals(Arrays.asList("shunfeng", "zhongtong"), column((ListView) express.findViewById(R.id.lv_ListView), R.id.tv_Text));
	}

	@Test
	public void supplierListIsReachedFromItsMenuCell() throws Exception {
		ready();
		// the function menu (the Home tab's 全部) as the server gives it: its groups' cells by name
		FuncActivity menu = open(FuncActivity.class, intent(FuncActivity.class));
		// Only the AllFuncGridView children of func_layout are searched for cells. The instanceof
		// test skips any other child.
		ViewGroup groups = (ViewGroup) menu.findViewById(R.id.func_layout);
		// Maps each cell's shown name to its FuncItem tag, so the test can check the code a named
		// cell carries. If a name repeats, the last cell read wins.
		Map<String, Integer> tags = new HashMap<String, Integer>();
		AllFuncGridView grid = null;
		int cell = -1;
		for (int i = 0; i < groups.getChildCount(); i++)
			if (groups.getChildAt(i) instanceof AllFuncGridView) {
				AllFuncGridView g = (AllFuncGridView) groups.getChildAt(i);
				for (int j = 0; j < g.getAdapter().getCount(); j++) {
					// A cell's name is read from the view the adapter builds for that position, as
					// the grid would draw it.
					String name = ((TextView) g.getAdapter().getView(j, null, g).findViewById(R.id.text_item)).getText().toString();
					tags.put(name, ((FuncItem) g.getAdapter().getItem(j)).getFuncTag());
					// The 供应商 cell is remembered by grid and position so it can be clicked after
					// the loop. If no cell has that name, grid stays null and the click below
					// fails.
					if (name.equals("供应商")) {
						grid = g;
						cell = j;
					}
				}
			}
		assertEquals(Integer.valueOf(1004), tags.get("物流公司"));
		// The click goes through the grid's item listener, which starts the list with the FuncItem
		// extras. Position and id are both the cell index.
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(ListClientQryActivity.class.getName(), started.getComponent().getClassName());
		// ctype 1 selects the suppliers, which the title and the GYS rows below confirm.
		assertEquals("1", started.getStringExtra("ctype"));
		ListClientQryActivity list = open(ListClientQryActivity.class, started);
		assertEquals("供应商信息", title(list));
		assertEquals(Arrays.asList("GYS001", "GYS002"), column((ListView) list.findViewById(R.id.lv_ListView), R.id.tv_Text));
	}

	@Test
	public void clientMoreFiltersAnswerTheConditionOrReset() throws Exception {
		ready();
		ListClientQryActivityMore more = Robolectric.buildActivity(ListClientQryActivityMore.class,
				intent(ListClientQryActivityMore.class).putExtra("ctype", "1")).setup().get();
		assertEquals("供应商查询", title(more));
		((EditText) more.findViewById(R.id.edt_clientname)).setText("O'Neil");
		((EditText) more.findViewById(R.id.edt_clientcode)).setText("GYS");
		((EditText) more.findViewById(R.id.edt_address)).setText("上海");
		// qry(null) ends the screen with result code 20 and the built condition in selectCode.
		more.qry(null);
		assertEquals(20, shadowOf(more).getResultCode());
		// Each filled field adds a like with % on both sides, and the quote in O'Neil is doubled.
		// With cb_valid left unchecked, the condition keeps to isvalid 0 or null.
		assertEquals(" and clientname like '%O''Neil%' and clientcode like '%GYS%' and address like '%上海%' and ( isvalid = 0 or isvalid is null ) ",
				shadowOf(more).getResultIntent().getStringExtra("selectCode"));

		// 重置 answers 30: the list shows every client, the invalid ones too
		server.exec("update clientitem set ISVALID = 1 where ID = 4");
		ListClientQryActivity list = clients();
		ListView lv = (ListView) list.findViewById(R.id.lv_ListView);
		assertEquals(Arrays.asList("KH001"), column(lv, R.id.tv_Text));
		shadowOf(list).clickMenuItem(R.id.itemQry);
		Intent resetIntent = shadowOf(list).getNextStartedActivity();
		ListClientQryActivityMore reset = Robolectric.buildActivity(ListClientQryActivityMore.class, resetIntent).setup().get();
		// reset(null) answers 30 with no result intent, so null is passed on. The list then drops
		// every condition and shows KH002 as well.
		reset.reset(null);
		assertEquals(30, shadowOf(reset).getResultCode());
		shadowOf(list).receiveResult(resetIntent, 30, null);
		settled();
		assertEquals(Arrays.asList("KH001", "KH002"), column(lv, R.id.tv_Text));
	}

	@Test
	public void employeeListSearchesAndFiltersByPhone() throws Exception {
		ready();
		// grid 1002
		ListUserQryActivity list = open(ListUserQryActivity.class, intent(ListUserQryActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.lv_ListView);
		row(lv, "张三");
		row(lv, "李四");

		shadowOf(list).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(list).getNextStartedActivity();
		ListUserQryActivityMore more = Robolectric.buildActivity(ListUserQryActivityMore.class, moreIntent).setup().get();
		((EditText) more.findViewById(R.id.et_worker_phone)).setText("0002");
		more.qry(null);
		shadowOf(list).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(1, rows(lv).size());
		row(lv, "李四");
	}

	@Test
	public void warehousesAreListedAddedAndRenamed() throws Exception {
		ready();
		// grid 1012
		ListStoQryActivity list = open(ListStoQryActivity.class, intent(ListStoQryActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.goods_list);
		assertEquals("仓库信息", title(list));
		// The first row is the master warehouse, marked by 主仓库 in its tv_ExeState field.
		assertEquals("主仓库", column(lv, R.id.tv_ExeState).get(0));
		row(lv, "分仓库");

		// add: the record for a new warehouse (60), saved; the list reads again
		shadowOf(list).clickMenuItem(R.id.itemAdd);
		// The add intent is kept so the record's result can be handed back to the list with it.
		Intent add = shadowOf(list).getNextStartedActivity();
		StoItemActivity sto = open(StoItemActivity.class, add);
		type(sto, "仓库名称", "三号仓库");
		// On a new record, itemChange saves at once. The server row is checked before the list
		// hears of it, and it has ISMASTER 0.
		shadowOf(sto).clickMenuItem(R.id.itemChange);
		settled();
		assertEquals(1, server.count("storageitem where STONAME = '三号仓库' and ISMASTER = 0"));
		// Only the result code is passed back. The list reads from the server again and goes from
		// two rows to three.
		shadowOf(list).receiveResult(add, shadowOf(sto).getResultCode(), null);
		settled();
		assertEquals(3, rows(lv).size());
		row(lv, "三号仓库");

		// a row opens its record: 修改, rename, 保存
		row(lv, "分仓库").performClick();
		StoItemActivity second = open(StoItemActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("分仓库", field(second, "仓库名称").getText().toString());
		// On an existing record the first itemChange enters edit mode (修改) and the second saves
		// (保存). Typing has to happen between the two.
		shadowOf(second).clickMenuItem(R.id.itemChange);
		settled();
		type(second, "仓库名称", "二号仓库");
		shadowOf(second).clickMenuItem(R.id.itemChange);
		settled();
		// ID 2 is 分仓库, and it is renamed in place rather than added as a new row.
		assertEquals(1, server.count("storageitem where ID = 2 and STONAME = '二号仓库'"));
	}

	/** The warehouse 分仓库, opened from the list and in 修改, its form's switch field (added to the form) clicked on. */
	private StoItemActivity branchWarehouseSwitchedOn(String field, String caption) throws Exception {
		ready();
		// The field and caption are inserted as a formprop row of the storage form at display
		// order 2, with the caption as both PROPNAME and PROPNAMEDEF. This runs before the screens
		// open, so the form includes the field.
		server.exec("insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, DISPORDER) values ('TFMSTORAGEQUERY@G1', '2', ?, ?, ?, 2)",
				field, caption, caption);
		ListStoQryActivity list = open(ListStoQryActivity.class, intent(ListStoQryActivity.class));
		row((ListView) list.findViewById(R.id.goods_list), "分仓库").performClick();
		StoItemActivity sto = open(StoItemActivity.class, shadowOf(list).getNextStartedActivity());
		shadowOf(sto).clickMenuItem(R.id.itemChange);  // 修改
		settled();
		// fieldRow finds the form row for the field inside bill_body. Clicking its switch turns
		// the value on but does not save it; that is left to the caller.
		fieldRow((ViewGroup) sto.findViewById(R.id.bill_body), field).findViewById(R.id.switch_btn).performClick();
		return sto;
	}

	@Test
	public void warehouseStopSwitchIsSaved() throws Exception {
		StoItemActivity sto = branchWarehouseSwitchedOn("ISSTOP", "停用");
		shadowOf(sto).clickMenuItem(R.id.itemChange);  // 保存
		settled();
		assertEquals(1, server.count("storageitem where ID = 2 and ISSTOP = 1"));
	}

	@Test
	public void aWarehouseMadeMasterThatIsNotSavedLeavesTheMasterAlone() throws Exception {
		StoItemActivity sto = branchWarehouseSwitchedOn("ISMASTER", "主仓库");
		// This name is longer than STONAME holds, so the save with the master switch on is
		// refused.
		type(sto, "仓库名称", "分仓库分仓库分仓库分仓库分仓库分仓库分仓库分仓库分仓库分仓库分仓库分仓库分仓库分仓库");  // longer than STONAME holds
		shadowOf(sto).clickMenuItem(R.id.itemChange);  // 保存, refused
		settled();
		// After the refused save, warehouse 1 keeps its master flag.
		assertEquals(1, server.count("storageitem where ID = 1 and ISMASTER = 1"));
		type(sto, "仓库名称", "二号仓库");
		shadowOf(sto).clickMenuItem(R.id.itemChange);  // 保存
		settled();
		assertEquals(1, server.count("storageitem where ISMASTER = 1 and ID = 2"));
		// After a good save, warehouse 2 is the master and exactly one row has ISMASTER = 1.
		// Making one warehouse the master therefore clears the other.
		assertEquals(1, server.count("storageitem where ISMASTER = 1"));
	}

	@Test
	public void fundAccountsAreListedWithTheirBalance() throws Exception {
		ready();
		// STATE = 1 on 现金 makes that row show 已停用 in tv_state, while the other account's state
		// text stays empty.
		server.exec("update funditem set STATE = 1 where FUNDNAME = '现金'");
		// grid 1006
		ListFundQryActivity list = open(ListFundQryActivity.class, intent(ListFundQryActivity.class));
		ListView lv = (ListView) list.findViewById(R.id.fund_list);
		assertEquals("资金账户", title(list));
		assertEquals(2, rows(lv).size());
		assertTrue(texts(row(lv, "现金")).contains("1380"));  // 1000 opened, 500 in, 120 out
		assertEquals(Arrays.asList("已停用", ""), column(lv, R.id.tv_state));
		row(lv, "银行存款");
	}

	@Test
	public void dictionaryEntriesAreAddedRenamedAndDeleted() throws Exception {
		ready();
		// grid 1009
		DataActivity data = open(DataActivity.class, intent(DataActivity.class).putExtra("dataName", "结算方式"));
		ListView lv = (ListView) data.findViewById(R.id.goods_list);
		assertEquals("结算方式维护", title(data));
		assertEquals(Arrays.asList("现金", "转账"), column(lv, R.id.tv_item));

		shadowOf(data).clickMenuItem(R.id.itemAdd);
		enter("支票");
		settled();
		assertEquals(Arrays.asList("现金", "转账", "支票"), column(lv, R.id.tv_item));
		// The new entry lands in dataitem with the name in DATA2. DATA3 holds a code built from
		// the name, zp for 支票.
		assertEquals(1, server.count("dataitem where DATATYPE = '结算方式' and DATA2 = '支票' and DATA3 = 'zp'"));

		// 修改: each row offers rename and delete
		shadowOf(data).clickMenuItem(R.id.itemChange);
		row(lv, "现金").findViewById(R.id.edit).performClick();
		// The rename dialog opens already filled with the current name.
		assertEquals("现金", ((EditText) dialog().findViewById(R.id.dlg_edit)).getText().toString());
		enter("汇款");
		settled();
		assertEquals(Arrays.asList("汇款", "转账", "支票"), column(lv, R.id.tv_item));
		assertEquals(1, server.count("dataitem where DATATYPE = '结算方式' and DATA2 = '汇款'"));

		row(lv, "支票").findViewById(R.id.delete).performClick();
		// Delete asks first, and only the confirm click removes the row.
		dialog().findViewById(R.id.dialog_sure).performClick();
		settled();
		assertEquals(Arrays.asList("汇款", "转账"), column(lv, R.id.tv_item));
		assertEquals(2, server.count("dataitem where DATATYPE = '结算方式'"));
	}

	@Test
	public void categoryTreeIsWalkedAndMaintained() throws Exception {
		ready();
		// grid 1022: the income and expense types, under their root
		SubjectTypeActivity tree = open(SubjectTypeActivity.class, intent(SubjectTypeActivity.class).putExtra("type", 1));
		ListView lv = (ListView) tree.findViewById(R.id.listview);
		// type_linear holds one child for each level on the path, starting at the root.
		LinearLayout path = (LinearLayout) tree.findViewById(R.id.type_linear);
		assertEquals("收支类别维护", title(tree));
		assertEquals(Arrays.asList("销售收入", "办公费用", "采购付款"), column(lv, R.id.tv_item));

		// into 办公费用: add 打印纸 under it
		row(lv, "办公费用").performClick();
		assertEquals(2, path.getChildCount());
		assertEquals(Arrays.asList(), column(lv, R.id.tv_item));
		// Add puts the new type under the level being shown, so its PARENTID is 3, the ID of 办公费用.
		// Its SUBJECTTYPEPYM is dyz, derived from 打印纸.
		shadowOf(tree).clickMenuItem(R.id.itemAdd);
		enter("打印纸");
		settled();
		assertEquals(Arrays.asList("打印纸"), column(lv, R.id.tv_item));
		assertEquals(1, server.count("subjecttypeitem where SUBJECTTYPENAME = '打印纸' and PARENTID = 3 and SUBJECTTYPEPYM = 'dyz'"));

		// up a level; a type with sub-types is not deleted
		tree.findViewById(R.id.bt_up).performClick();
		assertEquals(1, path.getChildCount());
		shadowOf(tree).clickMenuItem(R.id.itemChange);
		// A type that has sub-types is not deleted. The message is shown and the row stays.
		row(lv, "办公费用").findViewById(R.id.delete).performClick();
		assertEquals("当前收支类别有下级收支类别，请先删除所有下级收支类别！", shownMessage());

		// rename 采购付款
		row(lv, "采购付款").findViewById(R.id.edit).performClick();
		enter("采购支出");
		settled();
		assertEquals(Arrays.asList("销售收入", "办公费用", "采购支出"), column(lv, R.id.tv_item));
		// ID 4 is 采购付款, renamed in place.
		assertEquals(1, server.count("subjecttypeitem where ID = 4 and SUBJECTTYPENAME = '采购支出'"));

		// the type picker of the journal filters (SubjectTypeDlg) walks the same tree: 办公费用, then 打印纸
		DataRow[] picked = new DataRow[1];
		// The dialog reads the server itself, so settled() waits for its answer before its list is
		// checked.
		new SubjectTypeDlg(tree, row -> picked[0] = row).show();
		settled();
		ListView pick = (ListView) shown(R.id.dlg_type_list);
		// At the root the picker shows the three top types. Position 1 (办公费用) walks into that
		// type, and position 0 there is the leaf 打印纸, which is picked.
		assertEquals(3, pick.getAdapter().getCount());
		shadowOf(pick).performItemClick(1);
		assertEquals(1, pick.getAdapter().getCount());
		shadowOf(pick).performItemClick(0);
		assertEquals("打印纸", picked[0].getField("SUBJECTTYPENAME"));
	}

	@Test
	public void accountSubjectIsPickedForAFundAccount() throws Exception {
		ready();
		// as the fund account's subject field (RowFundItemView) opens it, for 130: the fund subjects
		SelSubjectNameActivity subjects = open(SelSubjectNameActivity.class, intent(SelSubjectNameActivity.class).putExtra("wbFund", true));
		ListView lv = (ListView) subjects.findViewById(R.id.listview);
		assertEquals(Arrays.asList("收入", "支出"), column(lv, R.id.tv_item));
		// Clicking 支出 finishes the screen at once with result 110. The name goes in fieldname and
		// its ID, 3, in valefield.
		rows(lv).get(1).performClick();
		assertTrue(subjects.isFinishing());
		assertEquals(110, shadowOf(subjects).getResultCode());
		assertEquals("支出", shadowOf(subjects).getResultIntent().getStringExtra("fieldname"));
		assertEquals(3L, shadowOf(subjects).getResultIntent().getLongExtra("valefield", 0));
	}

	@Test
	public void renamingToAnExistingNameRenamesAfterAskingAndAddsNoRow() throws Exception {
		ready();
		DataActivity data = open(DataActivity.class, intent(DataActivity.class).putExtra("dataName", "结算方式"));
		ListView lv = (ListView) data.findViewById(R.id.goods_list);
		shadowOf(data).clickMenuItem(R.id.itemChange);
		row(lv, "现金").findViewById(R.id.edit).performClick();
		enter("转账");
		// A duplicate name does not fail the rename. The prompt asking whether to save anyway is
		// shown straight away, with no server wait.
		assertEquals("结算方式名称已存在是否继续保存？", shownMessage());
		dialog().findViewById(R.id.dialog_sure).performClick();
		settled();
		assertEquals(Arrays.asList("转账", "转账"), column(lv, R.id.tv_item));
		assertEquals(2, server.count("dataitem where DATATYPE = '结算方式' and DATA2 = '转账'"));
		// After the confirm, two rows read 转账 and the total stays at two. The rename therefore
		// changed the row rather than adding one.
		assertEquals(2, server.count("dataitem where DATATYPE = '结算方式'"));
		// adding an existing name still adds it after asking
		shadowOf(data).clickMenuItem(R.id.itemAdd);
		enter("转账");
		dialog().findViewById(R.id.dialog_sure).performClick();
		settled();
		// Adding a duplicate asks in the same way, and the confirm adds a third row.
		assertEquals(3, server.count("dataitem where DATATYPE = '结算方式'"));

		SubjectTypeActivity tree = open(SubjectTypeActivity.class, intent(SubjectTypeActivity.class).putExtra("type", 1));
		ListView types = (ListView) tree.findViewById(R.id.listview);
		shadowOf(tree).clickMenuItem(R.id.itemChange);
		row(types, "采购付款").findViewById(R.id.edit).performClick();
		enter("销售收入");
		assertEquals("收支类别名称已存在是否继续保存？", shownMessage());
		dialog().findViewById(R.id.dialog_sure).performClick();
		settled();
		assertEquals(Arrays.asList("销售收入", "办公费用", "销售收入"), column(types, R.id.tv_item));
		assertEquals(2, server.count("subjecttypeitem where SUBJECTTYPENAME = '销售收入'"));
		// The category tree behaves the same way: two types now share the name 销售收入 and the table
		// still holds four rows.
		assertEquals(4, server.count("subjecttypeitem"));
	}
}
