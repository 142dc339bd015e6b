/*
 * Client-side asynchronous proxy for a remote service that splits each operation into a begin
 * method, which builds and dispatches a request, and an end method, which unpacks the reply. Every
 * begin method clones the proxy's template message and stamps it as a request for library
 * "YatServLib", the active interface name and an operation name. It then writes the arguments as
 * named, typed fields, finalizes the message and hands it to the proxy's client channel with a
 * start flag and a callback. The matching end method takes the completed AsyncRequest, reads
 * "Result" and any out values, copies the reply's client ID onto the shared template and clears
 * the reply. The template message is the only state the calls share, so each end call changes what
 * later begin calls start from.
 */
package com.bravafen.yatapp.srvlib;

import com.mitanex.sdk.AsyncProxy;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.TypeManager;

import java.net.URI;

/**
 * Each begin/end pair must agree on operation name, field names and field types. A begin call and
 * its end call share no local state, only the AsyncRequest that the caller carries between them.
 */
public class BDService_AsyncProxy extends AsyncProxy implements IBDService_Async {

  /**
   * The no-argument form leaves message, channel or schema setup to the superclass. Like every
   * constructor here, it then registers the package name with TypeManager.
   */
  public BDService_AsyncProxy() {
    super();
    // setPackage is a static call, so it sets state held by TypeManager rather than by this
    // instance. Each constructor repeats it, so the package is registered whichever constructor is
    // used.
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }

  /**
   * Binds the proxy to an existing template message and client channel. Begin methods clone this
   * message and dispatch on this channel.
   */
  public BDService_AsyncProxy(Message aMessage, ClientChannel aClientChannel) {
    super(aMessage, aClientChannel);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }

  /**
   * Same as the message-and-channel form, but also passes an interface name override to the
   * superclass.
   */
  public BDService_AsyncProxy(Message aMessage, ClientChannel aClientChannel, String aOverrideInterfaceName) {
    super(aMessage, aClientChannel, aOverrideInterfaceName);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }

  /**
   * Builds the proxy from a schema URI, leaving message and channel creation to the superclass.
   */
  public BDService_AsyncProxy(URI aSchema) {
    super(aSchema);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }

  /**
   * Schema-based form that also passes an interface name override to the superclass.
   */
  public BDService_AsyncProxy(URI aSchema, String aOverrideInterfaceName) {
    super(aSchema, aOverrideInterfaceName);
    TypeManager.setPackage("com.bravafen.yatapp.srvlib");
  }

  /**
   * Returns the fixed interface name. Request messages are addressed with
   * _getActiveInterfaceName() instead, which comes from the superclass.
   */
  public String _getInterfaceName() {
    return "BDService";
  }
  
  /**
   * Starts GetAppList by writing the user ID as a 32-bit integer and the app name as a wide
   * string, then dispatching. For example, beginGetAppList(7, "pos", true, cb) sends AUserId=7 and
   * AAppName="pos". The returned AsyncRequest is what endGetAppList needs later.
   */
  public AsyncRequest beginGetAppList(java.lang.Integer AUserId, java.lang.String AAppName, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    // Works on a clone so the shared template is not itself turned into this request. Separate
    // begin calls therefore each build their own message.
    Message _localMessage = (Message)getProxyMessage().clone();
    // The library name, interface name and operation name together address the call. The operation
    // string, not the Java method name, is what is sent.
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetAppList");
    // The field names and types written here form the request layout. Changing a name string
    // changes what is sent even though the Java code still compiles.
    _localMessage.writeInt32("AUserId", AUserId);
    _localMessage.writeWideString("AAppName", AAppName);
    // finalizeMessage closes the request after the last field; no field writes follow it.
    _localMessage.finalizeMessage();
    // asyncDispatch receives this proxy, the start flag and the callback. Its return value is cast
    // to AsyncRequest, the handle the caller later passes to the end method.
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes GetAppList by returning the Boolean "Result" and storing the reply's "AList" string
   * in the AList holder. The holder must be non-null, since setValue is called on it.
   */
  public java.lang.Boolean endGetAppList(ReferenceType<java.lang.String> AList, AsyncRequest aAsyncRequest) {
    // Reads from the AsyncRequest's process message, not from the proxy's template message.
    Message _localMessage = aAsyncRequest.getProcessMessage();
    // "Result" is read first and the out values after it, in the same order in every end method.
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AList.setValue(_localMessage.readWideString("AList"));
    // Copies the client ID from the reply onto the shared template. Later begin calls clone that
    // template, so they start from this ID.
    getProxyMessage().setClientID(_localMessage.getClientID());
    // Runs only after every read and the client ID copy, since it is the last use of the reply
    // message here.
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts SaveAppList with the same fields as GetAppList plus the list itself as a wide string
   * "AList". GetAppList instead returns that field as an out value.
   */
  public AsyncRequest beginSaveAppList(java.lang.Integer AUserId, java.lang.String AAppName, java.lang.String AList, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "SaveAppList");
    _localMessage.writeInt32("AUserId", AUserId);
    _localMessage.writeWideString("AAppName", AAppName);
    _localMessage.writeWideString("AList", AList);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes SaveAppList. The reply carries only "Result", so there are no out holders.
   */
  public java.lang.Boolean endSaveAppList(AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts GetGoodsDb_App with a database name and a version flag, both written as wide strings.
   */
  public AsyncRequest beginGetGoodsDb_App(java.lang.String ADbName, java.lang.String AVerFlag, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetGoodsDb_App");
    _localMessage.writeWideString("ADbName", ADbName);
    _localMessage.writeWideString("AVerFlag", AVerFlag);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes GetGoodsDb_App, whose return value is binary. The success flag, error text and new
   * version flag come back through three holders, so success is reported through ASuccess rather
   * than by the returned bytes.
   */
  public byte[] endGetGoodsDb_App(ReferenceType<java.lang.String> ANewVerFlag, ReferenceType<java.lang.Boolean> ASuccess, ReferenceType<java.lang.String> AErrorMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    // The value from readBinary is cast to byte[]. "Result" is read before the three out fields.
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    ANewVerFlag.setValue(_localMessage.readWideString("ANewVerFlag"));
    ASuccess.setValue(_localMessage.readBoolean("ASuccess"));
    AErrorMsg.setValue(_localMessage.readWideString("AErrorMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts ApplyBill with ten fields, written in parameter order. The bill ID is a 64-bit integer;
   * bill type, user ID, operation type, batch and sequence number are 32-bit integers. The user
   * IP, MAC, client number and session ID are wide strings.
   */
  public AsyncRequest beginApplyBill(java.lang.Long ABillId, java.lang.Integer ABillType, java.lang.Integer AUserId, java.lang.Integer AOpType, java.lang.String AUserIP, java.lang.String AUserMac, java.lang.Integer ABatch, java.lang.Integer ASequnum, java.lang.String AClientNo, java.lang.String ASessionId, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ApplyBill");
    _localMessage.writeInt64("ABillId", ABillId);
    _localMessage.writeInt32("ABillType", ABillType);
    _localMessage.writeInt32("AUserId", AUserId);
    _localMessage.writeInt32("AOpType", AOpType);
    _localMessage.writeWideString("AUserIP", AUserIP);
    _localMessage.writeWideString("AUserMac", AUserMac);
    _localMessage.writeInt32("ABatch", ABatch);
    _localMessage.writeInt32("ASequnum", ASequnum);
    _localMessage.writeWideString("AClientNo", AClientNo);
    _localMessage.writeWideString("ASessionId", ASessionId);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes ApplyBill. Besides the Boolean "Result", it fills eight holders, four integers and
   * four strings, read in declaration order; every holder must be non-null.
   */
  public java.lang.Boolean endApplyBill(ReferenceType<java.lang.Integer> AResult, ReferenceType<java.lang.String> AMessage, ReferenceType<java.lang.String> ABillNo, ReferenceType<java.lang.Integer> ABillState, ReferenceType<java.lang.Integer> APhaseNum, ReferenceType<java.lang.String> APhaseName, ReferenceType<java.lang.String> AClientId, ReferenceType<java.lang.Integer> ANewMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AResult.setValue(_localMessage.readInt32("AResult"));
    AMessage.setValue(_localMessage.readWideString("AMessage"));
    ABillNo.setValue(_localMessage.readWideString("ABillNo"));
    ABillState.setValue(_localMessage.readInt32("ABillState"));
    APhaseNum.setValue(_localMessage.readInt32("APhaseNum"));
    APhaseName.setValue(_localMessage.readWideString("APhaseName"));
    // The "AClientId" string is an out value from the reply body. It is separate from the
    // message-level client ID copied just below.
    AClientId.setValue(_localMessage.readWideString("AClientId"));
    ANewMsg.setValue(_localMessage.readInt32("ANewMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts chkModifyDate with bill ID, bill type, table name and a modification date. The date is
   * sent as a wide string, not as a date type.
   */
  public AsyncRequest beginChkModifyDate(java.lang.Long ABillId, java.lang.Integer ABillType, java.lang.String ATabName, java.lang.String AModifyDate, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    // This operation name is sent with a lowercase first letter, unlike the Java method names. The
    // string here is what addresses the call.
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "chkModifyDate");
    _localMessage.writeInt64("ABillId", ABillId);
    _localMessage.writeInt32("ABillType", ABillType);
    _localMessage.writeWideString("ATabName", ATabName);
    _localMessage.writeWideString("AModifyDate", AModifyDate);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes chkModifyDate, returning "Result" and one message string.
   */
  public java.lang.Boolean endChkModifyDate(ReferenceType<java.lang.String> AMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMsg.setValue(_localMessage.readWideString("AMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts GetBanner with a single 32-bit type field.
   */
  public AsyncRequest beginGetBanner(java.lang.Integer AType, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetBanner");
    _localMessage.writeInt32("AType", AType);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes GetBanner, returning a binary "Result" and placing an "AData" string in the holder.
   */
  public byte[] endGetBanner(ReferenceType<java.lang.String> AData, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    AData.setValue(_localMessage.readWideString("AData"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts QryExpressNo_App with one wide-string field, "AUrl".
   */
  public AsyncRequest beginQryExpressNo_App(java.lang.String AUrl, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "QryExpressNo_App");
    _localMessage.writeWideString("AUrl", AUrl);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes QryExpressNo_App, filling a data string and then a message string after reading
   * "Result".
   */
  public java.lang.Boolean endQryExpressNo_App(ReferenceType<java.lang.String> AData, ReferenceType<java.lang.String> AMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AData.setValue(_localMessage.readWideString("AData"));
    AMsg.setValue(_localMessage.readWideString("AMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts ChkModifyBill. Bill type is written before bill ID here, the reverse of ApplyBill, so
   * field order follows each operation's own parameter list.
   */
  public AsyncRequest beginChkModifyBill(java.lang.Integer ABillType, java.lang.Long ABillId, java.lang.Integer AOpType, java.lang.String ASessionId, java.lang.String ATabName, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ChkModifyBill");
    _localMessage.writeInt32("ABillType", ABillType);
    _localMessage.writeInt64("ABillId", ABillId);
    _localMessage.writeInt32("AOpType", AOpType);
    _localMessage.writeWideString("ASessionId", ASessionId);
    _localMessage.writeWideString("ATabName", ATabName);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes ChkModifyBill with an integer IResult and a message SMessage. ChkBillState,
   * Del_bill2, ChkAndDelData and ChkSameData use the same reply layout.
   */
  public java.lang.Boolean endChkModifyBill(ReferenceType<java.lang.Integer> IResult, ReferenceType<java.lang.String> SMessage, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    IResult.setValue(_localMessage.readInt32("IResult"));
    SMessage.setValue(_localMessage.readWideString("SMessage"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts ChkBillState with the same fields as ChkModifyBill, minus the session ID.
   */
  public AsyncRequest beginChkBillState(java.lang.Integer ABillType, java.lang.Long ABillId, java.lang.Integer AOpType, java.lang.String ATabName, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ChkBillState");
    _localMessage.writeInt32("ABillType", ABillType);
    _localMessage.writeInt64("ABillId", ABillId);
    _localMessage.writeInt32("AOpType", AOpType);
    _localMessage.writeWideString("ATabName", ATabName);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes ChkBillState, reading the same IResult and SMessage pair as ChkModifyBill.
   */
  public java.lang.Boolean endChkBillState(ReferenceType<java.lang.Integer> IResult, ReferenceType<java.lang.String> SMessage, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    IResult.setValue(_localMessage.readInt32("IResult"));
    SMessage.setValue(_localMessage.readWideString("SMessage"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts Del_bill2. Here the user ID parameter is a Long written with writeInt64, whereas
   * GetAppList and ApplyBill send AUserId as a 32-bit field.
   */
  public AsyncRequest beginDel_bill2(java.lang.Long ABillId, java.lang.Integer ABillType, java.lang.Long AUserId, java.lang.String ATabName, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "Del_bill2");
    _localMessage.writeInt64("ABillId", ABillId);
    _localMessage.writeInt32("ABillType", ABillType);
    _localMessage.writeInt64("AUserId", AUserId);
    _localMessage.writeWideString("ATabName", ATabName);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes Del_bill2 with the shared IResult/SMessage reply layout.
   */
  public java.lang.Boolean endDel_bill2(ReferenceType<java.lang.Integer> IResult, ReferenceType<java.lang.String> SMessage, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    IResult.setValue(_localMessage.readInt32("IResult"));
    SMessage.setValue(_localMessage.readWideString("SMessage"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts GetKeyId with only a table name.
   */
  public AsyncRequest beginGetKeyId(java.lang.String ATabName, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetKeyId");
    _localMessage.writeWideString("ATabName", ATabName);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes GetKeyId. The key comes back as a 64-bit "AId" in the Long holder.
   */
  public java.lang.Boolean endGetKeyId(ReferenceType<java.lang.Long> AId, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AId.setValue(_localMessage.readInt64("AId"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts ChkAndDelData. The ID list travels as one wide string, followed by the table name, a
   * 64-bit user ID and three log strings.
   */
  public AsyncRequest beginChkAndDelData(java.lang.String AIdList, java.lang.String ATabName, java.lang.Long AUserId, java.lang.String ALogName, java.lang.String ALogIp, java.lang.String ALogMac, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ChkAndDelData");
    _localMessage.writeWideString("AIdList", AIdList);
    _localMessage.writeWideString("ATabName", ATabName);
    _localMessage.writeInt64("AUserId", AUserId);
    _localMessage.writeWideString("ALogName", ALogName);
    _localMessage.writeWideString("ALogIp", ALogIp);
    _localMessage.writeWideString("ALogMac", ALogMac);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes ChkAndDelData with the IResult/SMessage pair.
   */
  public java.lang.Boolean endChkAndDelData(ReferenceType<java.lang.Integer> IResult, ReferenceType<java.lang.String> SMessage, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    IResult.setValue(_localMessage.readInt32("IResult"));
    SMessage.setValue(_localMessage.readWideString("SMessage"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts ChkSameData with an ID plus two field-name/value pairs, all written as wide strings.
   * For example, AFldName="code" and AFldValue="A1" are sent as those two strings unchanged.
   */
  public AsyncRequest beginChkSameData(java.lang.Long AId, java.lang.String ATabName, java.lang.String AFldName, java.lang.String AFldValue, java.lang.String AFldName2, java.lang.String AFldValue2, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "ChkSameData");
    _localMessage.writeInt64("AId", AId);
    _localMessage.writeWideString("ATabName", ATabName);
    _localMessage.writeWideString("AFldName", AFldName);
    _localMessage.writeWideString("AFldValue", AFldValue);
    _localMessage.writeWideString("AFldName2", AFldName2);
    _localMessage.writeWideString("AFldValue2", AFldValue2);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes ChkSameData, using the same IResult/SMessage reply layout.
   */
  public java.lang.Boolean endChkSameData(ReferenceType<java.lang.Integer> IResult, ReferenceType<java.lang.String> SMessage, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    IResult.setValue(_localMessage.readInt32("IResult"));
    SMessage.setValue(_localMessage.readWideString("SMessage"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts GetBillTypeList with a 64-bit user ID and a role code string. The field names here
   * start with a lowercase "a", unlike most operations.
   */
  public AsyncRequest beginGetBillTypeList(java.lang.Long aUserId, java.lang.String aRoleCode, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetBillTypeList");
    _localMessage.writeInt64("aUserId", aUserId);
    _localMessage.writeWideString("aRoleCode", aRoleCode);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes GetBillTypeList. The reply field is read as "sMessage" with a lowercase s, and reads
   * go by name string, so that exact spelling must match the reply.
   */
  public java.lang.Boolean endGetBillTypeList(ReferenceType<java.lang.String> sMessage, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    sMessage.setValue(_localMessage.readWideString("sMessage"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts UpdateGoodsPic with a 64-bit goods ID and the picture bytes written as a binary field.
   */
  public AsyncRequest beginUpdateGoodsPic(java.lang.Long AGoodsId, byte[] AData, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "UpdateGoodsPic");
    _localMessage.writeInt64("AGoodsId", AGoodsId);
    _localMessage.writeBinary("AData", AData);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes UpdateGoodsPic, returning "Result" and a message string.
   */
  public java.lang.Boolean endUpdateGoodsPic(ReferenceType<java.lang.String> AMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMsg.setValue(_localMessage.readWideString("AMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts UpdateClientPwd with a 64-bit client ID and three wide strings, written in parameter
   * order.
   */
  public AsyncRequest beginUpdateClientPwd(java.lang.Long AClientId, java.lang.String AClientNo, java.lang.String AParam, java.lang.String AParam2, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "UpdateClientPwd");
    _localMessage.writeInt64("AClientId", AClientId);
    _localMessage.writeWideString("AClientNo", AClientNo);
    _localMessage.writeWideString("AParam", AParam);
    _localMessage.writeWideString("AParam2", AParam2);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes UpdateClientPwd with "Result" and one message string.
   */
  public java.lang.Boolean endUpdateClientPwd(ReferenceType<java.lang.String> AMessage, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AMessage.setValue(_localMessage.readWideString("AMessage"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts CalcFormula with a 32-bit mode, the formula text and a parameter string.
   */
  public AsyncRequest beginCalcFormula(java.lang.Integer ACalcMode, java.lang.String ACalcFormula, java.lang.String AParam, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "CalcFormula");
    _localMessage.writeInt32("ACalcMode", ACalcMode);
    _localMessage.writeWideString("ACalcFormula", ACalcFormula);
    _localMessage.writeWideString("AParam", AParam);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes CalcFormula. The computed value comes back as a double in the AValue holder,
   * followed by the message string.
   */
  public java.lang.Boolean endCalcFormula(ReferenceType<java.lang.Double> AValue, ReferenceType<java.lang.String> AMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AValue.setValue(_localMessage.readDouble("AValue"));
    AMsg.setValue(_localMessage.readWideString("AMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts GetServKey with a 32-bit ID and two wide strings.
   */
  public AsyncRequest beginGetServKey(java.lang.Integer AId, java.lang.String AUserNo, java.lang.String AType, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetServKey");
    _localMessage.writeInt32("AId", AId);
    _localMessage.writeWideString("AUserNo", AUserNo);
    _localMessage.writeWideString("AType", AType);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes GetServKey, filling three string holders in the order AData, AData2, AMsg after
   * reading "Result".
   */
  public java.lang.Boolean endGetServKey(ReferenceType<java.lang.String> AData, ReferenceType<java.lang.String> AData2, ReferenceType<java.lang.String> AMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    java.lang.Boolean lResult = _localMessage.readBoolean("Result");
    AData.setValue(_localMessage.readWideString("AData"));
    AData2.setValue(_localMessage.readWideString("AData2"));
    AMsg.setValue(_localMessage.readWideString("AMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }

  /**
   * Starts GetTData with three wide-string fields.
   */
  public AsyncRequest beginGetTData(java.lang.String ASecretKey, java.lang.String ASql, java.lang.String AType, boolean start, AsyncRequest.IAsyncRequestCallback callback) {
    Message _localMessage = (Message)getProxyMessage().clone();
    _localMessage.initializeAsRequestMessage("YatServLib", _getActiveInterfaceName(), "GetTData");
    _localMessage.writeWideString("ASecretKey", ASecretKey);
    _localMessage.writeWideString("ASql", ASql);
    _localMessage.writeWideString("AType", AType);
    _localMessage.finalizeMessage();
    return (AsyncRequest)getProxyClientChannel().asyncDispatch(_localMessage, this, start, callback);
  }

  /**
   * Completes GetTData, returning a binary "Result" plus a message string. Like the other end
   * methods, it updates the template's client ID before clearing the reply.
   */
  public byte[] endGetTData(ReferenceType<java.lang.String> AMsg, AsyncRequest aAsyncRequest) {
    Message _localMessage = aAsyncRequest.getProcessMessage();
    // Uses the same cast as GetGoodsDb_App and GetBanner, the three operations whose "Result" is
    // binary.
    byte[] lResult = (byte[])_localMessage.readBinary("Result");
    AMsg.setValue(_localMessage.readWideString("AMsg"));
    getProxyMessage().setClientID(_localMessage.getClientID());
    _localMessage.clear();
    return lResult;
  }
}
