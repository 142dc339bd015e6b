/*
 * Sends SimpleLoginService's Login call in split form. beginLogin writes the user ID and password
 * as UTF-8 fields into a clone of the proxy message and hands it to asyncDispatch. endLogin reads
 * the Boolean "Result" and the "aUserInfo" record from the request's reply. Unlike the
 * multi-database login, no connection name is sent.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.AsyncProxy;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.AsyncRequest.IAsyncRequestCallback;
import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

@SuppressWarnings("all")
public class SimpleLoginService_AsyncProxy extends AsyncProxy {

  {
	TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  public SimpleLoginService_AsyncProxy() {
    super();
  }

  public SimpleLoginService_AsyncProxy(URI aChannelUri) {
    super(aChannelUri);
  }

  public SimpleLoginService_AsyncProxy(URI aChannelUri, String aInterfaceInstanceName) {
    super(aChannelUri, aInterfaceInstanceName);
  }

  public SimpleLoginService_AsyncProxy(Message aProxyMessage, ClientChannel aProxyClientChannel) {
    super(aProxyMessage, aProxyClientChannel);
  }

  public SimpleLoginService_AsyncProxy(Message aProxyMessage, ClientChannel aProxyClientChannel, String aInterfaceInstanceName) {
    super(aProxyMessage, aProxyClientChannel, aInterfaceInstanceName);
  }

  public String _getInterfaceName() {
    return "SimpleLoginService";
  }

  public AsyncRequest beginLogin(String aUserID, String aPassword, boolean synchronous, IAsyncRequestCallback callback) {
    Message message = (Message)getProxyMessage().clone();
    message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "Login");
    message.writeUtf8String("aUserID", aUserID);
    message.writeUtf8String("aPassword", aPassword);
    message.finalizeMessage();
    return getProxyClientChannel().asyncDispatch(message, this, synchronous, callback);
  }

  /**
   * Expects the AsyncRequest returned by beginLogin and a non-null holder. The holder is set
   * before the client ID is copied into the shared proxy message, and a throwing read skips both.
   * The reply is cleared last, after everything it holds has been read.
   */
  public synchronized Boolean endLogin(ReferenceType<UserInfo> aUserInfo, AsyncRequest asyncRequest) {
    Boolean result = null;
    Message responseMessage = asyncRequest.getProcessMessage();
    result = (Boolean)(responseMessage.readBoolean("Result"));
    UserInfo aUserInfoValue = (UserInfo)(responseMessage.readComplex("aUserInfo", UserInfo.class));
    aUserInfo.setValue(aUserInfoValue);
    synchronized(getProxyMessage()) {
      getProxyMessage().setClientID(responseMessage.getClientID());
    }
    responseMessage.clear();
    return result;
  }

}
