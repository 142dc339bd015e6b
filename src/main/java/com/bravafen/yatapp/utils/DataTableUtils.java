/*
 * Reads one field from a data row and falls back to a caller-supplied default.
 */
package com.bravafen.yatapp.utils;

import com.mitanex.dataabstract.data.DataRow;

public class DataTableUtils {
    /**
     * @param fieldname 字段名称
     * @param defVlaue  默认值
     * @return 返回值
     */
    public static Object getValue(DataRow val, String fieldname, Object defVlaue) {
        // The default is returned when the field value is null or when getField throws any
        // exception, such as for an unknown field name.
        try {
            Object obj = val.getField(fieldname);
            if (obj != null) {
                defVlaue = obj;
            }
        } catch (Exception e) {
        }
        return defVlaue;
    }
}
