/*
 * Makes blocking calls to MultiDbLoginServiceV5's connection-listing operations, and through its
 * superclass MultiDbLoginService_Proxy also offers that class's Login. Each call clones the shared
 * proxy message, names the operation, sends it with dispatch, and reads the "Result" field back
 * from the same message object once dispatch returns. A finally block then copies the reply's
 * client ID into the shared message under a lock on it, and clears the clone, whether or not the
 * call threw.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

@SuppressWarnings("all")
public class MultiDbLoginServiceV5_Proxy extends MultiDbLoginService_Proxy implements IMultiDbLoginServiceV5 {

  {
	TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  public MultiDbLoginServiceV5_Proxy() {
    super();
  }

  public MultiDbLoginServiceV5_Proxy(URI aChannelUri) {
    super(aChannelUri);
  }

  public MultiDbLoginServiceV5_Proxy(URI aChannelUri, String aInterfaceInstanceName) {
    super(aChannelUri, aInterfaceInstanceName);
  }

  public MultiDbLoginServiceV5_Proxy(Message aProxyMessage, ClientChannel aProxyClientChannel) {
    super(aProxyMessage, aProxyClientChannel);
  }

  public MultiDbLoginServiceV5_Proxy(Message aProxyMessage, ClientChannel aProxyClientChannel, String aInterfaceInstanceName) {
    super(aProxyMessage, aProxyClientChannel, aInterfaceInstanceName);
  }

  public String _getInterfaceName() {
    return "MultiDbLoginServiceV5";
  }

  public StringArray GetConnectionNames() {
    StringArray result = null;
    StringArray aRESULT_;
    Message message = (Message)getProxyMessage().clone();
    message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "GetConnectionNames");
    try {
      message.finalizeMessage();
      getProxyClientChannel().dispatch(message);
      aRESULT_ = (StringArray)message.readArray("Result", StringArray.class);
    }
    finally {
      synchronized(getProxyMessage()) {
        getProxyMessage().setClientID(message.getClientID());
      }
      message.clear();
    }
    // Reached only when nothing in the try block threw, so aRESULT_ is always assigned here. On
    // failure, the exception leaves the method after the finally block has run.
    result = aRESULT_;
    return result;
  }

  public String GetDefaultConnectionName() {
    String result = null;
    String aRESULT_;
    Message message = (Message)getProxyMessage().clone();
    message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "GetDefaultConnectionName");
    try {
      message.finalizeMessage();
      getProxyClientChannel().dispatch(message);
      aRESULT_ = (String)message.readUtf8String("Result");
    }
    finally {
      synchronized(getProxyMessage()) {
        getProxyMessage().setClientID(message.getClientID());
      }
      message.clear();
    }
    // Same path as GetConnectionNames, but the result is read as a single UTF-8 string instead of
    // an array.
    result = aRESULT_;
    return result;
  }

}
