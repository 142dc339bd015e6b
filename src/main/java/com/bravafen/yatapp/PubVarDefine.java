/*
 * Static, process-wide settings and constants shared by the whole client: connection and device
 * parameters, formatting and date-range options, privilege flags, fixed Chinese error texts, and
 * request and result codes for passing results between screens. The mutable fields have no
 * initializer or a default and are filled at run time; AppDataAccess reads psUuid, psAppNameDef,
 * psCenterIp and psCenterPort in iniParam, and psDynaServer and psDynaPort in iniParam_Dyna.
 * Because every field is static, a value written from one screen is seen by all others.
 */
package com.bravafen.yatapp;

import java.util.List;

public class PubVarDefine {
	public static String psAppNameDef;
	public static String psAppName;
	public static String psAppNameC;
	public static String psAppVer;
	public static String psAppVerName;
	public static String psDateDef; // 业务日期范围[1本月/2本周/3本日]
	public static String psFormatNum; // 格式化数量(1:二舍三入,1/2:三舍四入)
	public static String psFormatPrice; // 格式化单价(2舍3入)
	public static String psFormatWeight; // 格式化重量
	public static String psFormatMoney; // 格式化金额(1:二舍三入)
	/**
	 * Must be empty or a valid UUID string: iniParam parses it directly, while iniParam_Dyna
	 * replaces an empty value with a random UUID.
	 */
	public static String psUuid; // 手机终端编号
	public static String psUserBillType; // 用户可操作的单据权限(按\n分开)
	public static String psUserRoleCode; // 角色编号
	public static String psCenterIp; // 应用中心服务器IP
	public static String psCenterPort; // 应用中心服务器Port
	public static List<String> arrExtraList = null; // 扩展其余参数
	public static int piIsCloud = 0; // 是否为云模式(0否/1是)
	public static String psDynaServer; // DS云服务器
	public static String psDynaPort; // DS云服务器端口
	public static String psDynaUser; // DS云用户
	public static String psDynaPwd; // DS云密码
	public static String psDynaBeginD; // DS云可用日期
	public static String psDynaEndD; // DS云截止日期
	public static boolean pbDyna = false; // 是否开启云模式
	public static boolean pbDemo = false; // 是否开启演示
	public static String psGoodsVer;
	public static String psSqlDbFile; // 本机商品缓存数据库文件
	public static String psShowBanner = "SB";
	public static boolean pbRefreshHome = false;
	public static String psMacAddress = "";
	public static String psLocalIP = "";
	public static String psDbName;

	public static int pageSize = 30;
	/*
		 * 设置查询时默认日期
		 * 1:当月
		 * 2:当周
		 * 3:当日
		 */
	public static int psDate = 1;

	/**
	 * Fixed user-facing texts; error_connect asks the user to check that the application center is
	 * running and that the IP and port settings are correct.
	 */
	public static final String error_getData = "数据加载异常，请重新尝试";
	public static final String error_connect = "连接应用中心失败，请检查【应用中心】程序是否已启动及IP地址和端口配置是否正确！";
	public static final String error_network = "网络连接异常，请检查后重试！";
	public static final String error_execute = "操作失败，请检查后重试！";
	public static final String error_save = "保存失败，请检查后重试！";
	public static final String error_form = "界面布局配置为空，请与管理员联系";
	public static final String error_showview = "数据加载失败，请检查后重试！";
	public static final String error_DBList = "账套获取失败，请检查后重新尝试！";
	public static final String error_updategoods = "商品信息更新失败，请检查后重试！";

	/**
	 * Request and result codes come in pairs with equal values; the barcode screen has two result
	 * codes, 120 and 121, so a caller can tell two outcomes apart.
	 */
	public static final int requestCode_barcode = 120;		//条码页面
	public static final int resultCode_barcode = 120;
	public static final int resultCode_barcode2 = 121;

	public static final int requestCode_client = 20;		//客户选择
	public static final int resultCode_client = 20;
	public static final int requestCode_clientitem = 21;
	public static final int resultCode_clientitem = 21;
	public static final int requestCode_clienttype = 25;
	public static final int resultCode_clienttype = 25;
	public static final int resultCode_clienttypelist = 28;

	public static final int requestCode_goods = 30; 		//商品选择页面
	public static final int resultCode_goods = 30;
	public static final int requestCode_goods1 = 31; 		//商品选择页面
	public static final int resultCode_goods1 = 31;
	public static final int requestCode_goodstype = 35;
	public static final int resultCode_goodstype = 35;
	public static final int resultCode_goodstypelist = 38;

	public static final int requestCode_user = 40; 		//业务员选择页面
	public static final int resultCode_user = 40;
	public static final int requestCode_useritem = 41;
	public static final int resultCode_useritem = 41;

	public static final int requestCode_express = 50;    //快递选择页面

	public static final int requestCode_goodsitem = 60;
	public static final int resultCode_goodsitem = 60;
	public static final int requestCode_changebill = 70;
	public static final int resultCode_changebill = 70;
	public static final int requestCode_qrymore = 80;
	public static final int resultCode_qrymore = 80;
	public static final int requestCode_stock = 90;
	public static final int resultCode_stock = 90;

	public static final int requestCode_custom = 100;
	public static final int resultCode_tree = 110;
	public static final int resultCode_treelist = 115;

	/**
	 * resultCode_moneyitem and resultCode_recpayitem share the value 150, so a receiver cannot
	 * tell them apart by code alone.
	 */
	public static final int requestCode_moneyitem = 150;
	public static final int resultCode_moneyitem = 150;
	public static final int resultCode_recpayitem = 150;
	public static final int requestCode_money = 140;
	public static final int resultCode_money = 140;

	/**
	 * The bill request and result codes share the value 130.
	 */
	public static final int resultCode_bill = 130;
	public static final int requestCode_bill = 130;

	public static final int resultCode_collect = 800;
	public static final int requestCode_funditem = 151;
	public static final int resultCode_funditem = 151;
	public static final int requestCode_otherClient = 152;

	public static boolean pbUserPrifield = false;

	// 系统权限
	public static boolean pbPriSto = false;		//仓库操作
	public static boolean pbPriFund = false;  	//收款账户操作

}
