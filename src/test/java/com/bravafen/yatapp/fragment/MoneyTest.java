/*
 * Drives the cashier-journal screens under Robolectric after logging in to account set 资金账套, and
 * checks lists, entry forms, statistics, vouchers and currencies against rows on the test server.
 * Lists are read through loadedRows, which waits for an adapter, and through reload, which waits
 * for a different adapter object, so every reload the tests rely on must set a new adapter.
 * joinedTexts flattens a row into "|"-joined text so that whole rows can be compared as one
 * string. Entry forms are columns of row views found by field name, and type() commits a value by
 * firing the field's focus-loss listener. Screens that a tap starts are built from the captured
 * intent, and their results are fed back with receiveResult.
 */
package com.bravafen.yatapp.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.dataDialog.SelCurrencyDialog;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.item.MoneyDetailItemActivity;
import com.bravafen.yatapp.ui.item.MoneyItemActivity;
import com.bravafen.yatapp.ui.item.VoucherItemDetailActivtiy;
import com.bravafen.yatapp.ui.list.ListFundQryActivity;
import com.bravafen.yatapp.ui.list.ListMoneyQryActivity;
import com.bravafen.yatapp.ui.list.ListMoneyQryActivityMore;
import com.bravafen.yatapp.ui.list.ListVoucherQryActivtiyMore;
import com.bravafen.yatapp.ui.qry.QryMoneyActivity;
import com.bravafen.yatapp.ui.qry.QryMoneyActivityMore;
import com.bravafen.yatapp.ui.qry.QryVoucherDetailActivtiy;
import com.bravafen.yatapp.ui.stat.StatFundActivity;
import com.bravafen.yatapp.ui.stat.StatFundDetailActivity;
import com.bravafen.yatapp.ui.stat.StatMGroupActivityMore;
import com.bravafen.yatapp.ui.stat.StatMSubjectActivityMore;
import com.bravafen.yatapp.ui.stat.StatMSumActivityMore;
import com.bravafen.yatapp.ui.stat.StatMoneyDayActivity;
import com.bravafen.yatapp.ui.stat.StatMoneyGroupActivity;
import com.bravafen.yatapp.ui.stat.StatMoneySubjectActivity;
import com.bravafen.yatapp.ui.stat.StatMoneySumActivity;
import com.bravafen.yatapp.utils.PubFunc;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;
import com.bravafen.yatapp.widgets.RowMoneyDetailItemView;
import com.bravafen.yatapp.widgets.RowMoneyItemView;
import com.bravafen.yatapp.widgets.RowVoucherView;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.BinaryExpression;
import com.mitanex.dataabstract.expressions.BinaryOperator;
import com.mitanex.dataabstract.expressions.ConstantExpression;
import com.mitanex.dataabstract.expressions.FieldExpression;
import com.mitanex.dataabstract.schema.DataType;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cashier journal (app FMS, account set 资金账套): the List tab, entries and their lines, the
 * journal lists and query, the money and fund statistics, vouchers and currencies. Screens of the
 * function grid are started with the extras bean/FuncItem gives for their function code.
 */
public class MoneyTest extends AppTestBase {

	/** Logs in to 资金账套 (app FMS) as loggedIn() does to 标准账套, then loads what the Home tab loads. */
	private void loggedInFms() throws Exception {
		loggedIn("资金账套");
		// Tests that open a screen straight from an intent rely on these values already being
		// loaded, since no Home tab has run for them.
		homeTabParams();
	}

	private MainActivity listTab() throws Exception {
		// No first-run flag is saved beforehand, so the guide starts, and its intent is consumed
		// at once so that later getNextStartedActivity calls see only the intents the test itself
		// causes.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).getNextStartedActivity();  // the first-run guide
		main.findViewById(R.id.rb_list).performClick();
		// The fragment transaction for the List tab runs on the main looper, so bill_list exists
		// only after this idle.
		shadowOf(Looper.getMainLooper()).idle();  // the tab's fragment is added
		return main;
	}

	/** The rows of a list once its data is in: the screens set the list's adapter when their data has come. */
	private static List<View> loadedRows(ListView lv) throws Exception {
		// A screen sets its list's adapter once the data has arrived, so a non-null adapter means
		// the rows can be read.
		waitFor(() -> lv.getAdapter() != null);
		return rows(lv);
	}

	/** Does what reloads a list, and waits for the adapter of the new data. */
	private static void reload(ListView lv, Runnable action) throws Exception {
		// The comparison is by identity: an action that changes the existing adapter in place
		// would never end the wait.
		ListAdapter before = lv.getAdapter();
		action.run();
		waitFor(() -> lv.getAdapter() != before);
	}

	/** The summaries the money list shows. */
	private static Set<String> summaries(ListView lv) throws Exception {
		// Being a set, it ignores order and duplicates; a journal of four rows where two share a
		// summary gives three summaries.
		Set<String> s = new HashSet<String>();
		for (View row : loadedRows(lv))
			s.add(((TextView) row.findViewById(R.id.SUMMARY)).getText().toString());
		return s;
	}

	/** Every text of a row, joined with "|". */
	private static String joinedTexts(View v) {
		// Recursion: a TextView, EditText included, gives its text; a ViewGroup joins the
		// non-empty texts of its children with "|"; any other view gives "". Children reading "a",
		// "" and "b" give "a|b", which is why a client row with a blank name starts with its
		// amounts.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = joinedTexts(((ViewGroup) v).getChildAt(i));
			if (!t.isEmpty())
				sb.append(sb.length() > 0 ? "|" : "").append(t);
		}
		return sb.toString();
	}

	private static List<String> rowTexts(ListView lv) throws Exception {
		List<String> list = new ArrayList<String>();
		for (View row : loadedRows(lv))
			list.add(joinedTexts(row));
		return list;
	}

	/** The list of the dialog shown last that has one, once loaded. */
	private static ListView dialogList(int id) throws Exception {
		// shownDialogWith from the base class finds the shown dialog that holds this id; its list
		// is filled asynchronously, hence the wait.
		ListView list = (ListView) shownDialogWith(id).findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static void pick(int listId, int position) throws Exception {
		ListView list = dialogList(listId);
		// Clicks the item through the shadow, which calls the list's item-click listener for that
		// position.
		shadowOf(list).performItemClick(position);
	}

	/** The editor of a form field of an entry. */
	private static EditText field(ViewGroup body, String name) {
		for (int i = 0; i < body.getChildCount(); i++) {
			View row = body.getChildAt(i);
			// Form rows come as RowMoneyItemView, RowMoneyDetailItemView or RowVoucherView, each
			// of which exposes the field it edits; a row of any other class throws
			// ClassCastException.
			String rowName = row instanceof RowMoneyItemView ? ((RowMoneyItemView) row).getFieldName()
					: row instanceof RowMoneyDetailItemView ? ((RowMoneyDetailItemView) row).getFieldName() : ((RowVoucherView) row).getFieldName();
			if (rowName.equals(name))
				return (EditText) row.findViewById(R.id.value);
		}
		// Thrown when no row edits that field, so a test fails with the field's name.
		throw new AssertionError("no field " + name);
	}

	/** Types into a field and leaves it, which hands the value to the row. */
	private static void type(ViewGroup body, String name, String text) {
		EditText edt = field(body, name);
		edt.setText(text);
		// The focus-loss listener is called directly with hasFocus false, because that is what
		// hands the typed text to the row; setText alone does not.
		edt.getOnFocusChangeListener().onFocusChange(edt, false);
	}

	/** The cash journal's entry 2 (购买办公用品) opened in its record. */
	private static MoneyItemActivity cashEntry2() {
		// MoneyType 1 is the cash journal, as the List tab's 现金收支 sends, and MoneyId 2 is the
		// entry to open.
		return Robolectric.buildActivity(MoneyItemActivity.class,
				new Intent().putExtra("MoneyType", 1).putExtra("MoneyId", 2L)).setup().get();
	}

	private static ViewGroup entryForm(MoneyItemActivity item) throws Exception {
		ViewGroup body = (ViewGroup) item.findViewById(R.id.bill_body);
		// Waits until the form has rows and the base class's dialog() is no longer showing, so
		// that field lookups do not run during the load.
		waitFor(() -> body.getChildCount() > 0 && !dialog().isShowing());
		return body;
	}

	@Test
	public void cashierTabListsTodayAddsACashEntryAndOpensOne() throws Exception {
		loggedInFms();
		MainActivity main = listTab();
		assertEquals("出纳日记账", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
		ListView lv = (ListView) main.findViewById(R.id.bill_list);
		// On this day the cash journal shows 销售收款 and 购买办公用品.
		assertEquals(new HashSet<String>(Arrays.asList("销售收款", "购买办公用品")), summaries(lv));

		// 现金收支: a new cash entry (right 6101)
		shadowOf(main).clickMenuItem(R.id.itemAddMoney);
		Intent add = shadowOf(main).getNextStartedActivity();
		assertEquals(1, add.getIntExtra("MoneyType", 0));
		MoneyItemActivity item = Robolectric.buildActivity(MoneyItemActivity.class, add).setup().get();
		ViewGroup body = entryForm(item);
		field(body, "FUNDNAME").performClick();
		// The first account in the choice is 现金.
		pick(R.id.dlg_type_list, 0);
		assertEquals("现金", field(body, "FUNDNAME").getText().toString());
		field(body, "CREDENCEWORD").performClick();
		ListView words = dialogList(R.id.dlg_type_list);
		// The word is chosen by clicking its row's tv_item, which is where the row's click handler
		// sits; the first word is 现收.
		words.getAdapter().getView(0, null, words).findViewById(R.id.tv_item).performClick();  // 现收
		((View) field(body, "CREDENCENO").getParent()).findViewById(R.id.select).performClick();  // the next number of 现收
		waitFor(() -> "2".equals(field(body, "CREDENCENO").getText().toString()));
		type(body, "INMONEY", "300");
		type(body, "SUMMARY", "零星收入");
		shadowOf(item).clickMenuItem(R.id.itemChange);
		waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The saved row has an ID of 1000 or more, STATE 0 and 人民币 as its currency, although no
		// currency was typed.
		assertEquals(1, server.count("moneyitem where FUNDID = 1 and ISBANK = 0 and STATE = 0 and INMONEY = 300 and SUMMARY = '零星收入' and ID >= 1000"
				+ " and CREDENCEWORD = '现收' and CREDENCENO = '2' and CURRENCYNAME = '人民币'"));
		// Result 150 handed back to the main screen makes it reload the list, which then has the
		// new 零星收入 entry.
		assertEquals(150, shadowOf(item).getResultCode());
		reload(lv, () -> shadowOf(main).receiveResult(add, 150, null));
		assertEquals(new HashSet<String>(Arrays.asList("销售收款", "购买办公用品", "零星收入")), summaries(lv));

		// a row opens its entry
		loadedRows(lv).get(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MoneyItemActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("MoneyType", 0));
		assertEquals(1L, open.getLongExtra("MoneyId", 0));

		// more filters: the summary, answered with 80
		shadowOf(main).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(main).getNextStartedActivity();
		QryMoneyActivityMore more = Robolectric.buildActivity(QryMoneyActivityMore.class, moreIntent).setup().get();
		setText(more, R.id.edt_summary, "零星");
		more.btnQryClick(null);
		reload(lv, () -> shadowOf(main).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent()));
		assertEquals(new HashSet<String>(Arrays.asList("零星收入")), summaries(lv));
		// The custom marker beside the list shows once a filter from the more-filters screen is in
		// use.
		assertEquals(View.VISIBLE, ((View) lv.getParent()).findViewById(R.id.custom).getVisibility());
	}

	@Test
	public void cashierTabPeriodsEndBeforeTheirLastDay() throws Exception {
		loggedInFms();
		// Emptied first, so only the rows below decide what each period shows.
		server.exec("delete from moneyitem");
		LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
		// Each summary names the entry's day relative to today: T-7 is seven days back, M1 is the
		// first of this month and N1 the first of next month.
		String[][] entries = {{"T+1", today(1)}, {"T", today(0)}, {"T-1", today(-1)}, {"T-7", today(-7)}, {"T-8", today(-8)}, {"M1", first.toString()},
				{"N1", first.plusMonths(1).toString()}};
		Set<String> month = new HashSet<String>();
		for (String[] e : entries) {
			server.exec("insert into moneyitem (INOUTDATE, FUNDID, INMONEY, SUMMARY) values (cast(? as timestamp), 1, 1, ?)", e[1] + " 00:00:00", e[0]);
			// Expected for the month: entries dated from its first day up to the day before next
			// month's first. On the 15th that is T+1, T, T-1, T-7, T-8 and M1; N1 never.
			if (!LocalDate.parse(e[1]).isBefore(first) && LocalDate.parse(e[1]).isBefore(first.plusMonths(1)))
				month.add(e[0]);
		}
		MainActivity main = listTab();
		ListView lv = (ListView) main.findViewById(R.id.bill_list);
		// Today shows only T: tomorrow's T+1 is left out.
		assertEquals(new HashSet<String>(Arrays.asList("T")), summaries(lv));
		reload(lv, () -> ((View) lv.getParent()).findViewById(R.id.yestarday).performClick());
		assertEquals(new HashSet<String>(Arrays.asList("T-1")), summaries(lv));
		reload(lv, () -> ((View) lv.getParent()).findViewById(R.id.week).performClick());
		// The week runs from seven days back up to today: T-7 is in, T-8 and T+1 are not.
		assertEquals(new HashSet<String>(Arrays.asList("T", "T-1", "T-7")), summaries(lv));
		reload(lv, () -> ((View) lv.getParent()).findViewById(R.id.month).performClick());
		assertEquals(month, summaries(lv));
	}

	@Test
	public void fundRightsLimitTheJournalToTheUsersAccounts() throws Exception {
		loggedInFms();
		// a cashier: a role other than ADMIN, 启用资金账户权限控制 on and only the cash account granted, which the Home tab loads
		server.exec("update roleitem set ROLECODE = 'CASHIER'");
		server.exec("update param set PARAMVALUE = '1', PARAMISUSE = '1' where PARAMNAME = '启用资金账户权限控制'");
		// Grants the user, id 1, only account 1, the cash account.
		server.exec("insert into userprifund (FUNDKIND, USERID, ACCREDIT, FUNDID) values (1, 1, 1, 1)");
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The rights are loaded by the main screen; the wait ensures pbPriFund and the granted
			// account list are set before any list is read.
			waitFor(() -> PubVarDefine.pbPriFund && AppDataAccess.getInstance().pListFundID.contains(1L));
			shadowOf(main).getNextStartedActivity();  // the first-run guide
			main.findViewById(R.id.rb_list).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView lv = (ListView) main.findViewById(R.id.bill_list);
			loadedRows(lv);
			reload(lv, () -> ((View) lv.getParent()).findViewById(R.id.week).performClick());
			// Over the week the bank entries are left out, so only the two cash entries remain.
			assertEquals(new HashSet<String>(Arrays.asList("销售收款", "购买办公用品")), summaries(lv));  // yesterday's bank entries left out
			QryMoneyActivity qry = Robolectric.buildActivity(QryMoneyActivity.class).setup().get();
			// The journal query screen applies the same rights.
			assertEquals(new HashSet<String>(Arrays.asList("销售收款", "购买办公用品")), summaries((ListView) qry.findViewById(R.id.lv_ListView)));
		} finally {
			// These are static fields, so they are put back even when the test fails, to keep
			// other tests from seeing the cashier's state.
			PubVarDefine.pbPriFund = false;
			PubVarDefine.psUserRoleCode = "ADMIN";
		}
	}

	@Test
	public void bankJournalListsBankEntriesAndFiltersMore() throws Exception {
		loggedInFms();
		// function 6102: the bank journal
		ListMoneyQryActivity list = Robolectric.buildActivity(ListMoneyQryActivity.class, new Intent().putExtra("MoneyType", 2)).setup().get();
		assertEquals("银行日记账", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
		ListView lv = (ListView) list.findViewById(R.id.lv_ListView);
		assertEquals(new HashSet<String>(Arrays.asList("销售收款", "支付货款")), summaries(lv));

		// more: 凭证号 1 over the last week, still only bank entries
		shadowOf(list).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(list).getNextStartedActivity();
		ListMoneyQryActivityMore more = Robolectric.buildActivity(ListMoneyQryActivityMore.class, moreIntent).setup().get();
		((TextView) more.findViewById(R.id.tv_BeginDate)).setText(today(-7));
		setText(more, R.id.et_summary, "支付货款");
		more.btnQryClick(null);
		// The more-filters screen answers with result code 80 and its filters in the result
		// intent.
		assertEquals(80, shadowOf(more).getResultCode());
		reload(lv, () -> shadowOf(list).receiveResult(moreIntent, 80, shadowOf(more).getResultIntent()));
		assertEquals(new HashSet<String>(Arrays.asList("支付货款")), summaries(lv));

		loadedRows(lv).get(0).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(2, open.getIntExtra("MoneyType", 0));
		// The 支付货款 row is bank entry 4.
		assertEquals(4L, open.getLongExtra("MoneyId", 0));
	}

	@Test
	public void journalQueryFiltersPaymentsAndOpensABankEntryAsBank() throws Exception {
		loggedInFms();
		// function 6305: the journal query over the last days
		QryMoneyActivity qry = Robolectric.buildActivity(QryMoneyActivity.class).setup().get();
		ListView lv = (ListView) qry.findViewById(R.id.lv_ListView);
		assertEquals(new HashSet<String>(Arrays.asList("销售收款", "购买办公用品", "支付货款")), summaries(lv));
		// Four rows but three summaries, because two rows share a summary.
		assertEquals(4, loadedRows(lv).size());

		shadowOf(qry).clickMenuItem(R.id.itemQry);
		Intent moreIntent = shadowOf(qry).getNextStartedActivity();
		QryMoneyActivityMore more = Robolectric.buildActivity(QryMoneyActivityMore.class, moreIntent).setup().get();
		((TextView) more.findViewById(R.id.tv_BeginDate)).setText(today(-7));
		more.findViewById(R.id.tv_monty_inout).performClick();
		// Position 2 of the in/out choice is 支出, which keeps only payments.
		pick(R.id.lv_data, 2);  // 支出
		more.btnQryClick(null);
		reload(lv, () -> shadowOf(qry).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent()));
		assertEquals(new HashSet<String>(Arrays.asList("购买办公用品", "支付货款")), summaries(lv));

		for (View row : loadedRows(lv))
			if (((TextView) row.findViewById(R.id.SUMMARY)).getText().toString().equals("支付货款"))
				row.performClick();
		Intent open = shadowOf(qry).getNextStartedActivity();
		// Opened from the combined query, the bank entry still comes with MoneyType 2.
		assertEquals(2, open.getIntExtra("MoneyType", 0));
		assertEquals(4L, open.getLongExtra("MoneyId", 0));
	}

	@Test
	public void entryLinesAddALineAndTheirTotalBecomesThePayment() throws Exception {
		loggedInFms();
		MoneyItemActivity item = cashEntry2();
		ViewGroup body = entryForm(item);
		assertEquals("购买办公用品", field(body, "SUMMARY").getText().toString());
		// itemChange first switches the entry into editing; clicking it again later saves.
		shadowOf(item).clickMenuItem(R.id.itemChange);  // 修改
		item.openDetail(null);
		Intent lines = shadowOf(item).getNextStartedActivity();
		assertTrue(lines.getBooleanExtra("wbEdt", false));
		// InoutType 2 is a 现付 payment, which decides that the lines' total may only become the
		// payment.
		assertEquals(2, lines.getIntExtra("InoutType", 0));  // 现付
		MoneyDetailItemActivity detail = Robolectric.buildActivity(MoneyDetailItemActivity.class, lines).setup().get();
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.ll_detail);
		waitFor(() -> form.getChildCount() > 0);
		// The entry's existing line, 复印纸, totals 120.
		assertEquals("复印纸", field(form, "SUMMARY").getText().toString());

		// a second line: 2 at 15 makes 30
		shadowOf(detail).clickMenuItem(R.id.itemAdd);
		type(form, "SUMMARY", "签字笔");
		type(form, "NUM", "2");
		type(form, "UNITPRICE", "15");
		// SUMMONEY is worked out from the fields typed: 2 at 15 gives 30.00.
		assertEquals("30.00", field(form, "SUMMONEY").getText().toString());
		// a payment's lines cannot be its receipt
		shadowOf(detail).clickMenuItem(R.id.itemInMoney);
		assertEquals("当前凭证字为付/现付，无法将明细合计设为借方金额！", shownMessage());
		shadowOf(detail).clickMenuItem(R.id.itemOutMoney);
		assertEquals(70, shadowOf(detail).getResultCode());
		// Result 70 carries the total of the lines, the existing 120 plus the new 30, which makes
		// 150.
		assertEquals(150.0, shadowOf(detail).getResultIntent().getDoubleExtra("money", 0), 0.001);
		shadowOf(item).receiveResult(lines, 70, shadowOf(detail).getResultIntent());
		// The result fills OUTMONEY with that total.
		assertEquals("150.00", field(body, "OUTMONEY").getText().toString());

		shadowOf(item).clickMenuItem(R.id.itemChange);  // 保存
		waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.count("moneyitem where ID = 2 and OUTMONEY = 150"));
		assertEquals(1, server.count("moneydetail where MONEYID = 2 and SUMMARY = '签字笔' and NUM = 2 and UNITPRICE = 15 and SUMMONEY = 30"));
		// Saving writes the entry and both lines, so entry 2 now has two lines.
		assertEquals(2, server.count("moneydetail where MONEYID = 2"));
	}

	/** The entry's lines (明细) as the entry opens them, once their form is laid out. */
	private MoneyDetailItemActivity openedLines(MoneyItemActivity item) throws Exception {
		item.openDetail(null);
		MoneyDetailItemActivity detail = Robolectric.buildActivity(MoneyDetailItemActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_detail)).getChildCount() > 0);
		return detail;
	}

	@Test
	public void aLineShownAfterADiscardedNewLineIsSavedInPlace() throws Exception {
		loggedInFms();
		MoneyItemActivity item = cashEntry2();
		entryForm(item);
		shadowOf(item).clickMenuItem(R.id.itemChange);  // 修改
		MoneyDetailItemActivity detail = openedLines(item);
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.ll_detail);
		// a new line, typed in, left for the one before (上一个) and not kept
		shadowOf(detail).clickMenuItem(R.id.itemAdd);
		type(form, "SUMMARY", "签字笔");
		// nextRow is called with a throwaway view, and dialog_dismiss in the dialog that follows
		// drops the unsaved new line.
		detail.nextRow(new View(detail));
		dialog().findViewById(R.id.dialog_dismiss).performClick();
		assertEquals("复印纸", field(form, "SUMMARY").getText().toString());
		// the line shown, edited and saved, is still the only one
		type(form, "SUMMARY", "打印纸");
		// After the new line is dropped, saving must overwrite the existing line: the total stays
		// 120, the old line's own amount, and no second line is counted.
		detail.save(null);
		shadowOf(detail).clickMenuItem(R.id.itemOutMoney);
		assertEquals(120.0, shadowOf(detail).getResultIntent().getDoubleExtra("money", 0), 0.001);
	}

	@Test
	public void entryAndLineTakeALoneDecimalPointAsZero() throws Exception {
		loggedInFms();
		MoneyItemActivity item = cashEntry2();
		ViewGroup body = entryForm(item);
		shadowOf(item).clickMenuItem(R.id.itemChange);  // 修改
		// A lone "." typed into OUTMONEY must not break the entry when its lines are opened.
		type(body, "OUTMONEY", ".");
		MoneyDetailItemActivity detail = openedLines(item);
		ViewGroup form = (ViewGroup) detail.findViewById(R.id.ll_detail);
		shadowOf(detail).clickMenuItem(R.id.itemAdd);
		type(form, "UNITPRICE", ".");
		type(form, "NUM", "2");
		// "." as the unit price counts as 0, so 0 times 2 gives 0.00.
		assertEquals("0.00", field(form, "SUMMONEY").getText().toString());
	}

	@Test
	public void aWholeNumberTooLongForItsFieldIsRefused() throws Exception {
		loggedInFms();
		// Adds the SIGNFLAG field to the entry form so that a field for whole numbers can be typed
		// into.
		server.exec("insert into formprop (FORMNAME, FORMTYPE, PROPFIELD, PROPNAME, PROPNAMEDEF, DISPORDER) values ('TFMMONEYITEM@F', '1', 'SIGNFLAG', '标记', '标记', 20)");
		MoneyItemActivity item = cashEntry2();
		ViewGroup body = entryForm(item);
		shadowOf(item).clickMenuItem(R.id.itemChange);  // 修改
		// An 11-digit number is refused with the toast below.
		type(body, "SIGNFLAG", "12345678901");
		assertEquals("数字格式不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dailyCashReportTotalsTheAccountsAndOpensAnAccountsEntries() throws Exception {
		loggedInFms();
		// function 6303: today, per account
		StatMoneyDayActivity stat = Robolectric.buildActivity(StatMoneyDayActivity.class).setup().get();
		ListView lv = (ListView) stat.findViewById(R.id.lv_money);
		List<View> rows = loadedRows(lv);
		// Cash: yesterday 1000, plus 500 received, less 120 paid, gives 1380.00 today; the bank
		// account had no movement today.
		assertEquals("现金|明细|昨日余额(借)|1000.00|今日余额(借)|1380.00|收入：|500.00|1|笔  支出：|120.00|1|笔", joinedTexts(rows.get(0)));
		assertEquals("银行存款|明细|昨日余额(借)|21200.00|今日余额(借)|21200.00|收入：|0.00|0|笔  支出：|0.00|0|笔", joinedTexts(rows.get(1)));
		assertEquals("500.00(1笔)", ((TextView) stat.findViewById(R.id.in_money)).getText().toString());
		assertEquals("120.00(1笔)", ((TextView) stat.findViewById(R.id.out_money)).getText().toString());
		// The totals add both accounts: 1000 + 21200 = 22200 before, and 22200 + 500 − 120 = 22580
		// after.
		assertEquals("上期余额：22200.00", ((TextView) stat.findViewById(R.id.yes_money)).getText().toString());
		assertEquals("本期余额：22580.00", ((TextView) stat.findViewById(R.id.to_money)).getText().toString());

		// The row's 明细 opens the journal query for that account, which shows the account's two
		// entries.
		rows.get(0).findViewById(R.id.tv_detail).performClick();
		Intent detail = shadowOf(stat).getNextStartedActivity();
		QryMoneyActivity qry = Robolectric.buildActivity(QryMoneyActivity.class, detail).setup().get();
		assertEquals(new HashSet<String>(Arrays.asList("销售收款", "购买办公用品")), summaries((ListView) qry.findViewById(R.id.lv_ListView)));
	}

	@Test
	public void moneySummaryPerAccountAndForBankAccounts() throws Exception {
		loggedInFms();
		// function 6304, a month back
		StatMoneySumActivity sum = Robolectric.buildActivity(StatMoneySumActivity.class).setup().get();
		ListView lv = (ListView) sum.findViewById(R.id.lv_stat);
		// Each row is opening, received, paid and closing: the bank account's 20000 + 2000 − 800 =
		// 21200.
		assertEquals(Arrays.asList("现金|1000.00|500.00|120.00|1380.00", "银行存款|20000.00|2000.00|800.00|21200.00"), rowTexts(lv));

		shadowOf(sum).clickMenuItem(R.id.item_stock);
		Intent moreIntent = shadowOf(sum).getNextStartedActivity();
		StatMSumActivityMore more = Robolectric.buildActivity(StatMSumActivityMore.class, moreIntent).setup().get();
		((TextView) more.findViewById(R.id.tv_BeginDate)).setText(today(0));
		more.findViewById(R.id.tv_fundtype).performClick();
		pick(R.id.lv_data, 2);  // 银行
		more.btnQry(null);
		reload(lv, () -> shadowOf(sum).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent()));
		assertEquals(Arrays.asList("银行存款|21200.00|0.00|0.00|21200.00"), rowTexts(lv));
	}

	@Test
	public void moneyByClientAndByHandlerOfTheCashAccount() throws Exception {
		loggedInFms();
		// function 6306, a month back, by client
		StatMoneyGroupActivity group = Robolectric.buildActivity(StatMoneyGroupActivity.class).setup().get();
		ListView lv = (ListView) group.findViewById(R.id.lv_stat);
		// The first row's client is blank, so joinedTexts starts it with the amounts; the client
		// rows add up to 2500 received and 920 paid.
		assertEquals(Arrays.asList("0.00|120.00", "华东食品有限公司|0.00|800.00", "明珠超市|500.00|0.00", "阳光便利店|2000.00|0.00"), rowTexts(lv));
		// Grouping by handler puts every entry under the one user: 500 + 2000 and 120 + 800.
		reload(lv, () -> group.findViewById(R.id.group_user).performClick());
		assertEquals(Arrays.asList("系统管理员|2500.00|920.00"), rowTexts(lv));

		shadowOf(group).clickMenuItem(R.id.item_stock);
		Intent moreIntent = shadowOf(group).getNextStartedActivity();
		// type 3 makes the filter screen hide the client-type row, as the next assertion shows.
		assertEquals(3, moreIntent.getIntExtra("type", 0));
		StatMGroupActivityMore more = Robolectric.buildActivity(StatMGroupActivityMore.class, moreIntent).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.lay_ctype).getVisibility());
		((TextView) more.findViewById(R.id.tv_BeginDate)).setText(today(-7));
		more.findViewById(R.id.tv_fundname).performClick();
		pick(R.id.dlg_type_list, 0);  // 现金
		more.btnQry(null);
		reload(lv, () -> shadowOf(group).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent()));
		// The cash account over the last week gives 500 received and 120 paid.
		assertEquals(Arrays.asList("系统管理员|500.00|120.00"), rowTexts(lv));
	}

	@Test
	public void moneyByIncomeAndExpenseTypeOfUnauditedEntries() throws Exception {
		loggedInFms();
		// function 6307, a month back
		StatMoneySubjectActivity subject = Robolectric.buildActivity(StatMoneySubjectActivity.class).setup().get();
		ListView lv = (ListView) subject.findViewById(R.id.lv_stat);
		assertEquals(Arrays.asList("销售收入|2500.00|0.00", "办公费用|0.00|120.00", "采购付款|0.00|800.00"), rowTexts(lv));

		shadowOf(subject).clickMenuItem(R.id.item_stock);
		Intent moreIntent = shadowOf(subject).getNextStartedActivity();
		StatMSubjectActivityMore more = Robolectric.buildActivity(StatMSubjectActivityMore.class, moreIntent).setup().get();
		((TextView) more.findViewById(R.id.tv_BeginDate)).setText(today(-7));
		more.findViewById(R.id.ckisstop).performClick();  // 只查未审核
		more.btnQryClick(null);
		reload(lv, () -> shadowOf(subject).receiveResult(moreIntent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent()));
		// Only unaudited entries: 销售收入's 2500 drops out.
		assertEquals(Arrays.asList("办公费用|0.00|120.00", "采购付款|0.00|800.00"), rowTexts(lv));
	}

	@Test
	public void fundStatisticsAndAnAccountsRunningBalance() throws Exception {
		loggedInFms();
		// function 4508, a month back
		StatFundActivity fund = Robolectric.buildActivity(StatFundActivity.class).setup().get();
		// The menu is built only once the looper has idled; selectWhere then runs the query with
		// the default filters.
		shadowOf(Looper.getMainLooper()).idle();  // its menu
		fund.selectWhere(null);
		ListView lv = (ListView) fund.findViewById(R.id.fund_list);
		assertEquals(Arrays.asList("现金|1000.00|500.00|120.00|1380.00", "银行存款|20000.00|2000.00|800.00|21200.00"), rowTexts(lv));

		// function 4509: the bank account from yesterday on
		List<String> rows = bankFromYesterday();
		assertEquals(2, rows.size());
		// The running balance starts from the bank account's opening of 20000: plus 2000 gives
		// 22000, less 800 gives 21200.
		assertEquals(Arrays.asList(today(-1) + "|销售收款|2000.00|0.00|22000.00", today(-1) + "|支付货款|0.00|800.00|21200.00"), rows);
	}

	/** Function 4509's rows for the bank account from yesterday on. */
	private List<String> bankFromYesterday() throws Exception {
		StatFundDetailActivity detail = Robolectric.buildActivity(StatFundDetailActivity.class).setup().get();
		((TextView) detail.findViewById(R.id.tv_begindate)).setText(today(-1));
		detail.findViewById(R.id.tv_fund).performClick();
		// Position 1 of the account choice is 银行存款.
		pick(R.id.dlg_type_list, 1);  // 银行存款
		shadowOf(Looper.getMainLooper()).idle();  // its menu
		detail.selectWhere(null);
		return rowTexts((ListView) detail.findViewById(R.id.fund_list));
	}

	@Test
	public void aNewEntryWithOnlyItsReceiptTypedMovesTheBalances() throws Exception {
		loggedInFms();
		// 银行收支 (the List tab's menu): a receipt of 420, its payment left untyped
		MoneyItemActivity item = Robolectric.buildActivity(MoneyItemActivity.class, new Intent().putExtra("MoneyType", 2)).setup().get();
		ViewGroup body = entryForm(item);
		field(body, "FUNDNAME").performClick();
		pick(R.id.dlg_type_list, 0);
		assertEquals("银行存款", field(body, "FUNDNAME").getText().toString());
		type(body, "INMONEY", "420");
		type(body, "SUMMARY", "备用金");
		shadowOf(item).clickMenuItem(R.id.itemChange);
		waitFor(() -> "保存成功！".equals(ShadowToast.getTextOfLatestToast()));

		// function 4509: the bank account from yesterday on, the new entry last
		assertEquals(today(0) + "|备用金|420.00|0.00|21620.00", bankFromYesterday().get(2));
		// function 1006: the account's balance
		ListFundQryActivity funds = Robolectric.buildActivity(ListFundQryActivity.class).setup().get();
		// The account's balance shows the same 21620.00.
		assertEquals("银行存款|人民币|21620.00", rowTexts((ListView) funds.findViewById(R.id.fund_list)).get(1));
	}

	@Test
	public void voucherQueryEditsAnUnauditedVouchersLineAndViewsAnAuditedOne() throws Exception {
		loggedInFms();
		// function 4510, a month back: both vouchers' lines
		QryVoucherDetailActivtiy qry = Robolectric.buildActivity(QryVoucherDetailActivtiy.class).setup().get();
		ListView lv = (ListView) qry.findViewById(R.id.listview);
		List<View> rows = loadedRows(lv);
		assertEquals(4, rows.size());
		// The row text is passed as the assertion message, so a failure shows what the row read.
		assertTrue(joinedTexts(rows.get(0)), joinedTexts(rows.get(0)).startsWith("记-2  " + today(-1) + "|未审核|销售收款|银行存款"));

		// PZ0002 is unaudited: its lines open for editing
		rows.get(1).performClick();
		Intent edit = shadowOf(qry).getNextStartedActivity();
		// An unaudited voucher's lines open with wbState allowchang and the row's position.
		assertEquals("allowchang", edit.getStringExtra("wbState"));
		assertEquals(1, edit.getIntExtra("position", -1));
		VoucherItemDetailActivtiy line = Robolectric.buildActivity(VoucherItemDetailActivtiy.class, edit).setup().get();
		ViewGroup form = (ViewGroup) line.findViewById(R.id.ll_show);
		waitFor(() -> form.getChildCount() > 0);
		assertEquals("第2个（共2个）", ((TextView) line.findViewById(R.id.tv_list)).getText().toString());
		assertEquals("应收账款", field(form, "SUBJECTNAME").getText().toString());
		type(form, "SUMMARY", "收回货款");
		line.finish();
		// Finishing the line editor returns result 30, and the edited summary is written to the
		// server.
		assertEquals(30, shadowOf(line).getResultCode());
		reload(lv, () -> shadowOf(qry).receiveResult(edit, 30, null));
		waitFor(() -> server.count("voucherdetail where BILLID = 2 and SUBJECTCODE = '1122' and SUMMARY = '收回货款'") == 1);

		// more: today only, PZ0001, audited: its lines are only shown
		shadowOf(qry).clickMenuItem(R.id.item_stock);
		Intent moreIntent = shadowOf(qry).getNextStartedActivity();
		ListVoucherQryActivtiyMore more = Robolectric.buildActivity(ListVoucherQryActivtiyMore.class, moreIntent).setup().get();
		((TextView) more.findViewById(R.id.tv_begindate)).setText(today(0));
		more.btSelect(null);
		// Result 80 delivers the filters; from today on only the audited PZ0001's two lines
		// remain.
		reload(lv, () -> shadowOf(qry).receiveResult(moreIntent, 80, shadowOf(more).getResultIntent()));
		rows = loadedRows(lv);
		assertEquals(2, rows.size());
		rows.get(0).performClick();
		// An audited voucher's lines open with an empty wbState, which is view only.
		assertEquals("", shadowOf(qry).getNextStartedActivity().getStringExtra("wbState"));
	}

	@Test
	public void aVoucherLineLeftBlankIsDroppedOneWithAValueKept() throws Exception {
		loggedInFms();
		DataTable lines = new DataTable("voucherdetail");
		// Loads voucher 2's two lines into a local table, which the line editor works on through
		// the view given to setDtv.
		AppDataAccess.getInstance().GetDataAdapter_FD().fill(lines, new BinaryExpression(new FieldExpression("BILLID"),
				new ConstantExpression(2L, DataType.LargeInt), BinaryOperator.Equal));
		// a voucher's line editor adding a line ("adddetail"), left without a value: the department it fills in alone is no value
		AppDataAccess.getInstance().setDtv(new DataTableView(lines));
		VoucherItemDetailActivtiy line = Robolectric.buildActivity(VoucherItemDetailActivtiy.class, new Intent().putExtra("wbState", "adddetail")).setup().get();
		waitFor(() -> ((ViewGroup) line.findViewById(R.id.ll_show)).getChildCount() > 0);
		// Finishing with nothing typed returns result 30 and drops the added line: the department
		// the editor fills in by itself does not count as a value.
		line.finish();
		assertEquals(30, shadowOf(line).getResultCode());
		assertEquals(2, new DataTableView(lines).getCount());

		// with a summary typed, the added line stays
		AppDataAccess.getInstance().setDtv(new DataTableView(lines));
		VoucherItemDetailActivtiy line2 = Robolectric.buildActivity(VoucherItemDetailActivtiy.class, new Intent().putExtra("wbState", "adddetail")).setup().get();
		ViewGroup form = (ViewGroup) line2.findViewById(R.id.ll_show);
		waitFor(() -> form.getChildCount() > 0);
		type(form, "SUMMARY", "手续费");
		line2.finish();
		// With a summary typed, the line is kept, and the table grows from 2 lines to 3.
		assertEquals(3, new DataTableView(lines).getCount());
	}

	/** The choice a fund account's 币种 field (RowFundItemView) offers, switched to editing. */
	private static Dialog currencyChoiceEditing() throws Exception {
		// A bare Activity is enough to host the dialog, which needs only a context and a callback
		// that here does nothing.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new SelCurrencyDialog(host, "币种", row -> { });
		dialogList(R.id.dlg_type_list);
		Dialog choice = null;
		// The last shown dialog that has dlg_edit is taken as the choice, which skips any other
		// dialog that is showing.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.dlg_edit) != null)
				choice = d;
		choice.findViewById(R.id.dlg_edit).performClick();
		return choice;
	}

	@Test
	public void aCurrencyLeftUnconfirmedOrUnnamedIsNotSaved() throws Exception {
		loggedInFms();
		Dialog choice = currencyChoiceEditing();
		ListView list = dialogList(R.id.dlg_type_list);

		// 新增, then 取消: the new row is dropped, so editing 人民币 saves only that
		choice.findViewById(R.id.dlg_add).performClick();
		// 取消 in the add dialog has to discard the new row, or it would be saved together with the
		// next edit.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_dismiss).performClick();
		// iv_change on row 0 edits 人民币; only its symbol is changed, and the table keeps a single
		// row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_change).performClick();
		setText(ShadowDialog.getLatestDialog(), R.id.edt_3, "￥");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "数据修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.count("currencykind where 1 = 1"));
		assertEquals(1, server.count("currencykind where CURRENCYNAME = '人民币' and CURRENCYSYMBOL = '￥'"));

		// 新增 without a name: refused, nothing saved
		ShadowToast.reset();
		choice.findViewById(R.id.dlg_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		setText(add, R.id.edt_2, "7.1");
		add.findViewById(R.id.dialog_sure).performClick();
		assertEquals("请填写币种名称", ShadowToast.getTextOfLatestToast());
		// The refused dialog stays open, so the missing name can be filled in and confirmed again.
		assertTrue(add.isShowing());
		setText(add, R.id.edt_1, "美元");
		add.findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "数据修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, server.count("currencykind where 1 = 1"));
		assertEquals(1, server.count("currencykind where CURRENCYNAME = '美元' and RATE_BASE = 7.1"));
	}

	@Test
	public void aCurrencyRateThatIsNoNumberIsRefused() throws Exception {
		loggedInFms();
		Dialog choice = currencyChoiceEditing();
		choice.findViewById(R.id.dlg_add).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		setText(add, R.id.edt_1, "美元");
		// "." as the rate is refused, and the dialog stays open with nothing saved, so the table
		// still has its one row.
		setText(add, R.id.edt_2, ".");
		add.findViewById(R.id.dialog_sure).performClick();
		assertEquals("请填写正确的汇率", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		assertEquals(1, server.count("currencykind where 1 = 1"));
	}
}
