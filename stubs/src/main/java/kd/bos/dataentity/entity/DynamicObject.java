/*
 * Stand-in for the host platform's data row: the values of one queried row, keyed as the query
 * named them.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class DynamicObject extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * A null reads as 0.
     */
    public long getLong(String key) {
        Object value = get(key);
        return value == null ? 0L : Long.parseLong(value.toString());
    }
}
