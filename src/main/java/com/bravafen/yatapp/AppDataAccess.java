/*
 * Holds process-wide client state: lazily built remote service proxies, data adapters and an event
 * receiver, plus shared table views, filters, rows and user and privilege tables that screens hand
 * to one another. iniParam or iniParam_Dyna must run before any getter, because each getter copies
 * aURI or aURI_Dyna, aUUID and the AES envelope into its object when it first builds it. Built
 * objects are cached and reused until ClearEntryService or CleareEntryServier_Dyna nulls them, so
 * the next getter call rebuilds them from the current parameters. onCreate stores the running
 * instance for getInstance. EntryOut sends an asynchronous logout that uses the session id in
 * fUseritem.
 */
package com.bravafen.yatapp;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.util.Log;

import com.mitanex.dataabstract.RemoteDataAdapter;
import com.mitanex.dataabstract.data.DataColumnCollection;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.mitanex.dataabstract.expressions.WhereExpression;
import com.mitanex.sdk.AesEncryptionEnvelope;
import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.BinMessage;
import com.mitanex.sdk.EventReceiver;
import com.mitanex.sdk.HttpClientChannel;
import com.mitanex.sdk.OnExceptionEvent;
import com.mitanex.sdk.ReferenceType;
import com.bravafen.yatapp.srvlib.BDService_AsyncProxy;
import com.bravafen.yatapp.srvlib.EntryService_AsyncProxy;
import com.bravafen.yatapp.srvlib.IEventSink_Adapter;
import com.bravafen.yatapp.srvlib.TUserItem;
import com.bravafen.yatapp.utils.ClientUntils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class AppDataAccess extends Application{

	public static interface UIInteractionListener {
		void notifyDataSetChanged();
		void showMessage(String message);
		void alertError(String message);
	}

	private Handler aHandler;
	private DataTableView dtv;
	private WhereExpression dw;

	private DataColumnCollection dtColumn;

	public void addActivity(Activity activity){
		mListActivity.add(activity);
	}

	public DataTableView getDtv() {
		return dtv;
	}

	public void setDtv(DataTableView dtv) {
		this.dtv = dtv;
	}

	public WhereExpression getDw() {
		return dw;
	}

	public void setDw(WhereExpression dw) {
		this.dw = dw;
	}

	/**
	 * Looks up the named column in the collection given to setDtColumn and returns its data type,
	 * so setDtColumn must be called first or this throws NullPointerException.
	 */
	public Class getDtColumn(String fieldName) {
		dtColumn.getColumn(fieldName).getDataType();
		return dtColumn.getColumn(fieldName).getDataType();
	}

	public void setDtColumn(DataColumnCollection dtColumn) {
		this.dtColumn = dtColumn;
	}

	public List<Long> pListFundID;
	public List<Long> pListSotID;
	public DataTable fdtParam;
	public DataTable fdtUserPriData;
	public DataTable fdtUserPriFunc;
	public DataTable fdtUserPriOther;
	public DataTable fdtUserPrifield;

	/**
	 * Returns the object that onCreate stored; only when nothing is stored yet does it construct a
	 * separate instance, which has none of the fields that iniParam sets.
	 */
	public static AppDataAccess getInstance(){
		if (instance == null) {
			instance = new AppDataAccess();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stores the system-created application so that static callers reach the same state the
		// framework manages.
		instance = this;
	}

	private List<Activity> mListActivity = new LinkedList<Activity>();
	private static AppDataAccess instance=null;

	private URI aURI;
	private URI aURI_Dyna;
	private UUID aUUID;
	private String sServerIP;
	private String sServerPort;
	private String sServerUrl;
	public ReferenceType<Boolean> bSuccess = null;

	private BDService_AsyncProxy fBDServices;
	private EntryService_AsyncProxy fEntryService;
	private EntryService_AsyncProxy fEntryService_Dyna;
	// 消息通讯  
	private EventReceiver fEventReceive;
	private RemoteDataAdapter fDataAdapter_BD;
	private RemoteDataAdapter fDataAdapter_FD;
	private RemoteDataAdapter fDataAdapter_SD;

	private AesEncryptionEnvelope aesEncryptionEnvelope = null;
	public ReferenceType<TUserItem> fUseritem = null;

	// EntryService
	public EntryService_AsyncProxy GetEntryService() {
		if (this.fEntryService == null) {
			this.fEntryService = new EntryService_AsyncProxy(this.aURI);
			this.fEntryService.getProxyMessage().setClientID(this.aUUID);
			this.fEntryService.getProxyMessage().getEnvelopes().put("AES", this.aesEncryptionEnvelope);
			((BinMessage) this.fEntryService.getProxyMessage()).setUseCompression(true);
			((HttpClientChannel) (this.fEntryService.getProxyClientChannel())).setTimeout(1000);
		}
		return fEntryService;
	}

	// EntryService 云计算
	public EntryService_AsyncProxy GetEntryService_Dyna() {
		if (this.fEntryService_Dyna == null) {
			this.fEntryService_Dyna = new EntryService_AsyncProxy(this.aURI_Dyna);
			this.fEntryService_Dyna.getProxyMessage().setClientID(this.aUUID);
			((BinMessage) this.fEntryService_Dyna.getProxyMessage()).setUseCompression(true);
			((HttpClientChannel) (this.fEntryService_Dyna.getProxyClientChannel())).setTimeout(2000);
		}
		return fEntryService_Dyna;
	}

	// 销毁EntryService
	public void ClearEntryService() {
		if (fEntryService != null) {
			fEntryService = null;
		}
		if (fBDServices != null) {
			fBDServices = null;
		}
		if (fDataAdapter_BD != null) {
			fDataAdapter_BD = null;
		}
		if (fDataAdapter_FD != null) {
			fDataAdapter_FD = null;
		}
		if (fDataAdapter_SD != null) {
			fDataAdapter_SD = null;
		}
	}

	//销毁EntryService 云计算
	public void CleareEntryServier_Dyna() {
		if (fEntryService_Dyna != null) {
			fEntryService_Dyna = null;
		}
	}

	// 初始化DataAbstract参数
	public void iniParam(boolean demo) {
		// UUID.fromString throws IllegalArgumentException when psUuid is empty or not in UUID
		// form; iniParam_Dyna guards the empty case, this method does not.
		this.aUUID = UUID.fromString(PubVarDefine.psUuid);
		String strTmp = "";
		if (demo) {
			if (PubVarDefine.psAppNameDef.equals("信管飞")) {
				strTmp = "http://www.appcenter.example:7077/bin";
			} else {
				strTmp = "http://www.appcenter.example:6077/bin";
			}
		} else {
			strTmp = "http://" + PubVarDefine.psCenterIp + ":" + PubVarDefine.psCenterPort + "/bin";
		}
		try {
			this.aURI = new URI(strTmp);
		} catch (URISyntaxException e) {
			// A malformed address is only logged, so aURI keeps its previous value, which is null
			// on the first call.
			Log.e("Main Activity", "URISyntaxException: " + e.getMessage());
		}
		// Each holder is created only once, so callers that already keep a reference to it keep
		// seeing later values.
		if (this.fUseritem == null) {
			this.fUseritem = new ReferenceType<TUserItem>();
		}
		if (this.bSuccess == null) {
			this.bSuccess = new ReferenceType<Boolean>();
		}
		if (this.aesEncryptionEnvelope == null) {
			this.aesEncryptionEnvelope = new AesEncryptionEnvelope();
			this.aesEncryptionEnvelope.setPassword("AES_PASSWORD_PLACEHOLDER");
			this.aesEncryptionEnvelope.setEnabled(true);
		}
	}

	// 初始化DataAbstract参数 云计算
	public void iniParam_Dyna() {
		// An empty psUuid gives a new random id on every call, so the client id is not stable
		// across calls.
		if(PubVarDefine.psUuid.equals("")){
			this.aUUID = UUID.randomUUID();
		}else{
			this.aUUID = UUID.fromString(PubVarDefine.psUuid);
		}
		String strTmp = "http://" + PubVarDefine.psDynaServer + ":" + PubVarDefine.psDynaPort + "/bin";
		try {
			this.aURI_Dyna = new URI(strTmp);
		} catch (URISyntaxException e) {
			Log.e("Dyna Activity", "URISyntaxException: " + e.getMessage());
		}
		if (this.bSuccess == null) {
			this.bSuccess = new ReferenceType<Boolean>();
		}
	}


	// BDServices
	public BDService_AsyncProxy GetBDService() {
		if (this.fBDServices == null) {
			this.fBDServices = new BDService_AsyncProxy(this.aURI);
			this.fBDServices.getProxyMessage().setClientID(this.aUUID);
			this.fBDServices.getProxyMessage().getEnvelopes().put("AES", this.aesEncryptionEnvelope);
			((BinMessage) this.fBDServices.getProxyMessage()).setUseCompression(true);
			((HttpClientChannel) (this.fBDServices.getProxyClientChannel())).setTimeout(1000);
		}
		return fBDServices;

	}

	// DataAdapter_BD
	public RemoteDataAdapter GetDataAdapter_BD() {
		// The three adapters differ only in service name ("BDService", "FDService", "SDService");
		// each uses aURI, dynamic select, AES, compression and a timeout of 1000.
		if (this.fDataAdapter_BD == null) {
			this.fDataAdapter_BD = new RemoteDataAdapter(this.aURI, "BDService", "");
			this.fDataAdapter_BD.setDynamicSelect(true);
			((BinMessage) this.fDataAdapter_BD.getMessage()).getEnvelopes().put("AES", this.aesEncryptionEnvelope);
			((BinMessage) this.fDataAdapter_BD.getMessage()).setUseCompression(true);
			((BinMessage) this.fDataAdapter_BD.getMessage()).setClientID(this.aUUID);
			((HttpClientChannel)(this.fDataAdapter_BD.getClientChannel())).setTimeout(1000);
		}
		return fDataAdapter_BD;
	}

	// DataAdapter_FD
	public RemoteDataAdapter GetDataAdapter_FD() {
		if (this.fDataAdapter_FD == null) {
			this.fDataAdapter_FD = new RemoteDataAdapter(this.aURI, "FDService", "");
			this.fDataAdapter_FD.setDynamicSelect(true);
			((BinMessage) this.fDataAdapter_FD.getMessage()).getEnvelopes().put("AES", this.aesEncryptionEnvelope);
			((BinMessage) this.fDataAdapter_FD.getMessage()).setUseCompression(true);
			((BinMessage) this.fDataAdapter_FD.getMessage()).setClientID(this.aUUID);
			((HttpClientChannel)(this.fDataAdapter_FD.getClientChannel())).setTimeout(1000);
		}
		return fDataAdapter_FD;
	}

	// DataAdapter_SD
	public RemoteDataAdapter GetDataAdapter_SD() {
		if (this.fDataAdapter_SD == null) {
			this.fDataAdapter_SD = new RemoteDataAdapter(this.aURI, "SDService", "");
			this.fDataAdapter_SD.setDynamicSelect(true);
			((BinMessage) this.fDataAdapter_SD.getMessage()).getEnvelopes().put("AES", this.aesEncryptionEnvelope);
			((BinMessage) this.fDataAdapter_SD.getMessage()).setUseCompression(true);
			((BinMessage) this.fDataAdapter_SD.getMessage()).setClientID(this.aUUID);
			((HttpClientChannel)(this.fDataAdapter_SD.getClientChannel())).setTimeout(1000);
		}
		return fDataAdapter_SD;
	}


	public EventReceiver GetEventReceiver() {
		if (this.fEventReceive == null) {
			// Building the receiver calls GetEntryService, so the entry proxy is created too; it
			// receives "BDService" events through that proxy.
			this.fEventReceive = new EventReceiver(GetEntryService(), "BDService");
			this.fEventReceive.getMessage().setClientID(this.aUUID);
			this.fEventReceive.getMessage().getEnvelopes().put("AES", this.aesEncryptionEnvelope);
			// Turning off adjustment keeps the poll interval fixed.
			this.fEventReceive.setAdjustPollInterval(false);
		}
		return fEventReceive;
	}


	public void RegReceiver() {
		GetEventReceiver().start();
		// The no-argument Handler binds to the calling thread's Looper, so RegReceiver must run on
		// a thread that has one, such as the main thread; exceptions from the receiver are then
		// posted back to that thread.
		aHandler = new Handler();
		GetEventReceiver().addListener(new IEventSink_Adapter() {
			@Override
			public void OnException(OnExceptionEvent aEvent) {
				aHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.e("test","test");
					}
				});
			}
		});

	}

	private DataRow typeRow;
	public DataRow getTypeRow() {
		return typeRow;
	}

	public void setTypeRow(DataRow typeRow) {
		this.typeRow = typeRow;
	}

	private List<com.mitanex.dataabstract.data.DataRow> listRow;

	public List<com.mitanex.dataabstract.data.DataRow> getListRow() {
		return listRow;
	}

	public void setListRow(List<com.mitanex.dataabstract.data.DataRow> listRow) {
		this.listRow = listRow;
	}



	@Override
	public void onTerminate() {
		EntryOut();
		super.onTerminate();
	}


	// 遍历所有Activity并finish
	private void exitActivity(){
		// Finishes every activity registered through addActivity, then System.exit(0) ends the
		// whole process.
		for (Activity activity : mListActivity) {
			activity.finish();
		}
		System.exit(0);
	}

	// 公共的退出程序方法
	public void EntryOut() {
		asyncMethod();
	}

	// 异步通知服务端退出登录
	private void asyncMethod() {
		// This check runs before the entry proxy is fetched.
		ClientUntils.CheckClientChannelDB();
		GetEntryService()
				.beginEntryOut(fUseritem.getValue().getSessionId().toString(), true, new AsyncRequest.IAsyncRequestCallback() {
					@Override
					public void completed(AsyncRequest aParamAsyncRequest) {
					}

					@Override
					public void failed(AsyncRequest aParamAsyncRequest, Exception aParamException) {
					}
				});
	}

	/**
	 * Returns a view that keeps only the rows whose field value, turned into text by toString,
	 * equals fieldValue exactly; for example, a numeric field holding 3 matches "3" but not "3.0",
	 * and a null field value throws a NullPointerException when the filter is evaluated.
	 */
	public DataTableView setDataTableFilter(DataTable dataTable, final String fieldName, final String fieldValue) {
		DataTableView dvParam = new DataTableView(dataTable);

		dvParam.setFilter(new DataTableView.Filter() {
			@Override
			public boolean evaluate(DataRow row) {
				return ((row.getField(fieldName).toString()).equals(fieldValue));
			}
		});
		return dvParam;
	}
}
