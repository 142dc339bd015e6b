package com.mitanex.dataabstract;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataRowState;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.dataabstract.intf.BaseLoginService_Proxy;
import com.mitanex.dataabstract.intf.DataAbstractService_Proxy;
import com.mitanex.dataabstract.intf.DataParameter;
import com.mitanex.dataabstract.intf.DataParameterArray;
import com.mitanex.dataabstract.intf.IBaseLoginService;
import com.mitanex.dataabstract.intf.IDataAbstractService;
import com.mitanex.dataabstract.intf.StringArray;
import com.mitanex.dataabstract.intf.TableRequestInfo;
import com.mitanex.dataabstract.intf.TableRequestInfoArray;
import com.mitanex.dataabstract.intf.TableRequestInfoV5;
import com.mitanex.dataabstract.intf.TableRequestInfoV6;
import com.mitanex.dataabstract.schema.Schema;
import com.mitanex.dataabstract.schema.SchemaField;
import com.mitanex.dataabstract.util.StringUtils;
import com.mitanex.sdk.BinMessage;
import com.mitanex.sdk.ClientChannel;
import com.mitanex.sdk.HttpClientChannel;
import com.mitanex.sdk.Message;
import com.mitanex.sdk.Proxy;
import com.mitanex.sdk.ReferenceType;
import com.mitanex.sdk.SessionNotFoundException;
import com.mitanex.sdk.XmlType;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RemoteDataAdapter 
{
 
private static final String CONNECTION_STRING_WITH_CONNECTION=    "User Id=%s;Password=\"%s\";ConnectionName=\"%s\"";
private static final String CONNECTION_STRING_DEFAULT=            "User Id=%s;Password=\"%s\"";
	
public RemoteDataAdapter() {
		super();		
		this.autoCreateServices= true;
		this.dynamicSelect= false;
		this.forceApplySchema= true;
		
		fRemoteAdapterNotifier=  new AdapterEventNotifier();
	}
 
 /**
  * 
  * @param aDataServiceName (string) : the name of the dataService to use
  * @param aLoginServiceName (string) : the name of the loginService to use
  */
 public RemoteDataAdapter(final String aDataServiceName, final String aLoginServiceName){
	 this();
	 this.setDataServiceName(aDataServiceName);
	 if (! StringUtils.isNullOrEmpty(aLoginServiceName) )
	    this.setLoginServiceName(aLoginServiceName);	 
 }
 
 /**
  * 
  * Creates a service adapter to remote login and data services.
  * <b>This method is intended to simplify client channel management and is useful ONLY for HTTP pipe ChannelType</b>
  * @param aURL The service's  URL 
  * <br> Example: "http://localhost/DataAbstractService/Rest/Bin"
  * @see #create(URI) 
  * @see #create(URI, String, String) 
  */
 public RemoteDataAdapter(final URI aURL)
 {
     this();
	 assignSDKComponents(this, aURL);	
 }

 /** 
  * Creates a service adapter to remote data services.<br>
  * Please see create(URL, String, String) for a detailed description.  
  * 
  * @param aURL
  * @param aDataServiceName
  * @see #create(URI) 
  * @see #create(URI, String, String) 
  */
 public RemoteDataAdapter(final URI aURL, final String aDataServiceName)
 {
    this(aURL, aDataServiceName, null);
 }
	
 /**
  * 
  * Creates a service adapter to remote data services.
  * 
  * @param aURL The service URL 
  * <br> Example: http://localhost/DataAbstractService/Rest/Bin
  * @param aDataServiceName (String) : the name of the DataService to use. Must not be null or empty.
  * @param aLoginServiceName (string) : the name of the LoginService to use. If null, the default name is used.
  */
public RemoteDataAdapter(final URI aURL, final String aDataServiceName, final String aLoginServiceName)
{
     this(aDataServiceName, aLoginServiceName);
     assignSDKComponents(this, aURL);
}


// ----------------------- create methods --------------------- 


   
//constants
private static final String SERVICE_DATA_NAME_DEFAULT=  "DataService";
private static final String SERVICE_LOGIN_NAME_DEFAULT= "LoginService";

private ClientChannel clientChannel;
private Message message;
private IBaseLoginService fLoginService;
private IDataAbstractService fDataService;
private String fDataServiceName= SERVICE_DATA_NAME_DEFAULT;
private String fLoginServiceName= SERVICE_LOGIN_NAME_DEFAULT;
private Executor fCustomExecutor;
private Executor fCallbackExecutor;
private DataAdapterStatus fStatus= DataAdapterStatus.Idle;
private DataStreamer fDataStreamer;
private Schema fSchema;
private boolean fAcceptChangesDuringUpdate= true;
private ExecutorService fDefaultExecutor= Executors.newFixedThreadPool(1);
private boolean autoCreateServices;
private boolean dynamicSelect;
private boolean forceApplySchema;

private AdapterEventNotifier fRemoteAdapterNotifier;
 
private static void assignSDKComponents(final RemoteDataAdapter aDataAdapter, final URI aURL)
{
	ClientChannel channel=null;
	Message msg=null;
	if (
			("http".equalsIgnoreCase(aURL.getScheme())) ||
	        ("https".equalsIgnoreCase(aURL.getScheme()))
	   )   
	{
	    channel = new HttpClientChannel(aURL);
	    // A null path would throw at toLowerCase before the null check runs. Paths without "bin"
	    // get no message, so service creation fails later until setMessage is called.
	    if( aURL.getPath().toLowerCase().contains("bin") ||
	    	(aURL.getPath() == null ? false : aURL.getPath().equals("")) )
	    		msg = new BinMessage();
	    else
	    		msg = null;
	} 
	else
    {
         throw new IllegalArgumentException(
            String.format("Cannot create client channel for URL scheme %s", aURL.getScheme()));
    }
	aDataAdapter.clientChannel =channel;
	aDataAdapter.message= msg;
}


/** 
 * Creates a service adapter to remote data services.<br>
 * Please see create(URL, String, String) for a detailed description.  
 * 
 * @param url
 * @return RemoteDataAdapter
 * @deprecated
 * @see #create(URI) 
 * @see #create(URI, String, String) 
 */
@Deprecated
public static RemoteDataAdapter create(final URI url){
	return new RemoteDataAdapter(url);	
}

/** 
 * Creates a service adapter to remote data services.<br>
 * Please see create(URL, String, String) for a detailed description.  
 * 
 * @param url
 * @param dataServiceName
 * @return RemoteDataAdapter
 * @deprecated
 * @see #create(URI) 
 * @see #create(URI, String, String) 
 */
@Deprecated
public static RemoteDataAdapter create(final URI url, final String dataServiceName){
	return new RemoteDataAdapter(url, dataServiceName);
}

/**
 * Creates a service adapter compatible with the DataAbstract() service exposed via HTTP. 
 * <br><p>Sample usage for Java:</p>
 * <pre>
 * dataAdapter= RemoteDataAdapter.create(new URI("http://localhost:8077/DataAbstractService/Rest/Bin"), "MembershipService", "MembershipService");
 * </pre>
 * @param url (URI) : The service URL.
 * @param dataServiceName (String) : the name of the service to be used; must not be null or empty
 * @param loginServiceName (String) : (optional) the name of the login service adapter to be used
 * <br><i>Default:</i> "LoginService"
 * @return RemoteDataAdapter
 * @deprecated
 * @see #create(URI)
 * @see #create(URI, String) 
 */
@Deprecated
public static RemoteDataAdapter create(final URI url, final String dataServiceName, final String loginServiceName){
	return new RemoteDataAdapter(url, dataServiceName, loginServiceName);
}
// ---------------------- end create methods -----------------

/**
 * Check for failures on a Delta 
 * @param delta
 * @param failedList
 * @param failureBuilder
 */
private void CheckFailures(final Delta delta, final List<DeltaChange> failedList, final StringBuilder failureBuilder)
{
	if ( delta.getCount() == 0 )
        return;
    DeltaChange lChange;
    final SchemaField [] lFields = delta.getSchema().getFields().getPrimaryKeyFields();    
	for (int lIndex = 0; lIndex < delta.getCount(); lIndex++)
    {
        lChange = delta.getChange(lIndex);
        if ((lChange.getStatus()==ChangeStatus.Failed))
        {
        	failedList.add(lChange);
        	// Each failure is listed as its key values joined by ", ", then ": ", then the
        	// message, for example "42, 7: error". Old values are used when new ones are null.
        	if(lFields.length > 0){
        		Object pkValueObj;
                for (int d = 0; d < lFields.length; d++)
                {
                	pkValueObj = lChange.getNewValues().getValue(lFields[d].getName());
                    if (!(pkValueObj != null)) 
                        pkValueObj = lChange.getOldValues().getValue(lFields[d].getName());
                    if (!( pkValueObj != null ))  
                        pkValueObj = "(null)";
                    failureBuilder.append(pkValueObj.toString()) ;
                    if ( d== (lFields.length-1) ) 
                        failureBuilder.append(": ");
                    else 
                        failureBuilder.append(", ");                    
                }
        		
        	}
        	failureBuilder.append(lChange.getMessage()).append("\r\n");        
        }	       
    }
}

private TableRequestInfo adjustRequestInfo(final TableRequestInfo aRequestInfo, final DataTable aDataTable)
{
	TableRequestInfo lRI = aRequestInfo;
	TableRequestInfoV5 lRIV5;
	    
	// No request given: ask for all records (-1) and include the schema as forceApplySchema says.
	// With dynamic select on, only the table's writable columns are requested.
	if (lRI == null)
	{
		
		if(( dynamicSelect ) && ( aDataTable != null)) {
			lRIV5=new TableRequestInfoV5();
			lRIV5.setDynamicSelectFieldNames(getDynamicselectFieldNames(aDataTable));
			lRI=lRIV5;
		}
		else {
			lRI=new TableRequestInfo();
			// An empty filter string is set explicitly instead of leaving it null.
			lRI.setUserFilter("");
		}
		lRI.setMaxRecords(-1);
	    lRI.setIncludeSchema(forceApplySchema);		
	}
	else
	{
		lRIV5=null;				
		if( lRI instanceof TableRequestInfoV5) {
			lRIV5=(TableRequestInfoV5)lRI;
		}
		
		// Field names are added only to a V5 request that has none yet. Names the caller supplied
		// are kept.
		if(dynamicSelect && ((lRIV5==null) ? false : (lRIV5.getDynamicSelectFieldNames() == null ? true : false ))) {
			lRIV5.setDynamicSelectFieldNames(getDynamicselectFieldNames(aDataTable));
			lRI=lRIV5;
		}
		
		// A null IncludeSchema counts as false. The effective value is then ORed with
		// forceApplySchema, so forceApplySchema=true always asks for the schema.
		boolean lIncludeSchema= (lRI.getIncludeSchema() == null ? false : (lRI.getIncludeSchema() == null ? false : (lRI.getIncludeSchema().booleanValue()==true ? true : false)) );		
		lRI.setIncludeSchema( lIncludeSchema || forceApplySchema);
		// A missing MaxRecords defaults to -1 (no limit). An explicit value is kept.
		if (! ((lRI.getMaxRecords()== null ? false : true )) )
	          lRI.setMaxRecords(-1);
	}
   return lRI;
} 


private void adjustRequestTask(final RequestTask aRequestTask)
{
	adjustRequestTask(aRequestTask, false);
}


private void adjustRequestTask(final RequestTask aRequestTask, final boolean aRunOnCurrentThread)
{
	if (aRunOnCurrentThread)
    {
	  // The inline executor runs the task synchronously on whichever thread starts it.
	  aRequestTask.setExecutor(new Executor() {
		
		@Override
		public void execute(Runnable command) {
			 command.run();				
		}
      });                
    }
	else
	{
		  // The custom executor wins over the default single-thread pool. After shutdown() the
		  // default is null, so tasks without a custom executor have no executor set.
		  if (fCustomExecutor != null)
		      aRequestTask.setExecutor(fCustomExecutor);
		  else 
		      aRequestTask.setExecutor(fDefaultExecutor);                    
	} 
	
	if (fCallbackExecutor != null)
	 aRequestTask.setCallbackExecutor(fCallbackExecutor);
}


/** Collects the names of all non read-only columns of the table, used for dynamic select. */
private StringArray getDynamicselectFieldNames(final DataTable aDataTable)
{
	final StringArray lResult= new StringArray();
	for (int i = 0; i < aDataTable.getColumns().getCount(); i++)
	{
		if (!aDataTable.getColumns().getColumn(i).getReadOnly())
			lResult.addItem(aDataTable.getColumns().getColumn(i).getColumnName());
	}
	return lResult;
}


void internalFillEnd(final DataTable [] aDataTablesArray, final TableRequestInfoArray aTRIArray, 
		final byte [] aResponseBytes) {		
  try {
	Throwable lFinallyException=null;		
	 ByteArraySeekableInputStream lInputStream= new ByteArraySeekableInputStream(aResponseBytes);
	 
	 // The whole response is read from the start. Every requested table must be present in the
	 // stream, otherwise a DAException is raised for the first one missing.
	 getDataStreamer().initializeStreamer(lInputStream, StreamerInitialization.ReadFromBeginning);
	 try
	 {
	    if (aDataTablesArray != null){
	      for(int i=0; i < aDataTablesArray.length; i++) 
	      {
	        DataTable lDataTable =  aDataTablesArray[i];
	     	String lTableName = lDataTable.getTableName();
	        String lStreamedTableKey = DataStreamer.makeTableKey(lTableName);
            // The stream key comes from the table name, so the local table name must match the
            // name the server streamed.
            if ( !getDataStreamer().getElements().containsKey(lStreamedTableKey)) 
                throw new DAException("Table %s is not present in stream", lTableName);
            lDataTable.beginLoadData();
            // Existing rows are cleared, so a fill replaces the table's contents; it does not
            // append.
            if( lDataTable.getRows().getCount() > 0) //Clear Table
            	lDataTable.clear();
            
            final DataStreamer streamer = getDataStreamer();
            // aTRIArray is indexed by the same i as aDataTablesArray. This assumes no null tables
            // were skipped in internalFillStart; otherwise the indexes drift apart.
            final Boolean includeSchema= aTRIArray.getItemAtIndex(i).getIncludeSchema();
			streamer.readDataTable(lTableName, lDataTable, ((includeSchema != null) ? includeSchema.booleanValue() : false ), true);	           
          }
	    }
	  } 
	  catch (final Throwable lEx)
      {
        lFinallyException = lEx;
      }    
	  
	  // The streamer is finalized and endLoadData is called on every table even when reading
	  // failed part way, so no table is left in load mode. Rows that were already read are still
	  // accepted before the saved error is rethrown.
	  getDataStreamer().finalizeStreamer();	  
	   	   
	  if (aDataTablesArray != null)
      {
          for (final DataTable lDataTable : aDataTablesArray)
          {
              lDataTable.endLoadData();
          }
      }
	   
	  final int lCount  = (aDataTablesArray != null ? aDataTablesArray.length : 0);
	      
	  for (int i=0; i < lCount; i++)
	  {	        
	      // After a fill the loaded rows are marked unchanged, so they do not show up as pending
	      // changes in the next Delta.
	      aDataTablesArray[i].acceptChanges();
	  }
	            
	  if (lFinallyException != null)
	        throw lFinallyException;	 
  } catch (Throwable e) {
	  throw rethrow(e);
  }
}


/** Convenience method for shutting down and waiting for tasks to complete. */  
private void shutdownAndWait(ExecutorService executor) {  
   if (!executor.isShutdown()) 
	   executor.shutdown();
   try {
     // Wait a while for existing tasks to terminate
     if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
    	 executor.shutdownNow(); // Cancel currently executing tasks
       // Wait a while for tasks to respond to being cancelled
       if (!executor.awaitTermination(10, TimeUnit.SECONDS)) 
           System.err.println("Executor service did not terminate");              
     }
   } catch (InterruptedException ie) {
	 // The interrupt flag is restored so the caller can see the interruption.
	 executor.shutdown();
     // Preserve interrupt status
     Thread.currentThread().interrupt();
   }
}  


void ThrowFailures(final DataTable[] aDataTablesArray, final List<DeltaChange> failedList, final String msgFailures)
{          
 try {
  if (failedList.size() == 0) //nothing to throw
      return;
  final UpdateFailureEvent lEventArgs= new UpdateFailureEvent(this, aDataTablesArray, failedList, msgFailures);
  this.fRemoteAdapterNotifier.notifyUpdateFailure(lEventArgs);

  // Listeners may suppress the exception or change the message through the event arguments before
  // anything is thrown.
  if ((failedList.size() > 0) && (lEventArgs.getThrowException()) ) 
  {
	  final String lErrorMsg= lEventArgs.getFailureMessage(); 
      throw new DAUpdatesFailedException("One or more updates failed to apply on the server."
    		   + "\r\n\r\n" + ((lErrorMsg == null) ? "" : lErrorMsg) , failedList.toArray(new DeltaChange[0]));            
  }  
 } catch (Throwable e) {
  throw rethrow(e);
 }
}

/**
* This method allows the addition of event listeners to the remote data adapter
*
* @param aListener (RemoteDataAdapterListener) : the class that implements the RemoteDataAdapterListener interface
* @throws Exception
*/
public void addListener( RemoteDataAdapterListener aListener) throws Exception {
   fRemoteAdapterNotifier.add(aListener);
}


public void applyChanges(final DataTable lTable) { 
	applyChanges(new DataTable[] {lTable});	   
}


/**
 * 
 * Applies changes on a <b>server-side DataSchema()</b> from an array of Delta objects.
 * <br>This method does not merge the results into local tables, so <i>AcceptTableChanges</i> is not used
 * 
 * @param lDeltasArray (Delta[]) : an open delta Array
 */
public void applyChanges(final Delta[] lDeltasArray) {     
	this.internalUpdate(lDeltasArray);	 
}


/**
 * Applies changes from local DataTables to be committed to a <b>server-side DataSchema()</b>.
 * 
 * @param aDataTablesArray (DataTable[]) :  an array of DataTables to which changes have been locally applied
 */
public void applyChanges(final DataTable[] aDataTablesArray) {
	
	  ArrayList<Delta> lDeltasList= new ArrayList<Delta>();	             
      if (aDataTablesArray != null ){	      
    	for (int i = 0; i < aDataTablesArray.length; i++)
        {
    	  DataTable lTemp = aDataTablesArray[i];
    	  if (lTemp != null)
          {
             final Delta lDelta=new Delta(lTemp);
        	 // Changes that cancel out are removed first, and tables with nothing left to send are
        	 // skipped. If no table remains, no server call is made.
        	 lDelta.removeUnnecessaryChanges();
             if (lDelta.getCount() > 0)
                    lDeltasList.add(lDelta);
          }
          
        }	    	
      }
      
      if (lDeltasList.size() != 0) {
    	final Delta[] lDeltasArray = lDeltasList.toArray(new Delta[0]);
        internalUpdate(lDeltasArray); 
        // Merge runs before the failure check, so successful changes are applied locally even when
        // others failed and an exception follows.
        mergeDelta(aDataTablesArray, lDeltasArray);
        throwExceptionForFailedChangeDeltas(aDataTablesArray,  lDeltasArray);
      }
}

/**
 * Applies changes of a single DataTable asynchronously.
 *
 * @param aDataTable
 * @param aCompletionCallback
 */
 public UpdateRequestTask applyChangesAsync(final DataTable aDataTable, final UpdateRequestTask.Callback aCompletionCallback)
{
	 return applyChangesAsync(new DataTable[] {aDataTable},  aCompletionCallback); 
}


/**
 * Applies changes on a server-side DataSchema asynchronously from an open DeltaList.<br> 
 * This method ignores {@link #setAcceptTableChanges(boolean)}
 *
 * @param aDeltasArray
 * @param aCompletionCallback
 */
public UpdateRequestTask applyChangesAsync(final Delta[] aDeltasArray, final UpdateRequestTask.Callback aCompletionCallback)
{
	final UpdateRequestTask lResult= new UpdateRequestTask( new Runnable() {
		public void run() {			
			internalUpdate(aDeltasArray);
		}			
	}, aCompletionCallback );
	this.adjustRequestTask(lResult);
	return lResult;
}

 /**
  * Creates a deltaList out of the list of dataTables and touches the server side to apply changes.
  * @param aDataTablesArray
  * @param aCompletionCallback
  * @return UpdateRequestTask
  */
public UpdateRequestTask applyChangesAsync(final DataTable[] aDataTablesArray, final UpdateRequestTask.Callback aCompletionCallback)
    {    
        UpdateRequestTask lResult;
        final ArrayList<Delta> lDeltasList= new ArrayList<Delta>();           

        if (aDataTablesArray != null )
        {
            for (int i = 0; i < aDataTablesArray.length; i++)
            {
                final DataTable lTemp= aDataTablesArray[i];
                if (lTemp != null) {
                        Delta lDelta= new Delta(lTemp);
                        lDelta.removeUnnecessaryChanges();
                        if (lDelta.getCount() > 0)
                            lDeltasList.add(lDelta);
                }
            }    
        }

        if (lDeltasList.size() == 0) {
        	lResult= new UpdateRequestTask( new Runnable() {
    			public void run() {			
    				//nothing to update
    			}			
    		}, aCompletionCallback	);
        	// With nothing to send, the no-op task runs on the calling thread, so the callback
        	// does not wait on the executor.
        	this.adjustRequestTask(lResult, true);
        }
        else 
        {
        	final Delta[] lDeltasArray = lDeltasList.toArray(new Delta[0]);
        	lResult= new UpdateRequestTask( new Runnable() {
    			public void run() {			
    				internalUpdate(lDeltasArray);
                    mergeDelta(aDataTablesArray, lDeltasArray);
                    throwExceptionForFailedChangeDeltas(aDataTablesArray,  lDeltasArray);
    			}			
    		}, 				
    		aCompletionCallback);
        	this.adjustRequestTask(lResult);	
        }        
        return lResult;        
    }


/**
 * Invokes a method on the server's DataSchema().
 * 
 * @param aMethodName (string) : the full remote method name
 * @return RemoteCommandResult (contains the result code and output parameters)
 * @throws SessionNotFoundException 
 */
public RemoteCommandResult executeCommand(final String aMethodName) throws SessionNotFoundException {
		return internalExecuteCommand(aMethodName, null);
}


public RemoteCommandResult executeCommand(final String aMethodName, final DataParameter [] aInParameters) throws SessionNotFoundException {	 
	return internalExecuteCommand(aMethodName, new DataParameterArray(aInParameters));
}

/**
 * Invokes a method on the server's DataSchema().<br>
 * Use this overloaded method to retrieve output parameters
 *  
 * @param aMethodName (string) : the full remote method name
 * @param aInParameterNames (string[]) : input parameters array (can be null or set to 0 length if no parameters are to be sent)<br>
 * if defined, the number of items must match the number of items in aInParameterValues
 * @param aInParameterValues (Object[]) : the values of the parameters array with the same indexes 
 * @return RemoteCommandResult (contains the result code and output parameters)
 * @throws SessionNotFoundException 
 */
public RemoteCommandResult executeCommand(final String aMethodName, final String[] aInParameterNames, final Object[] aInParameterValues)
    throws SessionNotFoundException
    {
        RemoteCommandResult lResult; 
        final int lInNamesCount= (aInParameterNames == null ? 0 : aInParameterNames.length);
        final int lInValuesCount= (aInParameterValues == null ? 0 : aInParameterValues.length );
        boolean lUseDataParameters= (! ((lInNamesCount==0) && (lInValuesCount==0)));

        if (! lUseDataParameters)
            lResult= executeCommand(aMethodName);
        else 
            if (lInNamesCount != lInValuesCount)
            {
                throw new IllegalArgumentException("Count of parameter names does not correspond to parameter values count");
            }
            else
            {
                lResult= internalExecuteCommand(aMethodName, new DataParameterArray(aInParameterNames, aInParameterValues));
            }
        return lResult;
    }
   
public CommandRequestTask executeCommandAsync(final String aMethodName,  final CommandRequestTask.Callback aCompletionCallback)
{
	return  internalExecuteCommandAsync( aMethodName, null ,  aCompletionCallback);
}


public CommandRequestTask executeCommandAsync(final String aMethodName,  DataParameter [] aInParameters, final CommandRequestTask.Callback aCompletionCallback)
{
    return internalExecuteCommandAsync(aMethodName, new DataParameterArray(aInParameters),  aCompletionCallback);
}

/** 
 * Invokes a method on the server's DataSchema().<br>
 * Use this overloaded method to retrieve output parameters
 * 
 * @param aMethodName
 * @param aInParameterNames
 * @param aInParameterValues
 * @param aCompletionCallback
 * @return CommandRequestTask
 */
public CommandRequestTask executeCommandAsync(final String aMethodName, final String[] aInParameterNames, 
 final Object[] aInParameterValues, final CommandRequestTask.Callback aCompletionCallback)
{
    CommandRequestTask lResult; 
    final int lInNamesCount= (aInParameterNames == null ? 0 : aInParameterNames.length);
    final int lInValuesCount= (aInParameterValues == null ? 0 : aInParameterValues.length );
    boolean lUseDataParameters= (! ((lInNamesCount==0) && (lInValuesCount==0)));

    if (! lUseDataParameters)
        lResult= executeCommandAsync(aMethodName, aCompletionCallback);
    else 
        if (lInNamesCount != lInValuesCount)
        {
            throw new IllegalArgumentException("Count of parameter names does not correspond to parameter values count");
        }
        else
        {
            lResult= internalExecuteCommandAsync(aMethodName, new DataParameterArray(aInParameterNames, aInParameterValues), aCompletionCallback);
        }            	
    return lResult;
}


/**
 * Fills a DataTable with the corresponding table on the server's schema.
 * 
 * @param aDataTable (DataTable) : the table to be filled
 */
public void fill(final DataTable aDataTable) {
	fill(new DataTable[] {aDataTable});	
}


/**
 * Fills a DataTable corresponding table on this table's schema, with the default record request size.
 * 
 * @param aDataTable
 * @param aWhere
 */
public void fill(final DataTable aDataTable, final WhereExpression aWhere) {
	fill(new DataTable[] {aDataTable}, new WhereExpression[] {aWhere});	
}
 
public void fill(final DataTable aDataTable, final TableRequestInfo aTRI) {
	internalFill(new DataTable[] {aDataTable}, new TableRequestInfo[] {aTRI});
}	

/**
 * Fills all supplied DataTable()s with corresponding tables on the server's schema, with the default record request size.
 * 
 * Sample usage (assuming you have a remote Northwind schema with Customers table):
 * <br> 
 * <pre>
     * dataAdapter= new RemoteDataAdapter(new URI("https://203.0.113.10/DataAbstractService/Rest/Bin"), "DataService", null);
     * dataAdapter.login("User Id=user;Password=\"password\"");
     * 
     * Customers= new DataTable("Customers", dataAdapter);
     * dataAdapter.fill(Customers);</pre> 
 * 
 * @param aDataTablesArray (DataTable[]) : an array of DataTables that will be populated from the server
 */
public void fill(final DataTable[] aDataTablesArray) {
    if (aDataTablesArray == null  ) 
      throw new IllegalArgumentException("aDataTablesArray is nil");           
    TableRequestInfo[] lTableRequestInfosArray=	
    		new TableRequestInfo[aDataTablesArray != null ? aDataTablesArray.length : 0];
    internalFill(aDataTablesArray, lTableRequestInfosArray);
   
}

/**
 * Fills all supplied DataTable()s with corresponding tables on the server's schema, with requests specified for each table.<br>
 * This overloaded method allows server-side filters on all supplied tables
 * 
 * @param aDataTablesArray
 * @param aWhereStringArray
 */
public void fill(final DataTable[] aDataTablesArray, final WhereExpression[] aWhereStringArray) {
		internalFill(aDataTablesArray, prepareWhereRequest(aDataTablesArray, aWhereStringArray));
}


/**
 * Fills all supplied DataTable()s with corresponding tables on the server's schema, with requests specified for each table.<br>
	 * Existing rows of the tables are cleared before loading.
	 * 
	 * @param aDataTablesArray
	 * @param aTRIArray
	 * @see com.mitanex.dataabstract.expressions.WhereExpression
	 */
public void fill(final DataTable[] aDataTablesArray, final TableRequestInfo[] aTRIArray) {
  internalFill(aDataTablesArray, aTRIArray);
}

private void internalFill(final DataTable[] aDataTablesArray, final TableRequestInfo[] aTRIArray) {
	try {
		fStatus = DataAdapterStatus.Filling;	
		Throwable lFinallyException=null;
		try
		{	   			
			final ReferenceType<StringArray> lRefNamesArray= new ReferenceType<StringArray>();
			final ReferenceType<TableRequestInfoArray> lRefTRIArray= new ReferenceType<TableRequestInfoArray>();
			internalFillStart(aDataTablesArray, aTRIArray, lRefNamesArray, lRefTRIArray);
		               
		    byte[] lResponseBytes= internalCallGetData(lRefNamesArray.getValue(), lRefTRIArray.getValue());
		         		    
		    internalFillEnd(aDataTablesArray, lRefTRIArray.getValue(), lResponseBytes);	                  	        			
		} 
		catch (final Throwable lEx) {
			lFinallyException = lEx;
		}
		fStatus = DataAdapterStatus.Idle;
		if (lFinallyException != null) 
            throw lFinallyException;
	} catch (Throwable e) {		
	  throw rethrow(e);
	}
}


public FillRequestTask fillAsync(final DataTable aDataTablesArray, final FillRequestTask.Callback aCompletionCallback)
    {    	
        return fillAsync(new DataTable[] {aDataTablesArray}, aCompletionCallback);         
    }

public FillRequestTask fillAsync(final DataTable aDataTablesArray, final WhereExpression aWhereStringArray, final FillRequestTask.Callback aCompletionCallback)
{
    return  fillAsync(new DataTable[] {aDataTablesArray}, new WhereExpression[] {aWhereStringArray}, aCompletionCallback);  
}


public FillRequestTask fillAsync(final DataTable aDataTablesArray, final TableRequestInfo aTRIArray, final FillRequestTask.Callback aCompletionCallback)
    {
       return internalFillAsync(new DataTable[] {aDataTablesArray}, new TableRequestInfo[] {aTRIArray}, aCompletionCallback);                    
    }


public FillRequestTask fillAsync(final DataTable[] aDataTablesArray, final FillRequestTask.Callback aCompletionCallback)
    {
        if (aDataTablesArray == null)
            throw new IllegalArgumentException("aDataTablesArray is nil");
        TableRequestInfo[] lTableRequestInfosArray= new TableRequestInfo[ aDataTablesArray != null ? aDataTablesArray.length : 0 ];
        return internalFillAsync(aDataTablesArray, lTableRequestInfosArray, aCompletionCallback);
    }


public FillRequestTask fillAsync(final DataTable[] aDataTablesArray, final WhereExpression[] aWhereStringArray, final FillRequestTask.Callback aCompletionCallback)
    {
       return internalFillAsync(aDataTablesArray, prepareWhereRequest(aDataTablesArray, aWhereStringArray), aCompletionCallback);
    }

/**
 * Fills the supplied DataTables asynchronously, with requests specified for each table
 * @param aDataTablesArray
 * @param aTRIArray
 * @param aCompletionCallback FillRequestTask.Callback
 * @return FillRequestTask
 */
public FillRequestTask fillAsync(final DataTable[] aDataTablesArray, final TableRequestInfo[] aTRIArray, final FillRequestTask.Callback aCompletionCallback)
    {
        return internalFillAsync(aDataTablesArray, aTRIArray, aCompletionCallback);
    }


/**
 * Fills a DataTable with the result of an SQL statement executed on the server
 * @param aDataTable
 * @param aSql
 * @param aParameters
 */
public void fillWithSql(final DataTable aDataTable, final String aSql, final DataParameter[] aParameters)
{
	if (aDataTable == null)
		throw new IllegalArgumentException("aDataTable");
	DataParameterArray lParameters= null;
	if (aParameters != null)
	{
		lParameters= new DataParameterArray();
		for (int i = 0; i < aParameters.length; i++)
			lParameters.addItem(aParameters[i]);
	}
	final TableRequestInfoV6 lTRI= new TableRequestInfoV6();
	lTRI.setSql(aSql);
	lTRI.setParameters(lParameters);
	lTRI.setMaxRecords(-1);
	fill(aDataTable, lTRI);
}


/**
 * Fills a DataTable asynchronously with the result of an SQL statement executed on the server
 * @param aDataTable
 * @param aSql
 * @param aParameters
 * @param aCompletionCallback
 * @return FillRequestTask
 */
public FillRequestTask fillWithSqlAsync(final DataTable aDataTable, final String aSql, final DataParameter[] aParameters,
	final FillRequestTask.Callback aCompletionCallback)
{
	if (aDataTable == null)
		throw new IllegalArgumentException("aDataTable");
	DataParameterArray lParameters= null;
	if (aParameters != null)
	{
		lParameters= new DataParameterArray();
		for (int i = 0; i < aParameters.length; i++)
			lParameters.addItem(aParameters[i]);
	}
	final TableRequestInfoV6 lTRI= new TableRequestInfoV6();
	lTRI.setSql(aSql);
	lTRI.setParameters(lParameters);
	lTRI.setMaxRecords(-1);
	return fillAsync(aDataTable, lTRI, aCompletionCallback);
}


private FillRequestTask internalFillAsync(final DataTable[] aDataTablesArray, final TableRequestInfo[] aTRIArray, final FillRequestTask.Callback aCompletionCallback)
{               
        final ReferenceType<StringArray> lRefNamesArray= new ReferenceType<StringArray>();
        final ReferenceType<TableRequestInfoArray> lRefTRIArray= new ReferenceType<TableRequestInfoArray>();
        
        // Requests are validated and built on the calling thread, so bad arguments throw right
        // away instead of inside the task.
        internalFillStart(aDataTablesArray, aTRIArray, lRefNamesArray, lRefTRIArray);
    	final FillRequestTask lResult = new FillRequestTask( new Runnable() {
			public void run() {			
				 byte[] lResponseBytes= internalCallGetData(lRefNamesArray.getValue(), lRefTRIArray.getValue());		         		    					
		         internalFillEnd(aDataTablesArray, lRefTRIArray.getValue(), lResponseBytes);                    
			}			
		}, 				
		aCompletionCallback);
   	    adjustRequestTask(lResult);
   	    return lResult;
}


private void internalFillStart(final DataTable[] aDataTablesArray, final TableRequestInfo[] aTRIArray, final ReferenceType<StringArray> aRefNamesArray, final ReferenceType<TableRequestInfoArray> aRefTRIArray) 
{     	
  try {
	//check input parameters
	if ((((aDataTablesArray != null) ? false : true))  
        || (((aTRIArray != null) ? false : true)) 
        || (aDataTablesArray.length != aTRIArray.length))
        throw new DAException("Fill request wrong parameters");   	           
	// With dynamic select turned off, a request that carries explicit dynamic-select field names
	// is rejected instead of being silently ignored.
	if ((!dynamicSelect) && (aTRIArray!=null)) {
		for (TableRequestInfo lTRI : aTRIArray) {
			if (lTRI instanceof TableRequestInfoV5) {
				TableRequestInfoV5 lTRIV5 = (TableRequestInfoV5)lTRI;
				if( ( (lTRIV5.getDynamicSelectFieldNames()) != null) ? 
						(lTRIV5.getDynamicSelectFieldNames().count()>0) : false) {
					throw new DAException("Dynamic select has been disabled.");
				}
			}	              
		}	        	
	}
	        
	//fill request        
    final StringArray lStringArray = new StringArray(); 
	final TableRequestInfoArray lTRIArray= new TableRequestInfoArray(); 
    if (aDataTablesArray != null)
    {
        for (int i=0; i < aDataTablesArray.length; i++)
        {
            final DataTable lTable = aDataTablesArray[i];
            // Null tables are skipped, so the names array and the request array can be shorter
            // than the input but always stay the same length as each other.
            if (lTable != null)
            {
                String lTableName = lTable.getTableName();
                if ( StringUtils.isNullOrEmpty(lTableName) ) 
                    throw new DAException("Name of table #%s not defined", i);
                lStringArray.addItem(lTableName);
                // adjustRequestInfo may return a new object rather than the caller's, so the
                // adjusted requests are the ones later used in internalFillEnd.
                lTRIArray.addItem( adjustRequestInfo(aTRIArray[i], lTable) );                                      
            }
        }
    }

    aRefNamesArray.setValue(lStringArray);
    aRefTRIArray.setValue(lTRIArray);
  } catch (Throwable e) {
    throw rethrow(e);
  }
}


/**
 * Merges the changes of a delta into the given table, locating the rows by their key values.
 *     
 * @param aTable
 * @param aDelta
 * @param aAcceptUpdatesInTables
 * @param aFromServer
 * @throws DAException
 */
static void mergeTableDelta(final DataTable aTable, final Delta aDelta, final boolean aAcceptUpdatesInTables, final boolean aFromServer) throws DAException {

	  final ArrayList<DataRow> lExcludeRowsList= new ArrayList<DataRow>();
	  if (aDelta.getCount() > 0) {            
	      DataRow lDataRow;
	      Object[] lKeyValues;
	      
	      // Rows are matched by primary key. When the schema has none, the logged fields are used
	      // as the key.
	      SchemaField[] pkSelectorFields=  aDelta.getSchema().getFields().getPrimaryKeyFields();
	      if (pkSelectorFields.length == 0) 
	          pkSelectorFields = aDelta.getSchema().getFields().getLoggedFields();

	      // With auto-increment or server-refreshed fields the new key values may differ from the
	      // local ones, so the old values are used to find the row.
	      boolean lDivergingKeyFields= aDelta.getSchema().getFields().getHasServerRefreshFields() 
	    		  || aDelta.getSchema().getFields().getHasAutoIncFields();
	      for (int i=0; i<aDelta.getCount() ; i++)
	      {
	          DeltaChange lChange= aDelta.getChange(i);
	          // A row already resolved through a relation cascade is used directly, with no key
	          // lookup.
	          lDataRow= aDelta.tryGetRelatedRow(lChange.getChangeID());
	          if (!(lDataRow != null)) //not previously touched by relations cascade
              {
                  //search locally for records matching keys (either old or new)
                  lKeyValues= new Object[pkSelectorFields.length];
                  if (pkSelectorFields.length > 0)
                  {
                      for (int d=0; d< pkSelectorFields.length ; d++)
                      {
                          if ((lDivergingKeyFields)
                              ||
                               (lChange.getType() == ChangeType.Delete)
                             ) //old
                          {
                              lKeyValues[d]= lChange.getOldValues().getValue(pkSelectorFields[d].getName());
                              // An insert has no old values, so for inserts the new key is used
                              // when the old one is null.
                              if (
                            		  (lChange.getType() == ChangeType.Insert) && 
                            		  (((lKeyValues[d]!=null)?false:true))
                            	 ) //in case of new changes validate new keys if old are missing
                                  lKeyValues[d]= lChange.getNewValues().getValue(pkSelectorFields[d].getName());
                          }
                          else
                              lKeyValues[d]= lChange.getNewValues().getValue(pkSelectorFields[d].getName());
                      }
                  }
                  lDataRow= aTable.getRows().findRow(lKeyValues);
              }

               //validate records that must be inserted
              if (aFromServer && (lDataRow == null )) 
                   lDataRow= aTable.addNewRow();
                      
              if (!(lDataRow != null)) 
                      throw new DAException("Cannot locate original row for delta '%s', change #'%s'", 
                        aDelta.getName(), Integer.toString(lChange.getChangeID()));
              // Handled rows are remembered so the final pass does not accept them a second time.
              lExcludeRowsList.add(lDataRow); //exclude handled datarows from final reject changes

               //apply data values for deltas that come from server, or for resolved changes delivered by the client
              if (aFromServer
                  ||
                   (lChange.getStatus() == ChangeStatus.Resolved)
                 ) 
              {                 	  
            	 ChangeType lChangeType= lChange.getType();
                 if (lChangeType != null) {
                    switch (lChangeType)
                    {
                        case Update: case Insert:
                            SchemaField[] lDataFieldsArray = lChange.getDelta().getSchema().getFields().getLoggedFields();
                            for (int d = 0; d < lDataFieldsArray.length; d++) {
                                // A field is written unless both its new and old values are null.
                                // The != compares references, so equal values held in different
                                // objects are written again.
                                if (
                                       !((lChange.getNewValues().getValue(d) != null) ? 
                                            false : ((lChange.getOldValues().getValue(d) != null) ? false : true))
                                   )                                                         
                                    if (lChange.getNewValues().getValue(d) != lDataRow.getField(lDataFieldsArray[d].getName()))
                                        lDataRow.setField(lDataFieldsArray[d].getName(), lChange.getNewValues().getValue(d));
                            }
                            break;
                        case Delete:
                            if (aFromServer) //do not push to schema if is a client delivered Delta
                                lDataRow.delete();
                            break;
                    }
                 }
                 if (aAcceptUpdatesInTables)
                         aTable.acceptChangesForRow(lDataRow);
              } 
	      } //for each change
	  } //if aDelta.Count > 0

	  // Related-row links are cleared so a later merge of the same Delta does a fresh lookup.
	  aDelta.clearRelatedRows();
      if (aAcceptUpdatesInTables) //push state to table
      {
          // The loop walks backwards because accepting a deleted row can remove it from the
          // collection, which would shift the later indexes.
          for (int i = aTable.getRows().getCount() - 1; i >= 0; i--)
          {
              DataRow lDataRow= aTable.getRows().getRow(i);
              DataRowState lRowState = lDataRow.getRowState();
              // With accept on, every other pending row is accepted too, including rows that were
              // not part of this delta.
              if (
                    (lRowState != null) &&
                    ( 
                      (lRowState == DataRowState.Deleted) ||
                      (lRowState == DataRowState.Added) ||
                      (lRowState == DataRowState.Modified)
                    ) &&
                    (lExcludeRowsList.indexOf(lDataRow) < 0)
                 ) 
                  aTable.acceptChangesForRow(lDataRow);                
          }            
      }  
}


private TableRequestInfo[] prepareWhereRequest(final DataTable[] aDataTablesArray, final WhereExpression[] aWhereStringArray)
{
  try {
	    //check input parameters
        if (((aDataTablesArray == null) ? true : false) || 
        	(((aWhereStringArray == null) ? true :false )) ||
        		(aDataTablesArray.length != aWhereStringArray.length))        
           throw new DAException("Fill request wrong parameters");
        
        //fill request        
        TableRequestInfoV5 lTableRequestInfo;
        // The result is sized by the where array, which the check above keeps as long as the table
        // array.
        TableRequestInfoV5[] lResult= new TableRequestInfoV5[aWhereStringArray.length];

        if (aDataTablesArray != null)
         for (int i = 0; i < aDataTablesArray.length; i++)
         {
            final DataTable lTable=  aDataTablesArray[i];
            if (lTable != null)
            {
                String lTableName= lTable.getTableName();
                if ( StringUtils.isNullOrEmpty(lTableName))
                    throw new DAException("Name of table #%s not defined", i);
                WhereExpression lWhereString= aWhereStringArray[i];
                // A null where expression leaves the slot null, and adjustRequestInfo later fills
                // that table with default settings.
                if( lWhereString != null)
                {
                     lTableRequestInfo= new TableRequestInfoV5();
                     lTableRequestInfo.setWhereClause(new XmlType( lWhereString.toXmlNode()));
                     lResult[i]= lTableRequestInfo;          
                }
            }
          }
         return lResult;
  } catch (Throwable e) {
    throw rethrow(e);
  }
}


@Override
protected void finalize() {
	Throwable lFinallyException=null;
	// Both steps run even when one fails, and the last error is rethrown.
	try{  shutdown(); } catch (Throwable tr) { lFinallyException=tr; }
	try{ super.finalize(); } catch (Throwable tr) { lFinallyException=tr; }
	
	if(lFinallyException!=null)
		throw rethrow(lFinallyException);
	
}

/**
 * <i>false</i>: Update will <b>not</b> accept (delete or commit) changes on local 
 * DataTables <br><i>true</i> (default): Update will cause updates to be applied to local tables in case of success
 */
public boolean getAcceptTableChanges( ) { 
	return fAcceptChangesDuringUpdate;
	
}
public boolean getAutoCreateServices( ) {	return this.autoCreateServices; }

public ClientChannel getClientChannel() {
	return clientChannel;
}

public IDataAbstractService  getDataService() {
	try
	{
		if (
				((fDataService != null) ? false : true) 
				&&
				(autoCreateServices)
           )
        {
            // Services are created lazily on first access and only when autoCreateServices is on.
            // They need both a message and a channel.
            if (! (message != null)) 
                throw new DAException("Message not set. Cannot create data Service.");
            if (! (clientChannel != null)) 
                throw new DAException("ClientChannel not set. Cannot create data Service.");
            
            DataAbstractService_Proxy lDataService= new DataAbstractService_Proxy(message, clientChannel);
            // The name override is what sends calls to the named service instead of the proxy's
            // built-in interface name.
            if (!StringUtils.isNullOrEmpty(getDataServiceName()))
                    lDataService.setOverridenInterfaceName(getDataServiceName());
            fDataService=lDataService;
        }
        
		return fDataService;
	} catch (Throwable t) {
		throw rethrow(t);
		} 
}

public String getDataServiceName() {
	return fDataServiceName;
}

/**
 * Data streamer for internal use. Default implementation uses the Data Abstract binary format.
 */
public DataStreamer getDataStreamer()
 {
    if (fDataStreamer == null)
        fDataStreamer= new Bin2DataStreamer(); 
    return fDataStreamer;
 }

/**
 * When true, requests include the names of the table's non read-only columns<br><br>
 * Default: <b>false(selects all fields)</b>
 */
public boolean getDynamicSelect() {
	return dynamicSelect;
}

/**
 * Forces all GetData requests to include the schema information. Defaults to true
 */
public boolean getForceApplySchema() {
	return forceApplySchema;
}


public IBaseLoginService getLoginService() throws DAException {
    if ( (
            ((fLoginService == null) ? true : false) &&
            (autoCreateServices)        	
        )
       )
    {
        if (! ((message != null) ? true : false)) 
            throw new DAException("Message not set. Cannot create login Service.");
        if (! ((clientChannel != null) ? true : false)) 
            throw new DAException("ClientChannel not set. Cannot create login Service.");
        
        final BaseLoginService_Proxy lLoginService= new BaseLoginService_Proxy(message, clientChannel);
        if (!StringUtils.isNullOrEmpty(getLoginServiceName()))
            lLoginService.setOverridenInterfaceName(getLoginServiceName());
        fLoginService=lLoginService;
    }       
	return fLoginService;
}

public String getLoginServiceName() {
	return fLoginServiceName;
}

public Message getMessage() {
	return message;
}

/**
 * Returns the adapter's current status
 */
public DataAdapterStatus getStatus() {
	 return fStatus;
}

/**
 * Returns the current executor used to execute a task's completion callback
 * @return Executor or null
 * @see #setTaskCallbackExecutor(Executor)
 */
public Executor getTaskCallbackExecutor( ) { 
	return fCallbackExecutor;
	
}

/**
 * Returns the current executor used internally to process tasks.
 * @return Executor or null
 */
public Executor getTaskExecutor( ) { return fCustomExecutor; }

byte[] internalCallGetData(final StringArray aNamesArray, final TableRequestInfoArray aTRIArray) {
  try {
    boolean lSuccess= true;
    byte [] result= null;
	do 
    {
        lSuccess= true;
        try
        {
        	// The loop repeats while a LoginNeeded listener reports a successful login. Any other
        	// exception, or a failed or unhandled login, ends the call by rethrowing the original
        	// exception. A listener that always reports success against a server that always
        	// rejects the session keeps this loop running forever.
        	result=  getDataService().GetData(aNamesArray, aTRIArray);
        }
        catch (final Exception e) 
        {        	
        // the service call does not declare SessionNotFoundException
        if (!(e instanceof SessionNotFoundException))
            throw e;
        System.err.println("sesssion not found. Trying to handle ...");
        final LoginNeededEvent lEventArgs= new LoginNeededEvent(this, (SessionNotFoundException) e);
        fRemoteAdapterNotifier.notifyLoginNeeded(lEventArgs);
        if (lEventArgs.getLoginSuccessful()) lSuccess= false;
        else
            throw e;
             
        }
     } while ((!lSuccess)); //login needed -> retry
     return result;	
  } catch (Throwable ex) {
     throw rethrow(ex);
  }
}


RemoteCommandResult internalExecuteCommand(final String aMethodName, final DataParameterArray aInParameters) throws SessionNotFoundException {	 
	    if (StringUtils.isNullOrEmpty(aMethodName))
           throw new IllegalArgumentException("remote command name not set");
        
        final ReferenceType<DataParameterArray>  lOutParameter=new  ReferenceType<DataParameterArray> ();        
        Integer lResult = null;
        boolean lSuccess= true;
        do {
            lSuccess= true;
            try {
                // Same retry-on-login loop as GetData. When the login is not restored, the
                // exception is rethrown as SessionNotFoundException, which matches this method's
                // throws clause.
                lResult= getDataService().ExecuteCommandEx(aMethodName, aInParameters, lOutParameter);
            }
            catch (final Exception e) {
                // the service call does not declare SessionNotFoundException
                if (!(e instanceof SessionNotFoundException))
                    throw e;
                final LoginNeededEvent lEventArgs= new LoginNeededEvent(this, (SessionNotFoundException) e);
                fRemoteAdapterNotifier.notifyLoginNeeded(lEventArgs);
                if (lEventArgs.getLoginSuccessful()) lSuccess= false;
                else
                   throw (SessionNotFoundException) e;             
            }
        } while ((!lSuccess)); //login needed -> retry	        
	        
        DataParameter[] lOutputParameters=null;

        if ((lOutParameter.getValue() == null ? false : ((lOutParameter.getValue().count() > 0) ? true : false)))
        {        	
        	DataParameterArray lDataParameters= lOutParameter.getValue();
            lOutputParameters= new DataParameter[lDataParameters.count()];
            DataParameter lValue;
            for (int i=0; i< (lDataParameters.count()); i++)  {
            	lValue=lDataParameters.getItemAtIndex(i);
            	lOutputParameters[i]=lValue;            
            }
         }
       
        return new RemoteCommandResult(lResult, lOutputParameters );
}

private CommandRequestTask internalExecuteCommandAsync(final String aMethodName, final DataParameterArray aInParameters, final CommandRequestTask.Callback aCompletionCallback)
{
    final CommandRequestTask lResult= new CommandRequestTask( new Callable<RemoteCommandResult>() {
			public RemoteCommandResult call() throws Exception {			
				return internalExecuteCommand(aMethodName, aInParameters);
			}			
		}, 				
		aCompletionCallback);
    adjustRequestTask(lResult);
    return lResult;
}


void internalUpdate(final Delta[] aDeltasArray) {
	try {
		Throwable lFinallyException=null;
		// Status is a plain field shared by all tasks, so with several tasks in flight it shows
		// whichever call last set it.
		fStatus = DataAdapterStatus.Updating;
		try
		{
			final ByteArrayOutputStream lOutputStream= new ByteArraySeekableOutputStream();
			getDataStreamer().initializeStreamer(lOutputStream, StreamerInitialization.Write);
			Throwable lWriteException=null;
			if (aDeltasArray != null)
			{
				try
				{
					for (int i = 0; i < aDeltasArray.length; i++)
						getDataStreamer().writeDelta(aDeltasArray[i], dynamicSelect);
				}
				catch (final Throwable lEx)
				{
					lWriteException = lEx;
				}
			}
			// The streamer is finalized even when writing a delta failed. The write error is
			// rethrown only after that, so the shared streamer is not left half-initialized for
			// the next call.
			getDataStreamer().finalizeStreamer();
			if (lWriteException != null)
				throw lWriteException;

			final byte[] lRequestBytes= lOutputStream.toByteArray();
			byte[] lResponseBytes= null;
			boolean lSuccess= true;
			// The request bytes are built once, before the loop, so a retry after re-login resends
			// the same serialized deltas without streaming them again.
			do {
				lSuccess= true;
				try {
					lResponseBytes= getDataService().UpdateData(lRequestBytes);
				}
				catch (final Exception e) {
					// the service call does not declare SessionNotFoundException
					if (!(e instanceof SessionNotFoundException))
						throw e;
					final LoginNeededEvent lEventArgs= new LoginNeededEvent(this, (SessionNotFoundException) e);
					fRemoteAdapterNotifier.notifyLoginNeeded(lEventArgs);
					if (lEventArgs.getLoginSuccessful()) lSuccess= false;
					else
						throw e;
				}
			} while ((!lSuccess)); //login needed -> retry

			if (lResponseBytes != null)
			{
				final ByteArraySeekableInputStream lInputStream= new ByteArraySeekableInputStream(lResponseBytes);
				// The same DataStreamer instance is used first for writing the request and then
				// for reading the reply. The adapter keeps only one streamer, so fill and update
				// calls running at the same time on one adapter would interfere with each other.
				getDataStreamer().initializeStreamer(lInputStream, StreamerInitialization.ReadFromBeginning);
				Throwable lReadException=null;
				if (aDeltasArray != null)
				{
					try
					{
						for (int i = 0; i < aDeltasArray.length; i++)
							getDataStreamer().readDelta(aDeltasArray[i]);
					}
					catch (final Throwable lEx)
					{
						lReadException = lEx;
					}
				}
				getDataStreamer().finalizeStreamer();
				if (lReadException != null)
					throw lReadException;
			}
		}
		catch (final Throwable lEx)
		{
			lFinallyException = lEx;
		}
		// Status goes back to Idle on both success and failure. Any error is kept until after this
		// line and then rethrown.
		fStatus = DataAdapterStatus.Idle;
		if (lFinallyException != null)
			throw lFinallyException;
	} catch (Throwable e) {
		throw rethrow(e);
	}
}


/**
 * Performs a login on the remote DataAbstract Service with the given login string
 * 
 * @param aLoginString
 * @return true is success.
 * @see #getDataService()
 * @throws DAException 
 */
public boolean login(final String aLoginString) throws DAException {
       
    if ( StringUtils.isNullOrEmpty(aLoginString) )
          throw new IllegalArgumentException("login string not defined");
     
    final IBaseLoginService lLoginService = getLoginService();
    if ( lLoginService == null) 
        throw new DAException("login called, but login Service was not set");    	

    final Boolean lResult = lLoginService.LoginEx(aLoginString);

    // A null result from the service is treated as a failed login.
    return (lResult==null)?false:lResult.booleanValue();        
    
}


/**
* Generates a LoginString and performs the login on the remote DataAbstract LoginService with Service default connection
* @param aUserName
* @param aPassword
* @return boolean
* @see #getDataService()
* @throws DAException 
*/
public boolean login(final String aUserName, final String aPassword) throws DAException
{
     return login(aUserName, aPassword, null);
}

/**
* Generates a LoginString and performs the login on the remote DataAbstract LoginService with a passed connection name
* @param aUserName
* @param aPassword
* @param aConnectionName
* @return boolean
* @see #getDataService()
* @throws DAException 
*/
public boolean login(final String aUserName, final String aPassword, final String aConnectionName) throws DAException
{        
	if (StringUtils.isNullOrEmpty(aUserName))
           throw new IllegalArgumentException("username not defined");
    
    // The password is inserted inside double quotes without escaping, so a password containing a
    // quote breaks the connection string format.
    return login((StringUtils.isNullOrEmpty(aConnectionName) ? 
            String.format(CONNECTION_STRING_DEFAULT,  aUserName, aPassword) : 
            String.format(CONNECTION_STRING_WITH_CONNECTION, aUserName, aPassword, aConnectionName)) 
         );
        
}

public LoginRequestTask loginAsync(final String aLoginString, final LoginRequestTask.Callback aCompletionCallback) throws DAException {
	   
	 if ( StringUtils.isNullOrEmpty(aLoginString) )
         throw new IllegalArgumentException("login string not defined");
     
     final IBaseLoginService lLoginService = getLoginService();
     if ( lLoginService == null) 
        throw new DAException("login called, but login Service was not set");      
     	 
     final LoginRequestTask lResult= new LoginRequestTask( new Callable<Boolean>() {
 			public Boolean call() throws Exception {			
 				return lLoginService.LoginEx(aLoginString);
 			}			
 		}, 				
 		aCompletionCallback);
 
     adjustRequestTask(lResult);
     return lResult;
    
}


/**
* Generates a LoginString and performs the login on the remote WebService<br>
* @param aUserName
* @param aPassword
* @param aCompletionCallback
* @return LoginRequestTask
* @throws DAException 
*/
public LoginRequestTask loginAsync(final String aUserName, final String aPassword,
	final LoginRequestTask.Callback aCompletionCallback) throws DAException
{
     return loginAsync(aUserName, aPassword, null, aCompletionCallback);
}


public LoginRequestTask loginAsync(final String aUserName, final String aPassword, final String aConnectionName,
	 final LoginRequestTask.Callback aCompletionCallback) throws DAException
   
{
	if (StringUtils.isNullOrEmpty(aUserName))
           throw new IllegalArgumentException("username not defined");
    
    return loginAsync( (
    		StringUtils.isNullOrEmpty(aConnectionName) ? 
                 String.format(CONNECTION_STRING_DEFAULT,  aUserName, aPassword) :
    		 String.format(CONNECTION_STRING_WITH_CONNECTION, aUserName, aPassword, aConnectionName)
    		),
            aCompletionCallback); 
    
}


/**
 * Terminates an existing login session on the current LoginService
 * @throws DAException 
 */
public void logout() throws DAException
{
	final IBaseLoginService lLoginService= getLoginService();
	if (lLoginService == null) throw new DAException("logout called, but login Service was not set");    	
	lLoginService.Logout();
}


/**
* Performs a logout with the adapter supplied callback
* @param aCompletionCallback
* @return LoginRequestTask
* @throws DAException 
*/
public LoginRequestTask logoutAsync(final LoginRequestTask.Callback aCompletionCallback) throws DAException 
{
	final IBaseLoginService lLoginService= getLoginService();
	if (lLoginService == null) {
		throw new DAException("logout called, but login Service was not set");    	
	}
	
	final LoginRequestTask lResult= new LoginRequestTask( new Runnable() {
		public void run() {			
		    	lLoginService.Logout();
		   }
       }, 
       true, aCompletionCallback
      );
	adjustRequestTask(lResult);
    return  lResult;
    
}


void mergeDelta(final DataTable[] aDataTablesArray, final Delta[] aDeltasArray) {
  try {
    if (aDeltasArray != null ) 
                   for (int di= 0; di< aDeltasArray.length  ; di++)
                   {
                     //locate appropriate datatable
                     final Delta lDelta= aDeltasArray[di];
                     DataTable lDataTable= null;
                     if (aDataTablesArray != null)
                    	 for (int i = 0; i < aDataTablesArray.length; i++)
                    	 {
	                         final DataTable lTempTable= aDataTablesArray[i];
	                         String lTableName = (lTempTable == null) ? null : lTempTable.getTableName();
	                         // A delta is matched to its table by exact, case-sensitive name. If
	                         // no table matches, a DAException is raised.
	                         if ((lTableName == null) ? false : lTableName.equals(lDelta.getName()))
	                         {
	                                lDataTable= lTempTable;
	                                break; 
	                         }
                    	 }
                      if (!(lDataTable != null)) 
                             throw new DAException("Table for delta %s not found", lDelta.getName());
                         mergeTableDelta(lDataTable, lDelta, fAcceptChangesDuringUpdate, false);                              
                  }
  } catch (Throwable e) {
    throw rethrow(e);
  }
}


/**
 * Get back the Data schema for this DataSet's server<br>
 * Schemas returned by this method are suitable to be loaded into a (non-remote) DataSet's schema
 * 
 * @return Schema
 * @throws IOException 
*/
public Schema readSchema(final boolean aForceReload) throws SessionNotFoundException, IOException, ParserConfigurationException, SAXException
{        
     Schema lResult;      
     // The cached schema is returned unless a reload is forced.
     if (  
    		 (  (fSchema == null) ? false: (!aForceReload ? true : false ) ) 
    	)
    	      lResult= fSchema;
     else 
          {
        	boolean lSuccess= true;  
        	String lSchemaXML="";
        	do {
        		 lSuccess= true;
                 try
                 {
                 	   lSchemaXML = getDataService().GetSchema("");
                 }
                 catch (final Exception e) 
                 {
                     // the service call does not declare SessionNotFoundException
                     if (!(e instanceof SessionNotFoundException))
                         throw rethrow(e);
                     final LoginNeededEvent lEventArgs= new LoginNeededEvent(this, (SessionNotFoundException) e);
                     fRemoteAdapterNotifier.notifyLoginNeeded(lEventArgs);
                     if (lEventArgs.getLoginSuccessful()) lSuccess= false;
                     else
                         throw (SessionNotFoundException) e;
                 }

              } while ((!lSuccess)); //login needed -> retry                          
              
           final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
           dbFactory.setIgnoringComments(true);
           dbFactory.setValidating(false);
           dbFactory.setIgnoringElementContentWhitespace(true);
           try {
               // do not resolve external entities of the received document
               dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
               dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
               dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
           } catch (final ParserConfigurationException e) {
               // the parser does not support these features
           }
           final Document doc = dbFactory.newDocumentBuilder().parse(new InputSource( new StringReader(lSchemaXML)));
                           
           doc.normalizeDocument();
           lResult= new Schema();
           lResult.readFrom(doc.getDocumentElement());
           fSchema= lResult;
       }
       return lResult;
}


public SchemaRequestTask readSchemaAsync(final boolean aForceReload, final SchemaRequestTask.Callback aCompletionCallback)
{
	SchemaRequestTask lResult;
    if ( ( fSchema != null ) && (!aForceReload) ) 
    {
      lResult= new SchemaRequestTask( new Callable<Schema>() {
  			public Schema call() throws Exception {			
  				return fSchema;
  			}			
  		},  aCompletionCallback            		
          );
      adjustRequestTask(lResult, true);
    }
    else
    {
    	lResult= new SchemaRequestTask( new Callable<Schema>() {
			public Schema call() throws Exception {			
				return readSchema(true);
			}			
		},  aCompletionCallback            		
          );
    	adjustRequestTask(lResult);
    } 
   return  lResult;
    
}


/**
 * Unregisters an event listener from the events generated by this RemoteDataAdapter.
 * @param aListener 
 * @throws Exception
 */
public void removeListener(final RemoteDataAdapterListener aListener) throws Exception {
	fRemoteAdapterNotifier.remove(aListener);  
}

/**
 * <i>false</i>: Update will not accept (delete or commit) changes on local DataTables <br><i>true</i> (default): Update will cause
 * updates to be applied to local tables in case of success
 */
public void setAcceptTableChanges(final boolean aValue)
{
	this.fAcceptChangesDuringUpdate=aValue;   
}

public void setAutoCreateServices(final boolean flag) {	autoCreateServices = flag; }

public void setClientChannel(final ClientChannel clientChannel) {this.clientChannel = clientChannel;}

/**
 * This method accepts an existing Data Service to be used as a base to construct the adapter.<br>
 * Note that any globally defined Client Channel and Message interface are ignored when using this method.
 */
public void setDataService(final IDataAbstractService aValue) {
	this.fDataService = aValue;
}

public void setDataServiceName(final String aValue) {
		  
		  if ( StringUtils.isNullOrEmpty(aValue) )
			      throw new IllegalArgumentException("Data service name cannot be null or empty");
		  
		  if (!aValue.equals(fDataServiceName))		  
		  {
		      this.fDataServiceName=aValue;
		      // A proxy that already exists is renamed at once. Services that are not proxies keep
		      // their own name.
		      if ( 	(fDataService != null ) ? 
		    		  ((fDataService instanceof Proxy) ? true : false ) 
		    		      : false
		    	  )
		          ((Proxy)fDataService).setOverridenInterfaceName(this.fDataServiceName);		                   
          }  
    }


/**
 * Data streamer for internal use. Default implementation uses the Data Abstract binary format.
 */
public void setDataStreamer(final DataStreamer aValue) {
	this.fDataStreamer=aValue;   
}

/**
 * When true, requests include the names of the table's non read-only columns
 * Default: false (selects all fields)
 */
public void setDynamicSelect(final boolean aValue) {
	 dynamicSelect=aValue;
}

 /**
  * Forces all GetData requests to include the schema information. (Defaults to true)
  */ 
 public void setForceApplySchema(final boolean aValue) {
         this.forceApplySchema= aValue;
 }

 /**
  * This method accepts an existing Login Service to be used as a base to construct the adapter.
  * In such case, any assigned Client Channel and Message interface are ignored
  */
 public void setLoginService(final IBaseLoginService aValue) {
         this.fLoginService = aValue;
 }

 /**
  * Sets the name of the login service. An existing proxy login service is updated to the new name.
  */
 public void setLoginServiceName(final String aValue) {
         
   if ( StringUtils.isNullOrEmpty(aValue))
      throw new IllegalArgumentException("Login service name cannot be null or empty");
   if (!aValue.equals(fLoginServiceName))		  
   {
      this.fLoginServiceName=aValue;
      if ( 	
          (fLoginService != null ) ? ((fLoginService instanceof Proxy) ? true : false ) : false
    	 )
    	  ((Proxy)fLoginService).setOverridenInterfaceName(fLoginServiceName);		                   
   }
 }

public void setMessage(final Message message) {
	    this.message = message;
}

/**
 * Sets the executor used to processed callbacks. By default, the same executor from which tasks are started will be used. 
 * By setting a different executor, for example a main UI thread executor, you need not manually move to the UI thread within completion callbacks.
 * @param aCallbackCustom Executor or null
 */
public void setTaskCallbackExecutor(final Executor aCallbackCustom) {
	 fCallbackExecutor = aCallbackCustom;
}
/**
 * Sets the executor used internally to processed tasks. If not set, a default executor will be used.
 * @param aCustom
 */
public void setTaskExecutor(final Executor aCustom) {
		  fCustomExecutor = aCustom;
	}  


 /**
  * Shuts down the default internal executor
  */
public void shutdown() {  
	  if (fDefaultExecutor != null) {  
		  // Waits up to 10 seconds, cancels, then waits up to 10 more. The executor is then
		  // dropped, so later async calls that use the default cannot run.
		  shutdownAndWait(fDefaultExecutor);
		  fDefaultExecutor= null;	    
	  }
}


void throwExceptionForFailedChangeDeltas(final DataTable[] aDataTablesArray, final Delta[] aDeltasArray) {
  final ArrayList<DeltaChange> lFailedList=new ArrayList<DeltaChange>();
  final StringBuilder lSbFailures = new StringBuilder();
  if (aDeltasArray != null )
	  for (int i = 0; i < aDeltasArray.length; i++)
          CheckFailures(aDeltasArray[i], lFailedList, lSbFailures);
  ThrowFailures( aDataTablesArray, lFailedList, lSbFailures.toString());
}

/** Rethrows any throwable without wrapping it, also checked ones. */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(final Throwable aThrown) throws T {
	// Unchecked cast trick: T is inferred as RuntimeException at call sites, so checked exceptions
	// pass through undeclared and unwrapped. The declared RuntimeException return is never
	// produced; callers write "throw rethrow(e)" only so the compiler sees the branch end.
	throw (T) aThrown;
}

public class RemoteCommandResult {
    //Constants
    private static final String RESULT_PARAMETER_NAME="RETURN_VALUE";
    
    @SuppressWarnings("unused")
	private RemoteCommandResult() {
        super();
    }
    
    RemoteCommandResult(final Integer aResultCode) {
        super();
        this.resultCode=aResultCode;
        this.fOutputParameters=new ArrayList<DataParameter>();
   }
   /**
    * 
    * @param aResultCode (Integer)
    * @param aOutputParameters (DataParameter[])
    */
   RemoteCommandResult(final Integer aResultCode, final DataParameter[] aOutputParameters) {
      super();
      this.resultCode=aResultCode;
      boolean lHasParams=(( (aOutputParameters != null) && (aOutputParameters.length > 0) )? true : false); 
      if (lHasParams) 
      {
          fOutputParameters = new ArrayList<DataParameter>(Arrays.asList(aOutputParameters));
          if (fOutputParameters != null) 
        	  for (final DataParameter lParameter : fOutputParameters) {
              // A parameter named RETURN_VALUE is picked up as the return value. A parameter with
              // a null name would throw here.
              if ( lParameter.getName().equals(RESULT_PARAMETER_NAME) ) 
              {
                   fHasReturnParam= true;
                   fReturnParam= lParameter.getValue();
                   break;
              }
        	  }
     }    
     else fOutputParameters= new ArrayList<DataParameter>();        
   } 
   
   private List<DataParameter> getOutParams() {
		return (fOutputParameters == null ? null : Collections.unmodifiableList(fOutputParameters)) ;
   }
   private Object getReturnValue()   {	return fReturnParam; }
   private boolean hasReturnValue() { return fHasReturnParam; }
   
   /**
	 * This method retrieves output parameters from a remote DataAbstract service
	 * @return  List of DataParameter
	 */
	public List<DataParameter> getOutputParameters() {
		   return getOutParams(); 
   }
	/**
	 * 
	 * @param aName (String)
	 * @return Object
	 */
	public Object getOutputValue(final String aName) {
		Object lValue=null;
        DataParameter lParameter;
        if ( StringUtils.isNullOrEmpty(aName) ) 
            throw new IllegalArgumentException("parameter name not set");
        if (fOutputParameters != null ) {
        	 final Iterator<DataParameter> outParamsIterator= fOutputParameters.iterator();
        	 if (outParamsIterator==null)
                 return null;
        	 
        	 int tryIndex=-1;
         	 Throwable lFinallyException = null;
      		 try {
              while (outParamsIterator.hasNext()) {
             	 lParameter=outParamsIterator.next();
                  if (aName.equals(lParameter.getName())) {
                	// The value is unwrapped twice, so a parameter whose getValue() is null throws
                	// a NullPointerException.
                	lValue=lParameter.getValue().getValue();
                  	tryIndex=0;
                 	break;
                  }
              }                      
          } catch ( final Throwable tr) { lFinallyException=tr; }
      		
       	  // The close happens before any saved error is rethrown, so it runs on both paths.
       	  if (outParamsIterator instanceof Closeable)
             try {((Closeable) outParamsIterator).close();} catch (IOException e) { lFinallyException=e; }
       	  
       	  switch (tryIndex) {
       	    case 0:
       	    default:
 	            if (lFinallyException!= null)
 	              throw rethrow(lFinallyException);	            	  
 	            break;		   
       	  }   
       }
       return lValue;
	}
	
	 /**
     * Returns the result of the method's call
     * @return
     */
    public Integer getResultCode() {	return resultCode; }
    /**
     * Let you know if there are one or more output parameters
     * @return
     */
    public boolean hasOutputParameters() {return ((fOutputParameters != null) && (fOutputParameters.size() > 0)); }
    /**
     * 
     * @param resultCode (Integer)
     */
	void setResultCode(final Integer resultCode) { this.resultCode = resultCode; }
	
	 //private
    private Integer resultCode;  
    private ArrayList<DataParameter> fOutputParameters;  
    private boolean fHasReturnParam;
    private Object fReturnParam;  
}    

}
