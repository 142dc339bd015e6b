/*
 * String-keyed property map built on HashMap, with a typed lookup that falls back to a default.
 */
package com.mitanex.dataabstract.data;

import java.util.HashMap;
import java.util.Map;

public class PropertyCollection extends HashMap<String, Object> {

    public PropertyCollection() {
        super();
    }

    public PropertyCollection(int initialCapacity) {
        super(initialCapacity);
    }

    public PropertyCollection(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public PropertyCollection(Map<? extends String, ?> m) {
        super(m);
    }

    /**
     * Copies the entries into a new map, but the value objects are shared.
     */
    public PropertyCollection clone(){
        return new PropertyCollection(this);
    }

    public Object getProperty(String name) {
        return this.get(name);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(String name, T defaultValue) {
        // containsKey is checked so that a key mapped to null returns null, not the default. The
        // cast is unchecked, so a wrong T fails only where the result is used.
        if(this.containsKey(name)) return (T) this.get(name);
        else return defaultValue;
    }
}
