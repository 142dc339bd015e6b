/*
 * Sends the MultiDbLoginService Login call in split form. beginLogin writes the user ID, password
 * and connection name as UTF-8 fields into a clone of the proxy message and passes it to
 * asyncDispatch. endLogin reads the Boolean result and a UserInfo record from the request's reply.
 * The user details come back through the caller's ReferenceType holder rather than the return
 * value. endLogin also copies the reply's client ID into the shared proxy message, which later
 * begin calls clone.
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
public class MultiDbLoginService_AsyncProxy extends AsyncProxy {

  {
	TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  public MultiDbLoginService_AsyncProxy() {
    super();
  }

  public MultiDbLoginService_AsyncProxy(URI aChannelUri) {
    super(aChannelUri);
  }

  public MultiDbLoginService_AsyncProxy(URI aChannelUri, String aInterfaceInstanceName) {
    super(aChannelUri, aInterfaceInstanceName);
  }

  public MultiDbLoginService_AsyncProxy(Message aProxyMessage, ClientChannel aProxyClientChannel) {
    super(aProxyMessage, aProxyClientChannel);
  }

  public MultiDbLoginService_AsyncProxy(Message aProxyMessage, ClientChannel aProxyClientChannel, String aInterfaceInstanceName) {
    super(aProxyMessage, aProxyClientChannel, aInterfaceInstanceName);
  }

  public String _getInterfaceName() {
    return "MultiDbLoginService";
  }

  public AsyncRequest beginLogin(String aUserID, String aPassword, String aConnectionName, boolean synchronous, IAsyncRequestCallback callback) {
    Message message = (Message)getProxyMessage().clone();
    message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "Login");
    message.writeUtf8String("aUserID", aUserID);
    message.writeUtf8String("aPassword", aPassword);
    message.writeUtf8String("aConnectionName", aConnectionName);
    message.finalizeMessage();
    return getProxyClientChannel().asyncDispatch(message, this, synchronous, callback);
  }

  /**
   * aUserInfo must not be null, since setValue is called on it. No finally block guards this
   * method: if a read throws, the holder, the shared client ID and the reply are all left as they
   * were.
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
