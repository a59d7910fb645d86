/*
 * Stand-in for the host platform's query service: one parameterised SELECT on the entity's table
 * in the database of DB. A field is "path [alias]": "x.id" reads the reference column x, and "x.p"
 * reads column p of the table that x refers to. A row's values are read back under the alias, else
 * under the field as written, and a reference column x also as "x_id".
 */
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * Each reference column that is joined or read as x_id, as entity.column, and the table whose
     * id it holds.
     */
    private static final Map<String, String> REFERENCES = new HashMap<>();

    static {
        REFERENCES.put("bd_period.periodtype", "bd_periodtype");
        REFERENCES.put("gl_accountbook.org", "bos_org");
        REFERENCES.put("gl_accountbook.bookstype", "bd_accountbookstype");
        REFERENCES.put("gl_accountbook.periodtype", "bd_periodtype");
        REFERENCES.put("gl_voucher.vouchertype", "bd_vouchertype");
    }

    /**
     * The first row, or null.
     */
    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> rows = select(entity, fields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Null filters give every row.
     */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return select(entity, fields, filters, null);
    }

    public static DynamicObjectCollection query(String algoKey, String entity, String fields, QFilter[] filters,
                                                String orderBy) {
        return select(entity, fields, filters, orderBy);
    }

    /**
     * Null fields read every column, each under its lower-cased name.
     */
    static DynamicObjectCollection select(String entity, String fields, QFilter[] filters, String orderBy) {
        List<String> keys = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        StringBuilder joins = new StringBuilder();
        if (fields == null) {
            columns.add("t.*");
        } else {
            for (String field : fields.split(",")) {
                String[] parts = field.trim().split("\\s+");
                String path = parts[0];
                keys.add(parts.length > 1 ? parts[1] : path);
                int dot = path.indexOf('.');
                if (dot < 0) {
                    columns.add("t." + path);
                } else if (path.endsWith(".id")) {
                    columns.add("t." + path.substring(0, dot));
                } else {
                    String reference = path.substring(0, dot);
                    String alias = "j" + columns.size();
                    joins.append(" LEFT JOIN ").append(REFERENCES.get(entity + "." + reference)).append(' ')
                            .append(alias).append(" ON ").append(alias).append(".id = t.").append(reference);
                    columns.add(alias + "." + path.substring(dot + 1));
                }
            }
        }
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns)).append(" FROM ")
                .append(entity).append(" t").append(joins);
        List<Object> params = new ArrayList<>();
        if (filters != null && filters.length > 0) {
            List<String> conditions = new ArrayList<>();
            for (QFilter filter : filters) {
                conditions.add(filter.toSql(params));
            }
            sql.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        if (orderBy != null) {
            sql.append(" ORDER BY t.").append(orderBy.trim());
        }
        try (Connection connection = DB.connection(); PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            DynamicObjectCollection rows = new DynamicObjectCollection();
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData meta = resultSet.getMetaData();
                while (resultSet.next()) {
                    DynamicObject row = new DynamicObject();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        String key = fields == null ? meta.getColumnLabel(i).toLowerCase() : keys.get(i - 1);
                        row.put(key, resultSet.getObject(i));
                        if (REFERENCES.containsKey(entity + "." + key)) {
                            row.put(key + "_id", resultSet.getObject(i));
                        }
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
