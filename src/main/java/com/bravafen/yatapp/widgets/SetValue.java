/*
 * Declares an empty public interface in the widgets package, without methods.
 */
package com.bravafen.yatapp.widgets;

public interface SetValue {
}
