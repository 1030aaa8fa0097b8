/*
 * Marks a pending dads_archive row in the OPUS database with its response and disk date. All the
 * work happens in the constructor: it connects using the OPUS server and name from the
 * resource-file object and runs updateFields once. updateFields always closes the connection in
 * its finally block, so each instance performs a single update and can't be reused. Errors surface
 * as an InvalidValueException carrying a generic message.
 */
package EVNETIX;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Class to update the database relation: dads_archive
 */

public class DadsArchiveRelation extends IngRspDbInteractor {

    private Connection con;
    private String databaseName;

    /**
     * relation updated
     */
    private static final String DADS_ARCHIVE_RELATION = "dads_archive";

    /**
     * Constructor creates the database connection and updates dads_archive
     */
    public DadsArchiveRelation (
        String archiveClass,
        String dataSetName,
        String dataId,
        String response,
        String diskDate,
	IngRspResFileVal resFileObj) 
	throws InvalidValueException {

	String dbType       = resFileObj.getDbType ();
	String dbServer     = resFileObj.getOpusDbServer ();
	String dbName       = resFileObj.getOpusDbName ();

        try {

            // Qualified-name prefix, giving "name..dads_archive" in the update statement.
            databaseName = dbName + "..";
            con = connect (dbType, dbServer, dbName);
            updateFields (archiveClass, dataSetName, dataId, response, diskDate);
        }
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "ERROR updating relation: " + DADS_ARCHIVE_RELATION;
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
        }
    }

    /**
     * Update the response and disk date fields for this dataset name and archive class.
     */
    public void updateFields (String archiveClass, String dataSetName, String dataId, String response, String diskDate)
	throws InvalidValueException {

	// All four bound values are upper-cased. dataId only appears in log messages and takes no part
	// in matching the row.
	String newDataSetName = dataSetName.toUpperCase ();
	String newArchClass  = archiveClass.toUpperCase ();
	String newResponse    = response.toUpperCase ();
	String newDiskDate    = diskDate.toUpperCase ();

	// Only rows still marked PENDING change, so once a row has been answered, a repeat call
	// matches nothing and takes the zero-row branch.
	String updateStatement = "UPDATE " + databaseName + DADS_ARCHIVE_RELATION + " SET " +
		     "response = ?, " +
		     "disk_date = ? " +
		     "WHERE dataset_name = ? AND" +
		     " archclass = ? AND" +
		     " response = 'PENDING'";

        try {

            // execute update statement
            int rowsUpdated;
            PreparedStatement stmt = con.prepareStatement (updateStatement);
            stmt.setString (1, newResponse);
            stmt.setString (2, newDiskDate);
            stmt.setString (3, newDataSetName);
            stmt.setString (4, newArchClass);

	    // Zero updated rows is only logged, not treated as an error. More than one throws, and the
	    // catch below replaces that message with the generic update error.
	    if ((rowsUpdated = stmt.executeUpdate ()) < 1) {

		System.out.println ("Query to update the dads_archive relation is: " + updateStatement);
		System.out.println ("No records updated in dads_archive for dataset: " + newDataSetName +
			" archive class: " + newArchClass + " and data Id: " + dataId); 
	    }
	    else if (rowsUpdated > 1) {

		System.out.println ("query to update the dads_archive relation is: " + updateStatement);
		throw new InvalidValueException ("Multiple dads_archive relation records updated for dataset: "
		    + newDataSetName + " archive class: " + newArchClass + " and data Id: " + dataId); 
	    }
	}
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "Database ERROR updating relation: " + DADS_ARCHIVE_RELATION;
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
	}
        finally {

	    // Runs on success and on failure alike. If closing throws, its exception replaces any
	    // exception already thrown from the try block.
	    try {
		close (con);
	    }
	    catch (Exception e) {

		System.out.println (e.toString ());
		String errorMessage = "ERROR closing DB connecion for: " + DADS_ARCHIVE_RELATION;
		System.out.println (errorMessage);
		throw new InvalidValueException (errorMessage);
	   }
	}
    }
}
