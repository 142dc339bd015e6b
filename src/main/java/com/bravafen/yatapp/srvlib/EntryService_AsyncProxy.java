/*
 * Gives asynchronous client calls to the remote EntryService interface. Each operation is split
 * into a beginX method, which packs its arguments into a request message and hands it to the
 * client channel, and an endX method, which unpacks the reply. A begin call clones the proxy's
 * template message, stamps it with the library, interface and operation names, writes each
 * argument as a named and typed field, finalizes it, and returns the AsyncRequest from
 * asyncDispatch. The matching end call reads the return value and out-fields from that request's
 * processed message into ReferenceType holders, then copies the reply's client ID onto the
 * template and clears the reply.
 */
package com.bravafen.yatapp.srvlib;

import com.mitanex.sdk.AsyncProxy;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

/**
 * Implements IEntryService_Async purely by message marshalling. It declares no fields of its own
 * and relies on AsyncProxy for the template message, the client channel and the active interface
 * name. Calls must pair up: begin first, then the matching end with the AsyncRequest that begin
 * returned, because each end method looks up only the field names its own operation's reply
 * carries.
 */
public class EntryService_AsyncProxy extends AsyncProxy
  implements IEntryService_Async
{
  /**
   * Sets the SDK type package and leaves everything else to AsyncProxy's no-argument constructor.
   * No message or channel is passed in here, so the begin methods depend on whatever the base
   * class supplies through getProxyMessage and getProxyClientChannel.
   */
  public EntryService_AsyncProxy()
  {
    // TypeManager.setPackage is a static call, so its effect is not tied to this instance. Every
    // constructor of this class repeats it after the base constructor, so none of them leaves the
    // package unset.
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }
  /**
   * Hands an existing message and client channel to AsyncProxy. The begin and end methods reach
   * the base class's message and channel only through getProxyMessage and getProxyClientChannel.
   */
  public EntryService_AsyncProxy(Message aMessage, ClientChannel aClientChannel)
  {
    super(aMessage, aClientChannel);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }
  /**
   * Works like the two-argument form and also passes aOverrideInterfaceName to AsyncProxy.
   * Requests are addressed with _getActiveInterfaceName() from the base class, not with the
   * constant from _getInterfaceName(), so the interface name that travels with a request comes
   * from the base class.
   */
  public EntryService_AsyncProxy(Message aMessage, ClientChannel aClientChannel, String aOverrideInterfaceName)
  {
    super(aMessage, aClientChannel, aOverrideInterfaceName);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }
  /**
   * Builds the proxy from a schema URI instead of a ready message and channel. Setting up the
   * message and channel from that URI is left to AsyncProxy.
   */
  public EntryService_AsyncProxy(URI aSchema)
  {
    super(aSchema);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }
  /**
   * Schema-URI form with an interface-name override. Both values go to AsyncProxy unchanged.
   */
  public EntryService_AsyncProxy(URI aSchema, String aOverrideInterfaceName)
  {
    super(aSchema, aOverrideInterfaceName);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }
  
  /**
   * Returns this proxy's fixed interface name. No begin method calls it directly; each stamps its
   * request with _getActiveInterfaceName() instead.
   */
  public String _getInterfaceName()
  {
    return "EntryService";
  }
  
  /**
   * Starts the Entry operation with ten string fields, all written as UTF-8. beginAppEntry sends
   * similar fields as wide strings instead. The start flag and the callback go to asyncDispatch
   * unchanged, and the AsyncRequest returned is the handle endEntry needs later.
   */
  public AsyncRequest beginEntry(String AUserNo, String AUserPwd, String ADBName, String AAppName, String AAppVerName, String AAppVerNum, String AMacAddr, String AAppMode, String ADynaUser, String ADynaIPKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    // Each request writes into a clone, so the template held by the proxy receives no request
    // fields, and two begin calls in flight do not write into the same message. The template is
    // also where every end method stores the client ID from the latest reply.
    Message _localMessage = (Message)getProxyMessage().clone();
    // The library name, the active interface name and the operation name are what this request
    // carries to select the remote method. A typo in the operation string sends the call to a
    // different or unknown operation. The same pattern repeats in every begin method below, with
    // only the operation string changing.
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "Entry");    
    // Each field is written under a name string, and end methods read replies by name as well.
    // Those names, the write method chosen (UTF-8, wide string, Int32, Int64, boolean or binary)
    // and the write order are what the message carries. Any change must be mirrored wherever the
    // operation is declared.
    _localMessage.writeUtf8String("AUserNo", AUserNo);
    _localMessage.writeUtf8String("AUserPwd", AUserPwd);
    _localMessage.writeUtf8String("ADBName", ADBName);
    _localMessage.writeUtf8String("AAppName", AAppName);
    _localMessage.writeUtf8String("AAppVerName", AAppVerName);
    _localMessage.writeUtf8String("AAppVerNum", AAppVerNum);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);
    _localMessage.writeUtf8String("AAppMode", AAppMode);
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);    
    // Finalizing sits between the last field write and the dispatch. New fields must be written
    // above this call, never after it.
    _localMessage.finalizeMessage();    
    // asyncDispatch receives this proxy along with the finished message, the start flag and the
    // callback. Its AsyncRequest is the only link between this call and the later endEntry call.
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Completes Entry: the server's TUserItem and its success flag land in the caller's holders, and
   * the method itself returns nothing. Both holders must be non-null, because setValue is called
   * on each. A null holder throws NullPointerException before the client ID is copied or the reply
   * is cleared.
   */
  public void endEntry(com.mitanex.sdk.ReferenceType<TUserItem> AUserItem, com.mitanex.sdk.ReferenceType<Boolean> ASuccess, AsyncRequest aAsyncRequest)
  {
    // getProcessMessage yields the reply for this request. The fields below are looked up in it by
    // name.
    Message _localMessage = aAsyncRequest.getProcessMessage();
    // readComplex is given TUserItem.class so it knows what type to build. The cast then fits the
    // result to the generic ReferenceType holder.
    AUserItem.setValue((TUserItem)_localMessage.readComplex("AUserItem", TUserItem.class));
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));    
    // Copies the client ID from the reply to the template message, so the template always keeps
    // the ID from the most recently completed call. Every end method in this proxy does this,
    // including those that read no other field.
    getProxyMessage().setClientID(_localMessage.getClientID());
    // Clearing comes after every read. Moving it earlier would empty the reply before its values
    // are taken. A second end call on the same request would read from a message already cleared.
    _localMessage.clear();
  }
  
  /**
   * Starts AppEntry with thirteen fields, all written with writeWideString rather than as UTF-8.
   * Compared with beginEntry, it inserts APNum, AUid and AParam after AAppMode and before
   * ADynaUser. Its reply is read back with wide strings as well.
   */
  public AsyncRequest beginAppEntry(String AUserNo, String AUserPwd, String ADBName, String AAppName, String AAppVerName, String AAppVerNum, String AMacAddr, String AAppMode, String APNum, String AUid, String AParam, String ADynaUser, String ADynaIPKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "AppEntry");    
    _localMessage.writeWideString("AUserNo", AUserNo);
    _localMessage.writeWideString("AUserPwd", AUserPwd);
    _localMessage.writeWideString("ADBName", ADBName);
    _localMessage.writeWideString("AAppName", AAppName);
    _localMessage.writeWideString("AAppVerName", AAppVerName);
    _localMessage.writeWideString("AAppVerNum", AAppVerNum);
    _localMessage.writeWideString("AMacAddr", AMacAddr);
    _localMessage.writeWideString("AAppMode", AAppMode);
    _localMessage.writeWideString("APNum", APNum);
    _localMessage.writeWideString("AUid", AUid);
    _localMessage.writeWideString("AParam", AParam);
    _localMessage.writeWideString("ADynaUser", ADynaUser);
    _localMessage.writeWideString("ADynaIPKey", ADynaIPKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Works like endEntry plus AUrl, which is read as a wide string in step with the wide strings
   * beginAppEntry sent. Three holders are needed and none may be null.
   */
  public void endAppEntry(com.mitanex.sdk.ReferenceType<TUserItem> AUserItem, com.mitanex.sdk.ReferenceType<Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AUrl, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    AUserItem.setValue((TUserItem)_localMessage.readComplex("AUserItem", TUserItem.class));
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AUrl.setValue(_localMessage.readWideString("AUrl"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
  }
  
  /**
   * Starts ClientEntry with eight UTF-8 fields. It identifies the caller by AClientNo and
   * AClientPwd, adds ACpuID, and sends no database name or version name, unlike beginEntry.
   */
  public AsyncRequest beginClientEntry(String AClientNo, String AClientPwd, String AAppName, String AAppVerNum, String AMacAddr, String ACpuID, String ADynaUser, String ADynaIPKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ClientEntry");    
    _localMessage.writeUtf8String("AClientNo", AClientNo);
    _localMessage.writeUtf8String("AClientPwd", AClientPwd);
    _localMessage.writeUtf8String("AAppName", AAppName);
    _localMessage.writeUtf8String("AAppVerNum", AAppVerNum);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);
    _localMessage.writeUtf8String("ACpuID", ACpuID);
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads the same two outputs as endEntry, a TUserItem and a success flag, from the ClientEntry
   * reply. No value is returned, so success is known only from the ASuccess holder.
   */
  public void endClientEntry(com.mitanex.sdk.ReferenceType<TUserItem> AUserItem, com.mitanex.sdk.ReferenceType<Boolean> ASuccess, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    AUserItem.setValue((TUserItem)_localMessage.readComplex("AUserItem", TUserItem.class));
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
  }
  
  /**
   * Starts OrderEntry with ten wide-string fields: the ClientEntry fields, preceded by ASecretKey
   * and followed by AUid. Its reply has the same shape as AppEntry's, so endOrderEntry also reads
   * an AUrl.
   */
  public AsyncRequest beginOrderEntry(String ASecretKey, String AClientNo, String AClientPwd, String AAppName, String AAppVerNum, String AMacAddr, String ACpuID, String ADynaUser, String ADynaIPKey, String AUid, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "OrderEntry");    
    _localMessage.writeWideString("ASecretKey", ASecretKey);
    _localMessage.writeWideString("AClientNo", AClientNo);
    _localMessage.writeWideString("AClientPwd", AClientPwd);
    _localMessage.writeWideString("AAppName", AAppName);
    _localMessage.writeWideString("AAppVerNum", AAppVerNum);
    _localMessage.writeWideString("AMacAddr", AMacAddr);
    _localMessage.writeWideString("ACpuID", ACpuID);
    _localMessage.writeWideString("ADynaUser", ADynaUser);
    _localMessage.writeWideString("ADynaIPKey", ADynaIPKey);
    _localMessage.writeWideString("AUid", AUid);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Fills the user item, the success flag and AUrl. AUrl is read with readWideString, matching the
   * wide strings beginOrderEntry sent.
   */
  public void endOrderEntry(com.mitanex.sdk.ReferenceType<TUserItem> AUserItem, com.mitanex.sdk.ReferenceType<Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AUrl, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    AUserItem.setValue((TUserItem)_localMessage.readComplex("AUserItem", TUserItem.class));
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AUrl.setValue(_localMessage.readWideString("AUrl"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
  }
  
  /**
   * Starts CloudEntry with only two UTF-8 fields, ASecretKey and AMacAddr. No user or client
   * number travels with this request.
   */
  public AsyncRequest beginCloudEntry(String ASecretKey, String AMacAddr, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "CloudEntry");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads the same TUserItem and ASuccess pair as endEntry. The reply has no Result field, so
   * nothing is returned.
   */
  public void endCloudEntry(com.mitanex.sdk.ReferenceType<TUserItem> AUserItem, com.mitanex.sdk.ReferenceType<Boolean> ASuccess, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    AUserItem.setValue((TUserItem)_localMessage.readComplex("AUserItem", TUserItem.class));
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
  }
  
  /**
   * Sends a single UTF-8 field, AClientNo, to CheckClientNo.
   */
  public AsyncRequest beginCheckClientNo(String AClientNo, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "CheckClientNo");    
    _localMessage.writeUtf8String("AClientNo", AClientNo);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns the Result boolean and puts AErrMsg in its holder. The yes/no answer and the
   * explanatory text arrive in separate fields, so a caller needs both the return value and the
   * holder to report a failure.
   */
  public java.lang.Boolean endCheckClientNo(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    // Every end method that has a return value reads the Result field before its out-fields.
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends AClientNo and then ACheckCode, both as UTF-8, to CheckSmsCode. The client number comes
   * first, as in beginCheckClientNo.
   */
  public AsyncRequest beginCheckSmsCode(String AClientNo, String ACheckCode, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "CheckSmsCode");    
    _localMessage.writeUtf8String("AClientNo", AClientNo);
    _localMessage.writeUtf8String("ACheckCode", ACheckCode);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Has the same reply shape as endCheckClientNo: the Result boolean is returned and a UTF-8
   * AErrMsg goes into the holder.
   */
  public java.lang.Boolean endCheckSmsCode(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ASessionId and AClientId as UTF-8 to ClientChange. The paired end method reads no fields
   * from the reply.
   */
  public AsyncRequest beginClientChange(String ASessionId, String AClientId, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ClientChange");    
    _localMessage.writeUtf8String("ASessionId", ASessionId);
    _localMessage.writeUtf8String("AClientId", AClientId);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Has no outputs; it only copies the client ID to the template and clears the reply. It still
   * needs to be called, because for this request that ID update happens nowhere else in this
   * proxy.
   */
  public void endClientChange(AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
  }
  
  /**
   * Has the same shape as beginClientChange, with AGoodsId in place of AClientId.
   */
  public AsyncRequest beginGoodsChange(String ASessionId, String AGoodsId, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GoodsChange");    
    _localMessage.writeUtf8String("ASessionId", ASessionId);
    _localMessage.writeUtf8String("AGoodsId", AGoodsId);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads nothing beyond the client ID, exactly like endClientChange.
   */
  public void endGoodsChange(AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
  }
  
  /**
   * Sends ASecretKey and AMacAddr as UTF-8 to GetDBList. beginGetDBList_APP sends the same two
   * fields as wide strings.
   */
  public AsyncRequest beginGetDBList(String ASecretKey, String AMacAddr, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetDBList");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * The list comes back as raw bytes in the Result field, while success and error text travel
   * separately in ASuccess and AErrMsg. The byte array alone therefore does not show whether the
   * call succeeded; callers check the ASuccess holder.
   */
  public byte[] endGetDBList(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    // If readBinary hands back anything other than a byte array under this name, the cast throws
    // ClassCastException before any holder is filled.
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Differs from beginGetDBList only in encoding: both fields go out through writeWideString, and
   * the operation string carries the _APP suffix.
   */
  public AsyncRequest beginGetDBList_APP(String ASecretKey, String AMacAddr, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetDBList_APP");    
    _localMessage.writeWideString("ASecretKey", ASecretKey);
    _localMessage.writeWideString("AMacAddr", AMacAddr);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Mirrors endGetDBList, except that AErrMsg is read with readWideString, in step with the wide
   * strings of the _APP request.
   */
  public byte[] endGetDBList_APP(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readWideString("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends six fields to GetCloudDBList: five UTF-8 strings and AAppMode. AAppMode is an Integer
   * here, while beginEntry and beginGetEntryUser send a field with the same name as a string.
   */
  public AsyncRequest beginGetCloudDBList(String ASecretKey, String AMacAddr, Integer AAppMode, String ADynaUser, String ADynaIPKey, String AAppName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetCloudDBList");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);
    // AAppMode goes out as a 32-bit integer taken from the Integer argument.
    _localMessage.writeInt32("AAppMode", AAppMode);
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);
    _localMessage.writeUtf8String("AAppName", AAppName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Has the same reply layout as endGetDBList: the binary Result is returned, and ASuccess and a
   * UTF-8 AErrMsg go into holders.
   */
  public byte[] endGetCloudDBList(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Wide-string twin of beginGetCloudDBList. AAppMode stays a 32-bit integer in both.
   */
  public AsyncRequest beginGetCloudDBList_APP(String ASecretKey, String AMacAddr, Integer AAppMode, String ADynaUser, String ADynaIPKey, String AAppName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetCloudDBList_APP");    
    _localMessage.writeWideString("ASecretKey", ASecretKey);
    _localMessage.writeWideString("AMacAddr", AMacAddr);
    _localMessage.writeInt32("AAppMode", AAppMode);
    _localMessage.writeWideString("ADynaUser", ADynaUser);
    _localMessage.writeWideString("ADynaIPKey", ADynaIPKey);
    _localMessage.writeWideString("AAppName", AAppName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads the binary Result, ASuccess and a wide-string AErrMsg, matching the wide strings of the
   * request.
   */
  public byte[] endGetCloudDBList_APP(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readWideString("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends six UTF-8 strings to GetEntryUser. AAppMode is a string here, unlike the Int32 AAppMode
   * of the cloud database list calls, so one caller-side value cannot serve both without
   * conversion.
   */
  public AsyncRequest beginGetEntryUser(String ASecretKey, String AMacAddr, String AAppMode, String ADynaUser, String ADynaIPKey, String ADBName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetEntryUser");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);
    _localMessage.writeUtf8String("AAppMode", AAppMode);
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);
    _localMessage.writeUtf8String("ADBName", ADBName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns the user data as the binary Result, with ASuccess and a UTF-8 AErrMsg in the holders.
   */
  public byte[] endGetEntryUser(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends only ASecretKey to CheckConnect.
   */
  public AsyncRequest beginCheckConnect(String ASecretKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "CheckConnect");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AErrMsg, read as UTF-8.
   */
  public java.lang.Boolean endCheckConnect(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends the LockRec fields in three encodings: wide strings for the session, table and user
   * name, Int64 for AID, APreId and AUserId, and Int32 for AOpType. AUserId is a Long here but an
   * Integer in beginUpdateUm, so the same field name goes out as Int64 in one call and Int32 in
   * the other.
   */
  public AsyncRequest beginLockRec(String ASessionId, String ATableName, Long AID, Long APreId, Long AUserId, String AUserName, Integer AOpType, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "LockRec");    
    _localMessage.writeWideString("ASessionId", ASessionId);
    _localMessage.writeWideString("ATableName", ATableName);
    // All three Long IDs are written as 64-bit integers, before the writes switch back to wide
    // strings for AUserName.
    _localMessage.writeInt64("AID", AID);
    _localMessage.writeInt64("APreId", APreId);
    _localMessage.writeInt64("AUserId", AUserId);
    _localMessage.writeWideString("AUserName", AUserName);
    _localMessage.writeInt32("AOpType", AOpType);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns the Result boolean and puts AMsg, read as a wide string, in its holder.
   */
  public java.lang.Boolean endLockRec(com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMsg.setValue(_localMessage.readWideString("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ADynaUser and ADynaIPKey, both as UTF-8, to GetDynaIP.
   */
  public AsyncRequest beginGetDynaIP(String ADynaUser, String ADynaIPKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetDynaIP");    
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Unpacks eight fields. Result is returned, then come two address strings, Int32 values for
   * APort, ASCPort and AServerPort, a boolean AUseSC, and AMsg. The seven holders must all be
   * non-null, because setValue is called on each.
   */
  public java.lang.Boolean endGetDynaIP(com.mitanex.sdk.ReferenceType<String> AInternetIP, com.mitanex.sdk.ReferenceType<String> ALocalIp, com.mitanex.sdk.ReferenceType<Integer> APort, com.mitanex.sdk.ReferenceType<Boolean> AUseSC, com.mitanex.sdk.ReferenceType<Integer> ASCPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort, com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AInternetIP.setValue(_localMessage.readUtf8String("AInternetIP"));
    ALocalIp.setValue(_localMessage.readUtf8String("ALocalIp"));
    APort.setValue(_localMessage.readInt32("APort"));
    AUseSC.setValue(_localMessage.readBoolean("AUseSC"));
    ASCPort.setValue(_localMessage.readInt32("ASCPort"));
    AServerPort.setValue(_localMessage.readInt32("AServerPort"));
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Extends beginGetDynaIP with AAppName and AAppVerName as UTF-8 and AIsCloudDB as an Int32
   * written last.
   */
  public AsyncRequest beginGetDynaIP2(String ADynaUser, String ADynaIPKey, String AAppName, String AAppVerName, Integer AIsCloudDB, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetDynaIP2");    
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);
    _localMessage.writeUtf8String("AAppName", AAppName);
    _localMessage.writeUtf8String("AAppVerName", AAppVerName);
    _localMessage.writeInt32("AIsCloudDB", AIsCloudDB);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads ten fields where endGetDynaIP reads eight: it adds ASCServer and AServerPort2. AUseSC
   * arrives as an Int32 rather than a boolean, so its holder is ReferenceType<Integer>, and code
   * moving between the two versions must change that holder type.
   */
  public java.lang.Boolean endGetDynaIP2(com.mitanex.sdk.ReferenceType<String> AInternetIP, com.mitanex.sdk.ReferenceType<String> ALocalIp, com.mitanex.sdk.ReferenceType<Integer> APort, com.mitanex.sdk.ReferenceType<Integer> AUseSC, com.mitanex.sdk.ReferenceType<String> ASCServer, com.mitanex.sdk.ReferenceType<Integer> ASCPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort2, com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AInternetIP.setValue(_localMessage.readUtf8String("AInternetIP"));
    ALocalIp.setValue(_localMessage.readUtf8String("ALocalIp"));
    APort.setValue(_localMessage.readInt32("APort"));
    AUseSC.setValue(_localMessage.readInt32("AUseSC"));
    ASCServer.setValue(_localMessage.readUtf8String("ASCServer"));
    ASCPort.setValue(_localMessage.readInt32("ASCPort"));
    AServerPort.setValue(_localMessage.readInt32("AServerPort"));
    AServerPort2.setValue(_localMessage.readInt32("AServerPort2"));
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Has the same fields and types as beginGetDynaIP2, but the four strings go out as wide strings.
   * AIsCloudDB stays an Int32.
   */
  public AsyncRequest beginGetDynaIP2_App(String ADynaUser, String ADynaIPKey, String AAppName, String AAppVerName, Integer AIsCloudDB, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetDynaIP2_App");    
    _localMessage.writeWideString("ADynaUser", ADynaUser);
    _localMessage.writeWideString("ADynaIPKey", ADynaIPKey);
    _localMessage.writeWideString("AAppName", AAppName);
    _localMessage.writeWideString("AAppVerName", AAppVerName);
    _localMessage.writeInt32("AIsCloudDB", AIsCloudDB);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads the same ten fields as endGetDynaIP2, with every string read as a wide string and the
   * integers unchanged.
   */
  public java.lang.Boolean endGetDynaIP2_App(com.mitanex.sdk.ReferenceType<String> AInternetIP, com.mitanex.sdk.ReferenceType<String> ALocalIp, com.mitanex.sdk.ReferenceType<Integer> APort, com.mitanex.sdk.ReferenceType<Integer> AUseSC, com.mitanex.sdk.ReferenceType<String> ASCServer, com.mitanex.sdk.ReferenceType<Integer> ASCPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort2, com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AInternetIP.setValue(_localMessage.readWideString("AInternetIP"));
    ALocalIp.setValue(_localMessage.readWideString("ALocalIp"));
    APort.setValue(_localMessage.readInt32("APort"));
    AUseSC.setValue(_localMessage.readInt32("AUseSC"));
    ASCServer.setValue(_localMessage.readWideString("ASCServer"));
    ASCPort.setValue(_localMessage.readInt32("ASCPort"));
    AServerPort.setValue(_localMessage.readInt32("AServerPort"));
    AServerPort2.setValue(_localMessage.readInt32("AServerPort2"));
    AMsg.setValue(_localMessage.readWideString("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends SetDynaIP three UTF-8 strings, an Int32 APort and AUseSC. AUseSC is written as a boolean
   * here, the same type endGetDynaIP reads it as.
   */
  public AsyncRequest beginSetDynaIP(String ADynaUser, String ADynaPwd, String ALocalIp, Integer APort, Boolean AUseSC, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "SetDynaIP");    
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaPwd", ADynaPwd);
    _localMessage.writeUtf8String("ALocalIp", ALocalIp);
    _localMessage.writeInt32("APort", APort);
    // This AUseSC is the only boolean request field among the DynaIP begin methods.
    _localMessage.writeBoolean("AUseSC", AUseSC);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AInternetIP, ASCPort, AServerPort and AMsg, in that read order.
   */
  public java.lang.Boolean endSetDynaIP(com.mitanex.sdk.ReferenceType<String> AInternetIP, com.mitanex.sdk.ReferenceType<Integer> ASCPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort, com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AInternetIP.setValue(_localMessage.readUtf8String("AInternetIP"));
    ASCPort.setValue(_localMessage.readInt32("ASCPort"));
    AServerPort.setValue(_localMessage.readInt32("AServerPort"));
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Works like beginSetDynaIP, but the boolean AUseSC is replaced by an Int32 AAppPort.
   */
  public AsyncRequest beginSetDynaIP2(String ADynaUser, String ADynaPwd, String ALocalIp, Integer APort, Integer AAppPort, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "SetDynaIP2");    
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaPwd", ADynaPwd);
    _localMessage.writeUtf8String("ALocalIp", ALocalIp);
    _localMessage.writeInt32("APort", APort);
    _localMessage.writeInt32("AAppPort", AAppPort);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Adds ASCServer and AServerPort2 to the outputs of endSetDynaIP. All six holders are required.
   */
  public java.lang.Boolean endSetDynaIP2(com.mitanex.sdk.ReferenceType<String> AInternetIP, com.mitanex.sdk.ReferenceType<String> ASCServer, com.mitanex.sdk.ReferenceType<Integer> ASCPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort, com.mitanex.sdk.ReferenceType<Integer> AServerPort2, com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AInternetIP.setValue(_localMessage.readUtf8String("AInternetIP"));
    ASCServer.setValue(_localMessage.readUtf8String("ASCServer"));
    ASCPort.setValue(_localMessage.readInt32("ASCPort"));
    AServerPort.setValue(_localMessage.readInt32("AServerPort"));
    AServerPort2.setValue(_localMessage.readInt32("AServerPort2"));
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ADynaUser and ADynaPwd, both as UTF-8, to QueryDynaIPKey.
   */
  public AsyncRequest beginQueryDynaIPKey(String ADynaUser, String ADynaPwd, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "QueryDynaIPKey");    
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaPwd", ADynaPwd);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * The key comes back in the ADynaIPKey holder, not as the return value. The return value is the
   * Result boolean, and AMsg carries the text.
   */
  public java.lang.Boolean endQueryDynaIPKey(com.mitanex.sdk.ReferenceType<String> ADynaIPKey, com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    ADynaIPKey.setValue(_localMessage.readUtf8String("ADynaIPKey"));
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends an Int32 APwdType ahead of three UTF-8 strings: ADynaUser, APwd and ANewPwd.
   */
  public AsyncRequest beginChangeDynaPwd(Integer APwdType, String ADynaUser, String APwd, String ANewPwd, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ChangeDynaPwd");    
    _localMessage.writeInt32("APwdType", APwdType);
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("APwd", APwd);
    _localMessage.writeUtf8String("ANewPwd", ANewPwd);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result; AMsg carries the reply text.
   */
  public java.lang.Boolean endChangeDynaPwd(com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ADBName and ASessionID as UTF-8 to GetConnCount. This field is spelled ASessionID with a
   * capital D, unlike ASessionId in the other calls, and the name is sent exactly as written.
   */
  public AsyncRequest beginGetConnCount(String ADBName, String ASessionID, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetConnCount");    
    _localMessage.writeUtf8String("ADBName", ADBName);
    _localMessage.writeUtf8String("ASessionID", ASessionID);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and puts the Int32 ACount in its holder. ACount is read whatever Result says,
   * so callers test Result before using the count.
   */
  public java.lang.Boolean endGetConnCount(com.mitanex.sdk.ReferenceType<Integer> ACount, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    ACount.setValue(_localMessage.readInt32("ACount"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Has the same shape as beginGetConnCount, but sends AAppName and then ADBName.
   */
  public AsyncRequest beginGetPrintCount(String AAppName, String ADBName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetPrintCount");    
    _localMessage.writeUtf8String("AAppName", AAppName);
    _localMessage.writeUtf8String("ADBName", ADBName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads exactly as endGetConnCount does: Result is returned and the Int32 ACount goes into the
   * holder.
   */
  public java.lang.Boolean endGetPrintCount(com.mitanex.sdk.ReferenceType<Integer> ACount, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    ACount.setValue(_localMessage.readInt32("ACount"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends an Int32 uploadtype, a boolean isfirst, a UTF-8 filename and the bytes through
   * writeBinary. Each call carries exactly the one byte array passed in.
   */
  public AsyncRequest beginUploadFile(Integer uploadtype, Boolean isfirst, String filename, byte[] filedata, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "UploadFile");    
    _localMessage.writeInt32("uploadtype", uploadtype);
    _localMessage.writeBoolean("isfirst", isfirst);
    _localMessage.writeUtf8String("filename", filename);
    // filedata is written last, after the three descriptive fields.
    _localMessage.writeBinary("filedata", filedata);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads no Result and no out-fields, so it reports no outcome for the upload. It only copies the
   * client ID and clears the reply.
   */
  public void endUploadFile(AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
  }
  
  /**
   * Sends an Int32 downloadtype, a UTF-8 filename and an Int32 sequence to DownloadFile.
   */
  public AsyncRequest beginDownloadFile(Integer downloadtype, String filename, Integer sequence, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "DownloadFile");    
    _localMessage.writeInt32("downloadtype", downloadtype);
    _localMessage.writeUtf8String("filename", filename);
    _localMessage.writeInt32("sequence", sequence);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result, puts the bytes in the filedata holder and the size in the filesize holder.
   * filesize is read from its own field and is not derived from the array's length.
   */
  public java.lang.Boolean endDownloadFile(com.mitanex.sdk.ReferenceType<byte[]> filedata, com.mitanex.sdk.ReferenceType<Long> filesize, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    filedata.setValue((byte[])_localMessage.readBinary("filedata"));
    // filesize is read as a 64-bit value, so a size above 2,147,483,647 bytes still fits in its
    // Long holder.
    filesize.setValue(_localMessage.readInt64("filesize"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends four UTF-8 strings to GetAppUpdate: ASecretKey, sysappname, sysappcode and vernum.
   */
  public AsyncRequest beginGetAppUpdate(String ASecretKey, String sysappname, String sysappcode, String vernum, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetAppUpdate");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("sysappname", sysappname);
    _localMessage.writeUtf8String("sysappcode", sysappcode);
    _localMessage.writeUtf8String("vernum", vernum);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and builds a TUpdateItem with readComplex, which is given the class so it knows
   * what to construct.
   */
  public java.lang.Boolean endGetAppUpdate(com.mitanex.sdk.ReferenceType<TUpdateItem> UpdateItem, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    UpdateItem.setValue((TUpdateItem)_localMessage.readComplex("UpdateItem", TUpdateItem.class));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends a single binary field, AData. Its contents are entirely up to the caller.
   */
  public AsyncRequest beginApplyClientNo(byte[] AData, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ApplyClientNo");    
    _localMessage.writeBinary("AData", AData);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AErrMsg, read as UTF-8.
   */
  public java.lang.Boolean endApplyClientNo(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ASecretKey, an Int32 ATemplateKind and a UTF-8 ATemplateType, in that order.
   */
  public AsyncRequest beginGetTemplateLib(String ASecretKey, Integer ATemplateKind, String ATemplateType, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetTemplateLib");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeInt32("ATemplateKind", ATemplateKind);
    _localMessage.writeUtf8String("ATemplateType", ATemplateType);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns the binary Result and fills only ASuccess. Unlike endGetTemplateLib2, this reply has
   * no error-text field.
   */
  public byte[] endGetTemplateLib(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends five UTF-8 fields: ASecretKey, ATemplateId, AMacAddr, ACpuID and ALockNo.
   */
  public AsyncRequest beginGetTemplateLib2(String ASecretKey, String ATemplateId, String AMacAddr, String ACpuID, String ALockNo, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetTemplateLib2");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("ATemplateId", ATemplateId);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);
    _localMessage.writeUtf8String("ACpuID", ACpuID);
    _localMessage.writeUtf8String("ALockNo", ALockNo);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * The binary Result is returned, and ASuccess and AErrMsg go into the holders.
   */
  public byte[] endGetTemplateLib2(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Works like beginGetTemplateLib2, except that AFetchCode takes the place of ATemplateId.
   */
  public AsyncRequest beginGetTemplateLib3(String ASecretKey, String AFetchCode, String AMacAddr, String ACpuID, String ALockNo, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetTemplateLib3");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("AFetchCode", AFetchCode);
    _localMessage.writeUtf8String("AMacAddr", AMacAddr);
    _localMessage.writeUtf8String("ACpuID", ACpuID);
    _localMessage.writeUtf8String("ALockNo", ALockNo);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads exactly as endGetTemplateLib2 does.
   */
  public byte[] endGetTemplateLib3(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ASecretKey as UTF-8, followed by the binary AData.
   */
  public AsyncRequest beginSetTemplateLib(String ASecretKey, byte[] AData, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "SetTemplateLib");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeBinary("AData", AData);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AErrMsg.
   */
  public java.lang.Boolean endSetTemplateLib(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends only ASecretKey to GetPrintParamLib.
   */
  public AsyncRequest beginGetPrintParamLib(String ASecretKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetPrintParamLib");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns a binary Result with ASuccess and no error text, like endGetTemplateLib.
   */
  public byte[] endGetPrintParamLib(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ATemplateId as UTF-8, followed by the binary AData.
   */
  public AsyncRequest beginSetTemplatePic(String ATemplateId, byte[] AData, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "SetTemplatePic");    
    _localMessage.writeUtf8String("ATemplateId", ATemplateId);
    _localMessage.writeBinary("AData", AData);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AFilePath and AErrMsg. AFilePath is read regardless of what Result
   * says.
   */
  public java.lang.Boolean endSetTemplatePic(com.mitanex.sdk.ReferenceType<String> AFilePath, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AFilePath.setValue(_localMessage.readUtf8String("AFilePath"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends only the binary AData. Unlike beginSetTemplatePic, no identifier goes with it.
   */
  public AsyncRequest beginSetServerFile(byte[] AData, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "SetServerFile");    
    _localMessage.writeBinary("AData", AData);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Has the same outputs as endSetTemplatePic: Result, AFilePath and AErrMsg.
   */
  public java.lang.Boolean endSetServerFile(com.mitanex.sdk.ReferenceType<String> AFilePath, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AFilePath.setValue(_localMessage.readUtf8String("AFilePath"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends AFileName as UTF-8 to GetServerFile.
   */
  public AsyncRequest beginGetServerFile(String AFileName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetServerFile");    
    _localMessage.writeUtf8String("AFileName", AFileName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * The binary Result is returned, with ASuccess and a UTF-8 AErrMsg in the holders.
   */
  public byte[] endGetServerFile(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Wide-string variant of beginGetServerFile, addressed to the GetServerFileApp operation.
   */
  public AsyncRequest beginGetServerFileApp(String AFileName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetServerFileApp");    
    _localMessage.writeWideString("AFileName", AFileName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Works like endGetServerFile, but AErrMsg is read as a wide string.
   */
  public byte[] endGetServerFileApp(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readWideString("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends AFileName as UTF-8 to DelServerFile.
   */
  public AsyncRequest beginDelServerFile(String AFileName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "DelServerFile");    
    _localMessage.writeUtf8String("AFileName", AFileName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads only Result. There is no error-text field, so callers learn success or failure but no
   * reason.
   */
  public java.lang.Boolean endDelServerFile(AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends an Int32 ACheckType followed by four UTF-8 strings: ASecretKey, ALicNo, ALicGuid and
   * ALicData.
   */
  public AsyncRequest beginCheckLicData(Integer ACheckType, String ASecretKey, String ALicNo, String ALicGuid, String ALicData, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "CheckLicData");    
    _localMessage.writeInt32("ACheckType", ACheckType);
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("ALicNo", ALicNo);
    _localMessage.writeUtf8String("ALicGuid", ALicGuid);
    _localMessage.writeUtf8String("ALicData", ALicData);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * This is the only end method in this proxy whose Result is a string. ASuccess and AErrMsg come
   * back in holders.
   */
  public String endCheckLicData(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    // Result is read here with readUtf8String rather than readBoolean or readBinary.
    String lResult = _localMessage.readUtf8String("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends three UTF-8 strings, without the ACheckType and ALicData of beginCheckLicData.
   */
  public AsyncRequest beginCheckLicData2(String ASecretKey, String ALicNo, String ALicGuid, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "CheckLicData2");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("ALicNo", ALicNo);
    _localMessage.writeUtf8String("ALicGuid", ALicGuid);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and puts the Int32 AReturnValue in its holder.
   */
  public java.lang.Boolean endCheckLicData2(com.mitanex.sdk.ReferenceType<Integer> AReturnValue, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AReturnValue.setValue(_localMessage.readInt32("AReturnValue"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ASecretKey and ADBName as UTF-8, then an Int32 AOpType.
   */
  public AsyncRequest beginClientBackupDB(String ASecretKey, String ADBName, Integer AOpType, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ClientBackupDB");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("ADBName", ADBName);
    _localMessage.writeInt32("AOpType", AOpType);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills ADBBakFile and AErrMsg, both read as UTF-8.
   */
  public java.lang.Boolean endClientBackupDB(com.mitanex.sdk.ReferenceType<String> ADBBakFile, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    ADBBakFile.setValue(_localMessage.readUtf8String("ADBBakFile"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends four UTF-8 strings to ClientUpdateDB: ASecretKey, ADynaUser, ADynaIPKey and ADBName.
   */
  public AsyncRequest beginClientUpdateDB(String ASecretKey, String ADynaUser, String ADynaIPKey, String ADBName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ClientUpdateDB");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);
    _localMessage.writeUtf8String("ADBName", ADBName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AErrMsg.
   */
  public java.lang.Boolean endClientUpdateDB(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Wide-string twin of beginClientUpdateDB, addressed to ClientUpdateDB_App.
   */
  public AsyncRequest beginClientUpdateDB_App(String ASecretKey, String ADynaUser, String ADynaIPKey, String ADBName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ClientUpdateDB_App");    
    _localMessage.writeWideString("ASecretKey", ASecretKey);
    _localMessage.writeWideString("ADynaUser", ADynaUser);
    _localMessage.writeWideString("ADynaIPKey", ADynaIPKey);
    _localMessage.writeWideString("ADBName", ADBName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads AErrMsg as a wide string, in step with the request's encoding.
   */
  public java.lang.Boolean endClientUpdateDB_App(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readWideString("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends six UTF-8 strings, ending with ASetType, AAppName, ADBName and ADBValue.
   */
  public AsyncRequest beginClientSetDB(String ADynaUser, String ADynaIPKey, String ASetType, String AAppName, String ADBName, String ADBValue, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ClientSetDB");    
    _localMessage.writeUtf8String("ADynaUser", ADynaUser);
    _localMessage.writeUtf8String("ADynaIPKey", ADynaIPKey);
    _localMessage.writeUtf8String("ASetType", ASetType);
    _localMessage.writeUtf8String("AAppName", AAppName);
    _localMessage.writeUtf8String("ADBName", ADBName);
    _localMessage.writeUtf8String("ADBValue", ADBValue);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns a binary Result, with ASuccess and AErrMsg in the holders.
   */
  public byte[] endClientSetDB(com.mitanex.sdk.ReferenceType<java.lang.Boolean> ASuccess, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ASecretKey, ADBName and ABakFile as UTF-8. The operation string is spelled the same way
   * as the method name, and that exact string is what is sent.
   */
  public AsyncRequest beginVerityNewAccount(String ASecretKey, String ADBName, String ABakFile, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "VerityNewAccount");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("ADBName", ADBName);
    _localMessage.writeUtf8String("ABakFile", ABakFile);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AMsg.
   */
  public java.lang.Boolean endVerityNewAccount(com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends ASecretKey and AUrl, both as UTF-8.
   */
  public AsyncRequest beginQueryExpressNo(String ASecretKey, String AUrl, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "QueryExpressNo");    
    _localMessage.writeUtf8String("ASecretKey", ASecretKey);
    _localMessage.writeUtf8String("AUrl", AUrl);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result. AData comes back as a UTF-8 string rather than bytes, with AMsg alongside it.
   */
  public java.lang.Boolean endQueryExpressNo(com.mitanex.sdk.ReferenceType<String> AData, com.mitanex.sdk.ReferenceType<String> AMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AData.setValue(_localMessage.readUtf8String("AData"));
    AMsg.setValue(_localMessage.readUtf8String("AMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends one wide-string field, ASessionId, to EntryOut.
   */
  public AsyncRequest beginEntryOut(String ASessionId, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "EntryOut");    
    _localMessage.writeWideString("ASessionId", ASessionId);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and puts an Int32 ATag in its holder.
   */
  public java.lang.Boolean endEntryOut(com.mitanex.sdk.ReferenceType<Integer> ATag, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    ATag.setValue(_localMessage.readInt32("ATag"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Mixes wide strings with an Int32 AUserId written second.
   */
  public AsyncRequest beginUpdateUm(String ASessionId, Integer AUserId, String ADbName, String AParam, String AParam2, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "UpdateUm");    
    _localMessage.writeWideString("ASessionId", ASessionId);
    _localMessage.writeInt32("AUserId", AUserId);
    _localMessage.writeWideString("ADbName", ADbName);
    _localMessage.writeWideString("AParam", AParam);
    _localMessage.writeWideString("AParam2", AParam2);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result, then reads AMsg as a wide string before ATag. Both holders are required.
   */
  public java.lang.Boolean endUpdateUm(com.mitanex.sdk.ReferenceType<String> AMsg, com.mitanex.sdk.ReferenceType<Integer> ATag, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMsg.setValue(_localMessage.readWideString("AMsg"));
    ATag.setValue(_localMessage.readInt32("ATag"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends AAppId and AAppKey, both as UTF-8. The six Wx begin methods after this one all start
   * with the same two fields.
   */
  public AsyncRequest beginGetWxSrvCheck(String AAppId, String AAppKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetWxSrvCheck");    
    _localMessage.writeUtf8String("AAppId", AAppId);
    _localMessage.writeUtf8String("AAppKey", AAppKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AErrMsg.
   */
  public java.lang.Boolean endGetWxSrvCheck(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends the same two fields as beginGetWxSrvCheck.
   */
  public AsyncRequest beginGetWxUserList(String AAppId, String AAppKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetWxUserList");    
    _localMessage.writeUtf8String("AAppId", AAppId);
    _localMessage.writeUtf8String("AAppKey", AAppKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Unlike the database list calls, whose bytes are the return value, here the Result is the
   * boolean and the data comes back in the AUserData holder.
   */
  public java.lang.Boolean endGetWxUserList(com.mitanex.sdk.ReferenceType<byte[]> AUserData, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    // The bytes from readBinary are cast to byte[] and held in a ReferenceType<byte[]>.
    AUserData.setValue((byte[])_localMessage.readBinary("AUserData"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends the same two fields, AAppId and AAppKey.
   */
  public AsyncRequest beginGetWxUserListSrv(String AAppId, String AAppKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetWxUserListSrv");    
    _localMessage.writeUtf8String("AAppId", AAppId);
    _localMessage.writeUtf8String("AAppKey", AAppKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Reads only Result and AErrMsg. Unlike endGetWxUserList, no data comes back through this
   * method.
   */
  public java.lang.Boolean endGetWxUserListSrv(com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Adds AOpenID after the two app fields.
   */
  public AsyncRequest beginGetWxUserInfo(String AAppId, String AAppKey, String AOpenID, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetWxUserInfo");    
    _localMessage.writeUtf8String("AAppId", AAppId);
    _localMessage.writeUtf8String("AAppKey", AAppKey);
    _localMessage.writeUtf8String("AOpenID", AOpenID);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and hands back AJsonData as a UTF-8 string, with AErrMsg alongside it.
   */
  public java.lang.Boolean endGetWxUserInfo(com.mitanex.sdk.ReferenceType<String> AJsonData, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AJsonData.setValue(_localMessage.readUtf8String("AJsonData"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends AAppId and AAppKey to GetWxLoginUrl.
   */
  public AsyncRequest beginGetWxLoginUrl(String AAppId, String AAppKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetWxLoginUrl");    
    _localMessage.writeUtf8String("AAppId", AAppId);
    _localMessage.writeUtf8String("AAppKey", AAppKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills ALoginUrl and AErrMsg.
   */
  public java.lang.Boolean endGetWxLoginUrl(com.mitanex.sdk.ReferenceType<String> ALoginUrl, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    ALoginUrl.setValue(_localMessage.readUtf8String("ALoginUrl"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends AAppId and AAppKey to GetWxTemplate.
   */
  public AsyncRequest beginGetWxTemplate(String AAppId, String AAppKey, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetWxTemplate");    
    _localMessage.writeUtf8String("AAppId", AAppId);
    _localMessage.writeUtf8String("AAppKey", AAppKey);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Has the same outputs as endGetWxUserInfo: AJsonData and AErrMsg, both read as UTF-8.
   */
  public java.lang.Boolean endGetWxTemplate(com.mitanex.sdk.ReferenceType<String> AJsonData, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AJsonData.setValue(_localMessage.readUtf8String("AJsonData"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends six UTF-8 strings and, last, an Int32 ASyncFlag.
   */
  public AsyncRequest beginGetWxSendMsg(String AAppId, String AAppKey, String AToUser, String ATemplate_Id, String AUrl, String AJsonData, Integer ASyncFlag, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetWxSendMsg");    
    _localMessage.writeUtf8String("AAppId", AAppId);
    _localMessage.writeUtf8String("AAppKey", AAppKey);
    _localMessage.writeUtf8String("AToUser", AToUser);
    _localMessage.writeUtf8String("ATemplate_Id", ATemplate_Id);
    _localMessage.writeUtf8String("AUrl", AUrl);
    _localMessage.writeUtf8String("AJsonData", AJsonData);
    _localMessage.writeInt32("ASyncFlag", ASyncFlag);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and fills AMsgId and AErrMsg.
   */
  public java.lang.Boolean endGetWxSendMsg(com.mitanex.sdk.ReferenceType<String> AMsgId, com.mitanex.sdk.ReferenceType<String> AErrMsg, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMsgId.setValue(_localMessage.readUtf8String("AMsgId"));
    AErrMsg.setValue(_localMessage.readUtf8String("AErrMsg"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends nine wide-string fields to WxEntry. Here the field is named AOpenId, while
   * beginGetWxUserInfo uses AOpenID, and each is sent exactly as spelled.
   */
  public AsyncRequest beginWxEntry(String AOpenId, String AAccessToken, String AAppId, String ADBName, String AAppMode, String AUid, String AMacAddr, String AHandPhone, String ACheckCode, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "WxEntry");    
    _localMessage.writeWideString("AOpenId", AOpenId);
    _localMessage.writeWideString("AAccessToken", AAccessToken);
    _localMessage.writeWideString("AAppId", AAppId);
    _localMessage.writeWideString("ADBName", ADBName);
    _localMessage.writeWideString("AAppMode", AAppMode);
    _localMessage.writeWideString("AUid", AUid);
    _localMessage.writeWideString("AMacAddr", AMacAddr);
    _localMessage.writeWideString("AHandPhone", AHandPhone);
    _localMessage.writeWideString("ACheckCode", ACheckCode);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Unlike endEntry, this reads both a returned Result and an ASuccess holder. They come from
   * separate fields, so callers have two flags to check.
   */
  public java.lang.Boolean endWxEntry(com.mitanex.sdk.ReferenceType<TUserItem> AUserItem, com.mitanex.sdk.ReferenceType<Boolean> ASuccess, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AUserItem.setValue((TUserItem)_localMessage.readComplex("AUserItem", TUserItem.class));
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
  
  /**
   * Sends five wide strings. The database field here is ADbName with a lower-case b, whereas
   * beginWxEntry sends ADBName.
   */
  public AsyncRequest beginSendCheckCode(String AOpenId, String AAccessToken, String AAppId, String AHandPhone, String ADbName, boolean start, AsyncRequest.IAsyncRequestCallback callback)
  {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "SendCheckCode");    
    _localMessage.writeWideString("AOpenId", AOpenId);
    _localMessage.writeWideString("AAccessToken", AAccessToken);
    _localMessage.writeWideString("AAppId", AAppId);
    _localMessage.writeWideString("AHandPhone", AHandPhone);
    _localMessage.writeWideString("ADbName", ADbName);    
    _localMessage.finalizeMessage();    
    return getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }
  
  /**
   * Returns Result and puts the wide-string AMessage in its holder. This reply's field is named
   * AMessage, not AMsg as in the other replies.
   */
  public java.lang.Boolean endSendCheckCode(com.mitanex.sdk.ReferenceType<String> AMessage, AsyncRequest aAsyncRequest)
  {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMessage.setValue(_localMessage.readWideString("AMessage"));    
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
}
