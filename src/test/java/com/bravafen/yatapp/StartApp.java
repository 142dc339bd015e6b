package com.bravafen.yatapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravafen.yatapp.ui.LoginActivity;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app's launcher activity under Robolectric, its host here, and prints what the login
 * screen shows. The app's own connection settings point it at the server given by -Dstart.ip and
 * -Dstart.port (default: the stand-in on 127.0.0.1:7077) and account set -Dstart.db; with
 * -Dstart.user (and -Dstart.pwd) it logs in and prints the answer. See README.md. The screens reach
 * AppDataAccess through its own singleton; as the Application here it would log out in onTerminate,
 * which Robolectric calls at the end (devices never do).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				android.Manifest.permission.CAMERA, android.Manifest.permission.CALL_PHONE);
		SharedPreferencesUtils prefs = new SharedPreferencesUtils();
		prefs.saveString(RuntimeEnvironment.getApplication(), "EntryParam", "srvip", System.getProperty("start.ip", "127.0.0.1"));
		prefs.saveString(RuntimeEnvironment.getApplication(), "EntryParam", "srvport", System.getProperty("start.port", "7077"));
		prefs.saveString(RuntimeEnvironment.getApplication(), "EntryParam", "dbname", System.getProperty("start.db", "标准账套"));
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("== Login screen");
		print(activity.getWindow().getDecorView());
		String user = System.getProperty("start.user");
		if (user == null)
			return;
		((EditText) activity.findViewById(R.id.edtUser)).setText(user);
		((EditText) activity.findViewById(R.id.edtPwd)).setText(System.getProperty("start.pwd", ""));
		Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.btnLogin).performClick();
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog shown = ShadowDialog.getLatestDialog();
			if (shown != null && shown != before && shown.findViewById(R.id.dlg_show) != null) {
				System.out.println("== Message: " + ((TextView) shown.findViewById(R.id.dlg_show)).getText());
				return;
			}
			if (shadowOf(activity).peekNextStartedActivity() != null) {
				System.out.println("== Logged in: the main screen starts");
				return;
			}
		}
		System.out.println("== No answer from the server");
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof EditText)
			System.out.println("[" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
