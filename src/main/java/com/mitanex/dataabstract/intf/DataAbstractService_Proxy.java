/*
 * Client-side proxy that turns each IDataAbstractService call into a request message, sends it
 * over a client channel and returns the decoded reply. Every remote method follows one sequence:
 * clone the proxy's stored message, initialize it as a request for that operation, write the
 * arguments in parameter order, finalize, dispatch and read the named "Result" field. Afterwards
 * the client ID from the reply is copied back into the shared proxy message under its lock, so
 * later calls carry it. Failures are held until that copy is done and are then rethrown unchanged.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.Proxy;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

public class DataAbstractService_Proxy extends Proxy implements IDataAbstractService {

  /**
   * Every constructor calls TypeManager.setPackage with this package's namespace, so that setup
   * happens whichever way the proxy is built.
   */
  public DataAbstractService_Proxy() {
    TypeManager.setPackage(Defines.TargetNamespace);
  }

  public DataAbstractService_Proxy(Message aMessage, ClientChannel aChannel) {
    super(aMessage, aChannel);
    TypeManager.setPackage(Defines.TargetNamespace);
  }

  public DataAbstractService_Proxy(Message aMessage, ClientChannel aChannel, String aActiveInterfaceName) {
    super(aMessage, aChannel, aActiveInterfaceName);
    TypeManager.setPackage(Defines.TargetNamespace);
  }

  public DataAbstractService_Proxy(URI aUri) {
    super(aUri);
    TypeManager.setPackage(Defines.TargetNamespace);
  }

  public DataAbstractService_Proxy(URI aUri, String aActiveInterfaceName) {
    super(aUri, aActiveInterfaceName);
    TypeManager.setPackage(Defines.TargetNamespace);
  }

  @Override
  public String _getInterfaceName() {
    return "DataAbstractService";
  }

  /**
   * Sends "ExecuteCommand" with the command name and its parameter array, then reads the Int32
   * "Result" field as an Integer. This is the template for every remote method below: the request
   * is built on a clone, so concurrent calls do not write into one another's payloads. Only the
   * client-ID copy touches the shared message.
   */
  public Integer ExecuteCommand(String aCommandName, DataParameterArray aParameterArray){
    // The clone is taken before initializeAsRequestMessage, so the stored proxy message is never
    // turned into a request itself.
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"ExecuteCommand");
    // The two holders keep separate a failure during the exchange and a failure while copying the
    // client ID back, so both can be handled after the lock is released.
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    Integer _Result = null;
    try {
      _Message.writeUtf8String("aCommandName", aCommandName);
      _Message.writeArray("aParameterArray", aParameterArray);
      _Message.finalizeMessage();
      // dispatch sends the finalized request, and the reply is read from the same Message object
      // afterwards, so the read must come after this call.
      getProxyClientChannel().dispatch(_Message);
      _Result = (Integer)_Message.readInt32("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    // The copy runs even when the exchange failed, because a client ID returned before the failure
    // should still reach later calls. The lock keeps concurrent calls from updating the shared
    // message at the same moment.
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    // A client-ID failure is thrown first and takes precedence over any exchange failure, and
    // clear() is not reached in that case.
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    // clear() runs before the exchange failure is rethrown, so on this path the clone is emptied
    // whether or not the call succeeded.
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Like ExecuteCommand, but the server also returns an output parameter array that is handed back
   * through the caller's holder.
   */
  public Integer ExecuteCommandEx(String aCommandName, DataParameterArray aInputParameters, ReferenceType<DataParameterArray> aOutputParameters){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"ExecuteCommandEx");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    Integer _Result = null;
    try {
      _Message.writeUtf8String("aCommandName", aCommandName);
      _Message.writeArray("aInputParameters", aInputParameters);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (Integer)_Message.readInt32("Result");
      // The holder is only set if dispatch and the Result read succeeded; otherwise it keeps its
      // old value. A null holder raises a NullPointerException here, which is caught and rethrown
      // like any other exchange failure.
      aOutputParameters.setValue((DataParameterArray)_Message.readArray("aOutputParameters",DataParameterArray.class));
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Sends the array of command names and returns the schema text from the UTF-8 "Result" field.
   */
  public String GetCommandSchema(StringArray aCommandNameArray){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"GetCommandSchema");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    String _Result = null;
    try {
      _Message.writeArray("aCommandNameArray", aCommandNameArray);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (String)_Message.readUtf8String("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Sends table names with their per-table request info, and returns the binary "Result" as a byte
   * array without interpreting it.
   */
  public byte[] GetData(StringArray aTableNameArray, TableRequestInfoArray aTableRequestInfoArray){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"GetData");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    byte[] _Result = null;
    try {
      _Message.writeArray("aTableNameArray", aTableNameArray);
      _Message.writeArray("aTableRequestInfoArray", aTableRequestInfoArray);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (byte[])_Message.readBinary("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * The single string argument is sent as one UTF-8 field, and the reply is read back as UTF-8
   * text.
   */
  public String GetDatasetScripts(String DatasetNames){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"GetDatasetScripts");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    String _Result = null;
    try {
      _Message.writeUtf8String("DatasetNames", DatasetNames);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (String)_Message.readUtf8String("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Sends one filter string and returns the schema text from the reply.
   */
  public String GetSchema(String aFilter){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"GetSchema");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    String _Result = null;
    try {
      _Message.writeUtf8String("aFilter", aFilter);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (String)_Message.readUtf8String("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Same shape as GetCommandSchema, but sends table names under the "aTableNameArray" field.
   */
  public String GetTableSchema(StringArray aTableNameArray){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"GetTableSchema");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    String _Result = null;
    try {
      _Message.writeArray("aTableNameArray", aTableNameArray);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (String)_Message.readUtf8String("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * No Result field is read, so after dispatch the only work left is copying the client ID back
   * and clearing the message.
   */
  public void RegisterForDataChangeNotification(String aTableName){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"RegisterForDataChangeNotification");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    try {
      _Message.writeUtf8String("aTableName", aTableName);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
  }

  /**
   * Sends raw SQL text and returns the Int32 Result as an Integer.
   */
  public Integer SQLExecuteCommand(String aSQLText){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"SQLExecuteCommand");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    Integer _Result = null;
    try {
      _Message.writeUtf8String("aSQLText", aSQLText);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (Integer)_Message.readInt32("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Adds a second string after the SQL text, written with writeWideString rather than UTF-8.
   */
  public Integer SQLExecuteCommandEx(String aSQLText, String aDynamicWhereXML){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"SQLExecuteCommandEx");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    Integer _Result = null;
    try {
      _Message.writeUtf8String("aSQLText", aSQLText);
      _Message.writeWideString("aDynamicWhereXML", aDynamicWhereXML);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (Integer)_Message.readInt32("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Writes the SQL text, the boolean flag and the Int32 record limit in that order, then returns
   * the binary Result.
   */
  public byte[] SQLGetData(String aSQLText, Boolean aIncludeSchema, Integer aMaxRecords){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"SQLGetData");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    byte[] _Result = null;
    try {
      _Message.writeUtf8String("aSQLText", aSQLText);
      _Message.writeBoolean("aIncludeSchema", aIncludeSchema);
      _Message.writeInt32("aMaxRecords", aMaxRecords);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (byte[])_Message.readBinary("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Same as SQLGetData, with the wide-string where XML written last.
   */
  public byte[] SQLGetDataEx(String aSQLText, Boolean aIncludeSchema, Integer aMaxRecords, String aDynamicWhereXML){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"SQLGetDataEx");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    byte[] _Result = null;
    try {
      _Message.writeUtf8String("aSQLText", aSQLText);
      _Message.writeBoolean("aIncludeSchema", aIncludeSchema);
      _Message.writeInt32("aMaxRecords", aMaxRecords);
      _Message.writeWideString("aDynamicWhereXML", aDynamicWhereXML);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (byte[])_Message.readBinary("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  /**
   * Mirror of RegisterForDataChangeNotification under the other operation name. No result is read.
   */
  public void UnregisterForDataChangeNotification(String aTableName){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"UnregisterForDataChangeNotification");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    try {
      _Message.writeUtf8String("aTableName", aTableName);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
  }

  /**
   * Sends the caller's delta bytes as a binary field and returns the server's binary reply
   * unchanged.
   */
  public byte[] UpdateData(byte[] aDelta){
    Message _Message = (Message)getProxyMessage().clone();
    _Message.initializeAsRequestMessage("DataAbstract4", _getActiveInterfaceName(),"UpdateData");
    Throwable _Exception = null;
    Throwable _ClientIDException = null;
    byte[] _Result = null;
    try {
      _Message.writeBinary("aDelta", aDelta);
      _Message.finalizeMessage();
      getProxyClientChannel().dispatch(_Message);
      _Result = (byte[])_Message.readBinary("Result");
    } catch(Throwable E) {
      _Exception = E;
    }
    synchronized(getProxyMessage()) {
      try {
        getProxyMessage().setClientID(_Message.getClientID());
      } catch(Throwable E) {
        _ClientIDException = E;
      }
    }
    if (_ClientIDException!=null) {
      throw rethrow(_ClientIDException);
    }
    _Message.clear();
    if (_Exception!=null) {
      throw rethrow(_Exception);
    }
    return _Result;
  }

  // Rethrows any throwable, checked or not, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at runtime, so the original throwable propagates as
    // is. The RuntimeException return type lets callers write "throw rethrow(...)" so the compiler
    // treats the call as ending the method.
    throw (T) thrown;
  }
}
