/*
 * Column helper for int values: it unboxes each Object key to int to compare, copy and default
 * them.
 */
package com.mitanex.dataabstract.data;

class IntColumnHelper extends DataColumnHelper {

    public IntColumnHelper(Class aType) {
        super(aType);
    }

    public boolean areEqual(Object key1, Object key2) {
        // Unboxing throws NullPointerException on a null key and ClassCastException on a
        // non-Integer key.
        return (int) key1 == (int) key2;
    }

    public Object clone(Object aO) {
        return (int) aO;
    }

    public int compare(Object key1, Object key2) {
        return Integer.compare((int) key1, (int) key2);
    }

    public Object defaultValue() {
        return 0;
    }
}
