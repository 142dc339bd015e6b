/*
 * Calls the two connection-listing operations of MultiDbLoginServiceV5 in split form. A begin
 * method builds a request from a clone of the proxy's message and hands it to the client channel's
 * asyncDispatch. The end method then reads the reply from the AsyncRequest that begin returned.
 * The proxy message is state shared between calls: each end method copies the reply's client ID
 * back into it under a lock on that message, and later begin calls clone that same message.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.AsyncProxy;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.AsyncRequest.IAsyncRequestCallback;
import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

@SuppressWarnings("all")
public class MultiDbLoginServiceV5_AsyncProxy extends AsyncProxy {

  {
	// Runs on each construction, after the superclass constructor returns. setPackage is called on
	// the TypeManager class itself, so it sets the package for every user of that class, not just
	// this proxy.
	TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  public MultiDbLoginServiceV5_AsyncProxy() {
    super();
  }

  public MultiDbLoginServiceV5_AsyncProxy(URI aChannelUri) {
    super(aChannelUri);
  }

  public MultiDbLoginServiceV5_AsyncProxy(URI aChannelUri, String aInterfaceInstanceName) {
    super(aChannelUri, aInterfaceInstanceName);
  }

  public MultiDbLoginServiceV5_AsyncProxy(Message aProxyMessage, ClientChannel aProxyClientChannel) {
    super(aProxyMessage, aProxyClientChannel);
  }

  public MultiDbLoginServiceV5_AsyncProxy(Message aProxyMessage, ClientChannel aProxyClientChannel, String aInterfaceInstanceName) {
    super(aProxyMessage, aProxyClientChannel, aInterfaceInstanceName);
  }

  public String _getInterfaceName() {
    return "MultiDbLoginServiceV5";
  }

  public AsyncRequest beginGetConnectionNames(boolean synchronous, IAsyncRequestCallback callback) {
    Message message = (Message)getProxyMessage().clone();
    message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "GetConnectionNames");
    message.finalizeMessage();
    // The synchronous flag and the callback pass straight to asyncDispatch, along with this proxy.
    return getProxyClientChannel().asyncDispatch(message, this, synchronous, callback);
  }

  /**
   * Synchronized on the proxy, so two end calls on the same proxy never interleave. The result is
   * read before clear() runs, because the reply is emptied afterwards.
   */
  public synchronized StringArray endGetConnectionNames(AsyncRequest asyncRequest) {
    StringArray result = null;
    Message responseMessage = asyncRequest.getProcessMessage();
    result = (StringArray)(responseMessage.readArray("Result", StringArray.class));
    synchronized(getProxyMessage()) {
      getProxyMessage().setClientID(responseMessage.getClientID());
    }
    responseMessage.clear();
    return result;
  }

  public AsyncRequest beginGetDefaultConnectionName(boolean synchronous, IAsyncRequestCallback callback) {
    Message message = (Message)getProxyMessage().clone();
    message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "GetDefaultConnectionName");
    message.finalizeMessage();
    return getProxyClientChannel().asyncDispatch(message, this, synchronous, callback);
  }

  public synchronized String endGetDefaultConnectionName(AsyncRequest asyncRequest) {
    String result = null;
    Message responseMessage = asyncRequest.getProcessMessage();
    result = (String)(responseMessage.readUtf8String("Result"));
    synchronized(getProxyMessage()) {
      getProxyMessage().setClientID(responseMessage.getClientID());
    }
    responseMessage.clear();
    return result;
  }

}
