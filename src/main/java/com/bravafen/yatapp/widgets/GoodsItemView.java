/*
 * Builds a vertical stack of text lines that describe one goods row, dtrvalue. Each row of vtb
 * names a field through PROPFIELD. That field's value is read from dtrvalue, formatted, masked by
 * the user's rights and appended to the current line. A new line starts whenever a row's
 * ISNEXTROW2 flag is not "1" and text is already waiting; the last line is added after the loop.
 */
package com.bravafen.yatapp.widgets;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanex.dataabstract.data.DataColumnCollection;
import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.AppDataAccess;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.utils.PubDbFunc;

import java.text.DecimalFormat;

public class GoodsItemView extends LinearLayout {
	
	Context mContext;
	
	public GoodsItemView(Context context, DataTableView vtb, DataRow dtrvalue) {
		super(context);
		this.mContext = context;
		setViewWidth();
		this.setPadding(0, 6, 12, 6);
		TextView tvItem = new TextView(context);
		tvItem.setTextAppearance(mContext, R.style.listitem_body);
		DataColumnCollection cols = dtrvalue.getTable().getColumns();// 列info
		StringBuilder textString = new StringBuilder("");
		DataRow dr;
		// Row 0 of vtb is skipped; reading starts at index 1.
		for (int i = 1; i < vtb.getCount(); i++) {
			dr=vtb.getRow(i);
			String field=getValue(dr,"PROPFIELD","").toString().toUpperCase();
			//判断是否换行处理,并且取值
			if(!getValue(dr,"ISNEXTROW2","").toString().equals("1") && !textString.toString().equals("")){//当前需要换行
				//加入控件
				tvItem.setText(textString);
				// The pending text is flushed to the current view, and a new RowListTextView is
				// started. Example: rows 1, 2 and 3 with flags 0, 1 and 0 give two lines. Row 1
				// does not break because the text is still empty, row 2 joins it, and row 3 starts
				// a new line.
				addView(tvItem);
				tvItem=new RowListTextView(mContext);				
				textString.setLength(0);
			}
			String content="";
			if(field.equals("ISLARGESS")){//是否赠品
				// A missing ISLARGESS counts as "0"; any value other than "0" or "1" leaves the
				// content empty.
				String islargess=getValue(dtrvalue,"ISLARGESS","0").toString();
				switch(islargess){
				   case "0":
					   content="非赠品";
					   break;
				   case "1":
					   content="赠品";
					   break;
				}
					
		    }else if ((field.equals("COSTPRICE") || field.equals("COSTMONEY")) && !PubDbFunc.getOtherRightByUser(AppDataAccess.getInstance().fdtUserPriOther, 51)) {//显示成本权限
				// Cost fields are masked with four asterisks when the user lacks other-right 51.
				content="****";
			}else{
				// The column's data type in dtrvalue's own table decides whether decimal
				// formatting applies.
				content = getFormatValue(dtrvalue,getValue(dr,"PROPFIELD","").toString().toUpperCase(),cols.getColumn(getValue(dr,"PROPFIELD","").toString().toUpperCase()).getDataType(),"")+"";
			}
			
			//权限控制
			if (PubVarDefine.pbUserPrifield && !PubDbFunc.getUserPrifield(AppDataAccess.getInstance().fdtUserPrifield,"TFMGOODSQUERY@G1",getValue(dr,"PROPFIELD","").toString().toUpperCase(),true)) {
				// The field-level rights check runs last, so it overrides any value set above with
				// five asterisks.
				content="*****";
			}
			
			//判断是否只用显示属性的值不显示名称
			if(!getValue(dr,"ISDISPCAP2",0).equals(1)){
				// Each entry ends with four spaces as a separator, for example "Price:12.50    ".
				textString.append(getValue(dr,"PROPNAME",dr.getField("PROPNAMEDEF").toString())+":"+content+"    ");
			}else{
				textString.append(content+"    ");
			}
			
		}
		addView(tvItem);
		tvItem.setText(textString);
	}
	
	/**
	 * 设置控件的宽度 高度为自适应
	 */
	private void setViewWidth() {
		LayoutParams lparam = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(lparam);
		this.setOrientation(LinearLayout.VERTICAL);
	}
	
	// 获取值
		private Object getValue(DataRow dr, String key, Object defValue) {
			Object obj = null;
			Object objValue = dr.getField(key);
			if (objValue != null) {
				obj = objValue;
			} else
				obj = defValue;
			return obj;
		}
		
		/**
		 * desc:对参数取值，小数类型按字段名格式化
		 * 
		 * @param pDataRow
		 * @param strFieldName
		 *            字段名
		 * @param pDataType
		 *            取值形式
		 * @param pDefVlaue
		 *            默认值
		 */
		private Object getFormatValue(DataRow pDataRow, String strFieldName,
				Class pDataType, Object pDefVlaue) {
			Object result = null;
			// Only Double and Float values are formatted. The name tests run in order, so a field
			// whose name has both NUM and PRICE gets the number pattern.
			if (pDataType == Double.class || pDataType == Float.class) {
				result = pDefVlaue;
				Object objValue = pDataRow.getField(strFieldName);
				if (objValue != null) {
					DecimalFormat fmt;
					if (strFieldName.toUpperCase().contains("NUM")) {
						fmt = new DecimalFormat(PubVarDefine.psFormatNum);
					}
					else if (strFieldName.toUpperCase().contains("PRICE")) {
						fmt = new DecimalFormat(PubVarDefine.psFormatPrice);
					}
					else if (strFieldName.toUpperCase().contains("MONEY")) {
						fmt = new DecimalFormat(PubVarDefine.psFormatMoney);
					}
					else if (strFieldName.toUpperCase().contains("WEIGH")) {
						fmt = new DecimalFormat(PubVarDefine.psFormatWeight);
					}
					// 默认格式化为0.########
					else {
						fmt = new DecimalFormat("0.########");
					}
					result = fmt.format(objValue);
				}
			} else {
				// Other types come back raw, or as the default when null.
				result = getValue(pDataRow, strFieldName, pDefVlaue);
			}
			return result;
						
		}
}
