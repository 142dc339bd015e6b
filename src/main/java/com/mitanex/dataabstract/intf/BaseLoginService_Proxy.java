/*
 * Client proxy for the login service. Each service method clones the proxy's message, sets it up
 * as a request that names the active interface and the method, and writes its arguments. It then
 * passes the message to call, which dispatches it over the client channel and can read back a
 * Boolean result. All five constructors set the package that TypeManager uses for types.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.Proxy;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

public class BaseLoginService_Proxy extends Proxy implements IBaseLoginService {

     public BaseLoginService_Proxy() {
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     public BaseLoginService_Proxy(Message withProxy, ClientChannel withClientChannel) {
          super(withProxy, withClientChannel);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     public BaseLoginService_Proxy(Message withProxy, ClientChannel withClientChannel, String interfaceName) {
          super(withProxy, withClientChannel, interfaceName);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     public BaseLoginService_Proxy(URI ConnectionString) {
          super(ConnectionString);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     public BaseLoginService_Proxy(URI ConnectionString, String interfaceName) {
          super(ConnectionString, interfaceName);
          TypeManager.setPackage("com.mitanex.dataabstract.intf");
     }

     //Service method LoginEx
     public Boolean LoginEx(String loginInfo) {
          // Each call fills its own clone of the proxy message, and call copies only the client ID
          // back to the original.
          Message _m_ = (Message)getProxyMessage().clone();
          _m_.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "LoginEx");
          _m_.writeUtf8String("aLoginInfo", loginInfo);
          // Passing true makes call read the Boolean field named Result after dispatch.
          return (Boolean) call(_m_, true);
     }

     //Service method Logout
     public void Logout() {
          Message _m_ = (Message)getProxyMessage().clone();
          _m_.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(), "Logout");
          // Logout has no result, so call skips the read and returns null.
          call(_m_, false);
     }

     public String _getInterfaceName() {
          return "BaseLoginService";
     }

     // Sends the message and reads its Boolean result; as in the other proxies the client ID is
     // copied back and the message cleared before a failure is rethrown.
     private Object call(Message _m_, boolean aHasResult) {
          Throwable _lastException = null;
          Boolean _jResult = null;
          try {
               _m_.finalizeMessage();
               this.getProxyClientChannel().dispatch(_m_);
               // Only methods with a result read the Result field from the answered message.
               if (aHasResult)
                    _jResult = _m_.readBoolean("Result");
          }
          catch (Throwable ee) {
               // The failure, whether from finalizing, dispatch or the read, is held so that the
               // client ID copy and the clear still run before it is rethrown.
               _lastException = ee;
          }
          // Locking the shared proxy message stops calls on other threads from interleaving their
          // client ID updates on it.
          synchronized (getProxyMessage()) {
               this.getProxyMessage().setClientID(_m_.getClientID());
          }
          _m_.clear();
          if (_lastException != null) {
               throw rethrow(_lastException);
          }
          return _jResult;
     }

     // Rethrows the original throwable unchanged, without declaring it
     @SuppressWarnings("unchecked")
     private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
          throw (T) thrown;
     }
}
