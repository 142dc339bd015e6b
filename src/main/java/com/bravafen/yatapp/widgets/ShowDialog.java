/*
 * Builds non-cancelable message, confirm and text-input dialogs from the dlg_show and dlg_edit
 * layouts. Each static method inflates a fresh view, fills in the text, wires the buttons and
 * shows the dialog at once, returning nothing to the caller. A confirm click runs the supplied
 * callback first and dismisses afterwards, so the callback runs while the dialog is still on
 * screen. Because setCancelable(false) turns off back-key and outside-touch cancelling, these
 * dialogs close through their buttons. Results come back only through the nested DiaListener and
 * EditListener interfaces.
 */
package com.bravafen.yatapp.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravafen.yatapp.R;

public class ShowDialog {
    /*消息对话框*/
    public static void showMsgDlg(Context context, String msg){
        // The dialog is not cancelable and its dismiss button is hidden below, so the sure button
        // is the only way to close it.
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        dialog.setCancelable(false);
        // Inflating with a null parent means the layout root's own layout_* attributes are not
        // applied, so the dialog style and content decide the size.
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_show, null);
        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.dlg_show);
        tv.setText(msg);
        Button bt = (Button) view.findViewById(R.id.dialog_sure);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button bt2 = (Button) view.findViewById(R.id.dialog_dismiss);
        // dlg_show is shared with the two-button dialogs, so the single-button form hides the
        // dismiss button and the separator line between the two buttons.
        bt2.setVisibility(View.GONE);
        View viewline = view.findViewById(R.id.view_line);
        viewline.setVisibility(View.GONE);
        dialog.show();
    }

    /*消息提示框*/
    public  static void showSelDlg(Context context, String msg,
                                   final DiaListener diaListener){
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_show, null);
        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.dlg_show);
        tv.setText(msg);
        Button bt = (Button) view.findViewById(R.id.dialog_sure);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, so an exception thrown from diaSure skips the
                // dismiss and leaves the dialog open; a null listener fails only at click time,
                // not when the dialog is shown.
                diaListener.diaSure();
                dialog.dismiss();
            }
        });
        // Cancel closes the dialog without notifying the listener.
        Button bt2 = (Button) view.findViewById(R.id.dialog_dismiss);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*消息提示款2*/
    public  static void showSelDlg2(Context context, String msg,
                                    final DiaListener diaListener){
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_show, null);
        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.dlg_show);
        tv.setText(msg);
        Button bt = (Button) view.findViewById(R.id.dialog_sure);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diaListener.diaSure();
                dialog.dismiss();
            }
        });
        Button bt2 = (Button) view.findViewById(R.id.dialog_dismiss);
        // With dismiss hidden, the dialog can only close after diaSure has run.
        bt2.setVisibility(View.GONE);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*消息提示框2*/
    public static void showSelDlg(Context context, String msg,
                                  final DiaListener sureListener, final DiaListener disListener){
        // Same layout as the one-listener overload, but cancel also reports back through a second
        // DiaListener.
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_show, null);
        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.dlg_show);
        tv.setText(msg);
        Button bt = (Button) view.findViewById(R.id.dialog_sure);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureListener.diaSure();
                dialog.dismiss();
            }
        });
        Button bt2 = (Button) view.findViewById(R.id.dialog_dismiss);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel path reuses the same diaSure method, so one listener type serves both
                // buttons and the caller tells them apart by which object it passed.
                disListener.diaSure();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*带编辑框的提示框*/
    public  static void editDlg(Context context,String diaTitle,
                                final EditListener diaListener,int type){
        final Dialog dialog = new Dialog(context, R.style.wait_dlg);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_edit, null);
        dialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.dlg_title);
        tv.setText(diaTitle);
        final EditText et = (EditText) view.findViewById(R.id.dlg_edit);
        // The int is handed straight to setInputType, so callers pass android.text.InputType
        // flags, for example TYPE_CLASS_NUMBER for a numeric field.
        et.setInputType(type);
        Button bt = (Button) view.findViewById(R.id.dialog_sure);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at the moment of the click and passed on as typed, with no
                // trimming or checking.
                diaListener.diaSure(et.getText().toString());
                dialog.dismiss();
            }
        });
        Button bt2 = (Button) view.findViewById(R.id.dialog_dismiss);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*回调*/
    public interface DiaListener {
        /**
         * No-argument callback used both for confirm and, in the two-listener overload, for
         * cancel.
         */
        void diaSure();
    }

    /*编辑框回调：确定时传回输入的文字*/
    public interface EditListener {
        void diaSure(String text);
    }
}
