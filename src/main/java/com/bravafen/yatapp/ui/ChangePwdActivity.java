/*
 * Lets the logged-in user change their password. changepassword reads the three fields that
 * initView filled in during onCreate. It stops early in demo mode, when the two new entries
 * differ, or when the new password is empty and a parameter requires one. Otherwise, if the
 * network is up, it starts an asynchronous update request with the user's session and id. The
 * callbacks post every result toast through runOnUiThread, showing success, the server's message,
 * or a network-failure message.
 */
package com.bravafen.yatapp.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.base.BaseActivity;
import com.bravafen.yatapp.srvlib.TUserItem;
import com.bravafen.yatapp.tool.NetUtil;
import com.bravafen.yatapp.utils.ClientUntils;
import com.bravafen.yatapp.utils.PubDbFunc;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity {
    /**
     * Old password, new password and its repeat; changepassword reads all three.
     */
    private EditText oldpassword,newpassword,newpassword2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepwd);
        // initView runs in onCreate, so the three fields are set before any click can reach
        // changepassword.
        initView();
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolBarTitle.setText("修改密码");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.tb_back);
        // The title goes into the custom toolbar_title TextView, so the action bar's own title is
        // hidden to avoid showing it twice.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

    }
    private void initView() {
        oldpassword = (EditText) findViewById(R.id.edt_oldpassword);
        newpassword = (EditText) findViewById(R.id.edt_newpassword);
        newpassword2 = (EditText) findViewById(R.id.edt_newpassword2);
    }

    /**
     * Takes the clicked View as its parameter but never uses it.
     */
    public void changepassword(View v){
        // Demo mode is checked before any field is read, so nothing is validated or sent for a
        // demo account.
        if(PubVarDefine.pbDemo){
            Toast.makeText(mContext,"演示账号不能修改密码",Toast.LENGTH_SHORT).show();
            return;
        }
        String oldpassStr = oldpassword.getText().toString();
        final String newpassStr = newpassword.getText().toString();
        String newpassStr2 = newpassword2.getText().toString();
        // The stored user item supplies the session id and user id passed to beginUpdateUm.
        TUserItem username = AppDataAccess.getInstance().fUseritem.getValue();
        //确认两次输入的新密码是否一致
        if(!newpassStr.equals(newpassStr2)){
            Toast.makeText(this,"两次密码输入不一致。",Toast.LENGTH_SHORT).show();
            return;
        }
        //操作员登录密码不能为空
        boolean wbNotNull = PubDbFunc.getParamBooolean(pAppDataAccess.fdtParam, "操作员登录密码不能为空", false);
        if(newpassStr.equals("") && wbNotNull){
            Toast.makeText(this,"操作员登录密码不能为空。",Toast.LENGTH_SHORT).show();
            return;
        }
        //更改密码
        if (NetUtil.checkNetWork(mContext))
        {
            ClientUntils.CheckClientChannelDB(mContext, "应用中心连接异常，密码修改失败。");
            // The request is asynchronous; the arguments after the user id are the database name,
            // the old password and the new password.
            pAppDataAccess.GetEntryService().beginUpdateUm(
                    username.getSessionId(),
                    username.getUserId(),//用户名(用户编号)
                    PubVarDefine.psDbName,//数据库名
                    oldpassStr,//旧密码
                    newpassStr,//新密码
                    true,
                    new AsyncRequest.IAsyncRequestCallback() {//回掉返回
                        @Override
                        public void completed(final AsyncRequest asyncRequest) {
                            // These holders work as out parameters that endUpdateUm fills; they
                            // are final so the inner Runnable can read strMsg.
                            final ReferenceType<String> strMsg = new ReferenceType<String>();
                            final ReferenceType<Integer> iTag = new ReferenceType<Integer>();
                            // endUpdateUm decides the outcome: true shows the success toast, false
                            // shows the message it placed in strMsg.
                            if(pAppDataAccess.GetEntryService().endUpdateUm(strMsg, iTag, asyncRequest)){//返回true时
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,"密码修改成功。",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{//返回false时
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mContext,strMsg.getValue(),Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                        @Override
                        public void failed(AsyncRequest asyncRequest, Exception e) {
                            // On a transport failure the user is told the password was not changed
                            // and the error is logged.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(mContext,"密码修改失败，请检查网络后重试。",Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.d("TAG_pass",e.getMessage());
                        }
                    });
        }else {
            // With no network no request is made and only this toast is shown.
            Toast.makeText(mContext,"网络连接异常，请检查后重试！",Toast.LENGTH_SHORT).show();
        }

    }

}
