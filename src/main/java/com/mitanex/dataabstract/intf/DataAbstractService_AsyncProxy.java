/*
 * A client-side asynchronous proxy for the remote service interface "DataAbstractService", built
 * on the SDK's AsyncProxy. Each begin method clones the proxy's template message and sets the copy
 * up as a request to "DataAbstract4" for one named operation. It writes the arguments as named
 * fields, finalizes the message and dispatches it on the proxy's client channel, returning the
 * AsyncRequest that tracks it. The matching end method takes that AsyncRequest and reads the named
 * fields from its process message. It then copies the response's client ID into the shared
 * template so later requests carry it, and clears the response.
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

/**
 * Begin and end methods come in pairs by operation name. An end method must be given the
 * AsyncRequest from the begin method of the same operation, because each end method reads only the
 * field names and types that its operation returns.
 */
public class DataAbstractService_AsyncProxy extends AsyncProxy implements IDataAbstractService_Async {

  /**
   * Every constructor hands its arguments unchanged to the matching AsyncProxy constructor. It
   * then sets the same package string on TypeManager, so the TypeManager package setting is the
   * same whichever constructor is used.
   */
  public DataAbstractService_AsyncProxy() {  
    super();
    TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  public DataAbstractService_AsyncProxy(Message aMessage, ClientChannel aClientChannel) {
    super(aMessage, aClientChannel);
    TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  /**
   * The override path is passed through to the base class untouched; this class does not read it
   * again.
   */
  public DataAbstractService_AsyncProxy(Message aMessage, ClientChannel aClientChannel, String aOverridePath) {
    super(aMessage, aClientChannel, aOverridePath);
    TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  public DataAbstractService_AsyncProxy(URI aURI) {
    super(aURI);
    TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }
  
  /**
   * The override interface name also goes only to the base class. The begin methods address
   * requests through _getActiveInterfaceName from the base class, not through _getInterfaceName
   * below.
   */
  public DataAbstractService_AsyncProxy(URI aURI, String aOverrideInterfaceName) {
    super(aURI, aOverrideInterfaceName);
    TypeManager.setPackage("com.mitanex.dataabstract.intf");
  }

  /**
   * Returns a fixed name. The requests built below use _getActiveInterfaceName, so this value is
   * not what goes into a request header here.
   */
  public String _getInterfaceName() {
    return "DataAbstractService";
  }
  
  public AsyncRequest beginExecuteCommand(String aCommandName, DataParameterArray aParameterArray, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    // The template from getProxyMessage is cloned rather than written to directly. Each request
    // therefore gets its own message, and the template keeps only the state the end methods put
    // into it, such as the client ID.
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    // The first argument names the service library and the last names the remote operation. The
    // operation name must match the end method that later reads the reply, here endExecuteCommand.
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "ExecuteCommand");
    // Fields are written by name and in the order the remote operation declares them. Renaming a
    // field string or swapping two writes changes what is sent.
    vProxyMessage.writeUtf8String("aCommandName", aCommandName);
    vProxyMessage.writeArray("aParameterArray", aParameterArray);
    // finalizeMessage runs only after every argument is written, so the message is complete before
    // asyncDispatch receives it.
    vProxyMessage.finalizeMessage();
    // aSynchronous and the callback are passed through unchanged, and the proxy passes itself to
    // the channel. The returned AsyncRequest is the handle the caller later gives to
    // endExecuteCommand.
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  /**
   * The same request shape as ExecuteCommand, with the parameters sent as inputs. The outputs come
   * back only through endExecuteCommandEx.
   */
  public AsyncRequest beginExecuteCommandEx(String aCommandName, DataParameterArray aInputParameters, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "ExecuteCommandEx");
    vProxyMessage.writeUtf8String("aCommandName", aCommandName);
    vProxyMessage.writeArray("aInputParameters", aInputParameters);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  /**
   * Sends an array of command names in a single request; the reply is one UTF-8 string read by
   * endGetCommandSchema.
   */
  public AsyncRequest beginGetCommandSchema(StringArray aCommandNameArray, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "GetCommandSchema");
    vProxyMessage.writeArray("aCommandNameArray", aCommandNameArray);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  /**
   * Two arrays go out, the table names followed by the per-table request info. The reply is
   * binary, read by endGetData.
   */
  public AsyncRequest beginGetData(StringArray aTableNameArray, TableRequestInfoArray aTableRequestInfoArray, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "GetData");
    vProxyMessage.writeArray("aTableNameArray", aTableNameArray);
    vProxyMessage.writeArray("aTableRequestInfoArray", aTableRequestInfoArray);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginGetDatasetScripts(String aDatasetNames, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "GetDatasetScripts");
    // This field is written under the wire name "DatasetNames", without the "a" prefix the other
    // fields use. It is the string here, not the Java parameter name, that is sent.
    vProxyMessage.writeUtf8String("DatasetNames", aDatasetNames);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginGetSchema(String aFilter, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "GetSchema");
    vProxyMessage.writeUtf8String("aFilter", aFilter);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginGetTableSchema(StringArray aTableNameArray, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "GetTableSchema");
    vProxyMessage.writeArray("aTableNameArray", aTableNameArray);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  /**
   * Carries only a table name. endRegisterForDataChangeNotification reads no result from the
   * reply.
   */
  public AsyncRequest beginRegisterForDataChangeNotification(String aTableName, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "RegisterForDataChangeNotification");
    vProxyMessage.writeUtf8String("aTableName", aTableName);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  /**
   * The SQL text is sent as a UTF-8 string; endSQLExecuteCommand reads the reply as an Int32.
   */
  public AsyncRequest beginSQLExecuteCommand(String aSQLText, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "SQLExecuteCommand");
    vProxyMessage.writeUtf8String("aSQLText", aSQLText);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginSQLExecuteCommandEx(String aSQLText, String aDynamicWhereXML, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "SQLExecuteCommandEx");
    vProxyMessage.writeUtf8String("aSQLText", aSQLText);
    // The SQL text is written as UTF-8, but the dynamic-where XML is written with writeWideString.
    // The two string fields therefore use different encodings on the wire.
    vProxyMessage.writeWideString("aDynamicWhereXML", aDynamicWhereXML);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginSQLGetData(String aSQLText, Boolean aIncludeSchema, Integer aMaxRecords, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "SQLGetData");
    vProxyMessage.writeUtf8String("aSQLText", aSQLText);
    // The schema flag and record limit are boxed Boolean and Integer values, handed straight to
    // writeBoolean and writeInt32 after the SQL text.
    vProxyMessage.writeBoolean("aIncludeSchema", aIncludeSchema);
    vProxyMessage.writeInt32("aMaxRecords", aMaxRecords);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginSQLGetDataEx(String aSQLText, Boolean aIncludeSchema, Integer aMaxRecords, String aDynamicWhereXML, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "SQLGetDataEx");
    vProxyMessage.writeUtf8String("aSQLText", aSQLText);
    vProxyMessage.writeBoolean("aIncludeSchema", aIncludeSchema);
    vProxyMessage.writeInt32("aMaxRecords", aMaxRecords);
    // The Ex form sends the same three fields as SQLGetData, then the dynamic-where XML last as a
    // wide string.
    vProxyMessage.writeWideString("aDynamicWhereXML", aDynamicWhereXML);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginUnregisterForDataChangeNotification(String aTableName, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "UnregisterForDataChangeNotification");
    vProxyMessage.writeUtf8String("aTableName", aTableName);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  public AsyncRequest beginUpdateData(byte[] aDelta, boolean aSynchronous, IAsyncRequestCallback aCallbackInterface) {
    Message vProxyMessage = (Message)this.getProxyMessage().clone();
    vProxyMessage.initializeAsRequestMessage("DataAbstract4", this._getActiveInterfaceName(), "UpdateData");
    // The delta is sent as raw binary, and endUpdateData reads binary back.
    vProxyMessage.writeBinary("aDelta", aDelta);
    vProxyMessage.finalizeMessage();
    return this.getProxyClientChannel().asyncDispatch(vProxyMessage, this, aSynchronous, aCallbackInterface);
  }
  
  /**
   * The end methods are synchronized on the proxy, so on one proxy instance they run one at a
   * time.
   */
  public synchronized Integer endExecuteCommand(AsyncRequest aAsyncRequest) {
    // getProcessMessage gives the reply message carried by this request; every read below comes
    // from it.
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    // The return value is read from the field "Result" as an Int32.
    Integer vResult = (Integer)vResultMessage.readInt32("Result");
    // The client ID from the reply is stored on the shared template while holding the template's
    // own lock. Later begin calls clone the template, so they send this ID.
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    // The reply is cleared only after both the result and the client ID have been read from it.
    vResultMessage.clear();
    return vResult;
  }
  
  /**
   * This end method has two outputs. The integer result is returned, and the output parameters are
   * passed back through the caller's ReferenceType holder.
   */
  public synchronized Integer endExecuteCommandEx(ReferenceType<DataParameterArray> aOutputParameters, AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    Integer vResult = (Integer)vResultMessage.readInt32("Result");
    // The output array is read as a DataParameterArray under "aOutputParameters" and set into the
    // holder before the reply is cleared.
    aOutputParameters.setValue((DataParameterArray)vResultMessage.readArray("aOutputParameters", DataParameterArray.class));
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  /**
   * The result is read as a UTF-8 string. endGetDatasetScripts, endGetSchema and endGetTableSchema
   * follow the same steps.
   */
  public synchronized String endGetCommandSchema(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    String vResult = (String)vResultMessage.readUtf8String("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  /**
   * The result is read as binary and returned as a byte array. The SQLGetData, SQLGetDataEx and
   * UpdateData end methods read their results the same way.
   */
  public synchronized byte[] endGetData(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    byte[] vResult = (byte[])vResultMessage.readBinary("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  public synchronized String endGetDatasetScripts(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    String vResult = (String)vResultMessage.readUtf8String("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  public synchronized String endGetSchema(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    String vResult = (String)vResultMessage.readUtf8String("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  public synchronized String endGetTableSchema(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    String vResult = (String)vResultMessage.readUtf8String("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  /**
   * No result field is read here, but the client ID is still copied and the reply cleared.
   */
  public synchronized void endRegisterForDataChangeNotification(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
  }
  
  /**
   * endSQLExecuteCommand and endSQLExecuteCommandEx both read "Result" as an Int32, as
   * endExecuteCommand does.
   */
  public synchronized Integer endSQLExecuteCommand(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    Integer vResult = (Integer)vResultMessage.readInt32("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  public synchronized Integer endSQLExecuteCommandEx(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    Integer vResult = (Integer)vResultMessage.readInt32("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  public synchronized byte[] endSQLGetData(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    byte[] vResult = (byte[])vResultMessage.readBinary("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  public synchronized byte[] endSQLGetDataEx(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    byte[] vResult = (byte[])vResultMessage.readBinary("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
  /**
   * Like the register form, this reads no result but still copies the client ID and clears the
   * reply.
   */
  public synchronized void endUnregisterForDataChangeNotification(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
  }
  
  /**
   * Returns the binary "Result" of UpdateData after the client ID has been copied into the
   * template.
   */
  public synchronized byte[] endUpdateData(AsyncRequest aAsyncRequest) {
    Message vResultMessage = aAsyncRequest.getProcessMessage();
    byte[] vResult = (byte[])vResultMessage.readBinary("Result");
    synchronized(this.getProxyMessage()) {
      this.getProxyMessage().setClientID(vResultMessage.getClientID());
    }
    vResultMessage.clear();
    return vResult;
  }
  
}
