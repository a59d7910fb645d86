/*
 * Stand-in for the host platform's database access. Every route goes to one JDBC database, whose
 * URL is the system property kd.db.url; by default an H2 file database under target/, opened with
 * AUTO_SERVER=TRUE so that H2's own Shell can read and write it while the program runs. The first
 * connection to a URL creates the tables, if they do not exist, from the platform's script in
 * stubs/ and the project's script.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class DB {

    private static final String DEFAULT_URL = "jdbc:h2:./target/aef;AUTO_SERVER=TRUE";

    private static String initializedUrl;

    /**
     * Runs the SQL as it is given, as one JDBC batch, each array one row's parameters.
     */
    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (Object[] row : params) {
                for (int i = 0; i < row.length; i++) {
                    statement.setObject(i + 1, row[i]);
                }
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized Connection connection() throws SQLException {
        String url = System.getProperty("kd.db.url", DEFAULT_URL);
        Connection connection = DriverManager.getConnection(url);
        if (!url.equals(initializedUrl)) {
            try (Statement statement = connection.createStatement()) {
                statement.execute("RUNSCRIPT FROM 'classpath:/platform.sql'");
                statement.execute("RUNSCRIPT FROM 'classpath:/t_aef_archive_log.sql'");
            }
            initializedUrl = url;
        }
        return connection;
    }
}
