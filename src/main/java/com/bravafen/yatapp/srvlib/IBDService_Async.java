/*
 * Declares an asynchronous client API as begin/end pairs. Each begin method takes its values, a
 * trailing primitive boolean and an AsyncRequest.IAsyncRequestCallback, and returns an
 * AsyncRequest. The end method of the same name takes any ReferenceType arguments and then that
 * AsyncRequest, so begin must run first and its request must be kept for end. Most end methods
 * return a boxed Boolean, and unboxing a null one into a boolean throws NullPointerException.
 * Boxed arguments such as Long and Integer may be passed as null, but the trailing primitive
 * boolean cannot be.
 */
package com.bravafen.yatapp.srvlib;

import com.mitanex.sdk.AsyncRequest;
import com.mitanex.sdk.ReferenceType;

public interface IBDService_Async
{

	/**
	 * Eleven values precede the boolean, mixing Long, Integer and String, so the compiler catches
	 * a Long or Integer in the wrong place but not two swapped Strings.
	 */
	AsyncRequest beginApplyBill(
		Long DivalueKey, 
		Integer billType, 
		Integer nYear, 
		Integer flag, 
		String userId, 
		String billNo, 
		Integer opName, 
		Integer year, 
		String source, 
		String target, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Eight ReferenceType arguments, typed Integer or String, come before the request returned by
	 * beginApplyBill.
	 */
	Boolean endApplyBill(
		ReferenceType<Integer> billType, 
		ReferenceType<String> billNo, 
		ReferenceType<String> opName, 
		ReferenceType<Integer> year, 
		ReferenceType<Integer> period, 
		ReferenceType<String> vouchers, 
		ReferenceType<String> source, 
		ReferenceType<Integer> userId, 
		AsyncRequest pRequest);

	AsyncRequest beginCalcFormula(
		Integer billType, 
		String formula, 
		String paramValues, 
		boolean formula2, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Holds the only Double-typed ReferenceType in this interface, next to a String-typed one.
	 */
	Boolean endCalcFormula(
		ReferenceType<Double> value, 
		ReferenceType<String> dataXml, 
		AsyncRequest pRequest);

	/**
	 * Every value before the boolean is a String except the Long userId, so swapped Strings still
	 * compile and the declared order must be kept by the caller.
	 */
	AsyncRequest beginChkAndDelData(
		String DivalueKey, 
		String billType, 
		Long userId, 
		String year, 
		String billNo, 
		String opName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endChkAndDelData(
		ReferenceType<Integer> billType, 
		ReferenceType<String> billNo, 
		AsyncRequest pRequest);

	AsyncRequest beginChkBillState(
		Integer billType, 
		Long userId, 
		Integer year, 
		String billNo, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Has the same shape as endChkAndDelData and endChkModifyBill: an Integer-typed and a
	 * String-typed ReferenceType, then the request.
	 */
	Boolean endChkBillState(
		ReferenceType<Integer> billType, 
		ReferenceType<String> billNo, 
		AsyncRequest pRequest);

	/**
	 * Matches beginChkBillState except for the extra String opName just before the boolean.
	 */
	AsyncRequest beginChkModifyBill(
		Integer billType, 
		Long userId, 
		Integer year, 
		String billNo, 
		String opName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endChkModifyBill(
		ReferenceType<Integer> billType, 
		ReferenceType<String> billNo, 
		AsyncRequest pRequest);

	AsyncRequest beginChkModifyDate(
		Long DivalueKey, 
		Integer userId, 
		String billNo, 
		String beforeStr, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Takes a single String-typed ReferenceType besides the request.
	 */
	Boolean endChkModifyDate(
		ReferenceType<String> dataXml, 
		AsyncRequest pRequest);

	AsyncRequest beginChkSameData(
		Long flag, 
		String versionNo, 
		String dbName, 
		String tableName, 
		String dbVal, 
		String condition, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endChkSameData(
		ReferenceType<Integer> flag, 
		ReferenceType<String> dbName, 
		AsyncRequest pRequest);

	AsyncRequest beginDel_bill2(
		Long versionNo, 
		Integer nYear, 
		Long userId, 
		String tableName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endDel_bill2(
		ReferenceType<Integer> tableName, 
		ReferenceType<String> packageXml, 
		AsyncRequest pRequest);

	AsyncRequest beginGetAppList(
		Integer userId, 
		String opName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetAppList(
		ReferenceType<String> opName, 
		AsyncRequest pRequest);

	AsyncRequest beginGetBanner(
		Integer serviceIP, 
		boolean xmlData, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Returns a byte[] instead of a Boolean; it is one of three end methods in this interface that
	 * do.
	 */
	byte[] endGetBanner(
		ReferenceType<String> xmlData, 
		AsyncRequest pRequest);

	AsyncRequest beginGetBillTypeList(
		Long versionNo, 
		String serviceIP, 
		boolean packageXml, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endGetBillTypeList(
		ReferenceType<String> cloudID, 
		AsyncRequest pRequest);

	AsyncRequest beginGetGoodsDb_App(
		String serviceIP, 
		String xmlPackage, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Besides its byte[] return, takes three ReferenceType arguments, the middle one
	 * Boolean-typed.
	 */
	byte[] endGetGoodsDb_App(
		ReferenceType<String> xmlPackage, 
		ReferenceType<Boolean> userName, 
		ReferenceType<String> version, 
		AsyncRequest pRequest);

	AsyncRequest beginGetKeyId(
		String userName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Its only ReferenceType is Long-typed, the only Long-typed one in this interface.
	 */
	Boolean endGetKeyId(
		ReferenceType<Long> fileVersion, 
		AsyncRequest pRequest);

	AsyncRequest beginGetServKey(
		Integer versionNo, 
		String queryType, 
		String serviceIP, 
		boolean sql, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Three String-typed ReferenceType arguments precede the request.
	 */
	Boolean endGetServKey(
		ReferenceType<String> key, 
		ReferenceType<String> queryType, 
		ReferenceType<String> serviceIP, 
		AsyncRequest pRequest);

	AsyncRequest beginGetTData(
		String tableName, 
		String condition, 
		String serviceIP, 
		boolean XMLRet, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	byte[] endGetTData(
		ReferenceType<String> XMLRet, 
		AsyncRequest pRequest);

	AsyncRequest beginQryExpressNo_App(
		String userName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endQryExpressNo_App(
		ReferenceType<String> userName, 
		ReferenceType<String> orderNo, 
		AsyncRequest pRequest);

	AsyncRequest beginSaveAppList(
		Integer nCloudID, 
		String sysType, 
		String bill, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	/**
	 * Takes only the request, so the Boolean return is the only value its signature gives back.
	 */
	Boolean endSaveAppList(
		AsyncRequest pRequest);

	AsyncRequest beginUpdateClientPwd(
		Long nVersionID, 
		String oldPwd, 
		String newPwd, 
		String userName, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endUpdateClientPwd(
		ReferenceType<String> userName, 
		AsyncRequest pRequest);

	/**
	 * The only begin in this interface that sends a byte[], placed after the boxed Long.
	 */
	AsyncRequest beginUpdateGoodsPic(
		Long userId, 
		byte[] picData, 
		boolean Result, 
		AsyncRequest.IAsyncRequestCallback pCallback);
		
	Boolean endUpdateGoodsPic(
		ReferenceType<String> fileInfo, 
		AsyncRequest pRequest);

}
