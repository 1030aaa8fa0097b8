package EVNETIX;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class to read the database archive_class_map relation
 */

public class ArchiveClassMapRelation extends IngRspDbInteractor {

    /**
     * Opened in the constructor and closed at the end of readDbInfo whether the read succeeds or
     * fails. After construction only the map holds data.
     */
    private Connection con;
    private String databaseName;
    /**
     * Maps data id to ArchiveClassMapInfo and is filled only by readDbInfo.
     */
    private HashMap archClassMapInfoContainer;

    /**
     * The archive_class_map relation
     */
    private static final String ARCHIVE_CLASS_MAP_RELATION = "archive_class_map";

    /**
     * Constructor performs multiple database operations. 
     * Creates connection, reads all archive and association class values keyed by data id.
     * Closes the database connection.
     *
     * @param dbType type of database used
     * @param dbServer server where database instance resides
     * @param dbName name of database instance
     */
    public ArchiveClassMapRelation (String dbType, String dbServer, String dbName) 
	throws InvalidValueException {

	System.out.println("DB:" + dbServer + " " + dbName + " " + dbType);
	try {

            // The ".." suffix forms database..table names, leaving the table owner to the server
            // default.
            databaseName = dbName + "..";
            con = connect (dbType, dbServer, dbName);
            readDbInfo ();
	}
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "ERROR reading " + "archive_class_map" + " relation";
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
        } 
    }

    /**
     * Read in archive_class_map data
     */
    public void readDbInfo () throws InvalidValueException {

	// initialize container prior to loading
	archClassMapInfoContainer = new HashMap ();

        String selectStatement = "SELECT acm_data_id,acm_archive_class,acm_asn_class " +
                                 "from " + databaseName + ARCHIVE_CLASS_MAP_RELATION;
        try {
            ResultSet rs = select (con, selectStatement);
            // A row whose data id was already seen replaces the earlier entry, so the last row
            // returned wins for that id.
            while (rs.next ()) {

                String dataId        = rs.getString ("acm_data_id");
                String archiveClass  = rs.getString ("acm_archive_class");
                String asnClass      = rs.getString ("acm_asn_class");

		addArchClassMapInfoObj (new ArchiveClassMapInfo (dataId, archiveClass, asnClass));
            }
	}
        catch (Exception e) {

            System.out.println (e.toString ());
            throw new InvalidValueException ("Database ERROR encountered loading data from relation: " +
                                              "archive_class_map");
	}
        finally {

	    try {
		// Runs after both success and failure. An error while closing throws its own exception,
		// which replaces any exception from the read.
		close (con);
	    }
	    catch (Exception e) {

		System.out.println (e.toString ());
		String errorMessage = "ERROR closing DB connecion for: archive_class_map";
		System.out.println (errorMessage);
		throw new InvalidValueException (errorMessage);
           }
	}
    }

    /**
     * Store info from database archive_class_map relation into a container.
     */
    public void addArchClassMapInfoObj (ArchiveClassMapInfo archClassInfoObj) {

        archClassMapInfoContainer.put (archClassInfoObj.getDataId (), archClassInfoObj);
    }
    
    /**
     * Get the archive class map info object for this database relation: archive_class_map.
     */
    public ArchiveClassMapInfo getArchClassMapInfoObj (String dataId) {

        // Returns null when no row had this data id.
        return (ArchiveClassMapInfo)archClassMapInfoContainer.get (dataId);
    }

   /**
    * Print the contents of the container storing info from the archive_class_map relation
    */
    public void printContainerContents () {

        Iterator iter = archClassMapInfoContainer.keySet ().iterator ();
        System.out.println ("--- Archive Class Map Info Container Contents ---\n");
        while (iter.hasNext ()) {

            getArchClassMapInfoObj ((String)iter.next ()).printMemberValues ();
        }
    }     
}
