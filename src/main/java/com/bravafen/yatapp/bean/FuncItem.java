/*
 * Maps a numeric function tag to a menu entry's icon and to the screen that entry opens. Each
 * FuncItem holds one menu entry's data: name, id, parent id, display order, selection flag and
 * image fields. setFuncTag loads the icon by looking up a drawable resource named from the tag
 * through reflection. ExecuteFunc takes a tag as an argument, builds an Intent for the matching
 * screen with extras that pick a mode, and starts it. When no case sets an Intent, it starts
 * NothingActivity instead.
 */
package com.bravafen.yatapp.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.ui.NothingActivity;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.data.DataActivity;
import com.bravafen.yatapp.ui.data.SubjectTypeActivity;
import com.bravafen.yatapp.ui.fund.ListBalanceActivity;
import com.bravafen.yatapp.ui.list.CLientPriceActivity;
import com.bravafen.yatapp.ui.list.ListBillQryActivity;
import com.bravafen.yatapp.ui.list.ListClientQryActivity;
import com.bravafen.yatapp.ui.list.ListFundQryActivity;
import com.bravafen.yatapp.ui.list.ListGoodsQryActivity;
import com.bravafen.yatapp.ui.list.ListMoneyQryActivity;
import com.bravafen.yatapp.ui.list.ListRecpayQryActivity;
import com.bravafen.yatapp.ui.list.ListStoQryActivity;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.qry.QryBillDetailActivity;
import com.bravafen.yatapp.ui.qry.QryMoneyActivity;
import com.bravafen.yatapp.ui.qry.QryStockActivity;
import com.bravafen.yatapp.ui.qry.QryVoucherDetailActivtiy;
import com.bravafen.yatapp.ui.stat.StatBillByExtActivity;
import com.bravafen.yatapp.ui.stat.StatBillByExtActivityMore;
import com.bravafen.yatapp.ui.stat.StatBillQryByActivityMore;
import com.bravafen.yatapp.ui.stat.StatBusiDataActivity;
import com.bravafen.yatapp.ui.stat.StatFundActivity;
import com.bravafen.yatapp.ui.stat.StatFundDetailActivity;
import com.bravafen.yatapp.ui.stat.StatMoneyDayActivity;
import com.bravafen.yatapp.ui.stat.StatMoneyGroupActivity;
import com.bravafen.yatapp.ui.stat.StatMoneySubjectActivity;
import com.bravafen.yatapp.ui.stat.StatMoneySumActivity;
import com.bravafen.yatapp.ui.stat.StatOrderExeActivityMore;
import com.bravafen.yatapp.ui.stat.StatRecpayActivity;
import com.bravafen.yatapp.ui.stat.StatRecpayDetailActivity;
import com.bravafen.yatapp.ui.stat.StatSaleDerateActivity;
import com.bravafen.yatapp.ui.stat.StatSelectOrderByActivity;
import com.bravafen.yatapp.ui.stat.StatYearActivity;
import com.bravafen.yatapp.ui.stat.StatYearByuserActivity;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * The bean carries no logic besides the icon lookup and the routing switch, and callers fill it
 * through its setters.
 */
public class FuncItem implements Serializable {
	/**
	 * Written only by setFuncTag, which also refreshes fdDrawable, so the tag and its icon are set
	 * in one step.
	 */
	private Integer fiFuncTag;
	private String funKind;
	/**
	 * Left unchanged when setFuncTag cannot resolve a drawable for the tag, so it may still hold
	 * an earlier icon or null.
	 */
	private Drawable fdDrawable;
	private String fsFuncName;
	private Integer fiFuncId;
	private Integer fiParentId;
	/**
	 * Exposed as getOrderId/setOrderId rather than under a display-order name.
	 */
	private Integer fiDispOrder;
	private Integer fiSelected;
	private Integer fiImgIndex;
	private Integer fiImgTag;

	public FuncItem() {
		super();
	}

	public Drawable getFdDrawable() {
		return fdDrawable;
	}

	public void setFdDrawable(Drawable fdDrawable) {
		this.fdDrawable = fdDrawable;
	}

	public String getFunKind() {
		return funKind;
	}

	public void setFunKind(String funKind) {
		this.funKind = funKind;
	}

	public Integer getFuncTag() {
		return fiFuncTag;
	}

	public String getFuncName() {
		return fsFuncName;
	}

	public Integer getFuncId() {
		return fiFuncId;
	}

	public Integer getParentId() {
		return fiParentId;
	}

	public Integer getOrderId() {
		return fiDispOrder;
	}

	public Integer getSelected() {
		return fiSelected;
	}

	public Integer getImgIndex() {
		return fiImgIndex;
	}

	public Integer getImgTag() {
		return fiImgTag;
	}

	/**
	 * Builds a resource field name from the tag, reads its id through reflection and loads the
	 * drawable with the given context.
	 */
	public void setFuncTag(Integer aFuncTag, Context context) {
		try {
			Field field;
			// In the app named "IMS", tags 3006, 3007 and 3302 use the "ims_" prefix, so IMS tag
			// 3006 looks up R.drawable.ims_3006. Every other tag, such as 1002, looks up
			// R.drawable.func_1002.
			if (PubVarDefine.psAppName.equals("IMS") && (aFuncTag == 3006 || aFuncTag == 3007 || aFuncTag == 3302)) {
				field = R.drawable.class.getField("ims_" + aFuncTag);
			} else {
				field = R.drawable.class.getField("func_" + aFuncTag);
			}
			// The drawable id is a static field, so Field.getInt ignores the object argument and
			// returns the id constant.
			int r_id = field.getInt(field.getName());

			// Any failure is caught by the catch-all below and leaves the drawable as it was: a
			// missing field, a null tag ("func_null", or unboxing it in the IMS test) or a null
			// app name.
			this.setFdDrawable(ContextCompat.getDrawable(context, r_id));
		} catch (Exception e) {
		}
		// Assigned after the try block, so the tag is stored even when no icon was found.
		this.fiFuncTag = aFuncTag;
	}

	public void setFuncName(String aFuncName) {
		this.fsFuncName = aFuncName;
	}

	public void setFuncId(Integer aFuncId) {
		this.fiFuncId = aFuncId;
	}

	public void setParentId(Integer aParentId) {
		this.fiParentId = aParentId;
	}

	public void setOrderId(Integer aDispOrder) {
		this.fiDispOrder = aDispOrder;
	}

	public void setSelected(Integer aSelected) {
		this.fiSelected = aSelected;
	}

	public void setImgIndex(Integer aImgIndex) {
		this.fiImgIndex = aImgIndex;
	}

	public void setImgTag(Integer aImgTag) {
		this.fiImgTag = aImgTag;
	}

	/**
	 * Routes on the aFuncTag argument, not on the stored fiFuncTag, and reads only fsFuncName from
	 * this object, for the log line. Most tags fall through to the single startActivity call at
	 * the end. Tags 3006, 3007 and 3003 instead launch for a result and return early.
	 */
	public void ExecuteFunc(Context context, int aFuncTag) {
		Intent intent = null;
		// A null name is printed as "null", so logging does not depend on setFuncName having been
		// called.
		Log.d("funcitemTag", this.fsFuncName + "：" + aFuncTag);
		// Tags are grouped by target screen where several share one, and an inner switch then sets
		// the extras for each tag.
		switch (aFuncTag) {
		case 1021: // 凭证字
		case 1023: // 常用摘要
		case 1028: // 商品单位
		case 1029:
		case 1031: // 费用项目
			intent = new Intent(context, DataActivity.class);
			// Tags 1021, 1023, 1028 and 1031 keep the DataActivity intent and differ only in the
			// "dataName" string the screen receives.
			switch (aFuncTag) {
			case 1021: // 凭证字
				intent.putExtra("dataName", "凭证字");
				break;
			case 1023: // 常用摘要
				intent.putExtra("dataName", "常用摘要");
				break;
			case 1028: // 商品单位
				intent.putExtra("dataName", "商品单位");
				break;
			case 1029:
				// Tag 1029 replaces the DataActivity intent built above, so it opens
				// CLientPriceActivity with type 2. Tag 1030, in the next group, opens the same
				// screen with type 1.
				intent = new Intent(context, CLientPriceActivity.class);
				intent.putExtra("type", 2);
				break;
			case 1031: // 费用项目
				intent.putExtra("dataName", "费用项目");
				break;
			}
			break;
		case 1002:
		case 1003:
		case 1004:
		case 1006:
		case 1009: // 结算方式
		case 1012:
		case 1014:
		case 1025:
		case 1030:
		case 3101:
		case 3102:
		case 3103:
		case 3104:
		case 3105:
			// This group creates no shared intent, so each inner case builds its own, and an
			// unlisted tag here would leave intent null.
			switch (aFuncTag) {
			case 1002:
				intent = new Intent(context, ListUserQryActivity.class);
				break;
			case 1003:
			case 1004:
			case 1025:
				intent = new Intent(context, ListClientQryActivity.class);
				// The client list gets "ctype" as a String: tag 1025 gives "1", 1003 gives "2" and
				// 1004 falls to the else and gives "3".
				if (aFuncTag == 1003) {
					intent.putExtra("ctype", "2");
				} else if (aFuncTag == 1025) {
					intent.putExtra("ctype", "1");
				} else {
					intent.putExtra("ctype", "3");
				}
				break;
			case 1006:
				intent = new Intent(context, ListFundQryActivity.class);
				break;
			case 1012:
				intent = new Intent(context, ListStoQryActivity.class);
				break;
			case 1014:
				intent = new Intent(context, ListGoodsQryActivity.class);
				break;
			// Tags 3101 to 3105 open the same balance list with "type" equal to tag minus 3101.
			// For example, 3104 gives type 3.
			case 3101:
				intent = new Intent(context, ListBalanceActivity.class);
				intent.putExtra("type", 0);
				break;
			case 3102:
				intent = new Intent(context, ListBalanceActivity.class);
				intent.putExtra("type", 1);
				break;
			case 3103:
				intent = new Intent(context, ListBalanceActivity.class);
				intent.putExtra("type", 2);
				break;
			case 3104:
				intent = new Intent(context, ListBalanceActivity.class);
				intent.putExtra("type", 3);
				break;
			case 3105:
				intent = new Intent(context, ListBalanceActivity.class);
				intent.putExtra("type", 4);
				break;
			case 1009: // 结算方式
				intent = new Intent(context, DataActivity.class);
				intent.putExtra("dataName", "结算方式");
				break;
			case 1030:
				intent = new Intent(context, CLientPriceActivity.class);
				intent.putExtra("type", 1);
				break;
			default:
				break;
			}
			break;
		case 1007:
		case 1022:
		case 1026:
		case 1027:
			// Each of the four tags sets its own "type": 1022 gives 1, 1027 gives 2, 1026 gives 3
			// and 1007 gives 4.
			intent = new Intent(context, SubjectTypeActivity.class);
			switch (aFuncTag) {
			case 1022:
				intent.putExtra("type", 1);
				break;
			case 1026:
				intent.putExtra("type", 3);
				break;
			case 1027:
				intent.putExtra("type", 2);
				break;
			case 1007:
				intent.putExtra("type", 4);
				break;
			}
			break;
		case 3001:
		case 3023:
		case 3024:
		case 3308:
		case 3302:
			// The "billtype" extra picks the bill kind: 3001 gives 1, 3308 gives 2, 3024 gives 5,
			// and both 3023 and 3302 give 6.
			intent = new Intent(context, ListBillQryActivity.class);
			switch (aFuncTag) {
			case 3001:
				intent.putExtra("billtype", 1);
				break;
			case 3308:
				intent = new Intent(context, ListBillQryActivity.class);
				intent.putExtra("billtype", 2);
				break;
			case 3302:
			case 3023:
				intent.putExtra("billtype", 6);
				break;
			case 3024:
				intent.putExtra("billtype", 5);
				break;
			default:
				break;
			}
			break;
		case 3106:
			// Tags 3106 and 3107 share one screen and differ only in billtype, 50 versus 51.
			intent = new Intent(context, ListRecpayQryActivity.class);
			intent.putExtra("billtype", 50);
			break;
		case 3107:
			intent = new Intent(context, ListRecpayQryActivity.class);
			intent.putExtra("billtype", 51);
			break;
		case 3316:
			intent = new Intent(context, StatBillByExtActivityMore.class);
			intent.putExtra("type", 4);
			break;
		case 3317:
			intent = new Intent(context, StatBillByExtActivity.class);
			break;
		case 3318:
			intent = new Intent(context, StatYearActivity.class);
			break;
		case 3319:
			intent = new Intent(context, StatYearByuserActivity.class);
			intent.putExtra("type", 2);
			break;
		case 3320:
			intent = new Intent(context, StatYearByuserActivity.class);
			intent.putExtra("type", 1);
			break;
		case 3321:
			intent = new Intent(context, StatYearByuserActivity.class);
			intent.putExtra("type", 3);
			break;
		case 3322:
		case 4501:
			intent = new Intent(context, StatBusiDataActivity.class);
			break;
		// Tags 41xx pass billtype 5 and tags 42xx pass billtype 6 to this screen. "type" is 1, 2
		// or 3 in both ranges: 4110 and 4212 give 1, 4109 and 4211 give 2, 4112 and 4214 give 3.
		case 4110:
			intent = new Intent(context, StatBillQryByActivityMore.class);
			intent.putExtra("type", 1);
			intent.putExtra("billtype", 5);
			break;
		case 4109:
			intent = new Intent(context, StatBillQryByActivityMore.class);
			intent.putExtra("type", 2);
			intent.putExtra("billtype", 5);
			break;
		case 4112:
			intent = new Intent(context, StatBillQryByActivityMore.class);
			intent.putExtra("type", 3);
			intent.putExtra("billtype", 5);
			break;
		case 4103:
			intent = new Intent(context, StatSelectOrderByActivity.class);
			// Here "ctype" is put as an int, unlike the String values the client list receives.
			// Tag 4201 opens the same screen with no extra.
			intent.putExtra("ctype", 1);
			break;
		case 4104:
			intent = new Intent(context, StatOrderExeActivityMore.class);
			intent.putExtra("type", 1);
			break;
		case 4106:
			// QryBillDetailActivity gets billtype 5 for 4106, 1 for 4102 and 6 for 4206 and 4220.
			// Tags 4202 and 4203 put only billtype 2, without "type".
			intent = new Intent(context, QryBillDetailActivity.class);
			intent.putExtra("billtype", 5);
			intent.putExtra("type", 1);
			break;
		case 4102:
			intent = new Intent(context, QryBillDetailActivity.class);
			intent.putExtra("billtype", 1);
			intent.putExtra("type", 1);
			break;
		case 4211:
			intent = new Intent(context, StatBillQryByActivityMore.class);
			intent.putExtra("type", 2);
			intent.putExtra("billtype", 6);
			break;
		case 4214:
			intent = new Intent(context, StatBillQryByActivityMore.class);
			intent.putExtra("type", 3);
			intent.putExtra("billtype", 6);
			break;
		case 4212:
			intent = new Intent(context, StatBillQryByActivityMore.class);
			intent.putExtra("type", 1);
			intent.putExtra("billtype", 6);
			break;
		case 4201:
			intent = new Intent(context, StatSelectOrderByActivity.class);
			break;
		case 4203:
			intent = new Intent(context, QryBillDetailActivity.class);
			intent.putExtra("billtype", 2);
			break;
		case 4204:
			intent = new Intent(context, StatOrderExeActivityMore.class);
			intent.putExtra("type", 2);
			break;
		case 4206:
			intent = new Intent(context, QryBillDetailActivity.class);
			intent.putExtra("billtype", 6);
			intent.putExtra("type", 1);
			break;
		case 4220:
			intent = new Intent(context, QryBillDetailActivity.class);
			intent.putExtra("billtype", 6);
			intent.putExtra("type", 2);
			break;
		case 4202:
			intent = new Intent(context, QryBillDetailActivity.class);
			intent.putExtra("billtype", 2);
			break;
		case 4222:
			// The sale-derate modes are 0 for 4219, 1 for 4221 and 2 for 4222.
			intent = new Intent(context, StatSaleDerateActivity.class);
			intent.putExtra("type", 2);
			break;
		case 4221:
			intent = new Intent(context, StatSaleDerateActivity.class);
			intent.putExtra("type", 1);
			break;
		case 4219:
			intent = new Intent(context, StatSaleDerateActivity.class);
			intent.putExtra("type", 0);
			break;
		case 3005:
			// In the IMS app, tag 3005 opens a new bill editor marked as an order with billid 0.
			// Elsewhere it opens the bill list with billtype 2.
			if (PubVarDefine.psAppName.equals("IMS")) {
				intent = new Intent(context, BillItemActivity.class);
				intent.putExtra("billtype", 2);
				intent.putExtra("billid", 0);
				intent.putExtra("isOrder", true);
			} else {
				intent = new Intent(context, ListBillQryActivity.class);
				intent.putExtra("billtype", 2);
			}
			break;
		case 3002:
			// billid 0 with isOrder false opens the editor on a new billtype 5 bill. The launch
			// falls through to the shared startActivity, so no result is returned.
			intent = new Intent(context, BillItemActivity.class);
			intent.putExtra("billtype", 5);
			intent.putExtra("billid", 0);
			intent.putExtra("isOrder", false);
			break;
		case 3006:
			intent = new Intent(context, BillItemActivity.class);
			intent.putExtra("billtype", 6);
			intent.putExtra("billid", 0);
			intent.putExtra("isOrder", false);
			((Activity) context).startActivityForResult(intent, 70);
			return;
		case 3007:
		case 3003:
			intent = new Intent(context, BillItemActivity.class);
			// 3007 edits a billtype 8 bill and 3003 a billtype 7 bill, both new with billid 0 and
			// returned to the caller under request code 70.
			if (aFuncTag == 3007) {
				intent.putExtra("billtype", 8);
			} else {
				intent.putExtra("billtype", 7);
			}
			intent.putExtra("billid", 0);
			intent.putExtra("isOrder", false);
			((Activity) context).startActivityForResult(intent, 70);
			return;
		case 6305:
			intent = new Intent(context, QryMoneyActivity.class);
			break;
		case 6306:
			intent = new Intent(context, StatMoneyGroupActivity.class);
			break;
		case 6307:
			intent = new Intent(context, StatMoneySubjectActivity.class);
			break;
		case 6304:
			intent = new Intent(context, StatMoneySumActivity.class);
			break;
		case 6303:
			intent = new Intent(context, StatMoneyDayActivity.class);
			break;
		case 6102:
			// Tags 6101 and 6102 share the money list and pass MoneyType 1 or 2.
			intent = new Intent(context, ListMoneyQryActivity.class);
			intent.putExtra("MoneyType", 2);
			break;
		case 6101:
			intent = new Intent(context, ListMoneyQryActivity.class);
			intent.putExtra("MoneyType", 1);
			break;
		case 4404:
			// The "aoptype" extra is 1 for 4404 and 2 for 4410 on the summary screen. On the
			// detail screen it is 2 for 4411 and 1 for 4412.
			intent = new Intent(context, StatRecpayActivity.class);
			intent.putExtra("aoptype", 1);
			break;
		case 4410:
			intent = new Intent(context, StatRecpayActivity.class);
			intent.putExtra("aoptype", 2);
			break;
		case 4411:
			intent = new Intent(context, StatRecpayDetailActivity.class);
			intent.putExtra("aoptype", 2);
			break;

		case 4412:
			intent = new Intent(context, StatRecpayDetailActivity.class);
			intent.putExtra("aoptype", 1);
			break;
		case 4508:
			intent = new Intent(context, StatFundActivity.class);
			break;
		case 4509:
			intent = new Intent(context, StatFundDetailActivity.class);
			break;
		case 4510:
			intent = new Intent(context, QryVoucherDetailActivtiy.class);
			break;
		case 4001:
			intent = new Intent(context, QryStockActivity.class);
			break;
		// Any tag not listed leaves intent null, which the check below turns into the
		// NothingActivity launch.
		default:
			break;
		}
		// unknown function tags open a placeholder screen
		if(intent == null){
			intent = new Intent(context, NothingActivity.class);
		}
		// A single launch point for every path that does not return early, so a new case only
		// needs to assign intent and break.
		context.startActivity(intent);
	}
}
