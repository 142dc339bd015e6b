/*
 * These tests drive the main screen after the base's loggedIn() setup, covering the first-run
 * guide, the restored tab after recreation and each action on the user tab. userTab switches to
 * that tab, idles the main looper and takes the queued guide intent, so that started() afterwards
 * sees only activities the test itself opens. goodsRows opens the goods cache file read-only and
 * counts its rows, which are compared with the server's goodsitem count after an update and with
 * zero after a clear.
 */
package com.bravafen.yatapp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	private MainActivity userTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Taking this intent off the queue keeps it out of later started() checks.
		shadowOf(main).getNextStartedActivity();  // the first-run guide
		return main;
	}

	/**
	 * Clicks an item and then confirms the dialog it opens.
	 */
	private static void confirm(Activity activity, int item) {
		activity.findViewById(item).performClick();
		dialog().findViewById(R.id.dialog_sure).performClick();
	}

	private static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static int goodsRows() {
		// The database is closed in finally and the cursor by try-with-resources, so the cache
		// file is released even when the query fails.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(PubVarDefine.psSqlDbFile, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("select count(*) from goodsitem", null)) {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void firstEntryOpensGuideOnce() throws Exception {
		loggedIn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first start after login queues the guide.
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(FirstLoginActivity.class.getName(), guide.getComponent().getClassName());
		FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class, guide).setup().get();
		((ViewPager) first.findViewById(R.id.vp_guide11)).setCurrentItem(3);
		// The begin button is pressed on page 3; after that, a new main screen must start nothing.
		first.findViewById(R.id.btn_begin).performClick();
		assertTrue(first.isFinishing());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void recreatedMainScreenShowsOneTab() throws Exception {
		loggedIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.rb_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating after the tab switch must leave exactly one visible child in the content
		// area.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = (ViewGroup) controller.get().findViewById(R.id.main_content);
		int shown = 0;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).getVisibility() == View.VISIBLE)
				shown++;
		assertEquals(1, shown);
	}

	@Test
	public void userTabUpdatesAndClearsGoodsCache() throws Exception {
		loggedIn();
		MainActivity main = userTab();
		assertEquals("操作员：系统管理员", ((TextView) main.findViewById(R.id.tvname)).getText().toString());
		confirm(main, R.id.txt_updateDB);
		waitFor(() -> "数据更新完毕".equals(ShadowToast.getTextOfLatestToast()));
		// the stand-in's goods database, saved at the cache path: as many rows as the stand-in's goods
		assertEquals(server.count("goodsitem"), goodsRows());
		// The version saved in preferences must match the one held in memory, and it must not be
		// empty.
		assertEquals(PubVarDefine.psGoodsVer, new SharedPreferencesUtils().getString(main, "SysParam", "goodsver", ""));
		assertNotEquals("", PubVarDefine.psGoodsVer);
		// Clearing empties both the goods table and the in-memory version.
		confirm(main, R.id.txt_clearDB);
		assertEquals("清理完毕", ShadowToast.getTextOfLatestToast());
		assertEquals(0, goodsRows());
		assertEquals("", PubVarDefine.psGoodsVer);
	}

	@Test
	public void goodsCacheUpdateWithTheServerOutOfReachClosesTheWaitAndSaysSo() throws Exception {
		loggedIn();
		MainActivity main = userTab();
		// With the server stopped, the goods download fails.
		server.stop();
		server = null;
		confirm(main, R.id.txt_updateDB);
		// the Home tab's own start-up calls may fail too, with their own messages
		Dialog wait = dialog();
		waitFor(() -> ShadowToast.showedToast("商品信息更新失败，请检查后重试！"));
		assertEquals("正在更新数据", ((TextView) wait.findViewById(R.id.dlg_wait)).getText().toString());
		// The failure must close the wait dialog as well as show the toast.
		assertFalse(wait.isShowing());
	}

	@Test
	public void userTabOpensSettingsVendorPageAboutAndExits() throws Exception {
		loggedIn();
		MainActivity main = userTab();
		main.findViewById(R.id.txt_set).performClick();
		assertEquals(SetActivity.class.getName(), started(main));
		main.findViewById(R.id.txt_version).performClick();
		assertEquals(AboutActivity.class.getName(), started(main));
		main.findViewById(R.id.txt_bravafen).performClick();
		// The page is opened from the intent the click produced, to check the URL it loads and its
		// title.
		BravafenActivity web = Robolectric.buildActivity(BravafenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("http://m.vendor.example/", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("示例软件官网", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
		// Confirming exit finishes the main screen.
		confirm(main, R.id.txt_exit);
		assertTrue(main.isFinishing());
	}
}
