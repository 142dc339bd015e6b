/*
 * Callback through which SelValueDialog returns the CliType the user tapped.
 */
package com.bravafen.yatapp.dataDialog;

import com.bravafen.yatapp.bean.CliType;

public interface SetValue {
    void setValueText(CliType value);
}
