/*
 * Declares lookups for the available connection names and the default one.
 */
package com.mitanex.dataabstract.intf;

public interface IMultiDbLoginServiceV5 {
  StringArray GetConnectionNames();
  String GetDefaultConnectionName();

}
