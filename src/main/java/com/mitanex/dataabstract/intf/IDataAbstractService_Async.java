/*
 * Declares the asynchronous form of a data service as begin/end pairs. Each begin call takes the
 * request arguments plus a synchronous flag and a callback, and returns an AsyncRequest. The
 * matching end call takes that AsyncRequest and yields the typed result, so each pair is used in
 * that order. The operations cover running commands and SQL, fetching and updating data as byte
 * arrays, registering for change notifications per table, and reading schema or script text.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.AsyncRequest.IAsyncRequestCallback;
import com.mitanex.sdk.ReferenceType;

public interface IDataAbstractService_Async  {
  AsyncRequest beginExecuteCommand(String aCommandText, DataParameterArray aParameters, boolean __synchronous, IAsyncRequestCallback __callback);
  Integer endExecuteCommand(AsyncRequest __request);
  AsyncRequest beginExecuteCommandEx(String aCommandText, DataParameterArray aParameters, boolean __synchronous, IAsyncRequestCallback __callback);
  /**
   * Unlike endExecuteCommand, this end call also takes a ReferenceType holder ahead of the
   * request. That is the same shape endLogin uses in this package to hand back a second output
   * value alongside the returned one.
   */
  Integer endExecuteCommandEx(ReferenceType<DataParameterArray> aParameters, AsyncRequest __request);
  AsyncRequest beginSQLExecuteCommand(String aSQL, boolean __synchronous, IAsyncRequestCallback __callback);
  Integer endSQLExecuteCommand(AsyncRequest __request);
  AsyncRequest beginSQLExecuteCommandEx(String aSQL, String aConnectionName, boolean __synchronous, IAsyncRequestCallback __callback);
  Integer endSQLExecuteCommandEx(AsyncRequest __request);
  /**
   * In their signatures, the Ex variants of the SQL calls differ from the plain ones only by the
   * added aConnectionName argument.
   */
  AsyncRequest beginSQLGetData(String sql, Boolean aReadOnly, Integer aPacketRecords, boolean __synchronous, IAsyncRequestCallback __callback);
  byte[] endSQLGetData(AsyncRequest __request);
  AsyncRequest beginSQLGetDataEx(String sql, Boolean aReadOnly, Integer aPacketRecords, String aConnectionName, boolean __synchronous, IAsyncRequestCallback __callback);
  byte[] endSQLGetDataEx(AsyncRequest __request);
  AsyncRequest beginGetData(StringArray tableNames, TableRequestInfoArray requests, boolean __synchronous, IAsyncRequestCallback __callback);
  byte[] endGetData(AsyncRequest __request);
  /**
   * Deltas go in and the reply comes out as opaque byte arrays, with no typed structure at this
   * level.
   */
  AsyncRequest beginUpdateData(byte[] aDeltas, boolean __synchronous, IAsyncRequestCallback __callback);
  byte[] endUpdateData(AsyncRequest __request);
  AsyncRequest beginRegisterForDataChangeNotification(String table, boolean __synchronous, IAsyncRequestCallback __callback);
  void endRegisterForDataChangeNotification(AsyncRequest __request);
  AsyncRequest beginUnregisterForDataChangeNotification(String table, boolean __synchronous, IAsyncRequestCallback __callback);
  void endUnregisterForDataChangeNotification(AsyncRequest __request);
  AsyncRequest beginGetSchema(String format, boolean __synchronous, IAsyncRequestCallback __callback);
  String endGetSchema(AsyncRequest __request);
  AsyncRequest beginGetCommandSchema(StringArray names, boolean __synchronous, IAsyncRequestCallback __callback);
  String endGetCommandSchema(AsyncRequest __request);
  AsyncRequest beginGetDatasetScripts(String server, boolean __synchronous, IAsyncRequestCallback __callback);
  String endGetDatasetScripts(AsyncRequest __request);
  AsyncRequest beginGetTableSchema(StringArray names, boolean __synchronous, IAsyncRequestCallback __callback);
  String endGetTableSchema(AsyncRequest __request);

}
