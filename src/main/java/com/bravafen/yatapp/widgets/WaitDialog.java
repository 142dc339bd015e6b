/*
 * Keeps up to two non-cancelable waiting dialogs for one Context. dlg uses dlg_wait, and dlg2 uses
 * dlg_wait2 with a message TextView. Each is created on its method's first call and reused after
 * that, shown again only if hidden. dlgDimss closes whichever of the two is showing.
 */
package com.bravafen.yatapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravafen.yatapp.R;

public class WaitDialog {
    private Dialog dlg;
    private Dialog dlg2;
    private TextView tv2;
    private Context mContext;
    public WaitDialog( Context context ) {
        mContext = context;
    }
    /*等待框*/
    public void waitDlg(String msg){
        // Later calls reuse the same Dialog and only re-show it when it is hidden, so repeated
        // calls never stack dialogs.
        if(dlg != null ){
            if(!dlg.isShowing()){
                dlg.show();
            }
        }else{
            dlg = new Dialog(mContext,R.style.loading_dialog );
            dlg.setCancelable(false);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_wait, null);
            dlg.setContentView(view);
            dlg.show();
        }

    }
    /**
     * Each dialog is checked for null and isShowing, so this may be called before either dialog
     * exists or after both are closed.
     */
    public void dlgDimss(){
        if(dlg!=null&&dlg.isShowing()){
            dlg.dismiss();
        }
        if(dlg2!=null&&dlg2.isShowing()){
            dlg2.dismiss();
        }
    }

    public void waitDlg2(String msg){
        if(dlg2 != null ){
            // tv2 is assigned in the else branch when dlg2 is first built, so it is set whenever
            // dlg2 exists; the message is updated even if the dialog is already showing.
            tv2.setText(msg);
            if(!dlg2.isShowing()){
                dlg2.show();
            }
        }else{
            dlg2 = new Dialog(mContext,R.style.wait_dlg );
            dlg2.setCancelable(false);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dlg_wait2, null);
            tv2 =(TextView)view.findViewById(R.id.dlg_wait);
            tv2.setText(msg);
            dlg2.setContentView(view);
            dlg2.show();
        }

    }

}
