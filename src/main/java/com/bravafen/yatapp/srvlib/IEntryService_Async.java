/*
 * Declares an asynchronous client API as begin/end pairs. Each begin takes its values, a trailing
 * primitive boolean and a callback, and returns an AsyncRequest. The end of the same name takes
 * its ReferenceType arguments, if any, and then that request. End methods return Boolean, byte[],
 * String or nothing. Six end methods take a ReferenceType<TUserItem>, five of them void.
 * endGetAppUpdate alone takes a ReferenceType<TUpdateItem>.
 */
package com.bravafen.yatapp.srvlib;

import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;

public interface IEntryService_Async
{

	/**
	 * Thirteen String values precede the boolean; any may be passed as null, and two swapped
	 * Strings still compile, so the declared order must be kept by the caller.
	 */
	AsyncRequest beginAppEntry(
		String remark, 
		String fax, 
		String zip, 
		String province, 
		String company, 
		String name, 
		String appSysName, 
		String userName, 
		String password, 
		String serialNo, 
		String dbType, 
		String dbPath, 
		String dbName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Declares no return value, so whatever the call yields reaches the caller only through these
	 * three arguments or an exception.
	 */
	void endAppEntry(
		ReferenceType<TUserItem> user, 
		ReferenceType<Boolean> Result, 
		ReferenceType<String> dbName, 
		AsyncRequest pRequest);

	/**
	 * One of five begins here that send a byte[]; here the byte[] is the only value before the
	 * boolean.
	 */
	AsyncRequest beginApplyClientNo(
		byte[] phoneNo, 
		boolean machineCode, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endApplyClientNo(
		ReferenceType<String> message, 
		AsyncRequest pRequest);

	AsyncRequest beginChangeDynaPwd(
		Integer mode_, 
		String password, 
		String userName, 
		String newPwd, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endChangeDynaPwd(
		ReferenceType<String> message, 
		AsyncRequest pRequest);

	AsyncRequest beginCheckClientNo(
		String mSecurityKey, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endCheckClientNo(
		ReferenceType<String> mSecurityKey, 
		AsyncRequest pRequest);

	AsyncRequest beginCheckConnect(
		String clientNo, 
		boolean IsRetSerList, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endCheckConnect(
		ReferenceType<String> message, 
		AsyncRequest pRequest);

	AsyncRequest beginCheckLicData(
		Integer nCloudID, 
		String licData, 
		String serviceIP, 
		String xmlLicData, 
		String userName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * The only end in this interface that returns a String; it also takes a Boolean-typed and a
	 * String-typed ReferenceType.
	 */
	String endCheckLicData(
		ReferenceType<Boolean> securityKey, 
		ReferenceType<String> expireDate, 
		AsyncRequest pRequest);

	AsyncRequest beginCheckLicData2(
		String licData, 
		String IPAddress, 
		String portNo, 
		boolean bModify, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endCheckLicData2(
		ReferenceType<Integer> disk, 
		AsyncRequest pRequest);

	AsyncRequest beginCheckSmsCode(
		String appSysName, 
		String mPhoneNo, 
		boolean xmlType, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endCheckSmsCode(
		ReferenceType<String> mPhoneNo, 
		AsyncRequest pRequest);

	AsyncRequest beginClientBackupDB(
		String appSysName, 
		String dbName, 
		Integer idType, 
		boolean filePath, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Takes two String-typed ReferenceType arguments before the request.
	 */
	Boolean endClientBackupDB(
		ReferenceType<String> dbName, 
		ReferenceType<String> filePath, 
		AsyncRequest pRequest);

	AsyncRequest beginClientChange(
		String userName, 
		String password, 
		boolean machineCode, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Takes only the request and returns nothing, so its signature carries no value back to the
	 * caller.
	 */
	void endClientChange(
		AsyncRequest pRequest);

	/**
	 * Eight Strings precede the boolean; the matching endClientEntry takes TUserItem- and
	 * Boolean-typed ReferenceType arguments and returns nothing.
	 */
	AsyncRequest beginClientEntry(
		String machineId, 
		String docInfo, 
		String dbName, 
		String name, 
		String appSysName, 
		String dbType, 
		String serialNo, 
		String password, 
		boolean password_, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	void endClientEntry(
		ReferenceType<TUserItem> user, 
		ReferenceType<Boolean> IsOk, 
		AsyncRequest pRequest);

	AsyncRequest beginClientSetDB(
		String licData, 
		String xmlPackage, 
		String machineCode, 
		String File, 
		String userName, 
		String dbPath, 
		boolean errMsg, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endClientSetDB(
		ReferenceType<Boolean> isNew, 
		ReferenceType<String> errMsg, 
		AsyncRequest pRequest);

	AsyncRequest beginClientUpdateDB(
		String fileName, 
		String xmlFileInfo, 
		String dbName, 
		String fileVersion, 
		boolean userName, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endClientUpdateDB(
		ReferenceType<String> dbName, 
		AsyncRequest pRequest);

	AsyncRequest beginClientUpdateDB_App(
		String userName, 
		String serviceUrl, 
		String machineCode, 
		String serviceIP, 
		boolean versionNo, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Takes one String-typed ReferenceType, then the request.
	 */
	Boolean endClientUpdateDB_App(
		ReferenceType<String> filePath, 
		AsyncRequest pRequest);

	AsyncRequest beginCloudEntry(
		String fileVersion, 
		String serviceIP, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	void endCloudEntry(
		ReferenceType<TUserItem> user, 
		ReferenceType<Boolean> Result, 
		AsyncRequest pRequest);

	AsyncRequest beginDelServerFile(
		String URL, 
		boolean bRet, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Takes only the request; the Boolean return is the single value its signature yields, and
	 * unboxing a null one throws.
	 */
	Boolean endDelServerFile(
		AsyncRequest pRequest);

	AsyncRequest beginDownloadFile(
		Integer fileId, 
		String userName, 
		Integer versionNo, 
		boolean mode_, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Holds one of the two ReferenceType<byte[]> arguments in this interface, paired with a
	 * Long-typed one.
	 */
	Boolean endDownloadFile(
		ReferenceType<byte[]> userName, 
		ReferenceType<Long> versionNo, 
		AsyncRequest pRequest);

	/**
	 * Ten String values precede the boolean; the compiler cannot catch two of them being swapped,
	 * so the declared order must be kept by the caller.
	 */
	AsyncRequest beginEntry(
		String password, 
		String name, 
		String company, 
		String address, 
		String phone, 
		String email, 
		String mode_, 
		String serialNo, 
		String fileVersion, 
		String userName, 
		boolean dbType, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	void endEntry(
		ReferenceType<TUserItem> user, 
		ReferenceType<Boolean> Result, 
		AsyncRequest pRequest);

	AsyncRequest beginEntryOut(
		String remark, 
		boolean dbName, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Its only ReferenceType is Integer-typed.
	 */
	Boolean endEntryOut(
		ReferenceType<Integer> cloudID, 
		AsyncRequest pRequest);

	AsyncRequest beginGetAppUpdate(
		String docInfo, 
		String version, 
		String serviceIP, 
		String machineID, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * The only place this interface uses TUpdateItem, as the type argument of its sole
	 * ReferenceType.
	 */
	Boolean endGetAppUpdate(
		ReferenceType<TUpdateItem> mode_, 
		AsyncRequest pRequest);

	AsyncRequest beginGetCloudDBList(
		String email, 
		String cloudID, 
		Integer name, 
		String password, 
		String version, 
		String fileName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Returns a byte[] and takes a Boolean-typed then a String-typed ReferenceType, the same shape
	 * as several other byte[]-returning end methods here.
	 */
	byte[] endGetCloudDBList(
		ReferenceType<Boolean> flag, 
		ReferenceType<String> serviceData, 
		AsyncRequest pRequest);

	/**
	 * Here cloudID is a boxed Integer, while beginGetCloudDBList declares cloudID as a String, so
	 * a value passed to one must be converted before passing it to the other.
	 */
	AsyncRequest beginGetCloudDBList_APP(
		String IsRetSerList, 
		String version, 
		Integer cloudID, 
		String name, 
		String password, 
		String email, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetCloudDBList_APP(
		ReferenceType<Boolean> Result, 
		ReferenceType<String> version, 
		AsyncRequest pRequest);

	AsyncRequest beginGetConnCount(
		String packageXml, 
		String machineCode, 
		boolean result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetConnCount(
		ReferenceType<Integer> packageXml, 
		AsyncRequest pRequest);

	AsyncRequest beginGetDBList(
		String serverName, 
		String version, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetDBList(
		ReferenceType<Boolean> Result, 
		ReferenceType<String> version, 
		AsyncRequest pRequest);

	AsyncRequest beginGetDBList_APP(
		String version, 
		String password, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetDBList_APP(
		ReferenceType<Boolean> Result, 
		ReferenceType<String> version, 
		AsyncRequest pRequest);

	AsyncRequest beginGetDynaIP(
		String plainText, 
		String machineCode, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Seven ReferenceType arguments precede the request: three String-typed, three Integer-typed
	 * and one Boolean-typed, so same-typed ones must be matched by position.
	 */
	Boolean endGetDynaIP(
		ReferenceType<String> plainText, 
		ReferenceType<String> serviceIP, 
		ReferenceType<Integer> portNo, 
		ReferenceType<Boolean> IsService, 
		ReferenceType<Integer> expiredDAte, 
		ReferenceType<Integer> reserved, 
		ReferenceType<String> errMessage, 
		AsyncRequest pRequest);

	AsyncRequest beginGetDynaIP2(
		String bill, 
		String source, 
		String period, 
		String target, 
		Integer departName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Nine ReferenceType arguments, four String-typed and five Integer-typed; no end method in
	 * this interface takes more.
	 */
	Boolean endGetDynaIP2(
		ReferenceType<String> source, 
		ReferenceType<String> period, 
		ReferenceType<Integer> nYear, 
		ReferenceType<Integer> periods, 
		ReferenceType<String> vouchers, 
		ReferenceType<Integer> userId, 
		ReferenceType<Integer> flag, 
		ReferenceType<Integer> static_, 
		ReferenceType<String> billNo, 
		AsyncRequest pRequest);

	AsyncRequest beginGetDynaIP2_App(
		String msgContent, 
		String userName, 
		String IPAddress, 
		String machineCode, 
		Integer verityCode, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Its nine ReferenceType arguments follow the same String and Integer type order as those of
	 * endGetDynaIP2.
	 */
	Boolean endGetDynaIP2_App(
		ReferenceType<String> msgContent, 
		ReferenceType<String> userName, 
		ReferenceType<Integer> IPAddress, 
		ReferenceType<Integer> machineCode, 
		ReferenceType<String> verityCode, 
		ReferenceType<Integer> password, 
		ReferenceType<Integer> sType, 
		ReferenceType<Integer> isPicture, 
		ReferenceType<String> sql, 
		AsyncRequest pRequest);

	AsyncRequest beginGetEntryUser(
		String source, 
		String userId, 
		String userName, 
		String password, 
		String machineCode, 
		String dbName, 
		boolean angDE, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetEntryUser(
		ReferenceType<Boolean> angDE, 
		ReferenceType<String> source, 
		AsyncRequest pRequest);

	AsyncRequest beginGetPrintCount(
		String userName, 
		String nCloudID, 
		boolean userName_, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetPrintCount(
		ReferenceType<Integer> nCloudID, 
		AsyncRequest pRequest);

	AsyncRequest beginGetPrintParamLib(
		String userName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetPrintParamLib(
		ReferenceType<Boolean> mode_, 
		AsyncRequest pRequest);

	AsyncRequest beginGetServerFile(
		String URL, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetServerFile(
		ReferenceType<Boolean> bRet, 
		ReferenceType<String> URL, 
		AsyncRequest pRequest);

	AsyncRequest beginGetServerFileApp(
		String dataStr, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetServerFileApp(
		ReferenceType<Boolean> bSql, 
		ReferenceType<String> webURL, 
		AsyncRequest pRequest);

	AsyncRequest beginGetTemplateLib(
		String userName, 
		Integer nCloudID, 
		String version, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetTemplateLib(
		ReferenceType<Boolean> serialNo, 
		AsyncRequest pRequest);

	AsyncRequest beginGetTemplateLib2(
		String docPath, 
		String version, 
		String docInfo, 
		String xmlPackage, 
		String userName, 
		boolean attachment, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetTemplateLib2(
		ReferenceType<Boolean> userName, 
		ReferenceType<String> version, 
		AsyncRequest pRequest);

	AsyncRequest beginGetTemplateLib3(
		String phoneNo, 
		String docInfo, 
		String machineID, 
		String password, 
		String remark, 
		boolean dbServer, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetTemplateLib3(
		ReferenceType<Boolean> docInfo, 
		ReferenceType<String> machineID, 
		AsyncRequest pRequest);

	AsyncRequest beginGetWxLoginUrl(
		String dbName, 
		String userName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetWxLoginUrl(
		ReferenceType<String> dbName, 
		ReferenceType<String> userName, 
		AsyncRequest pRequest);

	/**
	 * Six Strings and a boxed Integer precede the boolean; only the Integer opType would be caught
	 * by the compiler if passed in a String's place.
	 */
	AsyncRequest beginGetWxSendMsg(
		String weChatID, 
		String userName, 
		String appSysName, 
		String errMsg, 
		String docInfo, 
		String badge, 
		Integer opType, 
		boolean remark, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetWxSendMsg(
		ReferenceType<String> weChatID, 
		ReferenceType<String> userName, 
		AsyncRequest pRequest);

	AsyncRequest beginGetWxSrvCheck(
		String remark, 
		String xmlData, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetWxSrvCheck(
		ReferenceType<String> remark, 
		AsyncRequest pRequest);

	AsyncRequest beginGetWxTemplate(
		String dbServer, 
		String serverName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetWxTemplate(
		ReferenceType<String> dbServer, 
		ReferenceType<String> serverName, 
		AsyncRequest pRequest);

	AsyncRequest beginGetWxUserInfo(
		String remark, 
		String phone, 
		String name, 
		boolean BIsOk, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetWxUserInfo(
		ReferenceType<String> remark, 
		ReferenceType<String> phone, 
		AsyncRequest pRequest);

	AsyncRequest beginGetWxUserList(
		String appVersion, 
		String IsRetSerList, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * The second ReferenceType<byte[]> in this interface, followed by a String-typed one.
	 */
	Boolean endGetWxUserList(
		ReferenceType<byte[]> appVersion, 
		ReferenceType<String> husserName, 
		AsyncRequest pRequest);

	AsyncRequest beginGetWxUserListSrv(
		String email, 
		String docInfo, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetWxUserListSrv(
		ReferenceType<String> email, 
		AsyncRequest pRequest);

	AsyncRequest beginGoodsChange(
		String machineID, 
		String mode_, 
		boolean userName, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Like endClientChange and endUploadFile, takes only the request and returns nothing.
	 */
	void endGoodsChange(
		AsyncRequest pRequest);

	/**
	 * Three boxed Longs and a boxed Integer sit among the Strings; each may be passed as null,
	 * unlike the trailing boolean.
	 */
	AsyncRequest beginLockRec(
		String userName, 
		String phone, 
		Long IsRetSerList, 
		Long cloudID, 
		Long flag, 
		String tableName, 
		Integer password, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endLockRec(
		ReferenceType<String> tableName, 
		AsyncRequest pRequest);

	AsyncRequest beginOrderEntry(
		String source, 
		String password, 
		String company, 
		String name, 
		String serialNo, 
		String mode_, 
		String appSysName, 
		String phone, 
		String email, 
		String area, 
		boolean updTime, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Declares no return value; the TUserItem-typed ReferenceType comes first, as in every end
	 * here that takes one.
	 */
	void endOrderEntry(
		ReferenceType<TUserItem> user, 
		ReferenceType<Boolean> bSucc, 
		ReferenceType<String> tableName, 
		AsyncRequest pRequest);

	AsyncRequest beginQueryDynaIPKey(
		String labFileVer, 
		String catchFileVer, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endQueryDynaIPKey(
		ReferenceType<String> labFileVer, 
		ReferenceType<String> catchFileVer, 
		AsyncRequest pRequest);

	AsyncRequest beginQueryExpressNo(
		String appKey, 
		String errMsg, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endQueryExpressNo(
		ReferenceType<String> serialNo, 
		ReferenceType<String> errMsg, 
		AsyncRequest pRequest);

	AsyncRequest beginSendCheckCode(
		String source, 
		String userName, 
		String customerNo, 
		String fax, 
		String app_Id, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endSendCheckCode(
		ReferenceType<String> customerNo, 
		AsyncRequest pRequest);

	/**
	 * Takes both a boxed Boolean and the primitive boolean; only dbServer may be null, and
	 * autoboxing lets either accept a true or false literal.
	 */
	AsyncRequest beginSetDynaIP(
		String xmlData, 
		String phone, 
		String txtContent, 
		Integer labFileVer, 
		Boolean dbServer, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endSetDynaIP(
		ReferenceType<String> xmlData, 
		ReferenceType<Integer> phone, 
		ReferenceType<Integer> txtContent, 
		ReferenceType<String> labFileVer, 
		AsyncRequest pRequest);

	/**
	 * The boxed Integers dbServer and db_Server sit side by side, so passing them in the wrong
	 * order still compiles.
	 */
	AsyncRequest beginSetDynaIP2(
		String txtContent, 
		String labFileVer, 
		String catchFileVer, 
		Integer dbServer, 
		Integer db_Server, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endSetDynaIP2(
		ReferenceType<String> txtContent, 
		ReferenceType<String> labFileVer, 
		ReferenceType<Integer> catchFileVer, 
		ReferenceType<Integer> dbServer, 
		ReferenceType<Integer> db_Server, 
		ReferenceType<String> remark, 
		AsyncRequest pRequest);

	/**
	 * Sends a byte[] as its only value before the boolean.
	 */
	AsyncRequest beginSetServerFile(
		byte[] buf, 
		boolean URL, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endSetServerFile(
		ReferenceType<String> URL, 
		ReferenceType<String> serviceData, 
		AsyncRequest pRequest);

	/**
	 * A String and then a byte[] precede the boolean.
	 */
	AsyncRequest beginSetTemplateLib(
		String version, 
		byte[] errMsg, 
		boolean serviceUrl, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endSetTemplateLib(
		ReferenceType<String> serviceUrl, 
		AsyncRequest pRequest);

	AsyncRequest beginSetTemplatePic(
		String userName, 
		byte[] phoneNo, 
		boolean versionNO, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endSetTemplatePic(
		ReferenceType<String> phoneNo, 
		ReferenceType<String> versionNO, 
		AsyncRequest pRequest);

	AsyncRequest beginUpdateUm(
		String nCloudID, 
		Integer password, 
		String docPath, 
		String xmlPackage, 
		String version, 
		boolean mode_, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endUpdateUm(
		ReferenceType<String> password, 
		ReferenceType<Integer> userName, 
		AsyncRequest pRequest);

	/**
	 * Carries a boxed Boolean isForce, which may be null, separate from the trailing primitive
	 * boolean, plus a byte[] after the String.
	 */
	AsyncRequest beginUploadFile(
		Integer fileId, 
		Boolean isForce, 
		String source, 
		byte[] packageXml, 
		boolean mode_, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	void endUploadFile(
		AsyncRequest pRequest);

	AsyncRequest beginVerityNewAccount(
		String verityCode, 
		String message, 
		String remark, 
		boolean userName, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endVerityNewAccount(
		ReferenceType<String> verityCode, 
		AsyncRequest pRequest);

	/**
	 * Nine String values precede the boolean, so their order is not checked by the compiler.
	 */
	AsyncRequest beginWxEntry(
		String xmlData, 
		String machineID, 
		String appSysName, 
		String updLevel, 
		String server_IP, 
		String port_No, 
		String endTime, 
		String beginTime, 
		String userName, 
		boolean token, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Unlike the other five ends that take a ReferenceType<TUserItem>, this one returns a Boolean
	 * rather than nothing.
	 */
	Boolean endWxEntry(
		ReferenceType<TUserItem> user, 
		ReferenceType<Boolean> Result, 
		AsyncRequest pRequest);

}
