/*
 * Checks the main screen's Home tab against the server's data: card values, the Intents tapped
 * cards start, the ranges of the today, yesterday and month buttons, the fund card's visibility
 * and the banner pages. home() builds the screen and waits for its first load. cards() rebuilds
 * every grid cell through its adapter and keys it by its name text, and value, tap and drillDown
 * read through it. Tests change data with server.exec before calling home(), so the next load sees
 * it. loggedIn switches account set or user by logging out first, and the default TimeZone, being
 * JVM-wide, is restored in a finally.
 */
package com.bravafen.yatapp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.item.IndexItemDetailActivity;
import com.bravafen.yatapp.ui.list.ListMoneyQryActivity;
import com.bravafen.yatapp.ui.list.ListRecpayQryActivity;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivity;
import com.bravafen.yatapp.ui.qry.QryMoneyActivity;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Home tab's cards: the fund cards' drill-downs, the cards' date ranges, who sees the fund cards, and the banner from the server. */
public class HomeCardsTest extends AppTestBase {

	/** The main screen after login (its first-run guide seen before), once the Home tab has loaded its functions and parameters. */
	private static MainActivity home() throws Exception {
		// Marks the first-run guide as seen so the Home tab is in front when the screen is set up.
		new SharedPreferencesUtils().saveBoolean(RuntimeEnvironment.getApplication(), "test", "isFirst", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The function grid's adapter shows the functions are in, and the latest dialog no longer
		// showing shows the parameter call has returned; cards are read only after both.
		waitFor(() -> ((GridView) main.findViewById(R.id.myfuncGridView)).getAdapter() != null && !dialog().isShowing());
		return main;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The cards of a card grid by name, as its adapter makes them (padding cells left out). */
	private static Map<String, View> cards(Activity a, int id) {
		// Each cell is made afresh by the adapter with no view to reuse, so its texts reflect the
		// data behind the adapter at this moment.
		GridView g = (GridView) a.findViewById(id);
		Map<String, View> cards = new LinkedHashMap<String, View>();
		for (int i = 0; g.getAdapter() != null && i < g.getAdapter().getCount(); i++) {
			View c = g.getAdapter().getView(i, null, g);
			// Padding cells have an empty name and are skipped; the LinkedHashMap keeps grid
			// order, and a repeated name keeps the later cell.
			if (!text(c, R.id.tv_name).isEmpty())
				cards.put(text(c, R.id.tv_name), c);
		}
		return cards;
	}

	private static String value(Activity a, int id, String card) {
		View c = cards(a, id).get(card);
		// Null while the card is not in the grid yet, which the waitFor loops poll for.
		return c == null ? null : text(c, R.id.tv_value);
	}

	private static Intent tap(MainActivity main, int grid, String card) {
		// The click on the rebuilt cell is what starts the card's screen, which the shadow's queue
		// then hands back.
		cards(main, grid).get(card).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static void assertOpens(Intent intent, Class<?> screen, Object... extras) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The extra count must match exactly, so any extra beyond the listed pairs fails; values
		// are compared as text, so "310.00" and true both work.
		assertEquals(extras.length / 2, intent.getExtras().size());
		for (int i = 0; i < extras.length; i += 2)
			assertEquals((String) extras[i], extras[i + 1].toString(), intent.getExtras().get((String) extras[i]).toString());
	}

	/** The bills the card drill-down lists: number and amount text of each. */
	private static List<String> drillDown(Intent open) throws Exception {
		// Opens the drill-down screen directly with the Intent the card started, as the device
		// would.
		IndexItemDetailActivity detail = Robolectric.buildActivity(IndexItemDetailActivity.class, open).setup().get();
		ListView lv = (ListView) detail.findViewById(R.id.lv_detail);
		waitFor(() -> lv.getAdapter() != null);
		List<String> bills = new ArrayList<String>();
		for (View row : rows(lv))
			bills.add(text(row, R.id.tv_bill_type).replace("单据编号：", "") + " " + text(row, R.id.tv_bill_ext1));
		return bills;
	}

	/** An audited sales-out bill of the stand-in, dated at that local time. */
	private void salesOut(long id, String no, String date, double amount) throws Exception {
		// Type 6 with STATE 2 is the bill kind counted as audited sales-out here; the date text is
		// cast to a timestamp by the server, so callers pass local "yyyy-MM-dd HH:mm:ss".
		server.exec("insert into app_bill (ID, BILLTYPE, BILLNO, BILLDATE, STATE, CLIENTNAME, OUGHTMONEY) values (?, 6, ?, cast(? as timestamp), 2, '明珠超市', ?)",
				id, no, date, amount);
	}

	@Test
	public void fundAndMarginCardsOpenTheirJournalsAndReceivables() throws Exception {
		// The 商贸账套 data holds the unpaid bill and cash movements the expected values below come
		// from.
		loggedIn("商贸账套", "admin");
		MainActivity ym = home();
		waitFor(() -> value(ym, R.id.gv_fund, "应收款") != null);
		assertEquals(View.VISIBLE, ym.findViewById(R.id.card_fund).getVisibility());
		// the audited sales-out CK0001 is unpaid; the cash account: 1000 opening, 500 in and 120 out
		assertEquals("310.00", value(ym, R.id.gv_fund, "应收款"));
		assertEquals("1380.00", value(ym, R.id.gv_fund, "现金余额"));
		// The receivables card passes its shown value and name along with billtype 51 and the
		// worderbyindex flag.
		assertOpens(tap(ym, R.id.gv_fund, "应收款"), ListRecpayQryActivity.class, "worderbyindex", true, "value", "310.00", "formindexname", "应收款", "billtype", 51);
		assertOpens(tap(ym, R.id.gv_fund, "现金余额"), ListMoneyQryActivity.class, "formindex", true, "MoneyType", 1);
		assertOpens(tap(ym, R.id.gv_business, "销售毛利"), QryBillDetailActivity.class, "type", 4, "billtype", 6, "time", 1, "formindex", true,
				"formindexname", "销售毛利", "value", "110.00");
		// Switching account set logs out and waits until the server has no session before logging
		// in again.
		loggedIn("资金账套", "admin");
		MainActivity fms = home();
		waitFor(() -> value(fms, R.id.gv_fund, "收入合计") != null);
		assertEquals("500.00", value(fms, R.id.gv_fund, "现金收入(借)"));
		assertOpens(tap(fms, R.id.gv_fund, "现金收入(借)"), ListMoneyQryActivity.class, "formindex", true, "formindextype", 1, "formindexdate", 1, "MoneyType", 1);
		// yesterday's: the bank's 2000 in
		fms.findViewById(R.id.yestarday2).performClick();
		// The reload after the yesterday button is asynchronous, so the total is polled until it
		// changes.
		waitFor(() -> "2000.00".equals(value(fms, R.id.gv_fund, "收入合计")));
		assertEquals("0.00", value(fms, R.id.gv_fund, "现金收入(借)"));
		// The yesterday range shows up as formindexdate 2, where today's cash card above gave 1.
		assertOpens(tap(fms, R.id.gv_fund, "收入合计"), QryMoneyActivity.class, "formindex", true, "value", "2000.00", "formindexname", "收入合计",
				"formindextype", 2, "formindexdate", 2);
	}

	@Test
	public void pullToRefreshReloadsEachCardGroupForItsOwnDay() throws Exception {
		loggedIn("商贸账套", "admin");
		MainActivity ym = home();
		waitFor(() -> value(ym, R.id.gv_fund, "应收款") != null);
		// The fund group is moved to yesterday before pulling, so the refresh must keep each
		// group's own day apart.
		ym.findViewById(R.id.yestarday2).performClick();
		GridView business = (GridView) ym.findViewById(R.id.gv_business);
		ListAdapter before = business.getAdapter();
		View pull = ym.findViewById(R.id.pullScroll);
		pull.scrollTo(0, 0);
		// From the scroll top, a press at y 10, two moves and a release at y 400 make a 390-pixel
		// downward drag, which the pull view takes as a refresh.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
		// A new adapter on the business grid shows the refresh reloaded it.
		waitFor(() -> business.getAdapter() != before);
		// the business cards keep today, which their tab shows
		assertOpens(tap(ym, R.id.gv_business, "销售毛利"), QryBillDetailActivity.class, "type", 4, "billtype", 6, "time", 1, "formindex", true,
				"formindexname", "销售毛利", "value", "110.00");
	}

	/** The sum of the bills dated in [from, to), as the money format shows it. */
	private static String sum(Map<LocalDate, Double> bills, LocalDate from, LocalDate to) {
		// Counts bills in the half-open range [from, to); e.g. {today 5000, yesterday 300} from
		// today to tomorrow gives "5000.00".
		double sum = 0;
		for (Map.Entry<LocalDate, Double> b : bills.entrySet())
			if (!b.getKey().isBefore(from) && b.getKey().isBefore(to))
				sum += b.getValue();
		return String.format("%.2f", sum);
	}

	@Test
	public void cardRangesAreTodaysYesterdaysAndThisMonthsLocalDates() throws Exception {
		loggedIn();
		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone whose date is not Greenwich's now (yesterday's or tomorrow's there): the cards count the local days
			TimeZone.setDefault(TimeZone.getTimeZone(ZonedDateTime.now(ZoneOffset.UTC).getHour() < 10 ? "Etc/GMT+12" : "Etc/GMT-14"));
			LocalDate today = LocalDate.now(), gmt = LocalDate.now(ZoneOffset.UTC), first = today.withDayOfMonth(1);
			// Guards the setup: without differing dates the G0001 bill would prove nothing.
			assertNotEquals(today, gmt);
			// Moves every existing sales-out bill to STATE 1, so the sums built only from the
			// inserted STATE 2 bills below match the card.
			server.exec("update app_bill set STATE = 1 where BILLTYPE = 6");
			Map<LocalDate, Double> bills = new LinkedHashMap<LocalDate, Double>();
			String[] nos = {"T0001", "G0001", "Y0001", "M0001", "L0001"};
			// Today, the UTC date (a day off the local one), yesterday, the month's first day and
			// the day before it; some may coincide, e.g. on the 1st today equals first.
			LocalDate[] dates = {today, gmt, today.minusDays(1), first, first.minusDays(1)};
			double[] amounts = {5000, 7000, 300, 20, 1};
			for (int i = 0; i < nos.length; i++) {
				// L0001 sits at 23:59, the last minute before the month starts; the others at
				// 00:30, just after local midnight.
				salesOut(901 + i, nos[i], dates[i] + " " + (i == 4 ? "23:59:00" : "00:30:00"), amounts[i]);
				// Coinciding dates add up, so the expected sums stay right when, say, today is the
				// month's first day.
				bills.put(dates[i], bills.getOrDefault(dates[i], 0d) + amounts[i]);
			}
			MainActivity main = home();
			waitFor(() -> value(main, R.id.gv_business, "送货单金额") != null);
			// Today's total is 5000 plus M0001's 20 when today is the 1st; G0001, dated at the UTC
			// date, never falls on the local today.
			assertEquals(sum(bills, today, today.plusDays(1)), value(main, R.id.gv_business, "送货单金额"));
			main.findViewById(R.id.yestarday).performClick();
			// Yesterday holds 300, plus 7000 when the UTC date is yesterday, plus L0001's 1 when
			// today is the 1st.
			String yesterday = sum(bills, today.minusDays(1), today);
			waitFor(() -> yesterday.equals(value(main, R.id.gv_business, "送货单金额")));
			assertTrue(drillDown(tap(main, R.id.gv_business, "送货单金额")).contains("Y0001 金额： 300.00"));
			main.findViewById(R.id.month).performClick();
			// The month runs from the first day through today inclusive, hence today plus one as
			// the open end.
			String month = sum(bills, first, today.plusDays(1));
			waitFor(() -> month.equals(value(main, R.id.gv_business, "送货单金额")));
			// from the month's first day (M0001, not L0001 the day before) to today
			List<String> months = drillDown(tap(main, R.id.gv_business, "送货单金额"));
			assertTrue(months.containsAll(Arrays.asList("T0001 金额： 5000.00", "M0001 金额： 20.00")));
			assertFalse(months.contains("L0001 金额： 1.00"));
		} finally {
			// TimeZone.setDefault changes the whole JVM, so the original zone must come back even
			// when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void drillDownShowsANegativeAmountWithItsSign() throws Exception {
		loggedIn();
		// A bill of -50 dated just after today's local midnight.
		salesOut(906, "R0001", LocalDate.now() + " 00:10:00", -50);
		MainActivity main = home();
		waitFor(() -> value(main, R.id.gv_business, "送货单金额") != null);
		// The card's total includes the negative bill rather than dropping it.
		assertEquals("260.00", value(main, R.id.gv_business, "送货单金额"));
		assertTrue(drillDown(tap(main, R.id.gv_business, "送货单金额")).contains("R0001 金额： -50.00"));
	}

	@Test
	public void fundCardsShowForFmsAndForYmWithRight77() throws Exception {
		loggedIn();
		// A fresh home() is built each time, so each check reads the visibility from a new load.
		assertEquals(View.GONE, home().findViewById(R.id.card_fund).getVisibility());  // IMS
		// Role 9 is created, user 2 moved to it, and a login row added for user 2 in 商贸账套, which
		// the next loggedIn as 001 uses.
		server.exec("insert into roleitem values (9, 'SALES', '业务员')");
		server.exec("update useritem set ROLEID = 9 where ID = 2");  // 001 张三
		server.exec("insert into userlogin values ('商贸账套', 2, '202cb962ac59075b964b07152d234b70')");
		loggedIn("商贸账套", "001");
		assertEquals(View.GONE, home().findViewById(R.id.card_fund).getVisibility());
		// No new login follows, so the right granted here is read when the Home tab loads, not at
		// login.
		server.exec("insert into userpriother (APPCODE, USERID, OTHERID, ACCREDIT) values ('YM', 9, 77, 1)");
		assertEquals(View.VISIBLE, home().findViewById(R.id.card_fund).getVisibility());
		loggedIn("资金账套", "admin");
		assertEquals(View.VISIBLE, home().findViewById(R.id.card_fund).getVisibility());
	}

	@Test
	public void bannerFromTheServerOpensEachPagesAddressThoughOneHasNoPicture() throws Exception {
		loggedIn();
		// Page 1 carries a picture blob; page 2 below has null instead, and both must still become
		// pages.
		server.exec("insert into banner values (1, 1, X'89504e470d0a1a0a0000000d4948445200000002000000020802000000fdd49a730000001049444154789c63f8cfc000440c100a001fee03fd8b5f14d40000000049454e44ae426082', 'http://a.example/1')");
		server.exec("insert into banner values (2, 1, null, 'http://a.example/2')");
		MainActivity main = home();
		// The banner's first child is its pager; two children show the page without a picture was
		// made too.
		ViewGroup pager = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
		waitFor(() -> pager.getChildCount() == 2);
		// Tapping the page without a picture still starts a screen with that page's address in
		// kdurl.
		pager.getChildAt(1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals("http://a.example/2", web.getStringExtra("kdurl"));
		assertEquals("   ", web.getStringExtra("name"));
	}
}
