/*
 * Remote data service contract: running named commands and raw SQL, reading schemas and scripts,
 * fetching and updating data as binary blobs, and registering for change notifications per table.
 * DataAbstractService_Proxy implements it by sending each call as a request message.
 */
package com.mitanex.dataabstract.intf;

import com.mitanex.sdk.ReferenceType;

public interface IDataAbstractService {
  Integer ExecuteCommand(String aCommandName, DataParameterArray aParameterArray);
  /**
   * aOutputParameters is a holder that the implementation fills with the returned parameter array.
   */
  Integer ExecuteCommandEx(String aCommandName, DataParameterArray aInputParameters, ReferenceType<DataParameterArray>  aOutputParameters);
  String GetCommandSchema(StringArray aCommandNameArray);
  byte[] GetData(StringArray aTableNameArray, TableRequestInfoArray aTableRequestInfoArray);
  String GetDatasetScripts(String DatasetNames);
  String GetSchema(String aFilter);
  String GetTableSchema(StringArray aTableNameArray);
  void RegisterForDataChangeNotification(String aTableName);
  Integer SQLExecuteCommand(String aSQLText);
  Integer SQLExecuteCommandEx(String aSQLText, String aDynamicWhereXML);
  byte[] SQLGetData(String aSQLText, Boolean aIncludeSchema, Integer aMaxRecords);
  byte[] SQLGetDataEx(String aSQLText, Boolean aIncludeSchema, Integer aMaxRecords, String aDynamicWhereXML);
  void UnregisterForDataChangeNotification(String aTableName);
  byte[] UpdateData(byte[] aDelta);
}
