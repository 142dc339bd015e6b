/*
 * Chooses which stored value of a field a row read returns.
 */
package com.mitanex.dataabstract.data;

public enum DataRowVersion {
    Original,
    Current,
    Proposed,
    Default;
}
