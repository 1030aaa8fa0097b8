/*
 * Looks up the storage path of one data set in the ingest_data_set_info table. The constructor
 * opens a connection and at once calls selectPathName, which builds the query from the mission,
 * archive class, data set name and generation date. It keeps the path from the first matching row
 * and closes the connection in its finally block, whether or not the lookup worked. Any failure
 * reaches the caller as an InvalidValueException.
 */
package EVNETIX;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * IngestDataSetInfoRelation is a database interactor for
 * ingest_data_set_info table.
 * 
 */

public class IngestDataSetInfoRelation extends IngRspDbInteractor {

    private Connection con;
    private String databaseName;
    private String pathName;

    private static final String INGEST_DATA_SET_INFO_RELATION = "ingest_data_set_info";

    /**
     * Constructor for the IngestDataSetInfoRelation class.
     * 
     * @throws a InvalidValueException if there is a data integrity problem.
     */
    public IngestDataSetInfoRelation(String dbType, String dbServer,
				   String dbName, String generationDate,
				   String archiveClass, String dataSetName,
				   String mission)
	throws InvalidValueException {
	String errorMsg;
	try {
	    // The ".." suffix makes the query name the table as dbName..ingest_data_set_info.
	    databaseName = dbName + "..";
	    con = connect(dbType,dbServer,dbName);

	    selectPathName(generationDate, archiveClass, dataSetName, mission);
	}
	catch (Exception e) {
	    System.out.println(e.toString());
	    errorMsg = "ERROR getting data from relation: " +
		INGEST_DATA_SET_INFO_RELATION;
	    System.out.println(errorMsg);
	    throw new InvalidValueException(errorMsg);
	}
    }


    /**
     * Populate the file related information from the Database.
     *
     */
    public void selectPathName(String generationDate, String archiveClass, String dataSetName, 
			       String mission)
	throws InvalidValueException {
	String errorMsg;
	// Name, mission and archive class are upper-cased before matching, but the generation date is
	// used exactly as given. Every value passes through escapeSql.
	String query = "SELECT ids_path_name FROM " + databaseName +
	    INGEST_DATA_SET_INFO_RELATION +
	    " WHERE ids_data_set_name = '" + escapeSql(dataSetName.toUpperCase()) +
	    "' AND ids_mission = '" + escapeSql(mission.toUpperCase()) +
	    "' AND ids_archive_class = '" + escapeSql(archiveClass.toUpperCase()) +
	    "' AND ids_generation_date = '" + escapeSql(generationDate) + "'";

	try {

	    System.out.println("query:" + query);

	    ResultSet rs = select(con,query);

	    // Only the first matching row is read. With no row, the exception thrown here is caught
	    // below and replaced by the general database error message.
	    if(rs.next())
	    {
		pathName=rs.getString("ids_path_name");
		// The path always ends with '/', so "/data/x" becomes "/data/x/".
		if (pathName.endsWith("/") == false)
		{
		    pathName += "/";
		}
	    }
	    else
		throw new InvalidValueException("Error getting ids_path_name value from the "+
						INGEST_DATA_SET_INFO_RELATION +
						" relation");
	}
	catch (Exception e) {
	    System.out.println(e.toString());
	    errorMsg = "Database ERROR encountered loading data from relation: " +
		INGEST_DATA_SET_INFO_RELATION;
	    throw new InvalidValueException(errorMsg);
	}
	finally {
	    // Close the Database Connection.
	    try {
		// A failure to close throws and replaces any exception already in flight.
		close(con);
	    }
	    catch (Exception e) {
		System.out.println(e.toString());
		errorMsg = "ERROR closing DB connecion for: " +
		    INGEST_DATA_SET_INFO_RELATION;
		System.out.println(errorMsg);
		throw new InvalidValueException(errorMsg);
	    }
	}
    }


    /**
     * Double single quotes so a value stays inside its SQL string literal.
     */
    private static String escapeSql(String value)
    {
	// A null value stays null; for example, "O'Brien" becomes "O''Brien".
	return value == null ? null : value.replace("'", "''");
    }


    /**
     * Get pathName
     *
     * @return String.
     */
    public String getPathName()
    {
	return pathName;
    }
}
