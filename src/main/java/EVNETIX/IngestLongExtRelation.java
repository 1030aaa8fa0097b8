package EVNETIX;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 * IngestLongExtRelation is a database interactor for
 * ingest_long_ext table.
 * 
 */

public class IngestLongExtRelation extends IngRspDbInteractor {

   private Connection con;
   private String databaseName;
   /**
    * Keyed by mission followed directly by long extension, and filled by readDbInfo.
    */
   private HashMap ingestLongExtInfoContainer;

   private static final String INGEST_LONG_EXT_RELATION = "ingest_long_ext";

   /**
    * Constructor for the IngestLongExtRelation class.
    * 
    * @throws a InvalidValueException if there is a data integrity problem.
    */
    public IngestLongExtRelation(String dbType, String dbServer,
				   String dbName)
	throws InvalidValueException {
	String errorMsg;
	try {
	    // Table names then read as <dbName>..ingest_long_ext, a database-qualified name with the
	    // owner part left empty.
	    databaseName = dbName + "..";
            con = connect(dbType,dbServer,dbName);

            // readDbInfo closes the connection in its finally block, whether loading succeeds or
            // fails.
            readDbInfo();
        } 
	catch (Exception e) {
            System.out.println(e.toString());
	    errorMsg = "ERROR reading " + INGEST_LONG_EXT_RELATION + " relation";
            System.out.println(errorMsg);
            throw new InvalidValueException(errorMsg);
        } 
    }

    /**
     * Populate IngestLongExtInfo from the Database and add it to the 
     * IngestLongExtInfo container.
     *
     * IngestLongExt objects contain Ingest Long Extension information for a
     * particular mission and extension.
     *
     */
    public void readDbInfo() throws InvalidValueException {
        // A fresh container is made on each call, so rows from an earlier load are dropped.
        ingestLongExtInfoContainer = new HashMap();
        String errorMsg;
        // Every row is loaded, for all missions, with no filter.
        String query = "SELECT ile_mission,ile_long_ext,ile_file_extension from " + 
	    databaseName + INGEST_LONG_EXT_RELATION;
        try {
            ResultSet rs = select(con,query);
            String missionStr;
            String longExtStr;
            String shortExtStr;
            while (rs.next()) {
                missionStr = rs.getString("ile_mission");
                longExtStr = rs.getString("ile_long_ext");
                shortExtStr = rs.getString("ile_file_extension");

                IngestLongExtInfo ingestLongExtInfoObj = 
                    new IngestLongExtInfo(missionStr,longExtStr,shortExtStr);
                this.addIngestLongExtInfoObj(ingestLongExtInfoObj);
            }
        }
        catch (Exception e) {
            System.out.println(e.toString());
	    errorMsg = "Database ERROR encountered loading data from relation: " + 
		INGEST_LONG_EXT_RELATION;
            // Rows added before a failure stay in the container.
            throw new InvalidValueException(errorMsg);
        }
        finally {
            // Close the Database Connection.
            try {
                // An exception from close replaces any exception already thrown in the try.
                close(con);
            }
            catch (Exception e) {
                System.out.println(e.toString());
		errorMsg = "ERROR closing DB connecion for: " + INGEST_LONG_EXT_RELATION;
                System.out.println(errorMsg);
                throw new InvalidValueException(errorMsg);
            }
        }
    }

    /**
     * Add IngestLongExtInfo object to the Ingest Long Extension Info Container.
     *
     * @param ingestLongExtInfoObj IngestLongExtInfo object to add.
     */
    public void addIngestLongExtInfoObj(IngestLongExtInfo ingestLongExtInfoObj)
    {
        // The key joins mission and long extension with no separator: AB with CD gives ABCD, the
        // same as A with BCD. A later row with an equal key replaces the earlier one. Lookups
        // through getIngestLongExtInfoObj must build the key the same way.
        ingestLongExtInfoContainer.put(ingestLongExtInfoObj.getMission() + 
            ingestLongExtInfoObj.getLongExt(),ingestLongExtInfoObj);
    }

    /**
     * Get a IngestLongExtInfo object from the Ingest Long Extension Info Container for the
     * passed in mission and longExt. If the element does not exist, the 
     * returned object will be null.
     *
     * @param hashMapKey mission and longExt, the key to the desired IngestLongExtInfo object.
     */
    public IngestLongExtInfo getIngestLongExtInfoObj(String hashMapKey)
    {
        return (IngestLongExtInfo)ingestLongExtInfoContainer.get(hashMapKey);
    }

    /**
     * Print contents of each of the IngestLongExtInfoObj's in the IngestLongExtInfo Container.
     */
    public void printContainerContents()
    {
        // Entries print in HashMap order, not table order.
        Iterator i = ingestLongExtInfoContainer.keySet().iterator();
        System.out.println("--- Ingest Long Extension Info Container Contents ---\n");
        while (i.hasNext())
        {
            getIngestLongExtInfoObj((String)i.next()).printMemberValues();
        }
    }
}
