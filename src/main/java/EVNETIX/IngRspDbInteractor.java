package EVNETIX;

import OPUS.DB.MSSQLConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Class to provide Sybase/MSSQL database interaction implementation
 */

public abstract class IngRspDbInteractor {

    /**
     * initialize database connection object and open connection to database
     */
    public Connection connect (String dbType, String dbServer, String dbName)
	throws Exception {

	Connection con = null;

        //
        // Connect to the data base
        //
        try {

            // The type comparison ignores case. SYBASE and MSSQL both go through MSSQLConnection.
            if (dbType.compareToIgnoreCase ("SYBASE") == 0) {

                con =  MSSQLConnection.getInstance ().createConnection (dbServer, dbName);
            }
            else {
                // Any other type throws an Exception with no message, so only the class name is
                // printed.
                if (dbType.compareToIgnoreCase ("MSSQL") == 0) {

                    con = 
                        MSSQLConnection.getInstance().createConnection (dbServer, dbName);
                }
                else {

                    //
                    // If database type is not recognized throw an exception
                    //
                    throw new Exception ();
                }
            }
        }
        catch (Exception e) {

            // Errors are printed and rethrown unchanged so callers can wrap them.
            System.out.println (e.toString ());
            throw e;
        }
	return con;
    }

    /**
     * execute a query on the database
     */
    public ResultSet select (Connection con, String query) throws Exception {

        try {

            // The Statement stays open with the returned ResultSet. Both are released when the
            // connection closes.
            Statement stmt = con.createStatement ();

            //
            // Perform the select statement
            //
            ResultSet rs = stmt.executeQuery (query);

            //
            // Return a JDBC ResultSet object
            //
            return rs;
	}
        catch(Exception e) {

            System.out.println (e.toString ());
            throw e;
	}
    }

    /**
     * execute an update query on the database
     */
    public int update (Connection con, String query) throws Exception {

        // Returns the update count. The statement is closed when the update ends or throws.
        try (Statement stmt = con.createStatement ()) {

            //
            // Perform the update statement
            //
            return (stmt.executeUpdate (query));
	}
        catch(Exception e) {

            System.out.println (e.toString ());
            throw e;
	}
    }

    /**
     * close a database connection
     */
    public void close (Connection con) throws Exception {

        // A null connection raises NullPointerException, which is printed and rethrown like any
        // other error.
        try {

            // Close the connection
            con.close ();
        }
        catch(Exception e) {

            System.out.println (e.toString ());
            throw e;
        }
    }
}
