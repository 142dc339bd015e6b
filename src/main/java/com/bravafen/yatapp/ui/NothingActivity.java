package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;

/**
 * Where a function the app has no screen for lands (FuncItem.ExecuteFunc): it only says so.
 */
public class NothingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nothing);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tvTitle.setText("功能");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
}
