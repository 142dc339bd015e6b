package com.bravafen.yatapp.ui.list;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.AppTestBase;
import com.bravafen.yatapp.R;
import com.mitanex.dataabstract.RemoteDataAdapter;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;

/** What the master-data tests share: opening screens, waiting for the server's answers, list footers and search boxes. */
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

	protected static String footer(ListView lv) {
		return ((TextView) lv.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
	}

	/** Types into a search box (CustomSearchView). */
	protected static void search(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id).findViewById(R.id.search_et)).setText(text);
	}
}
