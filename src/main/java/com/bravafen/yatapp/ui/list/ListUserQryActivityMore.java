/*
 * Collects advanced employee search criteria and returns them to the list screen. Name, code and
 * phone come from text fields. The department comes from a DeptItem dialog whose GetData callback
 * stores the chosen row's ID as the tag of tvDept, with -1 meaning no department. qry packs all
 * four into the result intent under result code 40 and closes the screen.
 */
package com.bravafen.yatapp.ui.list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.GetData;

public class ListUserQryActivityMore extends BaseActivity
{
	private EditText edtName;
	private EditText edtCode;
	private EditText edtPhone;
	private TextView tvDept;
	private GetData wGetData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_userqry_more);

		initToolBar();
		initView();
	}

	private void initToolBar()
	{
		Toolbar wToolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView wMallTitle = (TextView) wToolbar.findViewById(R.id.toolbar_title);
		wMallTitle.setText("员工信息查询");

		setSupportActionBar(wToolbar);
		wToolbar.setNavigationIcon(R.drawable.tb_back);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void initView()
	{
		edtName = findViewById(R.id.et_worker_name);
		edtCode = findViewById(R.id.et_worker_code);
		edtPhone = findViewById(R.id.et_worker_phone);
		tvDept = findViewById(R.id.tv_worker_dept);
		// The tag must always hold a Long, because qry casts it to long; the list screen treats -1
		// as "no department filter".
		tvDept.setTag(-1l);
		
		wGetData = new GetData()
		{
			@Override
			public void getDataRow(DataRow row)
			{
				// A null row clears the choice, restoring the prompt text and the -1 tag.
				if(row==null)
				{
					tvDept.setText("选择部门");
					tvDept.setTag(-1l);
				}
				else
				{
					// The ID field must hold a Long for the cast in qry to succeed.
					tvDept.setTag(row.getField("ID"));
					tvDept.setText(ListUserQryActivityMore.this.getValue(row, "DEPTNAME", "").toString());
				}
			}
		};
		
		tvDept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DeptItem wDeptItem = new DeptItem(mContext,wGetData);
				wDeptItem.show();
			}
		});
		
	}

	public void qry(View v)
	{
		Intent itRtn = new Intent();
		itRtn.putExtra("name", edtName.getText().toString());
		itRtn.putExtra("deptid", (long)tvDept.getTag());
		itRtn.putExtra("no", edtCode.getText().toString());
		itRtn.putExtra("phone", edtPhone.getText().toString());
		// Result code 40 selects the advanced filter branch in
		// ListUserQryActivity.onActivityResult.
		setResult(40, itRtn);
		this.finish();
	}
}
