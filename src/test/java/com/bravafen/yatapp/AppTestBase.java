package com.bravafen.yatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.appserver.AppServer;
import com.bravafen.yatapp.ui.LoginActivity;
import com.bravafen.yatapp.ui.MainActivity;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.utils.PubFunc;
import com.bravafen.yatapp.widgets.RowItemView;
import com.mitanex.dataabstract.RemoteDataAdapter;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app under Robolectric against the stand-in server on 127.0.0.1. The screens reach
 * AppDataAccess through its own singleton; as the Application here it would log out in
 * onTerminate, which Robolectric calls after every test (devices never do).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class AppTestBase {
	protected static final String LICENCE_REFUSED = "试用期已到，不能登录！";
	protected AppServer server;

	@Before
	public void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE);
	}

	protected void startServer(int port) throws Exception {
		server = AppServer.start(port);
	}

	@After
	public void stopServer() throws Exception {
		if (server != null)
			server.stop();
	}

	/** Runs the main looper until the condition holds: the server's answers arrive on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The text of the message dialog (ShowDialog) shown last, or null. */
	protected static String shownMessage() {
		TextView tv = dialog() == null ? null : (TextView) dialog().findViewById(R.id.dlg_show);
		return tv == null ? null : tv.getText().toString();
	}

	protected static void setText(Object parent, int id, String text) {
		EditText edt = (EditText) (parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id));
		edt.setText(text);
	}

	/** The connection settings a user saves in the login screen's dialog: the stand-in, account set 标准账套. */
	protected void saveConnection() {
		SharedPreferencesUtils prefs = new SharedPreferencesUtils();
		prefs.saveString(RuntimeEnvironment.getApplication(), "EntryParam", "srvip", "127.0.0.1");
		prefs.saveString(RuntimeEnvironment.getApplication(), "EntryParam", "srvport", "" + server.getPort());
		prefs.saveString(RuntimeEnvironment.getApplication(), "EntryParam", "dbname", "标准账套");
	}

	protected static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	protected static void login(LoginActivity activity, String user, String pwd) {
		setText(activity, R.id.edtUser, user);
		setText(activity, R.id.edtPwd, pwd);
		activity.findViewById(R.id.btnLogin).performClick();
	}

	/**
	 * Logs in as admin; the stand-in answers AppEntry and refuses the licence, so what follows login
	 * starts here as the app does after an accepted licence: its version data, then the main screen.
	 */
	protected void loggedIn() throws Exception {
		loggedIn("标准账套");
	}

	/** As loggedIn(), in the given account set. */
	protected void loggedIn(String db) throws Exception {
		loggedIn(db, "admin");
	}

	/** As loggedIn(), in the given account set as the given user (password 123); a later login logs out first. */
	protected void loggedIn(String db, String user) throws Exception {
		if (server == null)
			startServer(0);
		else {
			AppDataAccess.getInstance().EntryOut();
			waitFor(() -> server.count("session") == 0);
		}
		saveConnection();
		new SharedPreferencesUtils().saveString(RuntimeEnvironment.getApplication(), "EntryParam", "dbname", db);
		login(loginScreen(), user, "123");
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));
		PubVarDefine.arrExtraList = Arrays.asList(AppDataAccess.getInstance().fUseritem.getValue().getLicenceInfo().split(","));
		PubFunc.initParamVar();
	}

	/**
	 * The main screen after login (its first-run guide seen before), once its Home tab has loaded the
	 * user's functions, role, rights and parameters (its cards follow them) as it does for every screen.
	 */
	protected static MainActivity homeTabParams() throws Exception {
		new SharedPreferencesUtils().saveBoolean(RuntimeEnvironment.getApplication(), "test", "isFirst", true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((GridView) main.findViewById(R.id.myfuncGridView)).getAdapter() != null
				&& ((GridView) main.findViewById(R.id.gv_business)).getCount() + ((GridView) main.findViewById(R.id.gv_fund)).getCount() > 0);
		return main;
	}

	/**
	 * Opens a screen as a device shows it: its window and menu are up before the server's first answers
	 * are handled (the stand-in answers within milliseconds, and a bill's state needs its menu).
	 */
	protected static <T extends Activity> T shown(Class<T> screen, Intent in) {
		CountDownLatch up = new CountDownLatch(1);
		Executor afterShown = task -> new Thread(() -> {
			try {
				up.await();
			} catch (InterruptedException e) {
				return;
			}
			task.run();
		}).start();
		AppDataAccess app = AppDataAccess.getInstance();
		RemoteDataAdapter[] adapters = {app.GetDataAdapter_BD(), app.GetDataAdapter_FD(), app.GetDataAdapter_SD()};
		for (RemoteDataAdapter a : adapters)
			a.setTaskExecutor(afterShown);
		try {
			return Robolectric.buildActivity(screen, in).setup().get();
		} finally {
			for (RemoteDataAdapter a : adapters)
				a.setTaskExecutor(null);
			up.countDown();
		}
	}

	/** Waits until the screen's wait dialog is gone: the server's answer is in. */
	protected static void loaded() throws Exception {
		waitFor(() -> dialog() != null && !dialog().isShowing());
	}

	/** The bill screen started with the intent, shown as a device shows it, once its wait dialog is gone. */
	protected static BillItemActivity openBill(Intent intent) throws Exception {
		BillItemActivity bill = shown(BillItemActivity.class, intent);
		loaded();
		return bill;
	}

	/** The screen the caller started last, opened with the caller's Intent. */
	protected static <T extends Activity> T open(Activity caller, Class<T> screen) {
		Intent started = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The screen started with the Integer extras its caller gives (pairs of name and value). */
	protected static <T extends Activity> T screen(Class<T> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** An Intent that starts the screen, with no extras. */
	protected static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The screen's toolbar title. */
	protected static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
	}

	/** The text of a TextView of the screen. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts a view shows, each followed by "|". */
	protected static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The list's own adapter (inside the one that adds its headers and footers), or null before it has one. */
	protected static ListAdapter adapter(ListView lv) {
		return lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
	}

	/** The views of the list's data rows (no headers or footers). */
	protected static List<View> rows(ListView lv) {
		ListAdapter a = adapter(lv);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < a.getCount(); i++)
			rows.add(a.getView(i, null, lv));
		return rows;
	}

	/** The text of a view in each row. */
	protected static List<String> column(ListView lv, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(lv))
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		return texts;
	}

	/** The first row that shows the text. */
	protected static View row(ListView lv, String text) {
		for (View row : rows(lv))
			if (texts(row).contains(text))
				return row;
		throw new AssertionError("no row " + text);
	}

	/** Waits for the list's next adapter: the layout and the data are in. */
	protected static void shown(ListView lv, ListAdapter before) throws Exception {
		waitFor(() -> adapter(lv) != null && adapter(lv) != before);
	}

	/** Taps a data row (after the list's headers) once the list is loaded. */
	protected static View tapRow(ListView lv, int row) throws Exception {
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getHeaderViewsCount() + row);
		View v = lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
		v.performClick();
		return v;
	}

	/** The field (record field, bill header field) with the given caption. */
	protected static EditText field(Activity screen, String caption) {
		EditText edt = field(screen.getWindow().getDecorView(), caption);
		if (edt == null)
			throw new AssertionError("no field " + caption);
		return edt;
	}

	private static EditText field(View v, String caption) {
		if (v.getId() == R.id.name && ((TextView) v).getText().toString().equals(caption))
			return (EditText) ((View) v.getParent()).findViewById(R.id.value);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText edt = field(((ViewGroup) v).getChildAt(i), caption);
			if (edt != null)
				return edt;
		}
		return null;
	}

	/** Types into a field as a user does: focus it, type; leaving it takes the value. */
	protected static void type(Activity screen, String caption, String text) {
		EditText edt = field(screen, caption);
		edt.requestFocus();
		edt.setText(text);
	}

	/** The first view with the id in the dialogs on screen (a picker shows its wait dialog over it), or null. */
	protected static View shown(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d.findViewById(id);
		return null;
	}

	/** The dialog on show last that holds a view: the screen's dialogs and their wait overlays come in turn. */
	protected static Dialog shownDialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null)
				return shown.get(i);
		throw new AssertionError("no dialog on show with the view");
	}

	/** The bill's header row (RowItemView) of a field. */
	protected static RowItemView headerRow(BillItemActivity bill, String field) {
		return fieldRow((ViewGroup) bill.findViewById(R.id.bill_body), field);
	}

	/** The row (RowItemView) of a field among a layout's children. */
	protected static RowItemView fieldRow(ViewGroup body, String field) {
		for (int i = 0; i < body.getChildCount(); i++)
			if (body.getChildAt(i) instanceof RowItemView && ((RowItemView) body.getChildAt(i)).getFieldName().equals(field))
				return (RowItemView) body.getChildAt(i);
		throw new AssertionError("no field row " + field);
	}

	/** The stand-in's rows of a table matching a condition. */
	protected int rows(String table, String where, Object... args) throws Exception {
		return server.count(table + " where " + where, args);
	}

	/** The date some days from today (yyyy-MM-dd). */
	protected static String today(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
