/*
 * Client-side proxy for a remote Login call. It clones the shared proxy message, writes the user
 * ID and password into the copy, dispatches it over the client channel, then reads back a Boolean
 * result and a UserInfo. Every constructor hands its arguments to the base proxy and then
 * registers this package with TypeManager. After each call, whether it succeeded or failed, the
 * client ID from the copy is written back to the shared message under a lock, so later calls start
 * from it.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

public class SimpleLoginService_Proxy extends BaseLoginService_Proxy implements ISimpleLoginService    {

     public SimpleLoginService_Proxy() {
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     public SimpleLoginService_Proxy(Message withProxy, ClientChannel withClientChannel) {
          //init with IMessage and IClientChannel
          super(withProxy, withClientChannel);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     public SimpleLoginService_Proxy(Message withProxy, ClientChannel withClientChannel, String interfaceName) {
          //init with IMessage, IClientChannel and InterfaceName
          super(withProxy, withClientChannel, interfaceName);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     public SimpleLoginService_Proxy(URI ConnectionString) {
          super(ConnectionString);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");}

     public SimpleLoginService_Proxy(URI ConnectionString, String interfaceName) {
          super(ConnectionString, interfaceName);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }
     
     //Service method Login
     public Boolean Login(String aUserID, String aPassword, ReferenceType<UserInfo> aUserInfo) {
          // Any failure from writing, dispatching or reading is kept here and rethrown only after
          // the client ID has been copied back and the message cleared.
          Throwable _lastException = null;
          Throwable _clientIDException = null;


//prepare the message for the call
          Message _m_ = (Message)getProxyMessage().clone();


          // Each call fills its own clone, so the shared proxy message is never written with call
          // arguments. The request is addressed by the fixed "DataAbstract4" name, the active
          // interface name and the method name.
          _m_.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "Login");

          Boolean _jResult = null;
          try {
               _m_.writeUtf8String("aUserID", aUserID);
               _m_.writeUtf8String("aPassword", aPassword);

               // Must come after the last write and before dispatch, or the request goes out
               // incomplete.
               _m_.finalizeMessage();
               //send message
               this.getProxyClientChannel().dispatch(_m_);
               
               // retrieve the results
               
               
               _jResult = _m_.readBoolean("Result");
               // aUserInfo must not be null. If it is, the resulting exception is caught below and
               // rethrown like any other call failure.
               aUserInfo.setValue((UserInfo) _m_.readComplex("aUserInfo", UserInfo.class));
          }
          catch (Throwable ee) {
               _lastException = ee;
               _jResult = null;
          }
          // Other calls may clone the shared message at the same time, so the client ID is copied
          // back while holding its lock.
          synchronized (getProxyMessage()) {
               try {
                    this.getProxyMessage().setClientID(_m_.getClientID());
               }
               catch (Throwable ee) {
                    _clientIDException = ee;
               }
          }
          // A failure while copying the client ID wins over a call failure, and in that case the
          // clone is not cleared.
          if (_clientIDException != null) {
               throw rethrow(_clientIDException);
          }
          _m_.clear();
          if (_lastException != null) {
               throw rethrow(_lastException);
          }
          return _jResult;
               
     }

     public String _getInterfaceName() {
          return "SimpleLoginService";
     }

     // Rethrows the original throwable unchanged, without declaring it
     @SuppressWarnings("unchecked")
     private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
          // Generic erasure lets a checked throwable pass through unchanged. The RuntimeException
          // return type lets callers write "throw rethrow(...)", so the compiler sees that the
          // path ends there.
          throw (T) thrown;
     }

}
