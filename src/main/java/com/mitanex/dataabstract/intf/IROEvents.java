/*
 * Declares the callback that receives a data-table change event.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.IEvents;

public interface IROEvents extends IEvents  {
  void OnDataTableChanged(OnDataTableChangedEvent aEvent);

}
