package com.bravafen.yatapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.bravafen.yatapp.appserver.AppServer;
import com.bravafen.yatapp.ui.LoginActivity;
import com.bravafen.yatapp.utils.PubDbFunc;
import com.bravafen.yatapp.utils.PubFunc;
import com.mitanex.dataabstract.data.DataTable;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import java.util.Arrays;
import java.util.concurrent.Callable;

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
		startServer(0);
		saveConnection();
		login(loginScreen(), "admin", "123");
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));
		PubVarDefine.arrExtraList = Arrays.asList(AppDataAccess.getInstance().fUseritem.getValue().getLicenceInfo().split(","));
		PubFunc.initParamVar();
	}

	/**
	 * What the Home tab loads after login (HomeFragment is not in the build yet): the user's role,
	 * rights and the parameters with the formats they set.
	 */
	protected static void homeTabParams() {
		AppDataAccess app = AppDataAccess.getInstance();
		DataTable role = new DataTable("roleitem");
		app.fdtUserPriFunc = new DataTable("userprifunc");
		app.fdtUserPriOther = new DataTable("userpriother");
		app.fdtUserPriData = new DataTable("userpridata");
		app.fdtParam = new DataTable("param");
		app.fdtUserPrifield = new DataTable("userprifield");
		app.GetDataAdapter_BD().fill(new DataTable[] {app.fdtUserPriFunc, app.fdtUserPriOther, app.fdtUserPriData, app.fdtParam, role, app.fdtUserPrifield});
		PubVarDefine.psUserRoleCode = role.getRows().getCount() > 0 ? role.getRows().getRow(0).getField("ROLECODE").toString().toUpperCase() : "";
		PubVarDefine.psFormatNum = PubDbFunc.getParamValue(app.fdtParam, "数量格式", "0.########").replace(",", "");
		PubVarDefine.psFormatMoney = PubDbFunc.getParamValue(app.fdtParam, "金额格式", "0.##").replace(",", "").replace("￥", "");
		PubVarDefine.psFormatPrice = PubDbFunc.getParamValue(app.fdtParam, "单价格式", "0.##").replace(",", "").replace("￥", "");
		PubVarDefine.psFormatWeight = PubDbFunc.getParamValue(app.fdtParam, "重量格式", "0.########").replace(",", "");
		PubVarDefine.psUserBillType = PubDbFunc.getBillTypeByUser(app.fdtUserPriData, 200);
	}
}
