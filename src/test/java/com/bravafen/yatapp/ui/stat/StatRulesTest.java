package com.bravafen.yatapp.ui.stat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.stat.StatBillByExtActivityMore;
import com.bravafen.yatapp.ui.stat.StatBillQryByActivityMore;
import com.bravafen.yatapp.ui.stat.StatOrderExeActivityMore;
import com.bravafen.yatapp.ui.stat.StatSaleDerateQryActivityMore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * The where-clauses the statistics filters build and the date presets they offer. Each filter is
 * started with the extras its caller gives (FuncItem's for its tag, or none from the statistics
 * screen); the app is IMS (标准账套).
 */
public class StatRulesTest extends AppTestBase {

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String dates(Activity filter, int begin, int end) {
		return ((TextView) filter.findViewById(begin)).getText() + " " + ((TextView) filter.findViewById(end)).getText();
	}

	/** Picks the first client in SelClientActivity, as the filter started it, and hands its answer (20) back. */
	private static void pickFirstClient(Activity filter) throws Exception {
		filter.findViewById(R.id.tv_Client).performClick();
		Intent started = shadowOf(filter).getNextStartedActivity();
		assertEquals(SelClientActivity.class.getName(), started.getComponent().getClassName());
		SelClientActivity sel = Robolectric.buildActivity(SelClientActivity.class, started).setup().get();
		tapRow((ListView) sel.findViewById(R.id.clientif), 0);
		shadowOf(filter).receiveResult(started, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	/** The list dialog shown last (the warehouse picker), once its rows are in. */
	private static ListView typeList() throws Exception {
		ListView lv = shownDialogWith(R.id.dlg_type_list).findViewById(R.id.dlg_type_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	/** The purchase/sales statistics filter: bill types, states, and the ids a cleared field no longer adds. */
	@Test
	public void billStatisticsFilterWhereClause() throws Exception {
		loggedIn();
		homeTabParams();
		// grid 4110: purchase statistics by goods
		StatBillQryByActivityMore more = screen(StatBillQryByActivityMore.class, "type", 1, "billtype", 5);
		String dates = " where b.billdate>='" + ((TextView) more.findViewById(R.id.tv_BeginDate)).getText() + "' and b.billdate<'" + today(1) + "'";
		more.findViewById(R.id.ck_State4).performClick();  // purchase-in only
		more.findViewById(R.id.rbn_State2).performClick();  // audited
		pickFirstClient(more);
		more.btnQryClick(null);
		Intent stat = shadowOf(more).getNextStartedActivity();
		assertEquals(dates + " and b.billtype = 5  and b.state = 2  and b.clientid  = 3", stat.getStringExtra("ASQLWHERE"));
		assertEquals("(((B.BILLTYPE = 5) and (B.STATE = 2)) and (B.CLIENTID = 3))", AppDataAccess.getInstance().getDw().toString());
		// 清空: all bill types and states again, and no client
		more.btnClear(null);
		more.btnQryClick(null);
		stat = shadowOf(more).getNextStartedActivity();
		assertEquals(dates + " and b.billtype in (5,7) and b.state in (1,2) ", stat.getStringExtra("ASQLWHERE"));
		assertEquals("(((B.BILLTYPE = 5) or (B.BILLTYPE = 7)) and ((B.STATE = 1) or (B.STATE = 2)))", AppDataAccess.getInstance().getDw().toString());
		assertFalse(stat.hasExtra("ACLIENTID"));
	}

	/** The sales discount filter: a warehouse, client or goods taken back adds no condition; only audited bills count. */
	@Test
	public void saleDiscountFilterWhereClause() throws Exception {
		loggedIn();
		homeTabParams();
		StatSaleDerateQryActivityMore more = screen(StatSaleDerateQryActivityMore.class);
		String dates = "where b.billdate>='" + ((TextView) more.findViewById(R.id.tv_BeginDate)).getText() + "' and b.billdate<'" + today(1) + "'";
		more.findViewById(R.id.tv_Stos).performClick();
		ListView stores = typeList();
		stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 1);  // 分仓库
		pickFirstClient(more);
		more.btnQryClick(null);
		Intent result = shadowOf(more).getResultIntent();
		assertEquals(80, shadowOf(more).getResultCode());
		assertEquals(dates + "and b.billtype in (6,8) and b.clientid=3 and b.deststoid=2 and b.state=2 ", result.getStringExtra("where"));
		assertEquals(3L, result.getLongExtra("clientid", 0));
		// the warehouse dialog's 清空 and the screen's 清空 take both choices back
		more = screen(StatSaleDerateQryActivityMore.class);
		more.findViewById(R.id.tv_Stos).performClick();
		stores = typeList();
		stores.performItemClick(stores.getAdapter().getView(1, null, stores), 1, 1);
		more.findViewById(R.id.tv_Stos).performClick();
		typeList().getRootView().findViewById(R.id.dialog_laststep).performClick();
		pickFirstClient(more);
		more.btnClear(null);
		more.btnQryClick(null);
		result = shadowOf(more).getResultIntent();
		assertEquals(dates + "and b.billtype in (6,8) and b.state=2 ", result.getStringExtra("where"));
		assertEquals(-1L, result.getLongExtra("clientid", 0));
		assertEquals(-1L, result.getLongExtra("deststoid", 0));
	}

	/** The extension-field filter (from StatBillByExtActivity) hands back the bill types ticked; none is refused. */
	@Test
	public void extensionFilterWhereClause() throws Exception {
		loggedIn();
		homeTabParams();
		StatBillByExtActivityMore more = screen(StatBillByExtActivityMore.class);
		String dates = "where b.billdate>='" + ((TextView) more.findViewById(R.id.tv_BeginDate)).getText() + "' and b.billdate<'" + today(1) + "'";
		more.btnQryClick(null);
		assertEquals(80, shadowOf(more).getResultCode());
		assertEquals(dates + " and b.billtype in(6,8) ", shadowOf(more).getResultIntent().getStringExtra("sbwhere"));
		more = screen(StatBillByExtActivityMore.class);
		more.findViewById(R.id.chk_State2).performClick();
		more.btnQryClick(null);
		assertEquals(dates + " and b.billtype=6 ", shadowOf(more).getResultIntent().getStringExtra("sbwhere"));
		more = screen(StatBillByExtActivityMore.class);
		more.findViewById(R.id.chk_State1).performClick();
		more.findViewById(R.id.chk_State2).performClick();
		more.btnQryClick(null);
		assertEquals("请选择一个单据类型", ShadowToast.getTextOfLatestToast());
		assertFalse(more.isFinishing());
	}

	/** The date presets of the filters and the range the order execution filter hands on: the end day is included. */
	@Test
	public void periodPresets() throws Exception {
		loggedIn();
		homeTabParams();
		StatOrderExeActivityMore more = screen(StatOrderExeActivityMore.class, "type", 2);
		Calendar c = Calendar.getInstance();
		more.onMenuItemClick(new RoboMenuItem(R.id.today));
		assertEquals(today(0) + " " + today(0), dates(more, R.id.tv_BeginDate, R.id.tv_EndDate));
		more.onMenuItemClick(new RoboMenuItem(R.id.yestarday));
		assertEquals(today(-1) + " " + today(-1), dates(more, R.id.tv_BeginDate, R.id.tv_EndDate));
		more.onMenuItemClick(new RoboMenuItem(R.id.month));
		c.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(day(c) + " " + today(0), dates(more, R.id.tv_BeginDate, R.id.tv_EndDate));
		more.onMenuItemClick(new RoboMenuItem(R.id.ultimo));
		c.add(Calendar.DAY_OF_MONTH, -1);
		String last = day(c);
		c.set(Calendar.DAY_OF_MONTH, 1);
		assertEquals(day(c) + " " + last, dates(more, R.id.tv_BeginDate, R.id.tv_EndDate));
		// 近一周: seven days, today included
		more.onMenuItemClick(new RoboMenuItem(R.id.week));
		assertEquals(today(-6) + " " + today(0), dates(more, R.id.tv_BeginDate, R.id.tv_EndDate));
		pickFirstClient(more);
		more.btnQryClick(null);
		assertEquals("where b.billdate>='" + today(-6) + "' and b.billdate<'" + today(1) + "' and b.billtype=2 and b.clientid=3",
				shadowOf(more).getNextStartedActivity().getStringExtra("where"));
	}
}
