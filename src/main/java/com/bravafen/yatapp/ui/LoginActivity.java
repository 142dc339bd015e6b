/*
 * Drives the login screen. On creation it loads saved credentials and connection settings from
 * shared preferences into the static PubVarDefine fields, fills the form and asks for any runtime
 * permissions not yet granted. The login button picks a route by connection mode. With a fixed
 * center address it rebuilds the entry service and calls startEntry directly. In
 * dynamic-resolution or cloud mode it first calls getCenterDynaIp to learn the center address, and
 * that call then logs in. The connection dialog built by setConnParam saves the chosen mode, then
 * fetches account sets through getDbList or getCloudDBList; both feed getDbArray, which fills
 * wsDbList, and then open selectDb. Request callbacks post most dialog and view changes through
 * runOnUiThread, and most paths end by dismissing the shared WaitDialog.
 */
package com.bravafen.yatapp.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.Bin2DataStreamer;
import com.mitanex.dataabstract.StreamerInitialization;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.tool.DES;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.tool.Utils;
import com.bravafen.yatapp.utils.ClientUntils;
import com.bravafen.yatapp.utils.EncryptionUntils;
import com.bravafen.yatapp.utils.PubFunc;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.ViewLine;
import com.bravafen.yatapp.widgets.WaitDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Besides the views of the main layout, the fields hold the views of whichever connection dialog
 * was built last. setConnParam reassigns those fields each time it runs, so the listeners and
 * getCenterDynaIp act on the newest dialog.
 */
public class LoginActivity extends AppCompatActivity {

	/**
	 * Settings icon inside the connection dialog; setListener makes it open initdlg3.
	 */
	private ImageView ivDyanSet;

	private Button btnDemo;

	/**
	 * dlg1 is the connection dialog, dlg2 the account-set list and dlg3 the resolution-server
	 * settings. selectDb dismisses dlg1, so it expects setConnParam to have built it first.
	 */
	private Dialog dlg1, dlg2,dlg3;
	private View view;

	private Button btnLogin;
	private EditText edtUser;
	private EditText edtPwd;
	private TextView tvBravafen;
	private TextView tvSelDB;
	private TextView tvSavePwd;
	private TextView tvVersion;

	/**
	 * These connection-dialog views stay null until setConnParam first inflates the dialog.
	 * setDyna enables and disables them as two opposite groups.
	 */
	private TextView tvIp, tvPort;

	private TextView tvDynaUser, tvDynaPwd, tvDyna;
	private TextView tvCloud;

	private EditText edtIp, edtPort;
	private EditText edtDynaUser, edtDynaPwd;
	private EditText edtDynaServe;
	private EditText edtDynaPort;

	private Button dialogSure;
	private Button dialogDismiss;

	/**
	 * Account-set names from the most recent list fetch, filled by getDbArray. The array is empty
	 * until a fetch succeeds, and the confirm button in selectDb only closes the dialog while it
	 * is empty.
	 */
	private String[] wsDbList = new String[] {};
	/**
	 * Stored "showT" flag, read at startup. The value "HT" hides the demo button. A successful
	 * login can overwrite the stored value, and the new value only takes effect on a later launch.
	 */
	private String wsShowDemo;

	/**
	 * Position in wsDbList of the chosen account set. getDbArray resets it, and the radio listener
	 * in selectDb updates it with the checked button id, which selectDb sets equal to the
	 * position.
	 */
	private Integer iDBListIndex;

	private Context mContext = this;

	/**
	 * Shared data-access singleton. It owns the entry services and the result holders fUseritem
	 * and bSuccess that endAppEntry fills.
	 */
	private AppDataAccess pAppDataAccess = AppDataAccess.getInstance();

	private WaitDialog mDialog;
	private SharedPreferencesUtils mSharedPreferencesUtils;
	private EncryptionUntils mEU;

	/**
	 * Permissions still to request. initPermissin builds the list and removes the ones already
	 * granted.
	 */
	private List<String> mListPermissin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// initView runs first so preferences and the device UUID are loaded before anything else.
		// The permission request shows its own prompt and does not hold up the form.
		initView();
		initPermissin();
	}

	/**
	 * * 获取程序启动所需要的权限，主要是读写权限、照相机权限
	 */
	private void initPermissin() {
		// Starts from storage, camera and phone-call permissions. On API 23 and above it drops
		// those already granted and asks for the rest in a single request.
		mListPermissin = new ArrayList<>();
		mListPermissin.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mListPermissin.add(Manifest.permission.CAMERA);
		mListPermissin.add(Manifest.permission.CALL_PHONE);
		if (Build.VERSION.SDK_INT >= 23) {
			// Walks the list backwards so remove(i) never shifts an entry that is still unchecked.
			// For example, in [storage, camera, call] with call granted, removing index 2 leaves
			// indices 0 and 1 in place.
			for (int i = mListPermissin.size() - 1; i > -1; i--) {
				if (ContextCompat.checkSelfPermission(mContext, mListPermissin.get(i)) == PackageManager.PERMISSION_GRANTED) {
					mListPermissin.remove(i);
				}
			}
			// No request is made when everything is already granted. Below API 23 permissions are
			// granted at install time, so the whole block is skipped.
			if (mListPermissin.size() > 0) {
				String[] permissions = mListPermissin.toArray(new String[mListPermissin.size()]);
				permission(permissions);
			}
		}
	}

	/**
	 * * 权限申请
	 *
	 * @param permission
	 */
	private void permission(String... permission) {
		// Request code 200 tags this request in the permission-result callback.
		ActivityCompat.requestPermissions(this, permission, 200);
	}

	/**
	 * Called only after a successful login. It stores the user code, the account-set name and the
	 * custom app name. The password is saved encrypted when the save-password toggle is on;
	 * otherwise the "pwd" entry is blanked and the flag is cleared.
	 */
	private void saveParam() {
		mSharedPreferencesUtils.saveString(this, "EntryParam", "user", edtUser.getText().toString());
		mSharedPreferencesUtils.saveString(this, "EntryParam", "dbname", PubVarDefine.psDbName);
		mSharedPreferencesUtils.saveString(this, "SysParam", "appnamec", PubVarDefine.psAppNameC);
		// tvSavePwd's selected state serves as the checkbox value; savePwdOnClick flips it.
		if (tvSavePwd.isSelected()) {
			mEU.saveByEncry("EntryParam", "pwd", edtPwd.getText().toString());
			mSharedPreferencesUtils.saveBoolean(this, "EntryParam", "savepwd", true);
		} else {
			mSharedPreferencesUtils.saveString(this, "EntryParam", "pwd", "");
			mSharedPreferencesUtils.saveBoolean(this, "EntryParam", "savepwd", false);
		}
	}

	private void initView() {
		// The demo flag starts false here, and only a successful demo() login sets it true.
		PubVarDefine.pbDemo = false;
		PubVarDefine.psAppVer = Utils.getVersion(mContext);

		edtUser = (EditText) findViewById(R.id.edtUser);
		edtPwd = (EditText) findViewById(R.id.edtPwd);
		tvSavePwd = (TextView) findViewById(R.id.tv_savepwd);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvBravafen = (TextView) findViewById(R.id.bravafen);
		btnDemo = (Button) findViewById(R.id.btn_demo);

		mDialog = new WaitDialog(mContext);
		mSharedPreferencesUtils = new SharedPreferencesUtils();
		mEU = new EncryptionUntils(this);

		// Falls back to "admin" when no user code is stored. The password read on the next line is
		// decrypted, and it is only there if saveParam stored it.
		String strUser = mSharedPreferencesUtils.getString(this, "EntryParam", "user", "admin").trim();
		String strPwd = mEU.getByEncry("EntryParam", "pwd").trim();

		PubVarDefine.psCenterIp = mSharedPreferencesUtils.getString(this, "EntryParam", "srvip", "").trim();
		// The center port defaults to 7077 when none is stored; the center IP has no default.
		PubVarDefine.psCenterPort = mSharedPreferencesUtils.getString(this, "EntryParam", "srvport", "7077").trim();

		PubVarDefine.pbDyna = mSharedPreferencesUtils.getBoolean(this, "EntryParam", "dyna", false);
		PubVarDefine.psDynaUser = mSharedPreferencesUtils.getString(this, "EntryParam", "dynauser", "").trim();
		// A value of 1 selects cloud mode. Together with pbDyna it picks the login route in the
		// button handler.
		PubVarDefine.piIsCloud = mSharedPreferencesUtils.getInt(this, "EntryParam", "isCloud");
		// The plaintext password is stored encrypted and hashed here on read, so psDynaPwd holds
		// the same MD5 form that the connection dialog assigns after user entry.
		PubVarDefine.psDynaPwd = DES.md5(mEU.getByEncry("EntryParam", "synaPwd"));

		PubVarDefine.psDynaServer = mSharedPreferencesUtils.getString(this, "EntryParam", "dynaserver", "ip.vendor.example").trim();
		// One particular stored host is replaced by the default host before use, so that saved
		// value is never used to resolve.
		if(PubVarDefine.psDynaServer.equals("www.vendor.example")){
			PubVarDefine.psDynaServer="ip.vendor.example";
		}
		// The resolution port defaults to 7088; initdlg3 can change it.
		PubVarDefine.psDynaPort = mSharedPreferencesUtils.getString(this, "EntryParam", "dynaport", "7088").trim();

		PubVarDefine.psDbName = mSharedPreferencesUtils.getString(this, "EntryParam", "dbname", "").trim();
		PubVarDefine.psGoodsVer = mSharedPreferencesUtils.getString(this, "SysParam", "goodsver", "").trim();

		PubVarDefine.psUuid = mSharedPreferencesUtils.getString(this, "SysParam", "uid", "").trim();
		PubVarDefine.psAppNameC = mSharedPreferencesUtils.getString(this, "SysParam", "appnamec", "").trim();
		wsShowDemo = mSharedPreferencesUtils.getString(this, "SysParam", "showT", "ST").trim();

		if (wsShowDemo.equals("HT")) {
			btnDemo.setVisibility(View.INVISIBLE);
		}

		// The device UUID is created once and persisted, so later launches reuse it. startEntry
		// sends it with every login.
		if (PubVarDefine.psUuid.equals("")) {
			PubVarDefine.psUuid = UUID.randomUUID().toString();
			mSharedPreferencesUtils.saveString(this, "SysParam", "uid", PubVarDefine.psUuid);
		}
		// The "Admin" fallback only applies when the stored user code trims to empty.
		if (!TextUtils.isEmpty(strUser.trim())) {
			edtUser.setText(strUser);
		} else {
			edtUser.setText("Admin");
		}

		tvSavePwd.setSelected(mSharedPreferencesUtils.getBoolean(this, "EntryParam", "savepwd", false));

		// psAppNameDef always takes the resource title. A non-empty custom name from a previous
		// login replaces only the title shown on screen.
		PubVarDefine.psAppNameDef = getString(R.string.title_name);
		if (PubVarDefine.psAppNameC.equals("")) {
			tvBravafen.setText(getString(R.string.title_name));
		} else {
			tvBravafen.setText(PubVarDefine.psAppNameC);
		}
		tvVersion.setText("V" + PubVarDefine.psAppVer);
		edtPwd.setText(strPwd);

		btnLogin = (Button) findViewById(R.id.btnLogin);

		tvSelDB = (TextView) findViewById(R.id.btn_seldb);
		// With no saved account set, the label keeps the layout's default text.
		if (!PubVarDefine.psDbName.equals("")) {
			tvSelDB.setText("选择账套：" + PubVarDefine.psDbName);
		}

		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edtUser.getText().toString().equals("")) {
					ShowDialog.showMsgDlg(mContext, "操作员编码不能为空！");
				} else {
					// Fixed-address mode means neither dynamic resolution nor cloud is on. If the
					// IP, the port or the account set is missing, the handler opens the connection
					// dialog instead of trying to log in.
					if (!PubVarDefine.pbDyna && PubVarDefine.piIsCloud != 1) {
						if (PubVarDefine.psCenterIp.equals("") || PubVarDefine.psCenterPort.equals("") || PubVarDefine.psDbName.equals("")) {
							setConnParam();
						} else {
							if (NetUtil.checkNetWork(mContext)) {
								// Reloads the address from preferences. ClearEntryService and
								// iniParam(false) then rebuild the entry service for that address
								// before startEntry uses it.
								PubVarDefine.psCenterIp = mSharedPreferencesUtils.getString(mContext, "EntryParam", "srvip", "").trim();
								PubVarDefine.psCenterPort = mSharedPreferencesUtils.getString(mContext, "EntryParam", "srvport", "7077").trim();
								pAppDataAccess.ClearEntryService();
								pAppDataAccess.iniParam(false);
								startEntry();
							} else {
								ShowDialog.showMsgDlg(mContext, "网络连接异常，请检查后重试！");
							}
						}
					} else {
						// Dynamic and cloud modes need the resolution user, the hashed password
						// and an account set. With all three present, login=true makes
						// getCenterDynaIp call startEntry once the address is resolved.
						if (PubVarDefine.psDynaUser.equals("") || PubVarDefine.psDynaPwd.equals("") || PubVarDefine.psDbName.equals("")) {
							setConnParam();
						} else {
							getCenterDynaIp(PubVarDefine.psDynaUser, PubVarDefine.psDynaPwd, PubVarDefine.piIsCloud, true);
						}
					}
				}
			}
		});
	}

	/**
	 * 操作员登录
	 */
	private void startEntry() {
		// Sends the password as its MD5 hash. The access mode is "1" normally and "2" in cloud
		// mode. Start-up requests the screen in this order: checking the client channel, then
		// showing the wait dialog.
		ClientUntils.CheckClientChannel(mContext, mDialog);
		mDialog.waitDlg("正在登录...");
		String strPwd = DES.md5(edtPwd.getText().toString());
		String strApMode = "1";
		if (PubVarDefine.piIsCloud == 1) {
			strApMode = "2";
		}
		pAppDataAccess.GetEntryService().beginAppEntry(edtUser.getText().toString(),
				strPwd, PubVarDefine.psDbName, "", "", PubVarDefine.psAppVer, "手机APP", strApMode, "",
				PubVarDefine.psUuid, "", PubVarDefine.psDynaUser, PubVarDefine.psDynaPwd,
				true, new AsyncRequest.IAsyncRequestCallback() {
					@Override
					public void completed(AsyncRequest request) {
						final ReferenceType<String> sUrl = new ReferenceType<>();
						// endAppEntry fills fUseritem, bSuccess and sUrl from the finished
						// request. Every branch below reads these holders.
						pAppDataAccess.GetEntryService().endAppEntry(pAppDataAccess.fUseritem, pAppDataAccess.bSuccess, sUrl, request);

						if (pAppDataAccess.bSuccess.getValue()) {
							// A licence state of 0 means the trial has expired, and login stops
							// with a message.
							if (pAppDataAccess.fUseritem.getValue().getLicenceState() == 0) {
								LoginActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mDialog.dlgDimss();
										ShowDialog.showMsgDlg(mContext, "试用期已到，不能登录！");
									}
								});
							} else {
								// The comma-separated licence info becomes arrExtraList, for use
								// after the screen changes.
								String[] arrTmp = pAppDataAccess.fUseritem.getValue().getLicenceInfo().split(",");
								PubVarDefine.arrExtraList = Arrays.asList(arrTmp);

								// The version field is a comma list. Index 4 is saved as showT and
								// index 5 becomes the banner. For "a,b,c,d,HT,x", the demo button
								// is hidden next launch and the banner is "x". With five or fewer
								// fields the banner is left unchanged, and with four or fewer
								// showT is too.
								String[] strVer = pAppDataAccess.fUseritem.getValue().getAppVerName().split(",");
								if (strVer.length > 4) {
									mSharedPreferencesUtils.saveString(mContext, "SysParam", "showT", strVer[4]);
									if (strVer.length > 5) {
										PubVarDefine.psShowBanner = strVer[5];
									}
								}

								// Globals are initialised and the preferences saved before
								// MainActivity starts. finish() removes the login screen from the
								// back stack.
								PubFunc.initParamVar();
								saveParam();
								mDialog.dlgDimss();
								Intent intent = new Intent(LoginActivity.this, MainActivity.class);
								startActivity(intent);
								finish();
							}
						} else {
							LoginActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// User id -1 and -2 are special codes from the server. For -1
									// the server's message is shown.
									if (pAppDataAccess.fUseritem.getValue().getUserId() == -1) {
										if (!sUrl.getValue().equals("")) {
											mDialog.dlgDimss();
											ShowDialog.showMsgDlg(mContext, pAppDataAccess.fUseritem.getValue().getReturnMsg().toString());
										} else {
											mDialog.dlgDimss();
											ShowDialog.showMsgDlg(mContext, pAppDataAccess.fUseritem.getValue().getReturnMsg().toString());
										}
									} else if (pAppDataAccess.fUseritem.getValue().getUserId() == -2) {
										// Id -2 offers an account-set upgrade. If the user
										// confirms, beginClientUpdateDB_App runs with the dynamic
										// credentials and the current account set. Success only
										// shows a toast, so the user must press login again.
										ShowDialog.showSelDlg2(mContext, pAppDataAccess.fUseritem.getValue().getReturnMsg(), new ShowDialog.DiaListener() {
											@Override
											public void diaSure() {
												mDialog.waitDlg2("正在升级账套...");
												String strSecretKey = DES.md5("YOUR_SECRET_KEY");
												pAppDataAccess.GetEntryService().beginClientUpdateDB_App(strSecretKey, PubVarDefine.psDynaUser, PubVarDefine.psDynaPwd, PubVarDefine.psDbName, true, new AsyncRequest.IAsyncRequestCallback() {
													@Override
													public void completed(AsyncRequest request) {
														final ReferenceType<String> strMsg = new ReferenceType<String>();
														// Returns whether the upgrade succeeded, and on
														// failure fills strMsg with the text to show.
														Boolean bSuccess = pAppDataAccess.GetEntryService().endClientUpdateDB_App(strMsg, request);
														if (!bSuccess) {
															LoginActivity.this.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	mDialog.dlgDimss();
																	ShowDialog.showMsgDlg(mContext, strMsg.getValue());
																}
															});
														} else {
															LoginActivity.this.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	mDialog.dlgDimss();
																	Toast.makeText(LoginActivity.this.mContext, "账套升级完成！", Toast.LENGTH_SHORT).show();
																}
															});
														}
													}

													@Override
													public void failed(AsyncRequest request, Exception exception) {
														LoginActivity.this.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																mDialog.dlgDimss();
																ShowDialog.showMsgDlg(mContext, "账套升级失败，请重试！");
															}
														});
													}
												});
											}
										});
									} else {
										// Any other failure shows the server's return message.
										mDialog.dlgDimss();
										ShowDialog.showMsgDlg(mContext, pAppDataAccess.fUseritem.getValue().getReturnMsg().toString());
									}
								}
							});
						}
					}

					@Override
					public void failed(AsyncRequest request, Exception exception) {
						// Transport failure: the center could not be reached, so the toast points
						// at the center program and the IP and port settings.
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDialog.dlgDimss();
								Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * 处理保存密码选择框
	 *
	 * @param view
	 */
	public void savePwdOnClick(View view) {
		// Public with a View parameter, so a layout onClick attribute can bind it.
		tvSavePwd.setSelected(!tvSavePwd.isSelected());
	}

	/**
	 * 点击设置连接参数
	 *
	 * @param view
	 */
	public void setConnParamOnClick(View view) {
		setConnParam();
	}

	private void setConnParam() {
		// Builds a new dialog on every call and reassigns all the dialog view fields. It does not
		// reuse a previous instance.
		dlg1 = new Dialog(mContext, R.style.wait_dlg);

		view = LayoutInflater.from(this).inflate(R.layout.dlg_setconnparam, null);

		tvIp = (TextView) view.findViewById(R.id.tv_ip);
		tvPort = (TextView) view.findViewById(R.id.tv_port);
		tvDynaUser = (TextView) view.findViewById(R.id.tv_dyna_user);
		tvDynaPwd = (TextView) view.findViewById(R.id.tv_dyna_pwd);
		tvDyna = (TextView) view.findViewById(R.id.tv_dyna);
		ivDyanSet=(ImageView) view.findViewById(R.id.iv_dyna_set);
		tvCloud = (TextView) view.findViewById(R.id.tv_cloud);

		edtIp = (EditText) view.findViewById(R.id.edt_ip);
		edtPort = (EditText) view.findViewById(R.id.edt_port);
		dialogSure = (Button) view.findViewById(R.id.dialog_sure);
		dialogDismiss = (Button) view.findViewById(R.id.dialog_dismiss);

		edtIp.setText(PubVarDefine.psCenterIp);
		edtPort.setText(PubVarDefine.psCenterPort);

		edtDynaUser = (EditText) view.findViewById(R.id.edt_dyna_user);
		// Starts disabled. setDyna(false) enables it when dynamic or cloud mode is shown.
		edtDynaUser.setEnabled(false);
		edtDynaPwd = (EditText) view.findViewById(R.id.edt_dyna_pwd);

		// pbDyna is checked before cloud mode. The decrypted plaintext password goes into the
		// field so the user can edit it, and the label text changes with the mode.
		if (PubVarDefine.pbDyna) {
			edtDynaPwd.setText(mEU.getByEncry("EntryParam", "synaPwd"));
			edtDynaUser.setText(PubVarDefine.psDynaUser);
			tvDyna.setSelected(true);
			tvDynaUser.setText("解析账号");
			tvDynaPwd.setText("使用口令");
			setDyna(false);
		} else if (PubVarDefine.piIsCloud == 1) {
			edtDynaPwd.setText(mEU.getByEncry("EntryParam", "synaPwd"));
			edtDynaUser.setText(PubVarDefine.psDynaUser);
			tvCloud.setSelected(true);
			tvDynaUser.setText("通行证");
			tvDynaPwd.setText("   密码");
			setDyna(false);
		} else {
			setDyna(true);
		}

		setListener();

		dlg1.setContentView(view);
		// Not cancelable, so only the dismiss button closes it.
		dlg1.setCancelable(false);

		dialogSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A network check comes first; without a network only a message appears.
				if (NetUtil.checkNetWork(mContext)) {
					String strIp = edtIp.getText().toString().trim();
					String strPort = edtPort.getText().toString().trim();
					// The mode comes from the toggles. tvDyna and tvCloud clear each other, so at
					// most one is selected. With neither selected, fixed-address mode applies.
					if (tvDyna.isSelected()) {
						String dynaUser = edtDynaUser.getText().toString().trim();
						String dynaPwd = edtDynaPwd.getText().toString().trim();
						if (dynaUser.equals("")) {
							ShowDialog.showMsgDlg(mContext, "解析账号不能为空！");
						} else if (dynaPwd.equals("")) {
							ShowDialog.showMsgDlg(mContext, "使用口令不能为空！");
						} else {
							// Switches to dynamic mode. The globals get the MD5 hash, while
							// saveDyna stores the plaintext encrypted. With login=false,
							// getCenterDynaIp then fills the address fields and fetches the
							// account-set list.
							PubVarDefine.pbDyna = true;
							PubVarDefine.piIsCloud = 0;
							PubVarDefine.psDynaUser = dynaUser;
							PubVarDefine.psDynaPwd = DES.md5(dynaPwd);
							mSharedPreferencesUtils.saveBoolean(mContext, "EntryParam", "dyna", true);
							mSharedPreferencesUtils.saveInt(mContext, "EntryParam", "isCloud", 0);
							saveDyna(dynaPwd);
							getCenterDynaIp(dynaUser, PubVarDefine.psDynaPwd, 0, false);
						}
					} else if (tvCloud.isSelected()) {
						String dynaUser = edtDynaUser.getText().toString().trim();
						String dynaPwd = edtDynaPwd.getText().toString().trim();
						if (dynaUser.equals("")) {
							ShowDialog.showMsgDlg(mContext, "通行证号不能为空！");
						} else if (dynaPwd.equals("")) {
							ShowDialog.showMsgDlg(mContext, "使用口令不能为空！");
						} else {
							// Cloud mode mirrors the dynamic branch but stores isCloud as 1 and
							// resolves with the cloud flag.
							PubVarDefine.pbDyna = false;
							PubVarDefine.piIsCloud = 1;
							PubVarDefine.psDynaUser = dynaUser;
							PubVarDefine.psDynaPwd = DES.md5(dynaPwd);
							mSharedPreferencesUtils.saveBoolean(mContext, "EntryParam", "dyna", false);
							mSharedPreferencesUtils.saveInt(mContext, "EntryParam", "isCloud", 1);
							saveDyna(dynaPwd);
							getCenterDynaIp(dynaUser, PubVarDefine.psDynaPwd, 1, false);
						}
					} else {
						if (strIp.equals("")) {
							ShowDialog.showMsgDlg(mContext, "IP地址不能为空！");
						} else if (strPort.equals("")) {
							ShowDialog.showMsgDlg(mContext, "端口号不能为空！");
						} else {
							// Fixed-address mode saves the address, turns both other modes off,
							// rebuilds the entry service for the new address and then fetches the
							// account-set list.
							PubVarDefine.psCenterIp = strIp;
							PubVarDefine.psCenterPort = strPort;
							PubVarDefine.pbDyna = false;
							PubVarDefine.piIsCloud = 0;
							mSharedPreferencesUtils.saveString(mContext, "EntryParam", "srvip", PubVarDefine.psCenterIp);
							mSharedPreferencesUtils.saveString(mContext, "EntryParam", "srvport", PubVarDefine.psCenterPort);
							mSharedPreferencesUtils.saveBoolean(mContext, "EntryParam", "dyna", false);
							mSharedPreferencesUtils.saveInt(mContext, "EntryParam", "isCloud", 0);
							pAppDataAccess.ClearEntryService();
							pAppDataAccess.iniParam(false);
							mDialog.waitDlg2("正在获取账套...");
							getDbList();
						}
					}
				} else {
					ShowDialog.showMsgDlg(mContext, "账套获取失败，请检查后重新尝试！");
				}
			}
		});

		dialogDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg1.dismiss();
			}
		});

		dlg1.show();
	}

	/**
	 * 保存动态信息
	 *
	 * @param pwd
	 */
	private void saveDyna(String pwd) {
		// Saves the resolution user and the plaintext password encrypted; initView hashes the
		// password when it reads it back.
		mSharedPreferencesUtils.saveString(mContext, "EntryParam", "dynauser", PubVarDefine.psDynaUser);
		mEU.saveByEncry("EntryParam", "synaPwd", pwd);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		tvDyna.setOnClickListener(new OnClickListener() {
			@TargetApi(Build.VERSION_CODES.M)
			@Override
			public void onClick(View v) {
				// Passes the old state to setDyna. If the toggle was off and is now on,
				// setDyna(false) locks the IP and port and unlocks the credentials. Turning it off
				// again does the reverse.
				boolean selected = tvDyna.isSelected();
				tvDyna.setSelected(!selected);
				tvCloud.setSelected(false);
				tvDynaUser.setText("解析账号");
				tvDynaPwd.setText("使用口令");
				setDyna(selected);
			}
		});
		// Same toggle logic for cloud mode, with the credential labels changed to pass number and
		// password.
		tvCloud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean selected = tvCloud.isSelected();
				tvCloud.setSelected(!selected);
				tvDyna.setSelected(false);
				tvDynaUser.setText("通行证");
				tvDynaPwd.setText("   密码");
				setDyna(selected);
			}
		});
		ivDyanSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initdlg3();	
			}
		});
	}

	private void setDyna(boolean enabled) {
		// With true, the IP and port are editable and the credential fields are locked; with false
		// it is the reverse.
		edtIp.setEnabled(enabled);
		tvIp.setEnabled(enabled);

		edtPort.setEnabled(enabled);
		tvPort.setEnabled(enabled);

		edtDynaUser.setEnabled(!enabled);
		tvDynaUser.setEnabled(!enabled);

		edtDynaPwd.setEnabled(!enabled);
		tvDynaPwd.setEnabled(!enabled);
	}

	/**
	 * 演示运行
	 *
	 * @param view
	 */
	public void demo(View view) {
		// Clears both entry services and uses a fresh UUID that is not saved to preferences.
		// iniParam(true) sets up demo parameters. It then logs in as admin to the demo account set
		// with the hash of an empty password, in mode "1".
		pAppDataAccess.ClearEntryService();
		pAppDataAccess.CleareEntryServier_Dyna();
		PubVarDefine.psUuid = UUID.randomUUID().toString();
		pAppDataAccess.iniParam(true);
		mDialog.waitDlg("");
		ClientUntils.CheckClientChannel(mContext, mDialog);
		pAppDataAccess.GetEntryService().beginAppEntry("admin",
				DES.md5(""), "演示账套", "", "", PubVarDefine.psAppVer, "手机APP", "1", "",
				PubVarDefine.psUuid, "", PubVarDefine.psDynaUser, PubVarDefine.psDynaPwd,
				true, new AsyncRequest.IAsyncRequestCallback() {
					@Override
					public void completed(AsyncRequest request) {
						final ReferenceType<String> sUrl = new ReferenceType<String>();
						pAppDataAccess.GetEntryService().endAppEntry(pAppDataAccess.fUseritem, pAppDataAccess.bSuccess, sUrl, request);

						if (pAppDataAccess.bSuccess.getValue()) {
							String[] arrTmp = pAppDataAccess.fUseritem.getValue().getLicenceInfo().split(",");
							PubVarDefine.arrExtraList = Arrays.asList(arrTmp);
							PubFunc.initParamVar();
							mDialog.dlgDimss();
							// The demo flag is set before saveParam. saveParam stores the current
							// user field and account-set name, which this login did not change.
							PubVarDefine.pbDemo = true;
							saveParam();
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						} else {
							LoginActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Every failure code here ends with the server's return
									// message.
									if (pAppDataAccess.fUseritem.getValue().getUserId() == -1) {
										if (!sUrl.getValue().equals("")) {
											mDialog.dlgDimss();
											ShowDialog.showMsgDlg(mContext, pAppDataAccess.fUseritem.getValue().getReturnMsg().toString());
										} else {
											mDialog.dlgDimss();
											ShowDialog.showMsgDlg(mContext, pAppDataAccess.fUseritem.getValue().getReturnMsg().toString());
										}
									} else {
										mDialog.dlgDimss();
										ShowDialog.showMsgDlg(mContext, pAppDataAccess.fUseritem.getValue().getReturnMsg().toString());
									}
								}
							});
						}
					}

					@Override
					public void failed(AsyncRequest request, Exception exception) {
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDialog.dlgDimss();
								Toast.makeText(mContext, "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}
	//点进解析配置打开动态解析设置
	private void initdlg3() {
		// Edits the resolution server and port, prefilled from the globals. getCenterDynaIp uses
		// the server host when a response gives no server address.
		dlg3=new Dialog(mContext, R.style.wait_dlg);
		View view2= LayoutInflater.from(mContext).inflate(R.layout.dlg_dyna, null);
		edtDynaServe=(EditText)view2.findViewById(R.id.edt_dyna_server);
		edtDynaPort=(EditText) view2.findViewById(R.id.edt_dyna_port);
		edtDynaServe.setText(PubVarDefine.psDynaServer);
		edtDynaPort.setText(PubVarDefine.psDynaPort);
		dlg3.setContentView(view2);
		Button btDisDlg3 = (Button) view2.findViewById(R.id.dialog_dismiss);
		Button btSureDlg3=(Button) view2.findViewById(R.id.dialog_sure);
		
		btDisDlg3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg3.dismiss();
			}
		});
		btSureDlg3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved untrimmed; initView trims the values when it reads them on a later launch.
				PubVarDefine.psDynaServer=edtDynaServe.getText().toString();
				PubVarDefine.psDynaPort=edtDynaPort.getText().toString();
				mSharedPreferencesUtils.saveString(mContext, "EntryParam", "dynaserver", PubVarDefine.psDynaServer);
				mSharedPreferencesUtils.saveString(mContext, "EntryParam", "dynaport", PubVarDefine.psDynaPort);
				dlg3.dismiss();
			};
		});

		dlg3.show();		
	}
	/**
	 * 选择账套
	 */
	private void selectDb() {
		// Closes the connection dialog and the wait dialog, then lists wsDbList as radio buttons.
		dlg1.dismiss();
		mDialog.dlgDimss();
		dlg2 = new Dialog(mContext, R.style.wait_dlg);
		dlg2.setCancelable(false);
		View view2 = LayoutInflater.from(this).inflate(R.layout.dlg_dblist, null);
		RadioGroup qg = (RadioGroup) view2.findViewById(R.id.rg_dblist);
		for (int i = 0; i < wsDbList.length; i++) {
			RadioButton rb = new RadioButton(this);
			// The id equals the array position, so checkedId in the listener indexes wsDbList
			// directly.
			rb.setId(i);
			rb.setTextSize(16);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			layoutParams.setMargins(16, 0, 0, 0);
			rb.setLayoutParams(layoutParams);
			rb.setText(wsDbList[i]);
			rb.setPadding(6, 30, 0, 30);
			rb.setBackgroundResource(R.drawable.setting_item_selector);
			// Pre-checks the saved account set. The change listener is attached afterwards, so
			// this keeps the index getDbArray already set.
			if (wsDbList[i].equals(PubVarDefine.psDbName)) {
				rb.setChecked(true);
			}
			qg.addView(rb);
			// A divider follows each option. Dividers are not RadioButtons, so option ids stay
			// 0..n-1.
			ViewLine viewLine = new ViewLine(mContext, 1);
			qg.addView(viewLine);
		}

		qg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				iDBListIndex = checkedId;
			}
		});

		dlg2.setContentView(view2);

		Button bt1 = (Button) view2.findViewById(R.id.dialog_dismiss);
		Button bt2 = (Button) view2.findViewById(R.id.laststep);
		Button bt3 = (Button) view2.findViewById(R.id.dialog_sure);

		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The previous-step button reopens a freshly built connection dialog.
				dlg2.dismiss();
				setConnParam();
			}
		});

		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg2.dismiss();
			}
		});

		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wsDbList.length == 0) {
					dlg2.dismiss();
					return;
				}
				// Stores the chosen name both globally and in preferences and updates the label.
				// It does not start a login.
				PubVarDefine.psDbName = wsDbList[iDBListIndex];
				mSharedPreferencesUtils.saveString(mContext, "EntryParam", "dbname", PubVarDefine.psDbName);
				tvSelDB.setText("选择账套：" + wsDbList[iDBListIndex]);
				dlg2.dismiss();
			}
		});

		dlg2.show();
	}

	/**
	 * 获取云账套信息
	 *
	 * @param ADynaUser
	 * @param ADynaPwd
	 * @param login
	 */
	private void getCloudDBList(String ADynaUser, String ADynaPwd, final boolean login) {
		// Sends the hashed key, the MAC address, the constant 2, the credentials and the app name
		// that getCenterDynaIp set.
		String strSecretKey = DES.md5("YOUR_SECRET_KEY");
		pAppDataAccess.GetEntryService().beginGetCloudDBList_APP(strSecretKey, PubVarDefine.psMacAddress, 2, ADynaUser, ADynaPwd, PubVarDefine.psAppName, true, new AsyncRequest.IAsyncRequestCallback() {
			@Override
			public void completed(AsyncRequest request) {
				final ReferenceType<String> strMsg = new ReferenceType<String>();
				final ReferenceType<Boolean> bSuccess = new ReferenceType<Boolean>();
				byte[] byteData = pAppDataAccess.GetEntryService_Dyna().endGetCloudDBList_APP(bSuccess, strMsg, request);
				if (bSuccess.getValue()) {
					DataTable dtDataTable = new DataTable();
					Bin2DataStreamer binStreamer = new Bin2DataStreamer();
					try {
						// Reads the response bytes into the table named "table". The finally block
						// finalizes the streamer even when reading throws.
						binStreamer.initializeStreamer(byteData, StreamerInitialization.ReadFromBeginning);
						binStreamer.readDataTable("table", dtDataTable, true, true);
					} finally {
						binStreamer.finalizeStreamer();
					}
					// wsDbList is filled on the callback before selectDb is posted to the UI
					// thread, so the dialog sees the new list.
					getDbArray(dtDataTable);

					LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							selectDb();
						}
					});
				} else {
					LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.dlgDimss();
							ShowDialog.showMsgDlg(mContext, strMsg.getValue());
						}
					});
				}
			}

			@Override
			public void failed(AsyncRequest request, Exception exception) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDialog.dlgDimss();
						ShowDialog.showMsgDlg(mContext, "云账套解析失败，请检查后重试！");
					}
				});
			}
		});
	}

	/**
	 * 动态解析IP
	 *
	 * @param ADynaUser
	 * @param ADynaPwd
	 * @param isCloud
	 * @param login
	 */
	private void getCenterDynaIp(String ADynaUser, String ADynaPwd, int isCloud, final boolean login) {
		// Resets and reinitialises the dynamic entry service before each resolution request, which
		// carries the credentials, the app version and the cloud flag.
		pAppDataAccess.CleareEntryServier_Dyna();
		AppDataAccess.getInstance().iniParam_Dyna();
		AppDataAccess.getInstance().GetEntryService_Dyna().beginGetDynaIP2_App(ADynaUser, ADynaPwd, "", PubVarDefine.psAppVer, isCloud, true,
				new AsyncRequest.IAsyncRequestCallback() {
					@Override
					public void completed(AsyncRequest request) {
						final ReferenceType<String> strCenterIPd = new ReferenceType<String>();
						final ReferenceType<String> strCenterLocalIP = new ReferenceType<String>();
						final ReferenceType<Integer> iPort = new ReferenceType<Integer>();
						final ReferenceType<Integer> iUseSCServer = new ReferenceType<Integer>();
						final ReferenceType<String> strSCServer = new ReferenceType<String>();
						final ReferenceType<Integer> iSCPort = new ReferenceType<Integer>();
						final ReferenceType<Integer> iServerPort = new ReferenceType<Integer>();
						final ReferenceType<Integer> iServerPort2 = new ReferenceType<Integer>();
						final ReferenceType<String> strMsg = new ReferenceType<String>();

						// Fills every holder from the response: direct IP and port, whether to use
						// a server, the server host and ports, and a message.
						Boolean bSuccess = AppDataAccess.getInstance().GetEntryService_Dyna().endGetDynaIP2_App(strCenterIPd, strCenterLocalIP, iPort, iUseSCServer, strSCServer, iSCPort,
								iServerPort, iServerPort2, strMsg, request);
						if (bSuccess) {
							// In cloud mode the host is the returned server, or psDynaServer when
							// that is empty, and the port is iServerPort2. Otherwise
							// iUseSCServer==1 picks the same pair, and any other value uses the
							// direct IP with iPort.
							if (isCloud == 1) {
								if (strSCServer.getValue().toString().equals("")) {
									PubVarDefine.psCenterIp = PubVarDefine.psDynaServer;
								} else {
									PubVarDefine.psCenterIp = strSCServer.getValue().toString();
								}
								PubVarDefine.psCenterPort = iServerPort2.getValue().toString();
								PubVarDefine.psAppName = strMsg.getValue().toString();
							} else {
								if (iUseSCServer.getValue() == 1) {
									if (strSCServer.getValue().toString().equals("")) {
										PubVarDefine.psCenterIp = PubVarDefine.psDynaServer;
									} else {
										PubVarDefine.psCenterIp = strSCServer.getValue().toString();
									}
									PubVarDefine.psCenterPort = iServerPort2.getValue().toString();
								} else {
									PubVarDefine.psCenterIp = strCenterIPd.getValue();
									PubVarDefine.psCenterPort = iPort.getValue().toString();
								}
							}
							// Expects at least three comma fields in the message: app name, begin
							// date and end date. For "App,b,e", psAppName becomes "App",
							// overwriting the cloud branch's value.
							String[] strs = strMsg.getValue().toString().split(",");
							PubVarDefine.psAppName = strs[0];
							PubVarDefine.psDynaBeginD = strs[1];
							PubVarDefine.psDynaEndD = strs[2];

							// Rebuilds the entry service for the resolved address before
							// startEntry or the list fetch uses it.
							pAppDataAccess.ClearEntryService();
							pAppDataAccess.iniParam(false);
							LoginActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									pAppDataAccess.iniParam(false);
									// login=true continues straight to startEntry. Otherwise it
									// shows the resolved address in the dialog and fetches the
									// cloud or the regular account-set list.
									if (login) {
										startEntry();
									} else {
										edtIp.setText(PubVarDefine.psCenterIp);
										edtPort.setText(PubVarDefine.psCenterPort);
										if (isCloud == 1) {
											mDialog.waitDlg2("正在获取云账套...");
											getCloudDBList(ADynaUser, ADynaPwd, false);
										} else {
											mDialog.waitDlg2("正在获取账套...");
											getDbList();
										}
									}
								}
							});
						} else {
							LoginActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Shows the server's reason when there is one, otherwise a
									// generic resolution error.
									if (!strMsg.getValue().toString().equals("")) {
										ShowDialog.showMsgDlg(mContext, strMsg.getValue().toString());
									} else {
										ShowDialog.showMsgDlg(mContext, "动态IP解析失败，请检查后重新尝试。");
									}
								}
							});
						}
					}

					@Override
					public void failed(AsyncRequest request, Exception exception) {
						LoginActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mDialog.dlgDimss();
								ShowDialog.showMsgDlg(mContext, "动态IP解析失败，请检查后重新尝试。");
							}
						});
					}
				});
	}

	/**
	 * 获取账套信息
	 */
	private void getDbList() {
		// The hashed key and the MAC address go with the request. The local pAppDataAccess refers
		// to the same singleton as the field.
		final String strSecretKey = DES.md5("YOUR_SECRET_KEY");
		ClientUntils.CheckClientChannel(mContext, mDialog);
		final AppDataAccess pAppDataAccess = AppDataAccess.getInstance();
		pAppDataAccess.GetEntryService().beginGetDBList_APP(strSecretKey, PubVarDefine.psMacAddress, true, new AsyncRequest.IAsyncRequestCallback() {
			@Override
			public void completed(AsyncRequest request) {
				final ReferenceType<String> strMsg = new ReferenceType<String>();
				final ReferenceType<Boolean> bSuccess = new ReferenceType<Boolean>();
				byte[] byteData = pAppDataAccess.GetEntryService().endGetDBList_APP(bSuccess, strMsg, request);
				if (!bSuccess.getValue()) {
					LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDialog.dlgDimss();
							ShowDialog.showMsgDlg(mContext, strMsg.getValue());
						}
					});
				} else {
					DataTable dtDataTable = new DataTable();
					Bin2DataStreamer binStreamer = new Bin2DataStreamer();
					try {
						binStreamer.initializeStreamer(byteData, StreamerInitialization.ReadFromBeginning);
						binStreamer.readDataTable("table", dtDataTable, true, true);
					} finally {
						binStreamer.finalizeStreamer();
					}
					getDbArray(dtDataTable);

					LoginActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							selectDb();
						}
					});
				}
			}

			@Override
			public void failed(AsyncRequest request, Exception exception) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mDialog.dlgDimss();
						ShowDialog.showMsgDlg(mContext, "账套获取失败，请检查后重新尝试！");
					}
				});
			}
		});
	}

	/**
	 * Wraps the table in a view and copies each row's DBNAME field into a new array. The index
	 * goes to the row equal to the saved account set, or stays 0. For rows A, B, C with B saved,
	 * wsDbList is [A, B, C] and the index is 1. An empty table gives an empty array with index 0.
	 */
	private void getDbArray(DataTable ADataTable) {
		DataTableView dvDataTable = new DataTableView(ADataTable);
		wsDbList = new String[dvDataTable.getCount()];
		iDBListIndex = 0;
		for (int i = 0; i < dvDataTable.getCount(); i++) {
			DataRow drDataRow = dvDataTable.getRow(i);
			wsDbList[i] = drDataRow.getField("DBNAME").toString();
			if (PubVarDefine.psDbName.equals(wsDbList[i])) {
				iDBListIndex = i;
			}
		}
	}
}
