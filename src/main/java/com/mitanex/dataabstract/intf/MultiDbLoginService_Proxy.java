/*
 * Makes the blocking Login call of MultiDbLoginService, adding the connection name to the
 * credentials sent. It clones the shared proxy message, writes aUserID, aPassword and
 * aConnectionName, and dispatches the message. It then reads the Boolean "Result" and the
 * "aUserInfo" record back from the same message object.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

@SuppressWarnings("all")
public class MultiDbLoginService_Proxy extends BaseLoginService_Proxy implements IMultiDbLoginService {

  {
	TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  public MultiDbLoginService_Proxy() {
    super();
  }

  public MultiDbLoginService_Proxy(URI aChannelUri) {
    super(aChannelUri);
  }

  public MultiDbLoginService_Proxy(URI aChannelUri, String aInterfaceInstanceName) {
    super(aChannelUri, aInterfaceInstanceName);
  }

  public MultiDbLoginService_Proxy(Message aProxyMessage, ClientChannel aProxyClientChannel) {
    super(aProxyMessage, aProxyClientChannel);
  }

  public MultiDbLoginService_Proxy(Message aProxyMessage, ClientChannel aProxyClientChannel, String aInterfaceInstanceName) {
    super(aProxyMessage, aProxyClientChannel, aInterfaceInstanceName);
  }

  public String _getInterfaceName() {
    return "MultiDbLoginService";
  }

  public Boolean Login(String aUserID, String aPassword, String aConnectionName, ReferenceType<UserInfo> aUserInfo) {
    Boolean result = null;
    Boolean aLogin;
    UserInfo aUserInfoValue;
    Message message = (Message)getProxyMessage().clone();
    message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "Login");
    try {
      message.writeUtf8String("aUserID", aUserID);
      message.writeUtf8String("aPassword", aPassword);
      message.writeUtf8String("aConnectionName", aConnectionName);
      message.finalizeMessage();
      getProxyClientChannel().dispatch(message);
      aLogin = (Boolean)message.readBoolean("Result");
      aUserInfoValue = (UserInfo)message.readComplex("aUserInfo", UserInfo.class);
    }
    finally {
      synchronized(getProxyMessage()) {
        getProxyMessage().setClientID(message.getClientID());
      }
      message.clear();
    }
    // The holder is filled only after the finally block, and only on success, so a failed call
    // leaves the holder's old value. A null holder fails here, after the message has already been
    // cleared.
    result = aLogin;
    aUserInfo.setValue(aUserInfoValue);
    return result;
  }

}
