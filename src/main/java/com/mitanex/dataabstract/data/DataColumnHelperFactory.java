/*
 * Picks the value helper for a column type: int columns get IntColumnHelper, and every other type,
 * including a null type, gets ObjectColumnHelper.
 */
package com.mitanex.dataabstract.data;

class DataColumnHelperFactory {
    public DataColumnHelperFactory() {}

    public static DataColumnHelper createHelper(Class aType) {
        DataColumnHelper Result = null;

        if (aType != null && aType == int.class)
            Result = new IntColumnHelper(aType);
        else
            Result = new ObjectColumnHelper(aType);
        return Result;
    }
}
