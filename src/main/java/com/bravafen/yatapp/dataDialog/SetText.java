/*
 * Callback that receives one string; SelDataDialog uses it to get text typed into EdtDlg.
 */
package com.bravafen.yatapp.dataDialog;

public interface SetText {
     void setText(String value);
}
