/*
 * Contract for a login service: LoginEx takes a login string and returns a Boolean, and Logout
 * ends the session.
 */
package com.mitanex.dataabstract.intf;

public interface IBaseLoginService {
  Boolean LoginEx(String loginInfo);
  void Logout();
}
