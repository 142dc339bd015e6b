/*
 * Column helper for values of any type: equality comes from compare, clone copies Cloneable values
 * by reflection, and the default value is null.
 */
package com.mitanex.dataabstract.data;

import java.lang.reflect.InvocationTargetException;

class ObjectColumnHelper extends DataColumnHelper {

    public ObjectColumnHelper(Class aType) {
        super(aType);
    }

    public boolean areEqual(Object key1, Object key2) {
        // Two nulls are equal here because compare returns 0 for them.
        return compare(key1, key2) == 0;
    }

    public Object clone(Object aO)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Object result;
        final boolean cond;
        // Clones only Cloneable values of the helper's type through a public clone method;
        // otherwise the value itself is returned (such values are immutable).
        if ((aO instanceof Cloneable)) {
            // getMethod throws NoSuchMethodException if the type has no public clone method, and
            // that exception goes to the caller.
            if (fType.getMethod("clone") != null) {
                cond = true;
            } else cond = false;
        } else cond = false;

        if (cond) {
            result = fType.getMethod("clone").invoke(aO);
        } else {
            result = aO;
        }

        return result;
    }

    public int compare(Object key1, Object key2) {
        int result;

        result = 0;
        // Null sorts before any non-null value, so compare(null, 5) gives -1 and compare(5, null)
        // gives 1.
        if (key1 != null
                ? false
                : key2 == null) {
            // both null: equal
        } else if (key1 == null) {
            result = -1;
        } else if (key2 == null) {
            result = 1;
        } else if (key1 != key2) {
            if ((key1 instanceof Comparable)) {
                // Uses the raw Comparable, so keys of different types may throw
                // ClassCastException.
                result = (key1 instanceof Comparable ? (Comparable) key1 : null).compareTo(key2);
            } else {
                Integer tempVar;
                // Falls back to comparing the toString text, so "b" against "a" gives a positive
                // result.
                final String tempVar2 = key1.toString();
                if (tempVar2 != null) {
                    tempVar = tempVar2.compareTo(key2.toString());
                } else tempVar = null;
                result = tempVar != null ? tempVar : 0;
            }
        }

        return result;
    }

    public Object defaultValue() {
        return null;
    }


}
