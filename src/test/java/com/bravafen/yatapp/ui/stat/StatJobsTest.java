package com.bravafen.yatapp.ui.stat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.ChartsActivity;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelGoodsActivity;
import com.bravafen.yatapp.ui.stat.StatBillByExtActivity;
import com.bravafen.yatapp.ui.stat.StatBillByExtActivityMore;
import com.bravafen.yatapp.ui.stat.StatBillQryByActivity;
import com.bravafen.yatapp.ui.stat.StatBillQryByActivityMore;
import com.bravafen.yatapp.ui.stat.StatBusiDataActivity;
import com.bravafen.yatapp.ui.stat.StatOrderExeActivityMore;
import com.bravafen.yatapp.ui.stat.StatOrderExecuteActivity;
import com.bravafen.yatapp.ui.stat.StatRecpayActivity;
import com.bravafen.yatapp.ui.stat.StatRecpayDetailActivity;
import com.bravafen.yatapp.ui.stat.StatSaleDerateActivity;
import com.bravafen.yatapp.ui.stat.StatSaleDerateQryActivityMore;
import com.bravafen.yatapp.ui.stat.StatSelectOrderByActivity;
import com.bravafen.yatapp.ui.stat.StatYearActivity;
import com.bravafen.yatapp.ui.stat.StatYearByuserActivity;
import com.bravafen.yatapp.ui.stat.StatYearDetailActivity;
import com.bravafen.yatapp.widgets.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The statistics jobs, each from the screen the function grid starts, started with the extras
 * FuncItem.ExecuteFunc gives its function tag. The account set is 标准账套 (app IMS); its bills are dated today and yesterday.
 */
public class StatJobsTest extends AppTestBase {

	/** The texts a view shows, of its visible parts, joined with spaces. */
	private static String visibleTexts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		List<String> parts = new ArrayList<String>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE && !visibleTexts(((ViewGroup) v).getChildAt(i)).isEmpty())
				parts.add(visibleTexts(((ViewGroup) v).getChildAt(i)));
		return String.join(" ", parts);
	}

	/** Waits for the list's adapter (other than the one it had) and returns its rows. */
	private static List<View> rowViews(Activity screen, int list, ListAdapter before) throws Exception {
		ListView lv = (ListView) screen.findViewById(list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter() != before);
		return rows(lv);
	}

	private static List<String> rows(Activity screen, int list, ListAdapter before) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (View row : rowViews(screen, list, before))
			texts.add(visibleTexts(row));
		return texts;
	}

	private static List<String> rows(Activity screen, int list) throws Exception {
		return rows(screen, list, null);
	}

	private static ListAdapter adapter(Activity screen, int list) {
		return ((ListView) screen.findViewById(list)).getAdapter();
	}

	private static String footer(Activity screen, int list) {
		return visibleTexts(((XListView) screen.findViewById(list)).getFooterView());
	}

	/** The yearly detail's last row: the year's quantity and money. */
	private static String totals(StatYearDetailActivity detail) {
		ViewGroup root = (ViewGroup) detail.findViewById(R.id.activity_stat_year_detail);
		return visibleTexts(root.getChildAt(root.getChildCount() - 1));
	}

	/** The bill line query a row opened, with the filter handed over through AppDataAccess: its rows. */
	private static List<String> lines(Activity stat) throws Exception {
		return rows(open(stat, QryBillDetailActivity.class), R.id.lv_ListView);
	}

	/** Sales by client (grid 4211) through its filter, down to a client's bill lines. */
	@Test
	public void salesByClientDownToBillLines() throws Exception {
		loggedIn();
		homeTabParams();
		StatBillQryByActivityMore more = screen(StatBillQryByActivityMore.class, "type", 2, "billtype", 6);
		assertEquals("送货统计(按客户)", text(more, R.id.toolbar_title));
		more.btnQryClick(null);
		StatBillQryByActivity stat = open(more, StatBillQryByActivity.class);
		assertEquals("送货统计(按客户)", text(stat, R.id.toolbar_title));
		// sales-out and returns of every state: 明珠超市 CK0001 less XT0001, 阳光便利店 CK0002
		List<View> rows = rowViews(stat, R.id.lv_ListView, null);
		assertEquals(Arrays.asList("明珠超市 数量：23.00 金额：294.00", "阳光便利店 数量：10.00 金额：120.00"), Arrays.asList(visibleTexts(rows.get(0)), visibleTexts(rows.get(1))));
		rows.get(0).performClick();
		assertEquals(Arrays.asList("CK0001 日期：" + today(0) + " 往来单位：明珠超市 商品名称：矿泉水 数量：5.00 单价：30.00 金额：150.00 已审核",
				"CK0001 日期：" + today(0) + " 往来单位：明珠超市 商品名称：饼干 数量：20.00 单价：8.00 金额：160.00 已审核",
				"XT0001 日期：" + today(0) + " 往来单位：明珠超市 商品名称：饼干 数量：2.00 单价：8.00 金额：16.00 待审核"), lines(stat));
	}

	/** Sales by logistics (grid 3316); the filter's date and bill types reach the statistics. */
	@Test
	public void salesByLogistics() throws Exception {
		loggedIn();
		homeTabParams();
		StatBillByExtActivityMore more = screen(StatBillByExtActivityMore.class, "type", 4);
		assertEquals("送货统计(按物流)", text(more, R.id.toolbar_title));
		more.btnQryClick(null);
		StatBillQryByActivity stat = open(more, StatBillQryByActivity.class);
		List<View> rows = rowViews(stat, R.id.lv_ListView, null);
		assertEquals("顺丰速运 数量：25.00 金额：310.00", visibleTexts(rows.get(0)));
		rows.get(0).performClick();
		assertEquals(Arrays.asList("CK0001 日期：" + today(0) + " 往来单位：明珠超市 商品名称：矿泉水 数量：5.00 单价：30.00 金额：150.00 已审核",
				"CK0001 日期：" + today(0) + " 往来单位：明珠超市 商品名称：饼干 数量：20.00 单价：8.00 金额：160.00 已审核"), lines(stat));
		// the returns only: CK0001 went with 顺丰速运, no return did
		more.findViewById(R.id.chk_State1).performClick();
		more.btnQryClick(null);
		StatBillQryByActivity returns = open(more, StatBillQryByActivity.class);
		assertEquals(Collections.emptyList(), rows(returns, R.id.lv_ListView));
		assertEquals("没有查询到数据", footer(returns, R.id.lv_ListView));
	}

	/** Sales by extension field (grid 3317); the filter (80, "sbwhere") replaces the audited bills of the default period. */
	@Test
	public void salesByExtensionField() throws Exception {
		loggedIn();
		homeTabParams();
		server.exec("update app_bill set EXT1 = '零售' where ID = 14");  // CK0002, saved but not audited
		StatBillByExtActivity stat = screen(StatBillByExtActivity.class);
		assertEquals("送货统计(按扩展信息)", text(stat, R.id.toolbar_title));
		assertEquals(Arrays.asList("批发 数量：25.00 金额：310.00"), rows(stat, R.id.lv_ListView));
		ListAdapter before = adapter(stat, R.id.lv_ListView);
		shadowOf(stat).clickMenuItem(R.id.itemQry);
		StatBillByExtActivityMore more = open(stat, StatBillByExtActivityMore.class);
		assertEquals("更多查询", text(more, R.id.toolbar_title));
		more.btnQryClick(null);  // IMS: bills of every state
		assertTrue(more.isFinishing());
		shadowOf(stat).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(Arrays.asList("批发 数量：25.00 金额：310.00", "零售 数量：10.00 金额：120.00"), rows(stat, R.id.lv_ListView, before));
	}

	/** The yearly sales summary (grid 3318), a goods' months and its chart. */
	@Test
	public void yearlySummaryWithMonthlyChart() throws Exception {
		loggedIn();
		homeTabParams();
		int year = Calendar.getInstance().get(Calendar.YEAR), month = Calendar.getInstance().get(Calendar.MONTH);
		StatYearActivity stat = screen(StatYearActivity.class);
		assertEquals(year + "", text(stat, R.id.tv_year));
		List<View> rows = rowViews(stat, R.id.lv_ListView, null);
		assertEquals(Arrays.asList("矿泉水 数量：5 金额：150", "饼干 数量：20 金额：160"), Arrays.asList(visibleTexts(rows.get(0)), visibleTexts(rows.get(1))));
		rows.get(1).performClick();
		StatYearDetailActivity detail = open(stat, StatYearDetailActivity.class);
		assertEquals("第2个(共2个)", text(detail, R.id.tv_list));
		waitFor(() -> totals(detail).length() > 2);
		assertEquals("合计 20.00 160.00", totals(detail));
		ListView months = (ListView) detail.findViewById(R.id.list_stat);
		assertEquals((month + 1) + "月份 20.00 160.00", visibleTexts(months.getAdapter().getView(month, null, months)));
		detail.findViewById(R.id.prev).performClick();
		assertEquals("第1个(共2个) 合计 5.00 150.00", text(detail, R.id.tv_list) + " " + totals(detail));
		shadowOf(detail).clickMenuItem(R.id.itemChart);
		ChartsActivity chart = open(detail, ChartsActivity.class);
		assertEquals("矿泉水(" + year + "年)", text(chart, R.id.chatsname));
		// the year picker offers the years up to this one and picks last year, which had no sales
		stat.findViewById(R.id.tv_year).performClick();
		ListView years = (ListView) dialog().findViewById(R.id.dia_list);
		ListAdapter before = adapter(stat, R.id.lv_ListView);
		assertEquals(year + "", visibleTexts(years.getAdapter().getView(years.getAdapter().getCount() - 1, null, years)));
		shadowOf(years).performItemClick(years.getAdapter().getCount() - 2);
		assertEquals((year - 1) + "", text(stat, R.id.tv_year));
		assertEquals(Collections.emptyList(), rows(stat, R.id.lv_ListView, before));
	}

	/** The yearly summary by client (grid 3319), for the client picked. */
	@Test
	public void yearlySummaryOfPickedClient() throws Exception {
		loggedIn();
		homeTabParams();
		server.exec("update app_bill set STATE = 2 where ID = 14");  // CK0002 of 阳光便利店 audited
		StatYearByuserActivity stat = screen(StatYearByuserActivity.class, "type", 2);
		assertEquals("销售年度汇总(按客户)", text(stat, R.id.toolbar_title));
		assertEquals(3, rows(stat, R.id.lv_ListView).size());
		ListAdapter before = adapter(stat, R.id.lv_ListView);
		stat.findViewById(R.id.tv_select).performClick();
		SelClientActivity sel = open(stat, SelClientActivity.class);
		ListView clients = (ListView) sel.findViewById(R.id.clientif);
		waitFor(() -> clients.getAdapter() != null && clients.getAdapter().getCount() > clients.getHeaderViewsCount() + 1);
		clients.getAdapter().getView(clients.getHeaderViewsCount() + 1, null, clients).performClick();
		shadowOf(stat).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("阳光便利店", text(stat, R.id.tv_select));
		assertEquals(Arrays.asList("方便面 数量：10 金额：120"), rows(stat, R.id.lv_ListView, before));
	}

	/** The business overview (grid 4501), audited bills by day, then by month. */
	@Test
	public void businessOverviewByDayAndMonth() throws Exception {
		loggedIn();
		homeTabParams();
		StatBusiDataActivity stat = screen(StatBusiDataActivity.class);
		assertEquals("经营状况表", text(stat, R.id.toolbar_title));
		// IMS shows the sales card only; yesterday's purchase-in RK0001 gives a day without sales
		assertEquals(Arrays.asList(today(-1) + " 销售情况 销售金额：0.00 销售退货金额：0.00", today(0) + " 销售情况 销售金额：310.00 销售退货金额：0.00"),
				rows(stat, R.id.lv_data));
		ListAdapter before = adapter(stat, R.id.lv_data);
		stat.findViewById(R.id.form_month).performClick();
		List<String> months = rows(stat, R.id.lv_data, before);
		assertEquals(today(0).substring(0, 7) + " 销售情况 销售金额：310.00 销售退货金额：0.00", months.get(months.size() - 1));
	}

	/** Purchase order execution (grid 4104) through its filter, all orders, then the finished ones. */
	@Test
	public void orderExecution() throws Exception {
		loggedIn();
		homeTabParams();
		StatOrderExeActivityMore more = screen(StatOrderExeActivityMore.class, "type", 1);
		assertEquals("采购订单执行情况", text(more, R.id.toolbar_title));
		more.btnQryClick(null);
		StatOrderExecuteActivity stat = open(more, StatOrderExecuteActivity.class);
		assertEquals("采购订单执行情况", text(stat, R.id.toolbar_title));
		assertEquals(Arrays.asList("CD0001 矿泉水 数量：50.00 已执行：50.00 部分完成", "CD0001 橙汁 数量：20.00 已执行：0.00 部分完成"),
				rows(stat, R.id.lv_ListView));
		more.findViewById(R.id.tv_ExeState).performClick();
		ListView states = (ListView) dialog().findViewById(R.id.lv_data);
		shadowOf(states).performItemClick(3);
		assertEquals("已完成", text(more, R.id.tv_ExeState));
		more.btnQryClick(null);
		StatOrderExecuteActivity done = open(more, StatOrderExecuteActivity.class);
		assertEquals(Collections.emptyList(), rows(done, R.id.lv_ListView));
	}

	/** The sales order ranking (grid 4201), by money and by quantity. */
	@Test
	public void orderRanking() throws Exception {
		loggedIn();
		homeTabParams();
		// 阳光便利店's order XD0002 gets 100 more biscuits at 1 each
		server.exec("insert into orderdetail (BILLID, GOODSID, GOODSNAME, NUM, SUMMONEY) values (3, 3, '饼干', 100, 100)");
		StatSelectOrderByActivity stat = screen(StatSelectOrderByActivity.class);
		assertEquals("销售订单排行(按客户)", text(stat, R.id.toolbar_title));
		assertEquals(Arrays.asList("1. 明珠超市 数量：50.00 金额：620.00", "2. 阳光便利店 数量：120.00 金额：340.00"), rows(stat, R.id.lv_ListView));
		ListAdapter before = adapter(stat, R.id.lv_ListView);
		stat.findViewById(R.id.form_month).performClick();
		assertEquals(Arrays.asList("1. 阳光便利店 数量：120.00 金额：340.00", "2. 明珠超市 数量：50.00 金额：620.00"), rows(stat, R.id.lv_ListView, before));
	}

	/** The sales discount statistics (grid 4221) by client, then through its filter, which leaves out clients without a discount. */
	@Test
	public void salesDiscountByClient() throws Exception {
		loggedIn();
		homeTabParams();
		server.exec("update app_bill set DERATEMONEY = 10, OUGHTMONEY = 300 where ID = 13");  // CK0001 of 明珠超市
		server.exec("update app_bill set STATE = 2 where ID = 14");  // CK0002 of 阳光便利店 audited
		StatSaleDerateActivity stat = screen(StatSaleDerateActivity.class, "type", 1);
		assertEquals("销售优惠汇总表", text(stat, R.id.toolbar_title));
		assertEquals(Arrays.asList("明珠超市 销售金额 : 310.00 优惠金额 : 10.00 应收金额 : 300.00", "阳光便利店 销售金额 : 120.00 优惠金额 : 0.00 应收金额 : 120.00"),
				rows(stat, R.id.lv_salederate));
		ListAdapter before = adapter(stat, R.id.lv_salederate);
		shadowOf(stat).clickMenuItem(R.id.itemQry);
		StatSaleDerateQryActivityMore more = open(stat, StatSaleDerateQryActivityMore.class);
		more.btnQryClick(null);
		shadowOf(stat).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		assertEquals(Arrays.asList("明珠超市 销售金额 : 310.00 优惠金额 : 10.00 应收金额 : 300.00"), rows(stat, R.id.lv_salederate, before));
	}

	/** The sales discount statistics' filter: a store picked and then cleared sends no store condition. */
	@Test
	public void salesDiscountFilterClearsStore() throws Exception {
		loggedIn();
		homeTabParams();
		StatSaleDerateActivity stat = screen(StatSaleDerateActivity.class, "type", 1);
		shadowOf(stat).clickMenuItem(R.id.itemQry);
		StatSaleDerateQryActivityMore more = open(stat, StatSaleDerateQryActivityMore.class);
		more.findViewById(R.id.tv_Stos).performClick();
		ListView stores = (ListView) shownDialogWith(R.id.dlg_type_list).findViewById(R.id.dlg_type_list);
		waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() > 0);
		stores.performItemClick(null, 0, 0);
		assertNotNull(more.findViewById(R.id.tv_Stos).getTag());
		more.btnClear(null);
		more.btnQryClick(null);
		assertEquals(-1, shadowOf(more).getResultIntent().getLongExtra("deststoid", 0));
		assertFalse(shadowOf(more).getResultIntent().getStringExtra("where").contains("deststoid"));
	}

	/** The sales largess summary (grid 4222) by goods: the goods given away on audited sales. */
	@Test
	public void salesLargessByGoods() throws Exception {
		loggedIn();
		homeTabParams();
		server.exec("update billdetail set ISLARGESS = 1 where ID = 4");  // CK0001's 20 of goods 3 given away
		StatSaleDerateActivity stat = screen(StatSaleDerateActivity.class, "type", 2);
		assertEquals("销售赠品汇总表", text(stat, R.id.toolbar_title));
		assertEquals(Arrays.asList("饼干 商品名称 : 饼干 数量 : 20.00 金额 : 160.00"), rows(stat, R.id.lv_salederate));
	}

	/** The sales profit summary (grid 4219) by goods; the goods picked in its filter opens its bill lines of the last week. */
	@Test
	public void salesProfitDownToBillLines() throws Exception {
		loggedIn();
		homeTabParams();
		StatSaleDerateActivity stat = screen(StatSaleDerateActivity.class, "type", 0);
		assertEquals("销售毛利汇总表", text(stat, R.id.toolbar_title));
		List<View> rows = rowViews(stat, R.id.lv_salederate, null);
		assertEquals("商品名称：矿泉水 商品编码：SP001 商品规格：550ml*24 销售数量：5.00 单位：箱 销售金额：150.00 成本金额：100.00 销售毛利：50.00 毛利率：33.33",
				visibleTexts(rows.get(0)));
		// through the filter, 矿泉水 only: its row opens its lines
		ListAdapter before = adapter(stat, R.id.lv_salederate);
		shadowOf(stat).clickMenuItem(R.id.itemQry);
		StatSaleDerateQryActivityMore more = open(stat, StatSaleDerateQryActivityMore.class);
		more.findViewById(R.id.tv_Goods).performClick();
		SelGoodsActivity goods = open(more, SelGoodsActivity.class);
		ListView list = (ListView) goods.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		shadowOf(more).receiveResult(goods.getIntent(), shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
		more.btnQryClick(null);
		shadowOf(stat).receiveResult(more.getIntent(), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		rows = rowViews(stat, R.id.lv_salederate, before);
		assertEquals(1, rows.size());
		rows.get(0).performClick();
		assertEquals(Arrays.asList("CK0001 日期：" + today(0) + " 往来单位：明珠超市 商品名称：矿泉水 数量：5.00 单价：30.00 金额：150.00 已审核"), lines(stat));
	}

	/** The receivables per client (grid 4404) over the default period. */
	@Test
	public void receivablesSummary() throws Exception {
		loggedIn();
		homeTabParams();
		server.exec("update app_bill set PAYMONEY = 100 where ID = 13");  // 明珠超市 paid 100 on CK0001
		StatRecpayActivity stat = screen(StatRecpayActivity.class, "aoptype", 1);
		assertEquals("应收款汇总表", text(stat, R.id.toolbar_title));
		stat.selectWhere(null);
		assertEquals(Arrays.asList("明珠超市 期初：0.00 增加：310.00 减少：100.00 期末：210.00"), rows(stat, R.id.lv_ListView));
		shadowOf(stat).clickMenuItem(R.id.item_stock);
		assertEquals(View.VISIBLE, stat.findViewById(R.id.select_linear).getVisibility());
	}

	/** A client's receivables bill by bill (grid 4412); the client must be picked. */
	@Test
	public void receivablesDetailOfPickedClient() throws Exception {
		loggedIn();
		homeTabParams();
		server.exec("update app_bill set PAYMONEY = 100 where ID = 13");
		StatRecpayDetailActivity stat = screen(StatRecpayDetailActivity.class, "aoptype", 1);
		assertEquals("应收款明细表", text(stat, R.id.toolbar_title));
		stat.selectWhere(null);
		assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
		stat.findViewById(R.id.tv_Client).performClick();
		SelClientActivity sel = open(stat, SelClientActivity.class);
		ListView clients = (ListView) sel.findViewById(R.id.clientif);
		waitFor(() -> clients.getAdapter() != null && clients.getAdapter().getCount() > clients.getHeaderViewsCount());
		clients.getAdapter().getView(clients.getHeaderViewsCount(), null, clients).performClick();
		shadowOf(stat).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals("明珠超市", text(stat, R.id.tv_Client));
		stat.selectWhere(null);
		assertEquals(Arrays.asList("CK0001 日期：" + today(0) + " 单据类型：销售出库单 增加：310.00 减少：100.00 余额：210.00"), rows(stat, R.id.lv_ListView));
	}
}
