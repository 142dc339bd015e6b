/*
 * Declares a user-ID and password login that returns user details through a holder.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ReferenceType;

public interface ISimpleLoginService  {
  Boolean Login(String aUserID, String aPassword, ReferenceType<UserInfo> aUserInfo);

}
