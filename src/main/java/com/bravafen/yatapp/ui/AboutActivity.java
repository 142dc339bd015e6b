/*
 * Shows an about screen with the app name and version, and turns four rows into contact actions:
 * opening the website in an in-app page, dialling a phone number after a confirmation, showing an
 * account name and then launching a messaging app, and opening a chat link. Views are bound once
 * in onCreate before their click listeners are attached, and a failed launch ends in a message
 * dialog rather than an exception.
 */
package com.bravafen.yatapp.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.widgets.ShowDialog;

public class AboutActivity extends BaseActivity {
	private LinearLayout layWeb, layPhone, layWeiXin, layQQ;
	private TextView tvName, tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initToolbar();
		initView();
		// Must follow initView, because it dereferences the views that initView assigns.
		initValue();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		TextView tvMainTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		tvMainTitle.setText("关于");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.tb_back);
		// The toolbar's own title is hidden so only the toolbar_title text shows;
		// getSupportActionBar is non-null here because setSupportActionBar ran first.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	private void initValue() {
		tvName.setText(PubVarDefine.psAppNameC);
		tvVersion.setText("V" + PubVarDefine.psAppVer);

		layWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL and display title reach BravafenActivity through the kdurl and name
				// extras.
				Intent intent = new Intent(mContext, BravafenActivity.class);
				String url = "http://m.vendor.example/";
				intent.putExtra("kdurl", url);
				intent.putExtra("name", "示例软件官网");
				startActivity(intent);
			}
		});

		layPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                ShowDialog.showSelDlg(mContext, "确定呼叫电话吗？", new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel: 010-55500000"));
                        // ACTION_CALL needs the CALL_PHONE permission; it is only checked here,
                        // not requested, so without it the user just sees a message.
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ShowDialog.showMsgDlg(mContext, "您没有开启拨打电话权限");
                        }else
						mContext.startActivity(intent);
                    }
                });
            }
		});

		layWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                // The dialog carries the account name to search for; confirming it opens the app
                // by explicit package and launcher class.
                ShowDialog.showSelDlg(mContext, "请在微信中搜索公众号：demosoft", new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        openOther("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "微信");
                    }
                });
			}
		});

		layQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=10000001&version=1";   //uin是发送过去的qq号码
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Throws if no installed app handles the mqqwpa scheme, which the catch turns
					// into a message.
					startActivity(intent);
				} catch (Exception e) {
					ShowDialog.showMsgDlg(mContext, "打开QQ失败,请手动打开。");
				}
			}
		});
	}

	private void openOther(String pak,String cls,String name) {
		try {
			ComponentName componet = new ComponentName(pak,cls);
			Intent intent = new Intent();
			intent.setComponent(componet);
			// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task instead of on top of
			// this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If the package or class is absent startActivity throws, and name fills in the
			// failure message.
			startActivity(intent);
		} catch (Exception e) {
			ShowDialog.showMsgDlg(mContext, "打开" + name + "失败,请手动打开。");
		}
	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		layWeb = (LinearLayout) findViewById(R.id.lay_web);
		layPhone = (LinearLayout) findViewById(R.id.lay_phone);
		layWeiXin = (LinearLayout) findViewById(R.id.lay_weixin);
		layQQ = (LinearLayout) findViewById(R.id.lay_qq);
	}
}
