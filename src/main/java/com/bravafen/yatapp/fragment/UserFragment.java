/*
 * Shows the signed-in user's account details and a menu of account actions. initView reads the
 * user from AppDataAccess and chooses label text from global PubVarDefine flags in this order:
 * demo, dynamic account, cloud, otherwise plain. It then routes every menu row's click to onClick.
 * onClick opens other activities directly, or asks for confirmation before exiting, clearing the
 * local goods table, or downloading fresh goods data through getGoodsDB. Those last two flows
 * share mDialog as a busy indicator and dismiss it when they finish. onActivityResult handles one
 * request code by loading a picked image into the head view.
 */
package com.bravafen.yatapp.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.db.DBManager2;
import com.bravafen.yatapp.srvlib.TUserItem;
import com.bravafen.yatapp.tool.DataTools;
import com.bravafen.yatapp.ui.AboutActivity;
import com.bravafen.yatapp.ui.ChangePwdActivity;
import com.bravafen.yatapp.ui.SetActivity;
import com.bravafen.yatapp.ui.BravafenActivity;
import com.bravafen.yatapp.utils.ClientUntils;
import com.bravafen.yatapp.utils.SharedPreferencesUtils;
import com.bravafen.yatapp.widgets.ShowDialog;
import com.bravafen.yatapp.widgets.WaitDialog;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class UserFragment extends Fragment implements View.OnClickListener {
    private View wView;
    private TextView tvUstrName, tvUserNO, tvDbName,tvSet;
    private ImageView ivHead;
    /**
     * Read once in initView; later changes to the user in AppDataAccess are not reflected in the
     * labels.
     */
    private TUserItem wUser;
    private Context wContext;
    /**
     * Assigned only when the user confirms clearing the cache.
     */
    private DBManager2 db2;
    /**
     * Shared busy dialog: the update flow shows it and getGoodsDB's callbacks dismiss it, while
     * the clear flow shows and dismisses it itself.
     */
    private WaitDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        wView = inflater.inflate(R.layout.fragment_user, container, false);
        wContext = getActivity();
        initView();
        return wView;
    }

    private void initView() {
        wUser = AppDataAccess.getInstance().fUseritem.getValue();
        tvUstrName = (TextView) wView.findViewById(R.id.tvname);
        // These defaults are written first; the mode branches below and the demo block further
        // down may overwrite them.
        tvUstrName.setText("操作员：" + wUser.getUserName());
        tvUserNO = (TextView) wView.findViewById(R.id.tvmsg);
        tvUserNO.setText("编码：" + wUser.getUserNo());
        TextView tvDate = (TextView) wView.findViewById(R.id.tv_date);
        // Only the first matching mode applies, so demo wins over dynamic, and dynamic wins over
        // cloud.
        if (PubVarDefine.pbDemo) {
            tvUstrName.setText("操作员：" + wUser.getUserName());
            tvUserNO.setText("编码：" + wUser.getUserNo());
        } else if (PubVarDefine.pbDyna) {
            tvUstrName.setText("解析账号：" + PubVarDefine.psDynaUser);
            // The service period row is made visible only for dynamic and cloud accounts; in other
            // modes it keeps its layout visibility.
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText("服务期：" + PubVarDefine.psDynaBeginD + "至" + PubVarDefine.psDynaEndD);
            tvUserNO.setText("操作员：" + wUser.getUserName() + "(" + wUser.getUserNo() + ")");
        }else if(PubVarDefine.piIsCloud==1){
            tvUstrName.setText("通行证：" + PubVarDefine.psDynaUser);
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText("服务期：" + PubVarDefine.psDynaBeginD + "至" + PubVarDefine.psDynaEndD);
            tvUserNO.setText("操作员：" + wUser.getUserName() + "(" + wUser.getUserNo() + ")");
        } else {
            tvUstrName.setText("操作员：" + wUser.getUserName());
            tvUserNO.setText("编码：" + wUser.getUserNo());

        }
        tvDbName = (TextView) wView.findViewById(R.id.tv_dbname);
        // Only the label prefix depends on the cloud flag; both branches show psDbName.
        if(PubVarDefine.piIsCloud==1) {
            tvDbName.setText("云账套：" + PubVarDefine.psDbName);
        }else{
            tvDbName.setText("账套：" + PubVarDefine.psDbName);
        }
        ivHead = (ImageView) wView.findViewById(R.id.head);
        tvSet = (TextView) wView.findViewById(R.id.txt_set);
        // For FMS the settings row is hidden, so its listener below never fires.
        if(PubVarDefine.psAppName.equals("FMS")){
            tvSet.setVisibility(View.GONE);
        }
        // Runs after the database label is set, so in demo mode all three labels end up with fixed
        // demo text.
        if (PubVarDefine.pbDemo) {
            tvUstrName.setText("操作员：系统管理员");
            tvUserNO.setText("编码：admin");

            tvDbName.setText("账套：演示试用账套");
        }
        // All rows share this fragment as listener, and onClick tells them apart by view id.
        wView.findViewById(R.id.txt_exit).setOnClickListener(this);
        wView.findViewById(R.id.txt_version).setOnClickListener(this);
        wView.findViewById(R.id.txt_bravafen).setOnClickListener(this);
        wView.findViewById(R.id.txt_clearDB).setOnClickListener(this);
        wView.findViewById(R.id.txt_updateDB).setOnClickListener(this);
        wView.findViewById(R.id.txt_set).setOnClickListener(this);
        wView.findViewById(R.id.txt_changepassword).setOnClickListener(this);
        mDialog = new WaitDialog(wContext);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the in-app web page activity, passing its address and title as the kdurl and
            // name extras.
            case R.id.txt_bravafen:
                Intent intent = new Intent(wContext, BravafenActivity.class);
                intent.putExtra("kdurl", "http://m.vendor.example/");
                intent.putExtra("name", "示例软件官网");
                startActivity(intent);
                break;
            case R.id.txt_changepassword:
                Intent intent1=new Intent(wContext, ChangePwdActivity.class);
                startActivity(intent1);
                break;
            case R.id.txt_updateDB:
                // The channel check runs as soon as the row is tapped, before the user confirms or
                // cancels.
                ClientUntils.CheckClientChannel(wContext, mDialog);
                ShowDialog.DiaListener listener2 = new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        // The wait dialog stays up until one of getGoodsDB's callbacks dismisses
                        // it on the UI thread.
                        mDialog.waitDlg2("正在更新数据");
                        getGoodsDB();
                    }


                };
                ShowDialog.showSelDlg(wContext, "您确定要更新数据吗？",
                        listener2);
                break;
            case R.id.txt_clearDB:
                ShowDialog.DiaListener listener = new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        mDialog.waitDlg2("正在清空数据。");
                        // Deletes every goodsitem row synchronously, then resets psGoodsVer, the
                        // version value that getGoodsDB sends on the next update.
                        db2 = DBManager2.getInstance(wContext, PubVarDefine.psSqlDbFile);
                        db2.getSqlDataBase().execSQL("delete  from goodsitem");
                        PubVarDefine.psGoodsVer = "";
                        mDialog.dlgDimss();
                        Toast.makeText(wContext, "清理完毕", Toast.LENGTH_SHORT).show();
                    }


                };
                ShowDialog.showSelDlg(wContext, "您确定要清空本机缓存吗？（清空本机上的所有商品数据）",
                        listener);
                break;
            case R.id.txt_version:
                Intent intent12 = new Intent(wContext, AboutActivity.class);
                startActivity(intent12);
                break;
            case R.id.txt_set:
                Intent intent13 = new Intent(wContext, SetActivity.class);
                startActivity(intent13);
                break;
            case R.id.txt_exit:
                ShowDialog.DiaListener listener1 = new ShowDialog.DiaListener() {
                    @Override
                    public void diaSure() {
                        // Signs out through AppDataAccess before closing the host activity.
                        AppDataAccess.getInstance().EntryOut();
                        getActivity().finish();
                    }

                };
                ShowDialog.showSelDlg(wContext, "您确定要退出当前应用吗？",
                        listener1);
                break;
        }
    }

    /**
     * Uses a begin/end asynchronous pair: beginGetGoodsDb_App sends the database name and current
     * goods version, and the completed callback must call endGetGoodsDb_App with the same request
     * to collect the result.
     */
    private void getGoodsDB() {
        AppDataAccess
                .getInstance()
                .GetBDService()
                .beginGetGoodsDb_App(
                        PubVarDefine.psDbName,
                        PubVarDefine.psGoodsVer,
                        true, new AsyncRequest.IAsyncRequestCallback() {
                            @Override
                            public void completed(AsyncRequest arg0) {
                                // These out-parameters are filled by endGetGoodsDb_App with the
                                // success flag, the new version and a message.
                                ReferenceType<Boolean> bRefSuccess = new ReferenceType<Boolean>();
                                ReferenceType<String> strRefVerFlag = new ReferenceType<String>();
                                ReferenceType<String> strRefMsg = new ReferenceType<String>();
                                byte[] byteData = AppDataAccess
                                        .getInstance()
                                        .GetBDService()
                                        .endGetGoodsDb_App(strRefVerFlag, bRefSuccess, strRefMsg, arg0);
                                if (bRefSuccess.getValue()) {
                                    // A successful reply with an empty byte array leaves the
                                    // database file untouched but still records the new version.
                                    // For example, zero bytes with version flag v2 only updates
                                    // the stored version to v2.
                                    if (byteData.length > 0) {
                                        DataTools.getFileFromBytes(byteData, PubVarDefine.psSqlDbFile);
                                    }
                                    // The version is kept in memory and also saved under
                                    // SysParam/goodsver so it outlasts the process.
                                    PubVarDefine.psGoodsVer = strRefVerFlag.getValue();
                                    SharedPreferencesUtils mSharedPreferencesUtils = new SharedPreferencesUtils();
                                    mSharedPreferencesUtils.saveString(wContext, "SysParam",
                                            "goodsver", PubVarDefine.psGoodsVer);
                                }
                                // Final copies are needed so the Runnable can capture the result
                                // values.
                                final boolean bOk = bRefSuccess.getValue();
                                final String sMsg = strRefMsg.getValue();
                                ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        // On failure the server's message is shown as the toast
                                        // text.
                                        mDialog.dlgDimss();
                                        if (bOk) {
                                            Toast.makeText(wContext, "数据更新完毕", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(wContext, sMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void failed(AsyncRequest arg0, Exception arg1) {
                                ((FragmentActivity) wContext).runOnUiThread(new Runnable() {
                                    public void run() {
                                        mDialog.dlgDimss();
                                        Toast.makeText(wContext, "商品信息更新失败，请检查后重试！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 500 is handled. Its result is a content URI, which is opened through
        // the ContentResolver and decoded into the head image.
        switch (requestCode) {
            case 500:
                Uri uri = data.getData();
                InputStream inputStream = null;
                try {
                    inputStream = wContext.getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    // The exception is only printed; decoding below still runs with a null stream.
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                ivHead.setImageBitmap(bitmap);
                break;
        }
        // The superclass call is made for every request code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
