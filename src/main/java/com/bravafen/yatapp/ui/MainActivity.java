package com.bravafen.yatapp.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.fragment.HomeFragment;
import com.bravafen.yatapp.fragment.ListFragment;
import com.bravafen.yatapp.fragment.MoneyFragment;
import com.bravafen.yatapp.fragment.StatFragment;
import com.bravafen.yatapp.fragment.UserFragment;

/**
 * The main screen: its toolbar is the action bar, over four tabs Home, List (the cashier journal
 * for FMS), Stat and User, each a framework Fragment.
 */
public class MainActivity extends AppCompatActivity {
	// Home, List (ListFragment, or MoneyFragment for FMS), Stat, User
	private Fragment[] fragments = {new HomeFragment(), "FMS".equals(PubVarDefine.psAppName) ? new MoneyFragment() : new ListFragment(), new StatFragment(), new UserFragment()};
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PubVarDefine.psSqlDbFile = getDatabasePath("goods.db").getPath();
		if (savedInstanceState != null) {
			for (int i = 0; i < fragments.length; i++) {
				Fragment restored = getFragmentManager().findFragmentByTag("tab" + i);
				if (restored != null) {
					fragments[i] = restored;
				}
			}
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		RadioButton rbList = (RadioButton) findViewById(R.id.rb_list);
		if ("FMS".equals(PubVarDefine.psAppName)) {
			rbList.setText("出纳日记账");
		} else if ("IMS".equals(PubVarDefine.psAppName)) {
			rbList.setText("送货单");
		}
		RadioGroup rgTab = (RadioGroup) findViewById(R.id.rg_tab);
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View tab = group.findViewById(checkedId);
				tvTitle.setText(((RadioButton) tab).getText());
				showTab(group.indexOfChild(tab));
			}
		});
		// Checked through the button: RadioGroup.check would tell the listener twice, and the Home tab would be added twice.
		((RadioButton) findViewById(R.id.rb_home)).setChecked(true);

		// FirstLoginActivity sets "isFirst" when its guide is done.
		if (!getSharedPreferences("test", MODE_PRIVATE).getBoolean("isFirst", false)) {
			startActivity(new Intent(this, FirstLoginActivity.class));
		}
	}

	private void showTab(int index) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			Fragment f = fragments[i];
			if (i != index) {
				if (f.isAdded()) {
					ft.hide(f);
				}
			} else if (f.isAdded()) {
				ft.show(f);
				// The query list is fetched again when its first load brought nothing.
				if (f instanceof StatFragment) {
					((StatFragment) f).reLoad();
				}
			} else {
				ft.add(R.id.main_content, f, "tab" + i);
			}
		}
		ft.commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The Home tab has its view by now: the offline goods cache follows the server's goods list.
		((HomeFragment) fragments[0]).getGoodsDb();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the card settings (CollectDataSetActivity): the Home tab builds its view again and reloads.
		if (PubVarDefine.pbRefreshHome) {
			PubVarDefine.pbRefreshHome = false;
			getFragmentManager().beginTransaction().detach(fragments[0]).attach(fragments[0]).commit();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// ListFragment asks through this activity (200) and handles the answer itself.
		if (requestCode == 200) {
			fragments[1].onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A bill saved from a function started here: the List tab builds its view again and reloads.
		if (resultCode == PubVarDefine.resultCode_changebill && fragments[1].isAdded()) {
			getFragmentManager().beginTransaction().detach(fragments[1]).attach(fragments[1]).commit();
		}
	}
}
