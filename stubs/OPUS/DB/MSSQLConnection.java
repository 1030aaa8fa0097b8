/*
 * Stand-in for the OPUS library's MSSQLConnection, which opens connections to the Sybase and
 * MSSQL servers.  Neither the library nor such a server is available here, so this class hands
 * the work to an H2 file database in MSSQLServer mode, one per server and database name:
 * <DB_DIR>/<server>/<dbName>, where DB_DIR defaults to the folder "db" under the working
 * directory.  The returned connection rewrites the two statement forms that H2 does not take:
 * "INSERT table" without INTO, and "datepart(part, expr) alias".
 */
package OPUS.DB;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;

public class MSSQLConnection {

    private static final MSSQLConnection instance = new MSSQLConnection ();

    public static MSSQLConnection getInstance () {

        return instance;
    }

    /**
     * open a connection to the database dbName on the server dbServer
     */
    public Connection createConnection (String dbServer, String dbName) throws Exception {

        String dbDir = System.getenv ("DB_DIR");
        File path = new File (new File (dbDir == null ? "db" : dbDir, dbServer), dbName);
        Connection con = DriverManager.getConnection ("jdbc:h2:" + path.getAbsolutePath () + ";MODE=MSSQLServer");

        return (Connection) Proxy.newProxyInstance (Connection.class.getClassLoader (),
            new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                if (method.getName ().equals ("prepareStatement"))
                    args[0] = translate ((String) args[0]);
                try {
                    return method.invoke (con, args);
                }
                catch (InvocationTargetException e) {
                    throw e.getCause ();
                }
            });
    }

    /**
     * rewrite the Sybase forms that H2 does not accept
     */
    private static String translate (String sql) {

        sql = sql.replaceFirst ("^(\\s*)(?i:INSERT)\\s+(?!(?i:INTO)\\s)", "$1INSERT INTO ");
        return sql.replaceAll ("(?i)datepart\\((\\w+),\\s*((?:[^()]|\\([^()]*\\))*)\\)\\s+(\\w+)",
                               "EXTRACT($1 FROM $2) \"$3\"");
    }
}
