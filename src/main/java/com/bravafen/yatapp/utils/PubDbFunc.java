/*
 * Answers permission and parameter questions by filtering in-memory DataTable rows through a
 * DataTableView and reading the first matching row, and turns scanned barcode text into query
 * pieces. The permission methods read the shared role code in PubVarDefine and skip the table
 * lookup for the ADMIN role; the two parameter lookups do not. Most lookups take a caller value
 * that is returned when no row matches. getBillSqlWhereByUser also reads psAppVerName, which
 * PubFunc.getVerData fills, so that must run first. The two barcode methods parse text into either
 * a WHERE fragment or a five-part array.
 */
package com.bravafen.yatapp.utils;

import com.mitanex.dataabstract.data.DataRow;
import com.mitanex.dataabstract.data.DataTable;
import com.mitanex.dataabstract.data.DataTableView;
import com.bravafen.yatapp.PubVarDefine;
import com.bravafen.yatapp.srvlib.TUserItem;

import java.util.Arrays;

public class PubDbFunc {

    /**
     * Finds the parameter row whose PARAMNAME equals paramName and returns true only if its
     * PARAMISUSE text is "1"; with no matching row the paramIsUse argument comes back unchanged,
     * so it acts as the default. If several rows match, only the first in the view counts.
     */
    public static boolean getParamBooolean(DataTable aParamValue, final String paramName, boolean paramIsUse) {

        DataTableView dvParam = new DataTableView(aParamValue);
        dvParam.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                return row.getField("PARAMNAME").toString().equals(paramName);
            }
        });
        if (dvParam.getCount() > 0)
            paramIsUse = dvParam.getRow(0).getField("PARAMISUSE").toString().equals("1");
        return paramIsUse;
    }

    /**
     * Returns whether a form field may be viewed: ADMIN is always allowed, otherwise the first row
     * matching both TABLENAME and FIELDNAME decides through ISVIEW = "1", and blnIsView is the
     * fallback when no row matches.
     */
    public static boolean getUserPrifield(DataTable aFormRight, final String formName, final String fieldName, boolean blnIsView) {
        if (PubVarDefine.psUserRoleCode.equals("ADMIN")) return true;
        DataTableView dvParam = new DataTableView(aFormRight);
        dvParam.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                boolean blnEvaluate = true;
                blnEvaluate = blnEvaluate && row.getField("TABLENAME").toString().equals(formName);
                blnEvaluate = blnEvaluate && row.getField("FIELDNAME").toString().equals(fieldName);
                return blnEvaluate;
            }
        });
        if (dvParam.getCount() > 0) blnIsView = dvParam.getRow(0).getField("ISVIEW").toString().equals("1");
        return blnIsView;
    }

    /**
     * Like getUserPrifield, but first maps a statistics column name onto the goods or client query
     * form and the field whose right governs it, then looks that pair up. For example "HANDPHONE"
     * is checked as MOBILEPHONE under the client query table, and "GEXT3" as "EXT3" under the
     * goods query table. A name no branch maps keeps an empty table name, so it only matches rows
     * whose TABLENAME is empty and otherwise returns blnIsView.
     */
    public static boolean getUserPrifieldStat(DataTable aFormRight, final String formName, String fieldName, boolean blnIsView) {
        if (PubVarDefine.psUserRoleCode.equals("ADMIN")) return true;
        String tableName = "";
        if (fieldName.startsWith("GEXT")) {
            // Dropping the leading "G" turns "GEXT1" into "EXT1".
            fieldName = fieldName.substring(1);
            tableName = "TFMGOODSQUERY@G1";
        } else if (fieldName.startsWith("GNOTE")) {
            // Every GNOTE-prefixed name, whatever follows the prefix, maps to the single NOTE
            // field.
            fieldName = "NOTE";
            tableName = "TFMGOODSQUERY@G1";
        }else if (Arrays.asList("BASEUNIT","HELPUNIT").contains(fieldName)){
            fieldName = "UNIT";
            tableName = "TFMGOODSQUERY@G1";
        }else if (Arrays.asList("GOODSNAME","GOODSCODE","GOODSSPEC","UNIT","UNIT2","BARCODE1","BARCODE2","GOODSKIND","GOODSTYPENAME").contains(fieldName)) {
            tableName = "TFMGOODSQUERY@G1";
        }else if (fieldName.equals("SUMMARY")) {
            // SUMMARY borrows the goods-name right.
            tableName = "TFMGOODSQUERY@G1";fieldName = "GOODSNAME";
        }else if (fieldName.equals("CLIENTMAN")) {
            tableName = "TFMCLIENTQUERY2@G1";fieldName = "LINKMAN";
        }else if (Arrays.asList("TAKENAME","CLIENTNAME2").contains(fieldName)) {
            tableName = "TFMCLIENTQUERY2@G1";fieldName = "LINKMAN";
        }else if (fieldName.equals("ADDRESS")) {
            tableName = "TFMCLIENTQUERY2@G1";fieldName = "PLACE";
        }else if (Arrays.asList("HANDPHONE","CLIENTPHONE").contains(fieldName)) {
            tableName = "TFMCLIENTQUERY2@G1";fieldName = "MOBILEPHONE";
        }else if (Arrays.asList("CLIENTNAME","CLIENTCODE","LINKMAN","TELEPHONE","CLIENTTYPENAME").contains(fieldName)){
            tableName = "TFMCLIENTQUERY2@G1";
        }
        else if (fieldName.startsWith("CLIENTEXT")) {
            // "CLIENTEXT1" is checked as "EXT1" under the client query table.
            fieldName = fieldName.substring(6);
            tableName = "TFMCLIENTQUERY2@G1";
        }

        DataTableView dvParam = new DataTableView(aFormRight);
        // 一定要 重新赋值给常量 final
        final String field = fieldName;
        final String table = tableName;
        dvParam.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                boolean blnEvaluate = true;
                blnEvaluate = blnEvaluate && row.getField("TABLENAME").toString().equals(table);
                blnEvaluate = blnEvaluate && row.getField("FIELDNAME").toString().equals(field);
                return blnEvaluate;
            }
        });
        if (dvParam.getCount() > 0) blnIsView = dvParam.getRow(0).getField("ISVIEW").toString().equals("1");
        return blnIsView;
    }

    /**
     * Same lookup as getParamBooolean but returns the PARAMVALUE text of the first row named
     * paramName, or paramValue when none matches.
     */
    public static String getParamValue(DataTable aParamValue, final String paramName, String paramValue) {

        DataTableView dvParam = new DataTableView(aParamValue);
        dvParam.setFilter(new DataTableView.Filter() {
            @Override
            public boolean evaluate(DataRow row) {
                return row.getField("PARAMNAME").toString().equals(paramName);
            }
        });
        if (dvParam.getCount() > 0)
            paramValue = dvParam.getRow(0).getField("PARAMVALUE").toString();
        return paramValue;
    }

    /**
     * Builds a SQL condition string starting with " and ", to be appended to a query's WHERE
     * clause, limiting bills to those the user may see for the right group OtherID. The result is
     * empty for ADMIN or when the matching right row has ISALL = "1". viewTag 2 aims the
     * conditions at alias r, any other value at alias b.
     */
    public static String getBillSqlWhereByUser(DataTable BillRightItems, Integer OtherID, Integer viewTag, TUserItem UserItem) {
        // OtherID is unboxed here, so a null argument throws before any check.
        int iOtherid = OtherID;
        StringBuilder sbTmp = new StringBuilder("");
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) { //不是管理员
            DataTableView dvDataTable = new DataTableView(BillRightItems);
            dvDataTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    // Compares as text, so the OTHERID column may hold a number or a string.
                    return row.getField("OTHERID").toString().equals(String.valueOf(iOtherid));
                }
            });
            if (dvDataTable.getCount() > 0) {//有权限记录时
                if (dvDataTable.getRow(0).getField("ISALL").toString().equals("1")) {
                    sbTmp.append("");//所有单据
                } else {
                    // Group scope applies only when "108" is in the extra list or the app version
                    // name is "YT", and the row's ISGROUP is "1"; it returns at once, skipping the
                    // department and owner rules below. Example: viewTag 0, OtherID 5, group 7,
                    // user 9 gives " and ( b.groupid=7 or b.destgroupid=7 or b.srcgroupid=7 or
                    // b.createuserid=9)".
                    if ((PubVarDefine.arrExtraList.contains("108") || PubVarDefine.psAppVerName.equals("YT")) && dvDataTable.getRow(0).getField("ISGROUP").toString().equals("1")) {
                        if (viewTag == 2) {
                            if (iOtherid == 300) {
                                sbTmp.append(" and r.groupid=" + UserItem.getGroupId().toString());
                            } else
                                sbTmp.append(" and ( r.groupid=" + UserItem.getGroupId().toString() + " or r.createuserid=" + UserItem.getUserId().toString() + ")");
                        } else if (iOtherid == 300)
                            sbTmp.append(" and b.groupid=" + UserItem.getGroupId().toString());
                        else if (viewTag == 0)
                            sbTmp.append(" and ( b.groupid=" + UserItem.getGroupId().toString() + " or b.destgroupid=" + UserItem.getGroupId().toString() + " or b.srcgroupid=" + UserItem.getGroupId().toString() + " or b.createuserid=" + UserItem.getUserId().toString() + ")");
                        else
                            sbTmp.append(" and ( b.groupid=" + UserItem.getGroupId().toString() + " or b.createuserid=" + UserItem.getUserId().toString() + ")");
                        return sbTmp.toString();
                    }

                    // For OtherID 300 the condition is a single column, department or creator,
                    // with no extra creator alternative.
                    if (iOtherid == 300) {
                        if (dvDataTable.getRow(0).getField("ISDEPT").toString().equals("1")) {
                            if (viewTag == 2)
                                sbTmp.append(" and r.deptid=" + UserItem.getDeptId().toString());
                            else
                                sbTmp.append(" and b.deptid=" + UserItem.getDeptId().toString());
                        } else {
                            if (viewTag == 2)
                                sbTmp.append(" and r.createuserid=" + UserItem.getUserId().toString());
                            else
                                sbTmp.append(" and b.createuserid=" + UserItem.getUserId().toString());
                        }
                    } else {
                        // Other right groups also let the user see bills they created. Example:
                        // viewTag 2, ISDEPT "1", dept 4, user 9 gives " and ( r.deptid=4 or
                        // r.createuserid=9)".
                        if (dvDataTable.getRow(0).getField("ISDEPT").toString().equals("1")) {
                            if (viewTag == 2)
                                sbTmp.append(" and ( r.deptid=" + UserItem.getDeptId().toString() + " or r.createuserid=" + UserItem.getUserId().toString() + ")");
                            else
                                sbTmp.append(" and ( b.deptid=" + UserItem.getDeptId().toString() + " or b.createuserid=" + UserItem.getUserId().toString() + ")");
                        } else {//本人
                            if (viewTag == 2)
                                sbTmp.append(" and r.createuserid=" + UserItem.getUserId().toString());
                            else
                                sbTmp.append(" and b.createuserid=" + UserItem.getUserId().toString());
                        }
                    }
                }
            } else {//无权限记录时
                // With no right row for this OtherID a non-admin is limited to bills they created.
                if (viewTag == 2)
                    sbTmp.append(" and r.createuserid=" + UserItem.getUserId().toString());
                else
                    sbTmp.append(" and b.createuserid=" + UserItem.getUserId().toString());
            }

        }
        return sbTmp.toString();
    }

    /**
     * Returns the BILLTYPELIST text of the first right row for OtherID, or an empty string both
     * for ADMIN and when no row matches, so an empty result does not tell these apart.
     */
    public static String getBillTypeByUser(DataTable BillRightItems, Integer OtherID) {

        String billTypeList = "";
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) {
            DataTableView dvDataTable = new DataTableView(BillRightItems);
            dvDataTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    return row.getField("OTHERID").toString().equals(String.valueOf(OtherID));
                }
            });
            if (dvDataTable.getCount() > 0)
                billTypeList = dvDataTable.getRow(0).getField("BILLTYPELIST").toString();
        }
        return billTypeList;
    }

    /**
     * Grants access to ADMIN; otherwise requires a row for iOtherid whose ACCREDIT is 1. Unlike
     * the methods above, the filter and the ACCREDIT test call equals on the field values
     * themselves rather than their text, so they match only when the stored value equals a boxed
     * Integer.
     */
    public static boolean getOtherRightByUser(DataTable ABillRights, int iOtherid) {
        boolean blnOtherRight = true;
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) {
            DataTableView dvDataTable = new DataTableView(ABillRights);
            dvDataTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    return row.getField("OTHERID").equals(iOtherid);
                }
            });
            if (dvDataTable.getCount() <= 0 || !dvDataTable.getRow(0).getField("ACCREDIT").equals(1)) {
                blnOtherRight = false;
            }
        }
        return blnOtherRight;
    }

    /**
     * Maps bill types 1 to 8 onto function tags that are not in bill-type order, for example type
     * 2 to 3005 and type 3 to 3004; any other type gives 0, which getFuncRightByUser reads as
     * unsupported.
     */
    public static int getFuncTagByBillType(int aBillType) {
        int iFuncTag = 0;
        switch (aBillType) {
            case 1:
                iFuncTag = 3001;
                break;
            case 2:
                iFuncTag = 3005;
                break;
            case 3:
                iFuncTag = 3004;
                break;
            case 4:
                iFuncTag = 3008;
                break;
            case 5:
                iFuncTag = 3002;
                break;
            case 6:
                iFuncTag = 3006;
                break;
            case 7:
                iFuncTag = 3003;
                break;
            case 8:
                iFuncTag = 3007;
                break;
        }
        return iFuncTag;
    }

    /**
     * Returns an empty string when the user may open the bill type and a user-facing message
     * otherwise: ADMIN always gets an empty string, an unmapped type gets the "not supported for
     * viewing" message, and a missing row with matching ITEMTAG and ACCREDIT "1" gets the "no
     * operation permission, contact the administrator" message.
     */
    public static String getFuncRightByUser(DataTable FuncRightItems, int BillType) {
        String funcRightInfo = "";
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) {
            int iFuncTag = getFuncTagByBillType(BillType);
            if (iFuncTag == 0) {
                funcRightInfo = "当前单据暂不支持打开查看";
            } else {
                int funcTag = iFuncTag;
                DataTableView dvDataTable = new DataTableView(FuncRightItems);
                dvDataTable.setFilter(new DataTableView.Filter() {
                    @Override
                    public boolean evaluate(DataRow row) {
                        return row.getField("ITEMTAG").toString().equals(String.valueOf(funcTag)) && row.getField("ACCREDIT").toString().equals("1");
                    }
                });
                if (dvDataTable.getCount() == 0) {
                    funcRightInfo = "您没有操作权限，请与管理员联系！";
                }
            }
        }
        return funcRightInfo;
    }

    /**
     * funcItem names a column of the matched row, so one row per tag can hold several
     * per-operation flags; the chosen flag must be "1". Non-admins with no row for funcTag are
     * refused, while ADMIN always passes.
     */
    public static boolean getFuncRightByUser(DataTable FuncRightItems, String funcItem, int funcTag) {
        boolean funcRight = true;
        if (!PubVarDefine.psUserRoleCode.equals("ADMIN")) {
            final int iFuncTag = funcTag;
            DataTableView dvDataTable = new DataTableView(FuncRightItems);
            dvDataTable.setFilter(new DataTableView.Filter() {
                @Override
                public boolean evaluate(DataRow row) {
                    return row.getField("ITEMTAG").toString().equals(String.valueOf(iFuncTag));
                }
            });
            if (dvDataTable.getCount() > 0) {
                funcRight = dvDataTable.getRow(0).getField(funcItem).toString().equals("1");
            } else
                funcRight = false;
        }
        return funcRight;
    }

    /**
     * Builds a goods WHERE fragment from label text. barcodeSeperate splits the lines and is used
     * by split as a regular expression; the "换行" setting means newline, so carriage returns are
     * removed first. The style picks the columns and their labels; each line starting with a label
     * supplies the text after the full-width colon, with quotes doubled. Example: style "按商品名称+规格"
     * and lines "商品名称：Pen" and "规格：A'4" give "g.goodsname = 'Pen' and  g.goodsspec= 'A''4' ".
     */
    public static String getBarCodeFormat2(String barcodeText, String barcodeStyle, String barcodeSeperate) {
        if(barcodeSeperate.equals("换行")) {
            barcodeText = barcodeText.replaceAll("\r","");//去掉回车符
            barcodeSeperate ="\n";
        }
        String[] arrBarCode = barcodeText.split(barcodeSeperate);
        String strWhere = "";
        // Declared as Object[] so String.format takes it as the whole argument list rather than
        // one argument; slots start as label text and are overwritten with parsed values.
        Object[] strValues;
        if (barcodeStyle.equals("按商品名称")) {
            strWhere = "g.goodsname =  '%1$s' ";
            strValues = new String[]{"商品名称"};
        } else if (barcodeStyle.equals("按商品名称+规格")) {
            strWhere = "g.goodsname = '%1$s' and  g.goodsspec= '%2$s' ";
            strValues = new String[]{"商品名称", "规格"};
        } else if (barcodeStyle.equals("按商品编码")) {
            strWhere = "g.goodscode = '%1$s' ";
            strValues = new String[]{"商品编码"};
        } else if (barcodeStyle.equals("按商品编码+商品名称")) {
            strWhere = "g.goodscode = '%1$s' and  g.goodsname= '%2$s' ";
            strValues = new String[]{"商品编码", "商品名称"};
        } else if (barcodeStyle.equals("按商品编码+商品名称+规格")) {
            // The values are name, code, spec, in the order of the %n$s positions, not the order
            // in the style label.
            strWhere = "g.goodsname = '%1$s' and g.goodscode = '%2$s' and  g.goodsspec= '%3$s' ";
            strValues = new String[]{"商品名称", "商品编码", "规格"};
        } else if (barcodeStyle.equals("按商品条形码")) {
            strValues = new String[]{"商品条形码"};
            strWhere = "g.barcode1 = '%1$s' ";
        } else {
            strValues = new String[]{"商品名称"};
            strWhere = "g.goodsname = '%1$s' ";
        }

        // 每行以标签开头，取全角冒号后的值替换对应标签
        for (int i = 0; i < arrBarCode.length; i++) {
            for (int j = 0; j < strValues.length; j++) {
                // A label missing from the text leaves the label itself in its slot, and a label
                // found on several lines keeps the last value.
                if (arrBarCode[i].startsWith(strValues[j].toString())) {
                    // Without a full-width colon indexOf gives -1, so the whole line becomes the
                    // value.
                    int colonIndex = arrBarCode[i].indexOf("：");
                    strValues[j] = arrBarCode[i].substring(colonIndex + 1).replace("'", "''");
                }
            }

        }


        return String.format(strWhere, strValues);
    }

    /**
     * Splits scanned text into {lookup column, value, batch, order number, quantity}. Styles 1 and
     * 4 use the whole text; 2 and 5 add a quantity, 3 and 6 also a batch, and 7 also an order
     * number, looking up by goodscode or barcode. Missing parts stay empty and quantity defaults
     * to 1; an unknown style returns an empty column and value. Example: style "5", separator ",",
     * text "690123,2.5" gives {"barcode","690123","","","2.5"}.
     */
    public static String[] getBarCodeFormat(String barcodeText, String barcodeStyle, String barcodeSeperate) {
        String[] arrBarCode = barcodeText.split(barcodeSeperate);
        String strField = "";
        String strBatch = "";
        String strOrderNum = "";
        String strValue = "";
        double dNum = 1;
        if (barcodeStyle.equals("1")) {
            strField = "goodscode";
            strValue = barcodeText;
        } else if (barcodeStyle.equals("2")) {
            strField = "goodscode";
            if (arrBarCode.length > 0) strValue = arrBarCode[0];
            // Double.valueOf throws NumberFormatException when the second part is not a number.
            if (arrBarCode.length > 1) dNum = Double.valueOf(arrBarCode[1]);
        } else if (barcodeStyle.equals("3")) {
            strField = "goodscode";
            if (arrBarCode.length > 0) strValue = arrBarCode[0];
            if (arrBarCode.length > 1) dNum = Double.valueOf(arrBarCode[1]);
            if (arrBarCode.length > 2) strBatch = arrBarCode[2];
        } else if (barcodeStyle.equals("4")) {
            strField = "barcode";
            strValue = barcodeText;
        } else if (barcodeStyle.equals("5")) {
            strField = "barcode";
            if (arrBarCode.length > 0) strValue = arrBarCode[0];
            if (arrBarCode.length > 1) dNum = Double.valueOf(arrBarCode[1]);
        } else if (barcodeStyle.equals("6")) {
            strField = "barcode";
            if (arrBarCode.length > 0) strValue = arrBarCode[0];
            if (arrBarCode.length > 1) dNum = Double.valueOf(arrBarCode[1]);
            if (arrBarCode.length > 2) strBatch = arrBarCode[2];
        } else if (barcodeStyle.equals("7")) {
            strField = "goodscode";
            if (arrBarCode.length > 0) strValue = arrBarCode[0];
            if (arrBarCode.length > 1) dNum = Double.valueOf(arrBarCode[1]);
            if (arrBarCode.length > 2) strBatch = arrBarCode[2];
            if (arrBarCode.length > 3) strOrderNum = arrBarCode[3];
        }
        // The quantity goes through String.valueOf, so the default comes back as "1.0".
        return new String[]{strField, strValue, strBatch, strOrderNum, String.valueOf(dNum)};
    }

}
