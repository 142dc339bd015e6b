package com.bravafen.yatapp.ui.list;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.mitanex.dataabstract.RemoteDataAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the master-data tests share: opening screens, reading their lists and fields, waiting for the server's answers. */
abstract class ScreenTest extends AppTestBase {
	private final AtomicInteger fCalls = new AtomicInteger();

	/** Logged in with the Home tab's rights and parameters; the data calls are counted for settled(). */
	protected void ready() throws Exception {
		loggedIn();
		homeTabParams();
		AppDataAccess app = AppDataAccess.getInstance();
		for (RemoteDataAdapter adapter : new RemoteDataAdapter[] {app.GetDataAdapter_BD(), app.GetDataAdapter_FD(), app.GetDataAdapter_SD()}) {
			// one thread per adapter, as the library's own
			Executor thread = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			});
			adapter.setTaskExecutor(task -> {
				fCalls.incrementAndGet();
				thread.execute(() -> {
					try {
						task.run();
					} finally {
						fCalls.decrementAndGet();
					}
				});
			});
		}
	}

	/** Waits until every data call made is answered and what the answers started on the screen is done. */
	protected void settled() throws Exception {
		do {
			waitFor(() -> fCalls.get() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		} while (fCalls.get() > 0);
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settled();
		return activity;
	}

	protected static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	protected static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
	}

	protected static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	protected static List<View> rows(ListView lv) {
		ListAdapter a = lv.getAdapter() instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter() : lv.getAdapter();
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

	protected static View row(ListView lv, String text) {
		for (View row : rows(lv))
			if (texts(row).contains(text))
				return row;
		throw new AssertionError("no row " + text);
	}

	protected static String footer(ListView lv) {
		return ((TextView) lv.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	/** Types into a search box (CustomSearchView). */
	protected static void search(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id).findViewById(R.id.search_et)).setText(text);
	}

	/** A view of the dialogs on screen (a picker shows its wait dialog over it). */
	protected static View shown(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(id) != null)
				return d.findViewById(id);
		return null;
	}

	/** The field (record row) with the given caption. */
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
}
