/*
 * Looks up and updates per-dataset rows of archive_data_set_all over one database connection that
 * stays open across calls. A constructor opens the connection, either from an explicit type,
 * server and name or from the archive server and name in a resource-file object. Callers then run
 * readGenerationDate or lookupGenerationDate, and readReceiptTime, and fetch each stored result
 * through getGenerationDate or getReceiptTime. updateDb recomputes a row's size and file count
 * from archive_files. Any failure closes the connection before an InvalidValueException is thrown,
 * so callers need closeConnection only after a run that succeeds.
 */
package EVNETIX;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class to read from and update the database relation: archive_data_set_all
 */

public class ArchiveDataSetAllRelation extends IngRspDbInteractor {

    private Connection con;
    /**
     * Result of the last generation-date lookup. It is reset to null at the start of each lookup,
     * so a failed lookup never leaves an earlier value for getGenerationDate to return.
     */
    private String genDate = null;
    /**
     * Result of the last readReceiptTime call, reset the same way as genDate; its format depends
     * on the mission branch taken there.
     */
    private String receiptTime = null;
    /**
     * Database name with ".." appended, placed before each relation name to form a qualified name
     * such as "mydb..archive_files", the database..table form Sybase and MSSQL accept for the
     * default owner.
     */
    private String databaseName;

    /**
     * relations that data is read from or updated in
     */
    private static final String ARCHIVE_DATA_SET_ALL_RELATION = "archive_data_set_all";
    private static final String ARCHIVE_FILES_RELATION = "archive_files";
    /**
     * assoc_member and assoc_orphan are read only by the HST OMS branch of readReceiptTime, to map
     * an association id to one of its datasets.
     */
    private static final String ASSOC_MEMBER_RELATION = "assoc_member";
    private static final String ASSOC_ORPHAN_RELATION = "assoc_orphan";

    /**
     * Constructor creates and saves the database connection
     */
    public ArchiveDataSetAllRelation (String dbType, String dbServer, String dbName) 
	throws InvalidValueException {

        try {

	    databaseName = dbName + "..";
            con = connect (dbType, dbServer, dbName);
        }
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "ERROR connecting to DB " + dbServer + "." + dbName;
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
        }
    }

    /**
     * Constructor creates and saves the database connection
     */
    public ArchiveDataSetAllRelation (IngRspResFileVal resFileObj) 
	throws InvalidValueException {

	// Uses the archive server and database from the resource file; DadsArchiveRelation reads the
	// OPUS ones instead.
	String dbType       = resFileObj.getDbType ();
	String dbServer     = resFileObj.getArchDbServer ();
	String dbName       = resFileObj.getArchDbName ();

        try {
            databaseName = dbName + "..";
            con = connect (dbType, dbServer, dbName);
        }
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "ERROR connecting to DB " + dbServer + "." + dbName;
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
        }
    }

    /**
     * Read in a unique generation date from the archive_data_set_all relation for this dataset, mission and 
     * archive class
     */
    public void readGenerationDate (String dataSetName, String mission, String archiveClass) throws InvalidValueException {

        try {

	    String newDataSetName = dataSetName.toUpperCase ();
	    String newMission     = mission.toUpperCase ();
	    String newArchClass  = archiveClass.toUpperCase ();

	    // For HST CAL datasets whose name ends in "0", the row is looked up under class ASN
	    // instead; e.g. ("x120", "hst", "cal") queries X120/HST/ASN, while "x121" stays CAL.
	    if (newMission.equals ("HST") &&
		newArchClass.equals ("CAL") &&
		newDataSetName.endsWith ("0")) {

		newArchClass = "ASN";
	    }
            // lookupGenerationDate already closes the connection and throws on its own failures;
            // the catch here wraps that exception again into a second, more generic message.
            lookupGenerationDate (newDataSetName, newMission, newArchClass);
        }
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "ERROR reading " + "archive_data_set_all" + " relation";
            System.out.println (errorMessage);
            throw new InvalidValueException (errorMessage);
        }
    }

    /**
     * Read in a unique generation date from the archive_data_set_all relation for this dataset, mission and 
     * archive class
     */
    public void lookupGenerationDate (String dataSetName, String mission, String archiveClass) throws InvalidValueException {

	// Upper-cases again so that callers can use this method directly without going through
	// readGenerationDate.
	String newDataSetName = dataSetName.toUpperCase ();
	String newMission     = mission.toUpperCase ();
	String newArchClass  = archiveClass.toUpperCase ();

        // MAX picks the latest generation date when several rows match. With no matching rows the
        // aggregate still returns one row, but its value is null.
        String selectStatement = "SELECT MAX(ads_generation_date) ads_generation_date " +
				 "from " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
				 " WHERE ads_data_set_name = ?" +
				 " AND ads_mission = ?" +
				 " AND ads_archive_class = ?";
        try {

	    // reset to null before querying
	    genDate = null;

	    // execute query
            ResultSet rs = prepare (selectStatement,
                new String[] {newDataSetName, newMission, newArchClass}).executeQuery ();
            if (rs.next ()) {

                genDate = rs.getString ("ads_generation_date");
            }
            rs.getStatement ().close ();

	    // A null here means no matching row. The exception thrown is caught by the catch below and
	    // replaced with the generic database error, so callers only ever see that message.
	    if (genDate == null) {

		throw new InvalidValueException ("Can't find generation date from archive_data_set_all for dataset name: "
						 + newDataSetName + ", mission: " + newMission + ", and archive class: "
						 + newArchClass);
	    }
	}
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "Database ERROR encountered loading data from relation: " +
                                   "archive_data_set_all";
            // Closing on failure means this object can run no more queries after any error.
            closeConnection ();
            throw new InvalidValueException (errorMessage);
	}
    }

    /**
     * Read in a unique data receipt time from the archive_data_set_all relation for this dataset, mission and 
     * archive class
     */
    public void readReceiptTime (String dataSetName, String mission, String archiveClass) throws InvalidValueException {

	String newDataSetName = dataSetName.toUpperCase ();
	String newMission     = mission.toUpperCase ();
	String newArchClass  = archiveClass.toUpperCase ();

	String selectStatement;
	String[] params;
	// For an HST OMS name ending in "0", the name is treated as an association id. The receipt
	// time comes from the lowest-named PROD% member in assoc_member, or from the lowest-named
	// dataset in assoc_orphan for that id.
	if (newMission.equals ("HST") && newArchClass.equals ("OMS") && newDataSetName.endsWith ("0")) {

		selectStatement = " SELECT datepart(yy, max(ads_data_receipt_time)) year, " +
			" datepart(dy, max(ads_data_receipt_time)) doy, " +
			" datepart(hh, max(ads_data_receipt_time)) hour, " +
			" datepart(mi, max(ads_data_receipt_time)) minute, " +
			" datepart(ss, max(ads_data_receipt_time)) second " +
			" FROM " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
			" WHERE ads_mission = ?" +
			"   AND ads_archive_class = ?" +
			"   AND ((ads_data_set_name = (SELECT min(asm_member_name) " +
			"   FROM " + databaseName + ASSOC_MEMBER_RELATION +
			"   WHERE asm_asn_id = ?" +
			"   AND asm_member_type like 'PROD%'))" +
			"   OR (ads_data_set_name = (SELECT min(aso_data_set_name) " +
			"   FROM " + databaseName + ASSOC_ORPHAN_RELATION + 
			"   WHERE aso_asn_id = ?)))";
		// Parameter order follows the placeholders: mission, class, then the association id once
		// for each subquery.
		params = new String[] {newMission, newArchClass, newDataSetName, newDataSetName};
	}
	else if (newMission.equals ("KEPLER")) {

		// Kepler gets the raw maximum receipt time as a string, not the packed digit form built
		// for the other branches.
		selectStatement = " SELECT max(ads_data_receipt_time) ads_date " +
				  " FROM " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
				  " WHERE ads_data_set_name = ?" +
				  "  AND ads_mission = ?" +
				  "   AND ads_archive_class = ?";
		params = new String[] {newDataSetName, newMission, newArchClass};
	}
	else {

		// datepart splits the latest receipt time into year, day of year, hour, minute and second,
		// so they can be packed into one fixed-width digit string below.
		selectStatement = " SELECT datepart(yy, max(ads_data_receipt_time)) year," +
			" datepart(dy, max(ads_data_receipt_time)) doy," +
			" datepart(hh, max(ads_data_receipt_time)) hour," +
			" datepart(mi, max(ads_data_receipt_time)) minute," +
			" datepart(ss, max(ads_data_receipt_time)) second " +
			" FROM " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
			" WHERE ads_data_set_name = ?" +
			"  AND ads_mission = ?" + 
			"   AND ads_archive_class = ?";
		params = new String[] {newDataSetName, newMission, newArchClass};
	}

        try {

	    // reset to null before beginning query
	    receiptTime = null;
            ResultSet rs = prepare (selectStatement, params).executeQuery ();

	    // no loop here, should be only one entry
            if (rs.next ()) {

		// This test must match the branch that built the query, because the column names differ
		// between the Kepler query and the others.
		if (newMission.equals ("KEPLER")) {

	    		receiptTime = rs.getString ("ads_date");
		}
		else {

			String year   = rs.getString ("year");
			String doy    = rs.getString ("doy");
			String hour   = rs.getString ("hour");
			String minute = rs.getString ("minute");
			String second = rs.getString ("second");

			// With no matching rows MAX is null, so every part is null and receiptTime stays null,
			// which leads to the exception below.
			if (year != null && doy != null && hour != null && minute != null && second != null) {
				// Each part is zero-padded to a fixed width and joined as yyyydddhhmmss. For
				// example, year 2009, doy 5, hour 7, minute 3 and second 9 give "2009005070309",
				// 13 digits.
				while (year.length () < 4) {
					year = "0" + year;
				}
				while (doy.length () < 3) {
					doy = "0" + doy;
				}
				while (hour.length () < 2) {
					hour = "0" + hour;
				}
				while (minute.length () < 2) {
					minute = "0" + minute;
				}
				while (second.length () < 2) {
					second = "0" + second;
				}
				receiptTime = year + doy + hour + minute + second;
			}
		}
            }
            rs.getStatement ().close ();

	    if (receiptTime == null) {

		throw new InvalidValueException ("Can't find data receipt time from archive_data_set_all for dataset name: "
						 + newDataSetName + ", mission: " + newMission + ", and archive class: "
						 + newArchClass);
	    }
	}
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "Database ERROR encountered loading data from relation: " +
                                   "archive_data_set_all";
            closeConnection ();
            throw new InvalidValueException (errorMessage);
	}
    }

    /**
     * Update entry for this dataset, mission and archive class in the archive_data_set_all relation 
     * based on entries in the archive_files relation for this dataset, mission, archive class 
     * and generation date
     */
    public void updateDb (String archiveClass, String mission, String generationDate, String dataSetName) throws InvalidValueException {

	String newDataSetName = dataSetName.toUpperCase ();
	String newMission     = mission.toUpperCase ();
	String newArchClass  = archiveClass.toUpperCase ();

        // ads_data_set_size becomes the sum of afi_pre_compress_size, and ads_file_count the
        // number of archive_files rows, for the same dataset, mission, class and generation date.
        // With no such rows SUM yields null while COUNT yields 0.
        String updateStatement = 
	    "UPDATE " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
            " SET ads_data_set_size = (SELECT SUM(afi_pre_compress_size) FROM " + databaseName + ARCHIVE_FILES_RELATION +
                  " WHERE afi_data_set_name = ? AND " +
                  "afi_mission = ? AND afi_archive_class = ?" +
                  " AND afi_generation_date = ?)," +
            " ads_file_count = (SELECT COUNT(*) FROM " + ARCHIVE_FILES_RELATION + 
                  " WHERE afi_data_set_name = ? AND " +
                  "afi_mission = ? AND afi_archive_class = ?" +
                  " AND afi_generation_date = ?)" +
            " WHERE ads_data_set_name = ? AND " +
            "ads_mission = ? AND ads_archive_class = ?" +
            " AND ads_generation_date = ?";

        try {

            // execute update statement
            int rowsUpdated;
            // The four-value key is bound three times, once for each group of placeholders, in
            // statement order. generationDate is bound as given, without upper-casing.
            PreparedStatement stmt = prepare (updateStatement, new String[] {
                    newDataSetName, newMission, newArchClass, generationDate,
                    newDataSetName, newMission, newArchClass, generationDate,
                    newDataSetName, newMission, newArchClass, generationDate});
            // Exactly one row must match the key. Zero rows (no row for that generation date) or
            // several rows both throw, and the catch below turns that into the generic update
            // error after closing the connection.
            if ((rowsUpdated = stmt.executeUpdate ()) != 1) {

                throw new InvalidValueException (rowsUpdated + " rows updated in " +
                    ARCHIVE_DATA_SET_ALL_RELATION + ". Should have updated 1 row");
            }
            stmt.close ();
	}
        catch (Exception e) {

            System.out.println (e.toString ());
            String errorMessage = "Database ERROR encountered updating relation: " +
                                   ARCHIVE_DATA_SET_ALL_RELATION;
            closeConnection ();
            throw new InvalidValueException (errorMessage);
	}
    }
    /**
     * Prepare a statement on the saved connection and bind its string parameters in order
     */
    private PreparedStatement prepare (String statement, String[] values) throws SQLException {

        // The caller closes the statement; after a failure the connection is closed, which
        // releases it.
        PreparedStatement stmt = con.prepareStatement (statement);
        for (int i = 0; i < values.length; i++) {
            stmt.setString (i + 1, values[i]);
        }
        return stmt;
    }

    /**
     * Get the generation date read by the last lookup
     */
    public String getGenerationDate () {

	// Meaningful only after a successful generation-date lookup; it is null before any lookup or
	// after a failed one.
	return genDate;
    }

    /**
     * Get the data receipt time read by the last lookup
     */
    public String getReceiptTime () {

	// Meaningful only after a successful readReceiptTime; it is null before any call or after a
	// failed one.
	return receiptTime;
    }

    /**
     * Close the database connection
     */
    public void closeConnection () throws InvalidValueException {

	try {
		// Called by callers at the end of a run and by every failure path above. A failure to
		// close is itself reported as an InvalidValueException.
		close (con);
	}
	catch (Exception e) {

		System.out.println (e.toString ());
		String errorMessage = "ERROR closing DB connecion for: " + ARCHIVE_DATA_SET_ALL_RELATION;
		System.out.println (errorMessage);
		throw new InvalidValueException (errorMessage);
	}
    }
}
