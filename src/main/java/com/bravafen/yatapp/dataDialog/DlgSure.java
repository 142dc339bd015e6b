/*
 * Confirm callback; CurrencyDlg calls selectSure only after its row saves.
 */
package com.bravafen.yatapp.dataDialog;

public interface DlgSure {
	void selectSure();
}
