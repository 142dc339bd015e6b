/*
 * Drives MainActivity's Home tab under Robolectric against the test server of AppTestBase, and
 * checks what the favourites grid, the card grids, the news block, the banner and the toolbar menu
 * show and which screens they start. Each test logs in, then builds the main screen through
 * home(), which waits until the favourites grid has an adapter and at least one card exists. The
 * helpers read cells straight from a grid's adapter instead of its laid-out children. A screen
 * that a tap starts is caught as the next started intent and built on its own, its result is
 * handed back with receiveResult, and writes on the server are checked by polling server.count
 * inside waitFor.
 */
package com.bravafen.yatapp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.AboutActivity;
import com.bravafen.yatapp.ui.BravafenActivity;
import com.bravafen.yatapp.ui.ChangePwdActivity;
import com.bravafen.yatapp.ui.CollectDataSetActivity;
import com.bravafen.yatapp.ui.FuncActivity;
import com.bravafen.yatapp.ui.LoginActivity;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.item.IndexItemDetailActivity;
import com.bravafen.yatapp.ui.item.NewsItemActivity;
import com.bravafen.yatapp.ui.list.ListBillQryActivity;
import com.bravafen.yatapp.ui.list.ListNewsQryActivity;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's Home tab (HomeFragment): favourites, the function menu, the cards, news, the banner and the overflow menu. */
public class HomeTabTest extends AppTestBase {
	/**
	 * Set by home(), so it is null until that runs; kept so that a test can pause, stop and later
	 * restart the main screen, as cardSetupChangesTheFiguresShown does while the card setup screen
	 * is open.
	 */
	private ActivityController<MainActivity> controller;

	/** The main screen after login (its first-run guide seen before), once the Home tab's favourites and cards are in. */
	private MainActivity home() throws Exception {
		// Written before the activity is built, so the flag is already in place when the activity
		// is created.
		new SharedPreferencesUtils().saveBoolean(RuntimeEnvironment.getApplication(), "test", "isFirst", true);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// Favourites and cards load asynchronously, so both must be in before a test reads them;
		// the card count adds both grids, so cards in either one are enough.
		waitFor(() -> grid(main, R.id.myfuncGridView).getAdapter() != null && cards(main, R.id.gv_business).size() + cards(main, R.id.gv_fund).size() > 0);
		return main;
	}

	private static GridView grid(Activity a, int id) {
		return (GridView) a.findViewById(id);
	}

	/** The grid's cells as its adapter makes them. */
	private static List<View> cells(Activity a, int id) {
		GridView g = grid(a, id);
		List<View> cells = new ArrayList<View>();
		// The adapter check sits in the loop condition, so a grid with no adapter yet yields an
		// empty list rather than a NullPointerException; a null convertView makes every cell new
		// and independent of what is drawn on screen.
		for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++)
			cells.add(g.getAdapter().getView(i, null, g));
		return cells;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The cards of a card grid by name (padding cells left out). */
	private static Map<String, View> cards(Activity a, int id) {
		Map<String, View> cards = new LinkedHashMap<String, View>();
		// Cells whose tv_name is empty are padding and are skipped; the LinkedHashMap keeps grid
		// order, and if two cells share a name the later one wins.
		for (View c : cells(a, id))
			if (!text(c, R.id.tv_name).isEmpty())
				cards.put(text(c, R.id.tv_name), c);
		return cards;
	}

	private static Map<String, String> values(Activity a, int id) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, View> c : cards(a, id).entrySet())
			values.put(c.getKey(), text(c.getValue(), R.id.tv_value));
		return values;
	}

	/** The names of the favourites grid's cells, in order. */
	private static List<String> favourites(Activity a, int id) {
		List<String> names = new ArrayList<String>();
		// Favourite cells carry their name in text_item rather than tv_name, and every cell is
		// kept, including the trailing 全部 cell.
		for (View c : cells(a, id))
			names.add(text(c, R.id.text_item));
		return names;
	}

	private static void tapCell(Activity a, int id, int position) {
		GridView g = grid(a, id);
		// The click goes to a freshly made cell and passes the position as the id as well, so the
		// item listener sees the same number for both.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	/** A finger pulling the view down from near its top. */
	private static void pullDown(View v) {
		// Every event shares the down time and event time t; the finger goes down at y 20, moves
		// in 10 steps of 40 from y 60 to 420 at a fixed x of 100, then lifts at 420, a pull of 400
		// pixels.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 420; y += 40)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
	}

	private static Intent next(Activity a) {
		// The shadow's queue is consumed as it is read, so each call returns the next intent
		// started and then null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	private static void idle() {
		// Runs every task queued on the main looper without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the activity's toolbar menu, as a tap on it does. */
	private static void menu(Activity a, int item) {
		// Queued main-thread work is run first, since the toolbar menu may not be built until it
		// has run; performIdentifierAction then runs the item's handler as a tap would.
		idle();
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
	}

	@Test
	public void favouritesGridRunsItsFunctions() throws Exception {
		loggedIn();
		// In this test and the ones below, home() runs only after login, because it builds the
		// main screen straight away.
		MainActivity main = home();
		// admin's favourites in their saved order, then the cell that opens the whole menu
		assertEquals(Arrays.asList("销售出库", "商品", "全部"), favourites(main, R.id.myfuncGridView));
		// Cell 0 is 销售出库; its intent must open the bill list for bill type 6, the same type the
		// sales-out rows inserted elsewhere use.
		tapCell(main, R.id.myfuncGridView, 0);
		Intent list = next(main);
		assertEquals(ListBillQryActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(6, list.getIntExtra("billtype", 0));
	}

	@Test
	public void functionMenuAddsAFavouriteThatTheHomeGridShows() throws Exception {
		loggedIn();
		MainActivity main = home();
		// Cell 2 is the 全部 cell, which starts the function menu for a result rather than a plain
		// start.
		tapCell(main, R.id.myfuncGridView, 2);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		FuncActivity func = Robolectric.buildActivity(FuncActivity.class, open).setup().get();
		// The groups are drawn only once func_layout is visible; the idle that follows lets the
		// menu be set up before it is used.
		waitFor(() -> func.findViewById(R.id.func_layout).getVisibility() == View.VISIBLE);
		idle();
		// itemSetMyfunc is a toggle: the first call enters edit mode and the second one, further
		// down, saves and leaves it.
		menu(func, R.id.itemSetMyfunc);  // 编辑
		// the group 业务单据's grid: 销售订单 added to the favourites
		ViewGroup groups = (ViewGroup) func.findViewById(R.id.func_layout);
		GridView business = null;
		// Picks the group grid whose first cell reads 销售订单, skipping the favourites grid that also
		// sits in func_layout.
		for (int i = 0; i < groups.getChildCount(); i++)
			if (groups.getChildAt(i) instanceof GridView && groups.getChildAt(i).getId() != R.id.myfuncGridView
					&& text(((GridView) groups.getChildAt(i)).getAdapter().getView(0, null, groups), R.id.text_item).equals("销售订单"))
				business = (GridView) groups.getChildAt(i);
		business.performItemClick(business.getChildAt(0), 0, 0);
		// Advances the looper clock by a second, so tasks that the tap posted with a delay run
		// before the favourites are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// In edit mode the favourites grid has no 全部 cell, and the new favourite is appended after
		// the two saved ones.
		assertEquals(Arrays.asList("销售出库", "商品", "销售订单"), favourites(func, R.id.myfuncGridView));
		menu(func, R.id.itemSetMyfunc);  // 完成: saved
		// The save is checked on the server: 销售订单 is function 3308 and sits in third place, so
		// with order counted from 0 its DISPORDER is 2.
		waitFor(() -> server.count("userworkfunc where USERID = 1 and APPCODE = 'IMS' and FUNCTAG = 3308 and DISPORDER = 2") == 1);
		func.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(func).getResultCode());
		// RESULT_OK has to be delivered to the main screen before it reloads favourites; the wait
		// expects 4 cells, the three favourites plus 全部.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		waitFor(() -> favourites(main, R.id.myfuncGridView).size() == 4);
		assertEquals(Arrays.asList("销售出库", "商品", "销售订单", "全部"), favourites(main, R.id.myfuncGridView));
	}

	@Test
	public void businessCardsFollowTheirDateTabsAndOpenTheirBills() throws Exception {
		loggedIn();
		MainActivity main = home();
		// today: the sales-out CK0001 (310) is audited, CK0002 not; purchase-in RK0001 (1000) is yesterday's
		Map<String, String> today = values(main, R.id.gv_business);
		// Only the audited CK0001 counts toward today's figures: one delivery of 310.00, and no
		// purchase because RK0001 is dated yesterday.
		assertEquals("1", today.get("送货单数"));
		assertEquals("310.00", today.get("送货单金额"));
		assertEquals("0.00", today.get("采购金额"));
		assertEquals("110.00", today.get("销售毛利"));
		// The 昨日 tab reloads the cards for yesterday, where RK0001's 1000.00 appears as one
		// purchase.
		main.findViewById(R.id.yestarday).performClick();
		waitFor(() -> "1000.00".equals(values(main, R.id.gv_business).get("采购金额")));
		assertEquals("1", values(main, R.id.gv_business).get("采购单数"));
		main.findViewById(R.id.today).performClick();
		waitFor(() -> "310.00".equals(values(main, R.id.gv_business).get("送货单金额")));
		// A card opens its bills in IndexItemDetailActivity, and the time extra 1 stands for the
		// 今日 tab selected just before.
		cards(main, R.id.gv_business).get("送货单金额").performClick();
		Intent open = next(main);
		assertEquals(IndexItemDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("time", 0));
		IndexItemDetailActivity detail = Robolectric.buildActivity(IndexItemDetailActivity.class, open).setup().get();
		waitFor(() -> ((ListView) detail.findViewById(R.id.lv_detail)).getAdapter() != null);
		assertEquals("送货单金额:310.00", text(detail.getWindow().getDecorView(), R.id.tv_1));
		List<View> bills = rows((ListView) detail.findViewById(R.id.lv_detail));
		assertEquals(1, bills.size());
		assertEquals("单据编号：CK0001", text(bills.get(0), R.id.tv_bill_type));
		assertEquals("金额： 310.00", text(bills.get(0), R.id.tv_bill_ext1));
		// another audited sales-out: pulling the page down loads the cards again
		server.exec("insert into app_bill (ID, BILLTYPE, BILLNO, BILLDATE, STATE, OUGHTMONEY) values (99, 6, 'CK0099', current_timestamp, 2, 90)");
		pullDown(main.findViewById(R.id.pullScroll));
		waitFor(() -> "400.00".equals(values(main, R.id.gv_business).get("送货单金额")));
		assertEquals("2", values(main, R.id.gv_business).get("送货单数"));
	}

	@Test
	public void cardSetupChangesTheFiguresShown() throws Exception {
		loggedIn();
		MainActivity main = home();
		// 退货单数 is not among the cards the admin starts with.
		assertFalse(cards(main, R.id.gv_business).containsKey("退货单数"));
		main.findViewById(R.id.tv_collect_set).performClick();
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<CollectDataSetActivity> set = Robolectric.buildActivity(CollectDataSetActivity.class, open).setup();
		ListView items = (ListView) set.get().findViewById(R.id.listview);
		waitFor(() -> items.getAdapter() != null);
		// The main screen is paused and stopped while the setup screen covers it, and restarted
		// afterwards, to follow the real lifecycle around the result.
		controller.pause().stop();
		View item = null;
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (text(items.getAdapter().getView(i, null, items), R.id.tv_name).equals("退货单数"))
				item = items.getAdapter().getView(i, null, items);
		((CompoundButton) item.findViewById(R.id.switch_btn)).setChecked(true);
		set.get().finish();
		// Finishing the setup screen returns result code 800, which the main screen is then given.
		assertEquals(800, shadowOf(set.get()).getResultCode());
		// The switched-on card is saved as a usercollect row with COLLECTID 5 and ISUSE 1 before
		// the main screen resumes.
		waitFor(() -> server.count("usercollect where USERID = 1 and COLLECTID = 5 and ISUSE = 1") == 1);
		shadowOf(main).receiveResult(open, 800, null);
		controller.start().resume();
		waitFor(() -> cards(main, R.id.gv_business).containsKey("退货单数"));
		// The new card reads 0, since there are no returns in the data.
		assertEquals("0", values(main, R.id.gv_business).get("退货单数"));
	}

	@Test
	public void cardSwitchTurnedOnStaysOnWhenItsRowIsDrawnAgain() throws Exception {
		loggedIn();
		MainActivity main = home();
		main.findViewById(R.id.tv_collect_set).performClick();
		CollectDataSetActivity set = Robolectric.buildActivity(CollectDataSetActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		ListView items = (ListView) set.findViewById(R.id.listview);
		waitFor(() -> items.getAdapter() != null);
		// The row is looked up by name because its position depends on the list the server
		// returns.
		int row = -1;
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (text(items.getAdapter().getView(i, null, items), R.id.tv_name).equals("退货单数"))
				row = i;
		((CompoundButton) items.getAdapter().getView(row, null, items).findViewById(R.id.switch_btn)).setChecked(true);
		// getView is asked again for the same row, so the checked state has to live in the
		// adapter's data and not only in the view that was switched.
		assertTrue(((CompoundButton) items.getAdapter().getView(row, null, items).findViewById(R.id.switch_btn)).isChecked());
	}

	@Test
	public void newsTopThreeAndTheirFullList() throws Exception {
		// This test logs in to account set 商贸账套, where the news exists.
		loggedIn("商贸账套");
		MainActivity main = home();
		// The three headline slots fill asynchronously; news_1 and news_3 are checked, and the
		// second slot is opened below.
		waitFor(() -> !text(main.getWindow().getDecorView(), R.id.news_1).isEmpty());
		assertEquals("系统升级公告", text(main.getWindow().getDecorView(), R.id.news_1));
		assertEquals("新品上市", text(main.getWindow().getDecorView(), R.id.news_3));
		main.findViewById(R.id.news_linear2).performClick();
		NewsItemActivity news = Robolectric.buildActivity(NewsItemActivity.class, next(main)).setup().get();
		waitFor(() -> !text(news.getWindow().getDecorView(), R.id.title).isEmpty());
		assertEquals("月底盘点安排", text(news.getWindow().getDecorView(), R.id.title));
		assertEquals("月底对主仓库进行盘点。", text(news.getWindow().getDecorView(), R.id.content));
		main.findViewById(R.id.news_all).performClick();
		ListNewsQryActivity all = Robolectric.buildActivity(ListNewsQryActivity.class, next(main)).setup().get();
		waitFor(() -> ((ListView) all.findViewById(R.id.listview)).getAdapter() != null);
		List<View> rows = rows((ListView) all.findViewById(R.id.listview));
		// The full list has four items, and its last row, 春节放假通知, is opened to check its body
		// text.
		assertEquals(4, rows.size());
		assertEquals("春节放假通知", text(rows.get(3), R.id.news_title));
		rows.get(3).performClick();
		NewsItemActivity first = Robolectric.buildActivity(NewsItemActivity.class, next(all)).setup().get();
		waitFor(() -> !text(first.getWindow().getDecorView(), R.id.title).isEmpty());
		assertEquals("春节期间放假七天，请各部门做好安排。", text(first.getWindow().getDecorView(), R.id.content));
	}

	@Test
	public void bannerOpensItsWebPage() throws Exception {
		loggedIn();
		MainActivity main = home();
		// The banner's first child holds the pages, which are added only once the banner data has
		// arrived.
		ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
		waitFor(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		BravafenActivity web = Robolectric.buildActivity(BravafenActivity.class, next(main)).setup().get();
		// The banner's page is expected to load in the web screen's WebView with the toolbar title
		// taken from the banner.
		assertEquals("http://m.vendor.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("示例软件官网", text(web.getWindow().getDecorView(), R.id.toolbar_title));
	}

	@Test
	public void overflowMenuChangesPasswordShowsAboutLogsOutAndExits() throws Exception {
		loggedIn();
		MainActivity main = home();
		menu(main, R.id.action_about);
		assertEquals(AboutActivity.class.getName(), next(main).getComponent().getClassName());
		menu(main, R.id.action_changepwd);
		ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class, next(main)).setup().get();
		// A first attempt with the old password 12 is refused; the retry with 123 changes the
		// password to 456.
		setText(pwd, R.id.edt_oldpassword, "12");
		setText(pwd, R.id.edt_newpassword, "456");
		setText(pwd, R.id.edt_newpassword2, "456");
		// changepassword is called directly, as its button's click handler would be; the view
		// argument is not needed.
		pwd.changepassword(null);
		waitFor(() -> "原密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		setText(pwd, R.id.edt_oldpassword, "123");
		pwd.changepassword(null);
		waitFor(() -> "密码修改成功。".equals(ShadowToast.getTextOfLatestToast()));
		menu(main, R.id.action_logout);
		// Logging out starts the login screen, finishes the main screen and removes the session
		// row on the server.
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		waitFor(() -> server.count("session") == 0);
		// logged out: the session is gone; in again with the new password, then exit
		login(loginScreen(), "admin", "456");
		// Logging in with the new password shows the base class's LICENCE_REFUSED message before
		// home() builds the main screen again.
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));
		MainActivity again = home();
		menu(again, R.id.action_exit);
		// Exit asks for confirmation in a dialog; only dialog_sure finishes the activity.
		dialog().findViewById(R.id.dialog_sure).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void mainScreenBringsTheGoodsCacheUpToDate() throws Exception {
		loggedIn();
		// Cleared first, so a non-empty version afterwards shows that the main screen refreshed
		// the goods cache.
		PubVarDefine.psGoodsVer = "";
		MainActivity main = home();
		waitFor(() -> !"".equals(PubVarDefine.psGoodsVer));
		// The version is also kept in the SysParam preferences under goodsver.
		assertEquals(PubVarDefine.psGoodsVer, new SharedPreferencesUtils().getString(main, "SysParam", "goodsver", ""));
		// the stand-in's goods list, saved at the cache path
		SQLiteDatabase db = SQLiteDatabase.openDatabase(PubVarDefine.psSqlDbFile, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select count(*) from goodsitem", null)) {
			c.moveToFirst();
			assertEquals(server.count("goodsitem"), c.getInt(0));
		} finally {
			db.close();
		}
	}
}
