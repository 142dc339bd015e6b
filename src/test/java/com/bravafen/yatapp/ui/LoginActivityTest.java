/*
 * These tests drive the login screen under Robolectric against a server started through the shared
 * test base. They cover the empty-user check, the password check, the connection dialog, the Dyna
 * and cloud account modes, the account-set upgrade and the demo login. Each server-backed login
 * ends on the licence-refused message, so accepted credentials show up as that message while the
 * screen stays open and starts nothing. dialog() is called again after any click that may open a
 * new window, while an earlier result keeps the outer one.
 */
package com.bravafen.yatapp.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.utils.EncryptionUntils;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void emptyUserIsRefusedBeforeAnyCall() {
		LoginActivity activity = loginScreen();
		// No server is started, so this message can only come from the screen's own check on the
		// empty user code.
		login(activity, "", "123");
		assertEquals("操作员编码不能为空！", shownMessage());
	}

	@Test
	public void loginIsCheckedByServerAndStopsAtLicence() throws Exception {
		// Port 0 leaves the port to the server; tests that type the address read it back with
		// server.getPort().
		startServer(0);
		// Unlike the connection-dialog test, the connection here is stored before the screen opens
		// rather than typed in.
		saveConnection();
		LoginActivity activity = loginScreen();
		login(activity, "admin", "12");
		// The answer arrives after the click returns, so each message is polled for; the wrong
		// password comes first and is retried on the same screen.
		waitFor(() -> "密码错误！".equals(shownMessage()));
		login(activity, "admin", "123");
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));
		// Reaching the licence message must neither close the screen nor start another activity.
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void connectionDialogListsDatabasesAndKeepsChoiceAcrossStarts() throws Exception {
		startServer(0);
		LoginActivity activity = loginScreen();
		// The click handler is called directly with a null view to open the connection dialog.
		activity.setConnParamOnClick(null);
		Dialog conn = dialog();
		setText(conn, R.id.edt_ip, "127.0.0.1");
		setText(conn, R.id.edt_port, "" + server.getPort());
		conn.findViewById(R.id.dialog_sure).performClick();
		chooseDb("标准账套");

		// A fresh screen must show the set picked on the previous one, behind the fixed label
		// prefix.
		LoginActivity next = loginScreen();
		assertEquals("选择账套：标准账套", ((TextView) next.findViewById(R.id.btn_seldb)).getText().toString());
		login(next, "admin", "123");
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));
	}

	@Test
	public void dynaAndCloudModesResolveTheCentreAndListItsDatabases() throws Exception {
		startServer(0);
		// What the vendor registered: a Dyna account, a cloud pass and its cloud account set (keys kept as md5 of "123").
		String md5 = "202cb962ac59075b964b07152d234b70";
		// Two accounts share the same key: one for the Dyna login and one for the cloud login.
		server.exec("insert into dynauser values (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)", "dyna01", md5, "IMS", "2024-01-01", "2099-12-31",
				"cloud01", md5, "IMS", "2024-01-01", "2099-12-31");
		// ISCLOUD = 1 keeps this set out of the Dyna list, which the count below takes from rows
		// with ISCLOUD = 0.
		server.exec("insert into accountset (DBNAME, ISCLOUD, APPCODE, APPVER, TITLE) values (?, ?, ?, ?, ?)", "云账套", 1, "IMS", "BZ", "进销存");
		// This row lets admin log in to the cloud set.
		server.exec("insert into userlogin values (?, ?, ?)", "云账套", 1, md5);

		LoginActivity activity = loginScreen();
		activity.setConnParamOnClick(null);
		Dialog conn = dialog();
		// This opens a second window for the centre address, so dialog() now returns that one
		// while conn still holds the outer dialog.
		conn.findViewById(R.id.iv_dyna_set).performClick();
		setText(dialog(), R.id.edt_dyna_server, "127.0.0.1");
		setText(dialog(), R.id.edt_dyna_port, "" + server.getPort());
		dialog().findViewById(R.id.dialog_sure).performClick();
		conn.findViewById(R.id.tv_dyna).performClick();
		setText(conn, R.id.edt_dyna_user, "dyna01");
		setText(conn, R.id.edt_dyna_pwd, "123");
		conn.findViewById(R.id.dialog_sure).performClick();
		// every account set of the stand-in but the cloud ones is listed
		assertEquals(server.count("accountset where ISCLOUD = 0"), chooseDb("标准账套"));
		assertSettings(true, 0, "dyna01", "标准账套");
		login(activity, "admin", "123");
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));

		LoginActivity next = loginScreen();
		next.setConnParamOnClick(null);
		conn = dialog();
		// The centre address is not typed again, so the value saved on the previous screen must
		// still be used.
		conn.findViewById(R.id.tv_cloud).performClick();
		setText(conn, R.id.edt_dyna_user, "cloud01");
		setText(conn, R.id.edt_dyna_pwd, "123");
		conn.findViewById(R.id.dialog_sure).performClick();
		assertEquals(1, chooseDb("云账套"));
		// The cloud mode saves dyna as false and isCloud as 1, the reverse of the Dyna case.
		assertSettings(false, 1, "cloud01", "云账套");
		login(next, "admin", "123");
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));
	}

	@Test
	public void oldAccountSetIsUpgradedWhenTheServerAsks() throws Exception {
		startServer(0);
		// Setting DBVER to 1 marks the set as old, which makes the login ask for an upgrade.
		server.exec("update accountset set DBVER = ? where DBNAME = ?", 1, "标准账套");
		saveConnection();
		LoginActivity activity = loginScreen();
		login(activity, "admin", "123");
		waitFor(() -> "账套【标准账套】版本过旧，是否升级？".equals(shownMessage()));
		dialog().findViewById(R.id.dialog_sure).performClick();
		waitFor(() -> "账套升级完成！".equals(ShadowToast.getTextOfLatestToast()));
		// After the upgrade, the same login has to get as far as the licence check.
		login(activity, "admin", "123");
		waitFor(() -> LICENCE_REFUSED.equals(shownMessage()));
	}

	@Test
	public void demoRunsAtFixedAddressAndRemembersUserAndPassword() throws Exception {
		// The fixed port matches the proxy port set below.
		startServer(6077);
		// The demo address's host goes to the stand-in through a proxy setting, not a code change.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "6077");
		try {
			LoginActivity activity = loginScreen();
			setText(activity, R.id.edtUser, "admin");
			// The space and non-ASCII characters check that the saved password comes back
			// unchanged.
			setText(activity, R.id.edtPwd, "密码 abc");
			activity.findViewById(R.id.tv_savepwd).performClick();
			activity.demo(null);
			// The demo login finishes this screen, starts MainActivity and sets the demo flag.
			waitFor(activity::isFinishing);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(PubVarDefine.pbDemo);
		} finally {
			// The proxy is cleared in finally so that it cannot reach later tests, even if an
			// assertion fails.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		LoginActivity again = loginScreen();
		assertEquals("admin", ((EditText) again.findViewById(R.id.edtUser)).getText().toString());
		assertEquals("密码 abc", ((EditText) again.findViewById(R.id.edtPwd)).getText().toString());
		assertTrue(again.findViewById(R.id.tv_savepwd).isSelected());
		// The stored value must differ from the typed password, so it is not kept as plain text.
		assertNotEquals("密码 abc", new SharedPreferencesUtils().getString(again, "EntryParam", "pwd", ""));
	}

	/** The connection settings the app saved: mode, the user's account (its key kept encrypted) and the chosen set. */
	private static void assertSettings(boolean dyna, int cloud, String user, String db) {
		SharedPreferencesUtils prefs = new SharedPreferencesUtils();
		// The default is the opposite of the expected value, so a missing key fails the check.
		assertEquals(dyna, prefs.getBoolean(RuntimeEnvironment.getApplication(), "EntryParam", "dyna", !dyna));
		assertEquals(cloud, prefs.getInt(RuntimeEnvironment.getApplication(), "EntryParam", "isCloud"));
		assertEquals(user, prefs.getString(RuntimeEnvironment.getApplication(), "EntryParam", "dynauser", ""));
		assertEquals("123", new EncryptionUntils(RuntimeEnvironment.getApplication()).getByEncry("EntryParam", "synaPwd"));
		assertEquals(db, prefs.getString(RuntimeEnvironment.getApplication(), "EntryParam", "dbname", ""));
	}

	/** Waits for the account-set list, picks the named set and confirms; returns how many sets were listed. */
	private static int chooseDb(String name) throws Exception {
		// The list is filled from the server's reply, so the test waits until the group exists.
		waitFor(() -> dialog().findViewById(R.id.rg_dblist) != null);
		Dialog list = dialog();
		RadioGroup rg = (RadioGroup) list.findViewById(R.id.rg_dblist);
		int count = 0;
		View chosen = null;
		// Only RadioButton children are counted and matched, so any other child views in the group
		// are skipped.
		for (int i = 0; i < rg.getChildCount(); i++) {
			View v = rg.getChildAt(i);
			if (v instanceof RadioButton) {
				count++;
				if (((RadioButton) v).getText().toString().equals(name))
					chosen = v;
			}
		}
		// The set's name is the failure message when no button has that text.
		assertNotNull(name, chosen);
		chosen.performClick();
		list.findViewById(R.id.dialog_sure).performClick();
		return count;
	}
}
