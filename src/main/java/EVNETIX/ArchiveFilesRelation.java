package EVNETIX;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Class to update the database relation: archive_files
 */

public class ArchiveFilesRelation extends IngRspDbInteractor {

    /**
     * Kept open across calls. Any failed delete or insert closes it.
     */
    private Connection con;
    private String databaseName;

    /**
     * relation updated
     */
    private static final String ARCHIVE_FILES_RELATION = "archive_files";

    /**
     * Constructor creates and saves the database connection
     */
    public ArchiveFilesRelation (IngRspResFileVal resFileObj) 
	throws InvalidValueException {

	String dbType       = resFileObj.getDbType ();
	String dbServer     = resFileObj.getArchDbServer ();
	String dbName       = resFileObj.getArchDbName ();

        try {

	    // The ".." suffix forms database..table names, leaving the table owner to the server
	    // default.
	    databaseName = dbName + "..";
            con = connect (dbType, dbServer, dbName);
        }
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "ERROR updating relation: " + ARCHIVE_FILES_RELATION;
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
        }
    }

    /**
     * Constructor creates and saves the database connection
     */
    public ArchiveFilesRelation (String dbType, String dbServer, String dbName) 
	throws InvalidValueException {

        try {

	    databaseName = dbName + "..";
            con = connect (dbType, dbServer, dbName);
        }
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "ERROR updating relation: " + ARCHIVE_FILES_RELATION;
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
        }
    }

    /**
     * Delete records from the archive_files relation for the dataset.
     * We only delete those that are virtual (i.e. fake).
     */
    public void deleteRecords (String archiveClass, String mission, String generationDate, String dataSetName)
	throws InvalidValueException {

	String newDataSetName = dataSetName.toUpperCase ();
	String newMission     = mission.toUpperCase ();
	String newArchClass  = archiveClass.toUpperCase ();

	// Deleting no rows is not an error. generationDate is matched as given, while the other three
	// keys are upper-cased.
	String deleteStatement = "DELETE " + databaseName + ARCHIVE_FILES_RELATION +
			" WHERE afi_data_set_name = ? AND " +
			"afi_mission = ? " +
			"AND afi_archive_class = ? " +
			"AND afi_generation_date = ? " +
			"AND afi_virtual = 'Y'";

	try {

	    // execute delete statement
	    PreparedStatement stmt = prepare (deleteStatement,
		new String[] {newDataSetName, newMission, newArchClass, generationDate});
	    stmt.executeUpdate ();
	    stmt.close ();

	}
	catch (Exception e) {

	    System.out.println (e.toString ());
	    String errorMessage = "Database ERROR deleting records from relation: " +
				   ARCHIVE_FILES_RELATION;
	    System.out.println (errorMessage);
	    closeConnection ();
	    throw new InvalidValueException (errorMessage);
	}
    }

    /**
     * Insert a record for a virtual file into the archive_files relation for the dataset.
     * The file name is converted to lower-case before inserting the record.
     * The file format is FITS, virtual is flagged with 'Y'.
     *
     * @param dataSetName name of the dataset
     * @param mission name of the mission
     * @param generationDate date the dataset was generated
     * @param archiveClass name of archive class for dataset
     * @param fileExtension extension of file
     * @param fileName name of file
     * @param fileSize size of file
     */
    public void insertRecords (String dataSetName, String archiveClass, String generationDate,
			       String mission, String fileExtension,
			       String fileName, float fileSize)
	throws InvalidValueException {

	String newDataSetName = dataSetName.toUpperCase ();
	String newMission     = mission.toUpperCase ();
	String newArchClass  = archiveClass.toUpperCase ();
	String newFileExtension = fileExtension.toUpperCase ();

	// Values are positional, so their order must match the archive_files column order. fileSize is
	// written as Java float text: 1500.0f gives "1500.0", while 12345678f gives "1.2345678E7".
	String insertStatement = "INSERT " + databaseName + ARCHIVE_FILES_RELATION + " VALUES(" +
				 "?, ?, ?, ?, ?, ?, 'FITS'," + fileSize +
				 ", 0.0,0,'N/A','Y')";

	try {

	    System.out.println ("query to insert record for virtual file: " + insertStatement); 
	    // The file name is lower-cased while dataset, mission, class and extension are upper-cased.
	    // generationDate is bound as given.
	    PreparedStatement stmt = prepare (insertStatement, new String[] {newDataSetName, newMission, generationDate,
		newArchClass, newFileExtension, fileName.toLowerCase ()});
	    stmt.executeUpdate ();
	    stmt.close ();
	}
	catch (Exception e) {

	    System.out.println (e.toString ());
	    String errorMessage = "Database ERROR inserting records into relation: " +
				   ARCHIVE_FILES_RELATION;
	    System.out.println (errorMessage);
	    closeConnection ();
	    throw new InvalidValueException (errorMessage);
	}
    }

    /**
     * Prepare a statement on the saved connection and bind its string parameters in order
     */
    private PreparedStatement prepare (String statement, String[] values) throws SQLException {

        PreparedStatement stmt = con.prepareStatement (statement);
        // JDBC parameters are 1-based, hence i + 1.
        for (int i = 0; i < values.length; i++) {
            stmt.setString (i + 1, values[i]);
        }
        return stmt;
    }

    /**
     * Close the database connection
     */
    public void closeConnection () throws InvalidValueException {

	try {
		// Also called from the catch blocks after a failure. A close failure there replaces the
		// original exception.
		close (con);
	}
	catch (Exception e) {

		System.out.println (e.toString ());
		String errorMessage = "ERROR closing DB connecion for: " + ARCHIVE_FILES_RELATION;
		System.out.println (errorMessage);
		throw new InvalidValueException (errorMessage);
	}
    }
}
