/*
 * Builds one labelled input row of a fund record form from a configuration DataRow, whose
 * PROPFIELD value decides how the row edits its value. The constructor inflates the row layout,
 * reads the label and field name, shows either the text box or a switch, and then calls
 * setLisetner. setLisetner wires a picker dialog, a started activity, a switch listener or a focus
 * listener for that field. Rows that no field-specific branch claims fall back to VALUEMODE, and
 * any mode other than "0" is wired by selValue. Most edit paths end by handing the new value to
 * the shared ChangeDataRow under a field name; paths that start an activity leave the result to
 * the hosting Activity, and setText loads a stored value back into the row.
 */
package com.bravafen.yatapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitanex.dataabstract.data.DataRow;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.R;
import com.bravafen.yatapp.bean.CliType;
import com.bravafen.yatapp.dataDialog.ClientAddressDlg;
import com.bravafen.yatapp.dataDialog.CorpDlg;
import com.bravafen.yatapp.dataDialog.DateDlg;
import com.bravafen.yatapp.dataDialog.DeptItem;
import com.bravafen.yatapp.dataDialog.FundDlg;
import com.bravafen.yatapp.dataDialog.GetData;
import com.bravafen.yatapp.dataDialog.SelCurrencyDialog;
import com.bravafen.yatapp.dataDialog.SelDataDialog;
import com.bravafen.yatapp.dataDialog.SelValueDialog;
import com.bravafen.yatapp.dataDialog.SetText;
import com.bravafen.yatapp.dataDialog.SubjectTypeDlg;
import com.bravafen.yatapp.dataDialog.TimeDlg;
import com.bravafen.yatapp.dataDialog.UserDialog;
import com.bravafen.yatapp.ui.bill.BillItemActivity;
import com.bravafen.yatapp.ui.bill.ChangeDataRow;
import com.bravafen.yatapp.ui.list.ListUserQryActivity;
import com.bravafen.yatapp.ui.sel.SelClientActivity;
import com.bravafen.yatapp.ui.sel.SelSubjectNameActivity;
import com.bravafen.yatapp.ui.sel.TreeTypeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 自定义类目view
 */
public class RowFundItemView extends LinearLayout
{
	private String name;// 姓名
	private Context wContext;
	/**
	 * Configuration row; setLisetner and selValue read it again for VALUEMODE, VALUENAME and
	 * VALUEFIELD after construction.
	 */
	private DataRow drClient; // 设置属性
	private UISwitchButton switchButton;
	private EditText edtValue; // 编辑框
	private ImageView ivSelect; // 图标
	private TextView tvName; // 属性名
	private View wView;
	/**
	 * Shared callback slot: each branch that builds a picker callback overwrites it, and the click
	 * listeners read this field only when clicked, so only the last assignment made for this row
	 * is live.
	 */
	private GetData wGetData; // 接口
	/**
	 * Null until setDataType runs. setLisetner picks the date, number or plain text focus listener
	 * from it, so a type set after setLisetner has run changes only the keyboard, not the
	 * listener.
	 */
	private Class wcDataType; // 数据类型
	private int wiType; // 类型
	/**
	 * Every picked, toggled or typed value is passed to this object's ChangeData, keyed by a field
	 * name.
	 */
	private ChangeDataRow wChangeDataRow; // 即时改变的单据数据
	/**
	 * Upper-cased PROPFIELD value; it selects the widget kind in the constructor, the branch in
	 * setLisetner and the code mapping in setText.
	 */
	private String wsFieldName; // 关键字段

	private String strDefName; // 默认属性名
	private boolean wbNotNull; // 是否不允许为空
	public RowFundItemView(Context context, DataRow dr, ChangeDataRow dgpChange, int ifrom)
	{
		super(context);

		wiType = ifrom;
		wContext = context;
		drClient=dr;
		wChangeDataRow = dgpChange;
		// A missing PROPFIELD becomes an empty string, which matches no field branch and leaves
		// the row to the VALUEMODE handling.
		wsFieldName = getValue(dr, "PROPFIELD", "").toString().toUpperCase();

		// Inflated without a parent; it becomes a child of this LinearLayout only at addView
		// below, after the optional divider line.
		wView = LayoutInflater.from(context).inflate(R.layout.rowitem_custom, null);

		setViewWidth();

		wView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		tvName = (TextView) wView.findViewById(R.id.name);
		edtValue = (EditText) wView.findViewById(R.id.value);
		ivSelect = (ImageView) wView.findViewById(R.id.select);
		// PROPNAME wins when present, otherwise PROPNAMEDEF; PROPNAMEDEF must be non-null here,
		// because toString is called on it in both lines.
		tvName.setText((String)getValue(dr, "PROPNAME", dr.getField("PROPNAMEDEF").toString()));
		strDefName = dr.getField("PROPNAMEDEF").toString();
		// ISNOTNULL is cast to Short, so the field must hold a Short; a value of 1 means true, and
		// an absent field defaults to (short)0.
		wbNotNull = ((Short) getValue(dr, "ISNOTNULL", (short)0)) == 1;
		switchButton = (UISwitchButton) wView.findViewById(R.id.switch_btn);
		switchButton.setChecked(false);
		// Flag fields swap the text box for a switch; picker fields only get the right arrow here,
		// and their click handling comes from setLisetner.
		switch(wsFieldName){
			case "STATE":
			case "ISDEFAULT":
			case "ISSTOP":
			case "ISMASTER":
				edtValue.setVisibility(GONE);
				wView.findViewById(R.id.switch_lay).setVisibility(VISIBLE);
				break;
			case "CURRENCYNAME":
			case "BEGINDATE":
			case "ISBANK":
				edtValue.setCompoundDrawablesWithIntrinsicBounds(null, null,
						ContextCompat.getDrawable(context, R.drawable.right), null);
				break;
		}

		// equals(1) compares against an Integer, so only an Integer field equal to 1 adds the
		// divider; an absent field defaults to 0 and adds none.
		if (getValue(drClient, "ISDIVIDE2", 0).equals(1)) {
			addView(new ViewLine(wContext, 2));
			// Borrows the inflated layout's divider drawable, so the line is drawn between the
			// ViewLine and the row.
			setDividerDrawable(((LinearLayout) wView).getDividerDrawable());
			setShowDividers(SHOW_DIVIDER_MIDDLE);
		}

		addView(wView);
		// Listeners are bound here, before any outside caller can reach setDataType, so wcDataType
		// is still null at this point unless a branch inside setLisetner sets it.
		setLisetner(true);
	}
	/**
	 * Returns the field value, or defVlaue when the field is null; no conversion is done, so
	 * callers must cast or compare the stored object as its own boxed type.
	 */
	private Object getValue(DataRow dr,String fieldname,Object defVlaue){
		Object o=dr.getField(fieldname);
		if (o!=null){
			return o;
		}
		else{
			return defVlaue;
		}
	}
	public void setFieldName(String FieldName)
	{
		tvName.setText(FieldName);
	}

	/**
	 * Vertical orientation stacks the optional divider line above the row view.
	 */
	private void setViewWidth()
	{
		LayoutParams lparam = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		setOrientation(VERTICAL);
		setLayoutParams(lparam);
	}

	// 设置类型
	public void setDataType(Class dataType)
	{
		// Float and Double get a decimal keyboard, Integer and Long digits only, and Date turns
		// off touch focus so a tap goes to the click listener; any other type leaves input
		// unchanged.
		wcDataType = dataType;
		// 设置数字类型
		if (dataType == Double.class || dataType == Float.class) {
			edtValue.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (dataType == Integer.class || dataType == Long.class) {
			edtValue.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (dataType == Date.class)
		{
			edtValue.setFocusableInTouchMode(false);
		}
	}

	public String getFieldName()
	{
		return wsFieldName;
	}

	public void readOnly(boolean bLock)
	{
		// Only recolours the box; it neither disables editing nor removes listeners. setItemEnable
		// does the disabling.
		if (bLock) {
			edtValue.setBackgroundResource(R.color.readonly);
		} else {
			edtValue.setBackgroundResource(R.color.White);
		}
	}

	public String getName()
	{
		return tvName.getText().toString();
	}

	/*
	 * canEdt:为false时不设置任何监听
	 */
	public void setLisetner(boolean canEdt)
	{
		// Collects the click handler of a picker branch; when non-null at the end, the box gets
		// the arrow icon and the VALUEMODE handling is skipped.
		View.OnClickListener listener = null;

		if (!canEdt) {
			return;
		}
		String[] sfieldNames={"ENDMONEY", "INOUTMONEY", "SOURCETAG","KEYSTR","RELBILLTYPE","RELBILL"};
		// These fields get only the read-only colour and no listener of any kind.
		if (Arrays.asList(sfieldNames).contains(wsFieldName)) {
			readOnly(true);
			return;
		}
		String[] sfieldnameD={"PROJECTNAME", "OTHERSUBJECT"};
		if (Arrays.asList(sfieldnameD).contains(wsFieldName)){
			// Opens a data dialog titled with the default property name; the chosen DATA2 value is
			// both shown and stored.
			setSelDate(1,strDefName);
			return;
		}
		if (wsFieldName.equals("DEPTNAME")) {
			edtValue.setHint("请选择部门");

			wGetData = new GetData() {
				public void getDataRow(DataRow dr) {
					// Clearing the department stores DEPTID 0L and an empty DEPTNAME, so id and
					// name are always updated together.
					if (dr == null) {
						edtValue.setText("");
						wChangeDataRow.ChangeData("DEPTID", 0L);
						wChangeDataRow.ChangeData("DEPTNAME", "");
					} else {
						edtValue.setText(dr.getField("DEPTNAME").toString());
						wChangeDataRow.ChangeData("DEPTID", dr.getField("ID"));
						wChangeDataRow.ChangeData("DEPTNAME",
								dr.getField("DEPTNAME"));
					}
				}
			};
			listener = new OnClickListener() {
				public void onClick(View arg0) {
					DeptItem mDlg = new DeptItem(
							wContext, wGetData);
					mDlg.show();
				}
			};
		}
		else if (wsFieldName.equals("BANKNAME")) {
			edtValue.setHint("请选择银行");
			listener = new OnClickListener() {
				public void onClick(View arg0) {
					new SelDataDialog(wContext, "银行", new GetData() {
						public void getDataRow(DataRow dr) {
							// A null row from the bank dialog leaves the shown and stored value
							// unchanged.
							if (dr != null) {
								edtValue.setText(getValue(dr, "DATA2", "")
										.toString());
								wChangeDataRow.ChangeData(wsFieldName,
										getValue(dr, "DATA2", ""));
							}
						}
					});
				}
			};
		}
		else if (wsFieldName.equals("STATE")) {

			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
					// STATE is inverted: checked stores (short)0 and unchecked stores (short)1,
					// matching the mapping in setText.
					if (ischeck) {
						wChangeDataRow.ChangeData("STATE",(short)0);
					}
					else
					{
						wChangeDataRow.ChangeData("STATE",(short)1);
					}
				}
			});
		}
		else if (wsFieldName.equals("BUSIUSERNAME")) {
			edtValue.setHint("选择经手人");
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen user updates both BUSIUSERNAME and BUSIUSERID in one callback.
					UserDialog mDlg = new UserDialog(wContext,
							new com.bravafen.yatapp.dataDialog.SetValue() {
								@Override
								public void setValueText(CliType cli) {
									edtValue.setText(cli.getName());
									wChangeDataRow.ChangeData("BUSIUSERNAME", cli.getName());
									wChangeDataRow.ChangeData("BUSIUSERID", cli.getID());
								}
							}, "选择经手人");
					mDlg.show();
				}
			};
		}
		else if (wsFieldName.equals("CLIENTNAME")) {
			edtValue.setHint("选择往来单位");

			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only launches the client picker with ctype 4 and request code 35; this row
					// stores nothing itself, so the host Activity must handle that result.
					Intent intent = new Intent(wContext,SelClientActivity.class);
					intent.putExtra("ctype", 4);
					((Activity) wContext).startActivityForResult(intent, 35);
				}
			};
		}
		else if (wsFieldName.equals("ISDEFAULT")) {

			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
					// ISDEFAULT stores a Short, unlike ISMASTER and ISSTOP below, which store an
					// Integer.
					if (ischeck) {
						wChangeDataRow.ChangeData("ISDEFAULT",(short)1);
					}
					else
					{
						wChangeDataRow.ChangeData("ISDEFAULT",(short)0);
					}
				}
			});
		}
		else if (wsFieldName.equals("SUBJECTTYPENAME")) {
			listener = new OnClickListener() {
				public void onClick(View arg0) {
					new SubjectTypeDlg(wContext, new GetData() {
						public void getDataRow(DataRow dr) {
							// Stores both the type name and its ID from the same picked row.
							edtValue.setText(getValue(dr, "SUBJECTTYPENAME",
									"").toString());
							wChangeDataRow.ChangeData(wsFieldName,
									getValue(dr, "SUBJECTTYPENAME", ""));

							wChangeDataRow.ChangeData("SUBJECTTYPEID",
									dr.getField("ID"));
						}
					}).show();
				}
			};
		}
		else if (wsFieldName.equals("BEGINDATE")) {
			edtValue.setHint("请选择时间");
			listener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					new TimeDlg(wContext,
							new TimeDlg.setTime() {
								@Override
								public void setTime(Date date) {
									// The box shows the picked time as chosen, but the Date passed
									// to ChangeData is moved 8 hours later, so a pick shown as
									// 09:00:00 is stored as 17:00:00.
									SimpleDateFormat sdftime2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									edtValue.setText(sdftime2.format(date));

									Calendar cal = Calendar.getInstance();
									cal.setTime((java.util.Date) date);
									cal.add(Calendar.HOUR, +8);
									wChangeDataRow.ChangeData("BEGINDATE", cal.getTime());

								}
							});
				}
			};
		}
		else if (wsFieldName.equals("CURRENCYNAME")) {
			edtValue.setHint("请选择币种");
			listener=new OnClickListener() {
				@Override
				public void onClick(View v) {
					new SelCurrencyDialog(wContext, "币种", new GetData() {
						public void getDataRow(DataRow dr) {
							if (dr != null) {
								edtValue.setText(getValue(dr, "CURRENCYNAME", "").toString());
								wChangeDataRow.ChangeData(wsFieldName,getValue(dr, "CURRENCYNAME", ""));
							}
						}
					});
				}
			};
		}
		else if (wsFieldName.equals("CREDENCEWORD")) {
			wGetData = new GetData() {
				public void getDataRow(DataRow dr) {
					// Clearing the choice stores null, not an empty string.
					if (dr == null) {
						edtValue.setText("");
						wChangeDataRow.ChangeData(wsFieldName, null);
					} else {
						edtValue.setText(dr.getField("DATA2").toString());
						wChangeDataRow.ChangeData(wsFieldName, dr.getField("DATA2"));
					}
				}
			};
			listener = new OnClickListener() {
				public void onClick(View arg0) {
					new SelDataDialog(wContext,
							strDefName, wGetData);
				}
			};
		}
		else if (wsFieldName.equals("SUBJECTNAME")) {
			// With touch focus off, a tap goes straight to the click listener instead of opening
			// the keyboard.
			edtValue.setFocusableInTouchMode(false);
			edtValue.setHint("请选择会计科目");
			listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) wContext).startActivityForResult(
							new Intent(wContext, SelSubjectNameActivity.class).putExtra("wbFund", true),
							130);

				}
			};
		}
		else if (wsFieldName.equals("ISBANK")) {
			// The hint is the second entry of the funttype array; a pick stores the position that
			// CliType reports, cast to short.
			String[] names=getResources().getStringArray(R.array.funttype);
			edtValue.setHint(names[1]);
			listener = new OnClickListener() {
				public void onClick(View arg0) {
					new SelValueDialog(wContext, new com.bravafen.yatapp.dataDialog.SetValue() {
						public void setValueText(CliType cli) {
							edtValue.setText(cli.getName());
							wChangeDataRow.ChangeData(wsFieldName,
									(short) cli.getPosition());
						}
					}, R.array.funttype).show();
				}
			};
		}
		else if (wsFieldName.equals("ISMASTER")){
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
					// Stores an Integer 1 or 0.
					if (ischeck) {
						wChangeDataRow.ChangeData("ISMASTER",1);
					}
					else
					{
						wChangeDataRow.ChangeData("ISMASTER",0);
					}
				}
			});
		}
		else if (wsFieldName.equals("ISSTOP")){
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton arg0, boolean ischeck) {
					if (ischeck) {
						wChangeDataRow.ChangeData("ISSTOP",1);
					}
					else
					{
						wChangeDataRow.ChangeData("ISSTOP",0);
					}
				}
			});
		}
		else if (wsFieldName.equals("STARTMONEY2")) {
			// The four STARTMONEY fields only set a Float type; listener stays null, so the
			// VALUEMODE "0" path below binds the decimal focus listener.
			setDataType(Float.class);
		}
		else if (wsFieldName.equals("STARTMONEY")) {
			setDataType(Float.class);
		}
		else if (wsFieldName.equals("STARTMONEY2_BASE")) {
			setDataType(Float.class);
		}
		else if (wsFieldName.equals("STARTMONEY_BASE")) {
			setDataType(Float.class);
		}
		else if (wsFieldName.equals("INOUTDATE")) {
			listener = new OnClickListener() {
				public void onClick(View arg0) {
					new TimeDlg(wContext, new SetText() {
						public void setText(String strText) {

							// The pattern has two spaces between date and time and is parsed as
							// GMT. The text is shown before parsing, so on a ParseException the
							// box shows it while the stored value stays as it was.
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
							sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
							edtValue.setText(strText);
							try {
								wChangeDataRow.ChangeData("INOUTDATE", sdf1.parse(strText));
							} catch (ParseException e) {
								Toast.makeText(wContext, "出现异常，请重新选择",
										Toast.LENGTH_SHORT).show();
							}

						}
					});
				}
			};
		}

		//设置图标右
		if (listener !=null){
			// Every picker branch ends here with the arrow icon and the click listener, and the
			// return keeps VALUEMODE from being checked for it.
			edtValue.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					ContextCompat.getDrawable(wContext, R.drawable.right),
					null);
			edtValue.setOnClickListener(listener);
			return;
		}

		// A VALUEMODE of "0", or an absent one, means local editing by type; any other mode is
		// wired by selValue.
		if (getValue(drClient,"VALUEMODE","0").toString().equals("0")){
			//设置时间日期
			if (wcDataType == Date.class) {
				edtValue.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						ContextCompat.getDrawable(wContext, R.drawable.right),
						null);
				edtValue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new DateDlg(wContext, new SetText() {
							@Override
							public void setText(String strText) {
								try {
									edtValue.setText(strText);
									// Parsed in the default time zone, unlike INOUTDATE, which
									// parses as GMT.
									SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
									wChangeDataRow.ChangeData(wsFieldName, sdf1.parse(strText));
								} catch (ParseException e) {
									Toast.makeText(wContext, "日期格式不正确", Toast.LENGTH_SHORT).show();
								}
							}
						}, 1);
					}
				});
			} else {
				OnFocusChangeListener OnFocusListenerT = null;
				// 是浮点型
				if (wcDataType == Double.class || wcDataType == Float.class) {
					// The value is only committed when focus leaves the box, not on each
					// keystroke.
					OnFocusListenerT = new OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus == false) {
								// Blank text, or text that is not a number, stores 0.0 when the
								// box loses focus.
								if (edtValue.getText().toString().equals("")) {
									wChangeDataRow.ChangeData(
											wsFieldName.toUpperCase(), 0.0);
								} else {
									try {
										// A Double is stored even for a Float type, so "12.5"
										// stores 12.5 as a Double.
										wChangeDataRow.ChangeData(
												wsFieldName.toUpperCase(), Double
														.valueOf(edtValue.getText()
																.toString()));
									} catch (NumberFormatException e) {
										wChangeDataRow.ChangeData(
												wsFieldName.toUpperCase(), 0.0);
									}
								}
							}
						}
					};
				} else if (wcDataType == Integer.class
				|| wcDataType == Long.class) {
					OnFocusListenerT = new OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus == false) {
								// Text such as 12.7 is parsed as a double and truncated toward
								// zero, storing 12; -3.9 stores -3.
								if (edtValue.getText().toString().equals("")) {
									wChangeDataRow.ChangeData(
											wsFieldName.toUpperCase(), wcDataType == Integer.class ? (Object) 0 : (Object) 0L);
								} else {
									// Integer and Long fields are stored as an Integer or a Long,
									// 0 when the box is left blank.
									wChangeDataRow.ChangeData(
											wsFieldName.toUpperCase(),
											wcDataType == Integer.class ? (Object) Double.valueOf(edtValue.getText().toString()).intValue()
													: (Object) Double.valueOf(edtValue.getText().toString()).longValue()
									);
								}
							}
						}
					};
				} else {
					// Any other type, including a null wcDataType, stores the raw text on focus
					// loss.
					OnFocusListenerT = new OnFocusChangeListener() {
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus == false) {
								wChangeDataRow.ChangeData(
										wsFieldName.toUpperCase(), edtValue
												.getText().toString());
							}
						}
					};
				}
				// Turns touch focus back on, since a branch or setDataType may have switched it
				// off.
				edtValue.setFocusableInTouchMode(true);
				edtValue.setOnFocusChangeListener(OnFocusListenerT);
			}
		}
		else{
			selValue();
		}

	}
	/**
	 * VALUEMODE "1" picks a dialog or activity by VALUENAME, "2" uses a data dialog named by
	 * VALUENAME, and other values allow free text; in all three modes the typed text is also
	 * committed on focus loss.
	 */
	private  void selValue(){

		String  strValueMode = getValue(drClient,"VALUEMODE","0").toString();
		final     String  strValeName = getValue(drClient,"VALUENAME","").toString();
		final   String  strValeField = getValue( drClient,"VALUEFIELD","").toString();

		View.OnClickListener listener = null;

		if (strValueMode.equals("1")) {

			// Stores the shown text, the VALUEFIELD column of the chosen department, not its ID; a
			// null row stores an empty string.
			if (strValeName.equals("deptitem")){
				wGetData = new GetData() {
					public void getDataRow(DataRow dr) {

						if (dr == null) {
							edtValue.setText("");
						} else {
							edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
						}
						wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());

					}
				};

				listener = new OnClickListener() {
					public void onClick(View arg0) {
						DeptItem Dialog = new DeptItem(wContext, wGetData);
						Dialog.show();
					}
				};
			}

			else if ( strValeName.equals("useritem") ){
				listener = new OnClickListener() {
					public void onClick(View arg0) {
						Intent itent =
								new Intent(wContext, ListUserQryActivity.class);
						// The started screen receives the row's field name and value field, and
						// its result comes back with PubVarDefine.requestCode_custom.
						itent.putExtra("type", 1);
						itent.putExtra("fieldname", wsFieldName);
						itent.putExtra("valefield", strValeField);
						((Activity) wContext).startActivityForResult(itent, PubVarDefine.requestCode_custom);
					}

				};
			}
			else if ( strValeName.equals("clientitem") ){
				listener = new OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent(wContext, SelClientActivity.class);
						intent .putExtra("ctype", 2);
						intent.putExtra("fieldname", wsFieldName);
						intent.putExtra("valefield", strValeField);
						((Activity) wContext).startActivityForResult(intent, PubVarDefine.requestCode_custom);
					}
				};
			}

			else if ( strValeName.equals("expressitem") ){
				listener = new OnClickListener() {
					public void onClick(View arg0) {
						Intent intentt = new Intent(wContext, TreeTypeActivity.class);
						// Same as regionitem below, except that it also sends ctype 3.
						intentt .putExtra("ctype", 3);
						intentt.putExtra("dataname", "区域");
						intentt.putExtra("fieldname", wsFieldName);
						intentt.putExtra("valefield", strValeField);
						((Activity) wContext).startActivityForResult(intentt, PubVarDefine.requestCode_custom);
					}
				};
			}

			else if ( strValeName.equals("funditem") ){
				listener = new OnClickListener() {
					public void onClick(View arg0) {

						new FundDlg(wContext, new GetData() {
							public void getDataRow(DataRow dr) {

								// A null row (the pick cleared) stores an empty string.
								edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
								wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());

							}
						});
					}
				};
			}

			else if ( strValeName.equals("regionitem") ){
				listener = new OnClickListener() {
					public void onClick(View arg0) {
						Intent intentt = new Intent(wContext, TreeTypeActivity.class);
						intentt.putExtra("dataname", "区域");
						intentt.putExtra("fieldname", wsFieldName);
						intentt.putExtra("valefield", strValeField);
						((Activity) wContext).startActivityForResult(intentt, PubVarDefine.requestCode_custom);
					}
				};
			}
			else if (strValeName.equals("corpitem2")) {
				listener = new OnClickListener() {
					public void onClick(View arg0) {
						new CorpDlg(wContext, new GetData() {
							public void getDataRow(DataRow dr) {
								edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
								wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());
							}
						});
					}
				};
			}
			else if ( strValeName.equals("clientitem_address") ){
				listener = new OnClickListener() {
					public void onClick(View arg0) {
						// The context must be a BillItemActivity; while its client id is 0, only a
						// toast is shown and no dialog opens.
						if (((BillItemActivity)wContext).getClientId() == 0){
							Toast.makeText(wContext, "请先选择客户后，再选择收货地址。", Toast.LENGTH_SHORT).show();
						}
						else {
							new ClientAddressDlg(wContext, new GetData() {
								public void getDataRow(DataRow dr) {

									edtValue.setText(dr == null ? "" : dr.getField(strValeField.toUpperCase()).toString());
									wChangeDataRow.ChangeData(wsFieldName.toUpperCase(), edtValue.getText().toString());

								}
							});
						}
					}
				};
			}

			// When VALUENAME matches none of the names above, listener stays null, and the row
			// gets neither the select icon nor a focus listener.
			if (listener != null){
				ivSelect.setVisibility(VISIBLE);
				// In mode 1 the box stays editable; the separate select icon opens the picker, and
				// typed text is committed on focus loss.
				ivSelect.setOnClickListener(listener);
				edtValue.setFocusableInTouchMode(true);
				edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus == false) {
							wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),
									edtValue.getText().toString());
						}
					}
				});
			}



		}
		else if (strValueMode.equals("2")){
			// Mode 2: a null row stores an empty string, and a picked row stores the raw
			// VALUEFIELD value rather than its text.
			wGetData = new GetData() {
				public void getDataRow(DataRow dr) {
					if (dr == null) {
						edtValue.setText("");
						wChangeDataRow.ChangeData(wsFieldName, "");
					} else {
						edtValue.setText(dr.getField(strValeField.toUpperCase()).toString());
						wChangeDataRow.ChangeData(wsFieldName, dr.getField(strValeField.toUpperCase()));
					}
				}
			};
			ivSelect.setVisibility(VISIBLE);
			ivSelect.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					new SelDataDialog(wContext, strValeName, wGetData);
				}
			});
			edtValue.setFocusableInTouchMode(true);
			edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false) {
						wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),
								edtValue.getText().toString());
					}
				}
			});
		}
		else{
			// Free text mode: whatever is typed is stored as a String when focus leaves.
			edtValue.setFocusableInTouchMode(true);
			edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false) {
						wChangeDataRow.ChangeData(wsFieldName.toUpperCase(),
								edtValue.getText().toString());
					}
				}
			});
		}
	}
	/**
	 * Mode 1 makes the whole box a click target for the data dialog; mode 2 keeps the box typable
	 * and adds the select icon, committing typed text on focus loss. A null row stores null in
	 * both modes.
	 */
	private void setSelDate(int iSelData, final  String strDlgName){

		if (iSelData == 1){
			wGetData = new GetData() {
				public void getDataRow(DataRow dr) {
					if (dr == null) {
						edtValue.setText("");
						wChangeDataRow.ChangeData(wsFieldName, null);
					} else {
						edtValue.setText(dr.getField("DATA2").toString());
						wChangeDataRow.ChangeData(wsFieldName, dr.getField("DATA2"));
					}
				}
			};

			edtValue.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					ContextCompat.getDrawable(wContext, R.drawable.right),
					null);
			edtValue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new SelDataDialog(wContext,
							strDlgName, wGetData);
				}
			});

		}
		else if (iSelData == 2) {
			wGetData = new GetData() {
				public void getDataRow(DataRow dr) {
					if (dr == null) {
						edtValue.setText("");
						wChangeDataRow.ChangeData(wsFieldName, null);
					} else {
						edtValue.setText(dr.getField("DATA2").toString());
						wChangeDataRow.ChangeData(wsFieldName, dr.getField("DATA2"));
					}
				}
			};
			ivSelect.setVisibility(VISIBLE);
			ivSelect.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					new SelDataDialog(wContext, strDlgName, wGetData);
				}
			});
			edtValue.setFocusableInTouchMode(true);
			edtValue.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus == false) {
						wChangeDataRow.ChangeData(wsFieldName,
								edtValue.getText().toString());
					}
				}
			});
		}
	}
	/**
	 * Disables all three inputs; the listeners stay attached.
	 */
	public void setItemEnable(boolean bEnable)
	{
		edtValue.setEnabled(bEnable);
		ivSelect.setEnabled(bEnable);
		switchButton.setEnabled(bEnable);
	}

	public void setText(String strText)
	{
		// Maps stored codes to what the row shows before the text is set; for flag fields the code
		// also sets the switch.
		switch (wsFieldName) {
			case "ISDIMISSION":
				this.switchButton.setChecked(strText.equals("1"));
				break;
			case "IOTYPE":
				// IOTYPE codes 0, 1 and 2 become their labels; any other value is shown unchanged.
				switch (strText) {
					case "0":
						strText = "平";
						break;
					case "1":
						strText = "借";
						break;
					case "2":
						strText = "贷";
						break;
				}
				break;
			default:
				if (Arrays.asList(new String[]{"ISDEFAULT", "ISSTOP", "ISMASTER"}).contains(wsFieldName)) {
					switchButton.setChecked(strText.equals("1"));
				}
				else if ("STATE".equals(wsFieldName)){
					// Inverse of the STATE listener: "0" checks the switch and "1" unchecks it,
					// while any other text leaves it as it is.
					if (strText.equals("0")){
						switchButton.setChecked(true);
					}
					else if (strText.equals("1")){
						switchButton.setChecked(false);
					}
				}
		}
		// Always runs, even for switch rows whose hidden box still receives the raw code; for
		// IOTYPE it shows the mapped label.
		edtValue.setText(strText);
	}

}
