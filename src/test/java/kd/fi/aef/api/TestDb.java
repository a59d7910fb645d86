package kd.fi.aef.api;

import java.util.Collections;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Points the database at a new in-memory H2 database of the given name and runs the given SQL on
 * it, after the tables are created.
 */
public final class TestDb {

    public static void use(String name, String... statements) {
        System.setProperty("kd.db.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        for (String sql : statements) {
            DB.executeBatch(DBRoute.of("test"), sql, Collections.singletonList(new Object[0]));
        }
    }
}
