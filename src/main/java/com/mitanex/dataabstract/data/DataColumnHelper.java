/*
 * Base for per-type column value handling: subclasses supply equality, comparison and cloning, the
 * default value comes from TypeHelper for the stored type, and only primitive types count as
 * non-nullable.
 */
package com.mitanex.dataabstract.data;

import com.mitanex.dataabstract.util.TypeHelper;

import java.lang.reflect.InvocationTargetException;

abstract class DataColumnHelper {
    protected Class fType;

    public DataColumnHelper(Class aType) {
        super();
        this.fType = aType;
    }

    public abstract boolean areEqual(Object aVal1, Object aVal2);

    public abstract Object clone(Object aSource)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;

    public abstract int compare(Object aVal1, Object aVal2);

    public Object defaultValue() {
        return TypeHelper.defaultForType(fType);
    }

    public Class getType() {
        return fType;
    }

    public boolean isNullable() {
        return !(fType.isPrimitive());
    }
}
