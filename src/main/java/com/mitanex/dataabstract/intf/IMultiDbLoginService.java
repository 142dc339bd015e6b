/*
 * Declares a login that also names the connection, returning user details through a holder.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ReferenceType;

public interface IMultiDbLoginService  {
  Boolean Login(String aUserID, String aPassword, String aConnectionName, ReferenceType<UserInfo> aUserInfo);

}
