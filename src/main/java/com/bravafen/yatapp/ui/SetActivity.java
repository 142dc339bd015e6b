package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;

/**
 * 设置: the default date of the query screens (PubVarDefine.psDate, 1 当月 / 3 当日), read by
 * DateUntils.getBeginDate.
 */
public class SetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tvTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tvTitle.setText("设置");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		RadioGroup rgDate = (RadioGroup) findViewById(R.id.rg_date);
		rgDate.check(PubVarDefine.psDate == 1 ? R.id.rb_month : R.id.rb_day);
		rgDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PubVarDefine.psDate = checkedId == R.id.rb_month ? 1 : 3;
			}
		});
	}
}
