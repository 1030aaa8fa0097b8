/*
 * Builds the OPUS and archive H2 databases of one server from the schema scripts under
 * src/main/sql, runs statements and queries on them, and starts a program of the package in a
 * child JVM. The constructor resets and rebuilds both databases, so a new TestDb for a server
 * starts with the schema's empty tables. sql and rows each open a fresh connection per call. Files
 * sit at dbDir/server/db, the layout MSSQLConnection opens, so a program given the same DB_DIR
 * sees the same data.
 */
package EVNETIX;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

/**
 * Test helper: the OPUS (opusdev1) and archive (dadsdev1) databases of one server, made from
 * src/main/sql under a folder, and the two programs started as child processes.
 */
class TestDb {

    /**
     * The child's exit status, and its standard output and error merged.
     */
    record Result (int status, String output) { }

    private final Path serverDir;

    TestDb (Path dbDir, String server) throws Exception {

        // The server folder holds the files of each database name.
        serverDir = dbDir.resolve (server);
        for (String db : new String[] {"opusdev1", "dadsdev1"}) {
            try (Connection con = DriverManager.getConnection (url (db))) {
                // Clears whatever an earlier test left in the files before the script recreates
                // the schema.
                con.createStatement ().execute ("DROP ALL OBJECTS");
                String script = db.equals ("opusdev1") ? "opus.sql" : "arch.sql";
                RunScript.execute (con, new StringReader (Files.readString (Path.of ("src/main/sql", script))));
            }
        }
    }

    /**
     * the folder that MSSQLConnection reads DB_DIR from in this JVM
     */
    static Path dbDir () {

        // Uses the same variable and default as MSSQLConnection, so relations built in the test
        // JVM open these databases.
        return Path.of (System.getenv ().getOrDefault ("DB_DIR", "db"));
    }

    private String url (String db) {

        // MSSQLServer mode makes H2 accept SQL Server syntax.
        return "jdbc:h2:" + serverDir.resolve (db).toAbsolutePath () + ";MODE=MSSQLServer";
    }

    void sql (String db, String... statements) throws Exception {

        // Statements run in order on one auto-commit connection, so each one takes effect before
        // the next.
        try (Connection con = DriverManager.getConnection (url (db)); Statement stmt = con.createStatement ()) {
            for (String statement : statements)
                stmt.execute (statement);
        }
    }

    /**
     * each row of the query with its columns joined by '|'
     */
    List<String> rows (String db, String query) throws Exception {

        List<String> rows = new ArrayList<> ();
        try (Connection con = DriverManager.getConnection (url (db));
             ResultSet rs = con.createStatement ().executeQuery (query)) {
            int columns = rs.getMetaData ().getColumnCount ();
            while (rs.next ()) {
                // String.valueOf and append both render a null column as "null", which the
                // expected rows rely on.
                StringBuilder row = new StringBuilder (String.valueOf (rs.getString (1)));
                for (int i = 2; i <= columns; i++)
                    row.append ('|').append (rs.getString (i));
                rows.add (row.toString ());
            }
        }
        return rows;
    }

    /**
     * run EVNETIX.<program> with the test class path; a null value in env unsets that variable
     */
    static Result run (Map<String, String> env, String program, String... args) throws Exception {

        // The child uses the running JVM's java binary and class path, so it sees both the test
        // and the main classes.
        List<String> command = new ArrayList<> (List.of (
            Path.of (System.getProperty ("java.home"), "bin", "java").toString (),
            "-cp", System.getProperty ("java.class.path"), "EVNETIX." + program));
        command.addAll (List.of (args));
        // Merging stderr into stdout leaves a single stream to read.
        ProcessBuilder builder = new ProcessBuilder (command).redirectErrorStream (true);
        env.forEach ((name, value) -> {
            if (value == null)
                builder.environment ().remove (name);
            else
                builder.environment ().put (name, value);
        });
        Process process = builder.start ();
        // All output is read before waitFor, so the child cannot stall on a full pipe; reading
        // ends when the child closes its output.
        String output = new String (process.getInputStream ().readAllBytes ());
        return new Result (process.waitFor (), output);
    }
}
