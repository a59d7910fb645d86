/*
 * Stand-in for the host platform's query filter: one condition on a property of the queried
 * entity, with the operators =, !=, >= and in (over a collection). A property "x.id" means the
 * reference column x.
 */
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class QFilter {

    private final String column;

    private final String cp;

    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.column = property.endsWith(".id") ? property.substring(0, property.length() - 3) : property;
        this.cp = cp;
        this.value = value;
    }

    /**
     * The condition on the queried table, aliased t; its values are added to params.
     */
    public String toSql(List<Object> params) {
        if ("in".equals(cp)) {
            Collection<?> values = (Collection<?>) value;
            params.addAll(values);
            return "t." + column + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
        }
        params.add(value);
        return "t." + column + " " + cp + " ?";
    }
}
