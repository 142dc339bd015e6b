/*
 * Callback contract for passing a changed field name and its new value.
 */
package com.bravafen.yatapp.ui.bill;

public interface ChangeDataRow {
    void ChangeData(String strRowName, Object objValue);
}
