package EVNETIX;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

/**
 *  Holds the contents of the valid_extensions relation, keyed by data id.
 *
 */

public class ValidExtensionsRelation extends IngRspDbInteractor
{    
    // ---- Class Variables ----
    private Connection con;             // db connection object
    private String databaseName;        // name of database

    // ---- Class Members ----
    private HashMap validExtensionsInfoContainer;
    
    // ---- Static Class Members ----
    private static final String VALID_EXTENSIONS_RELATION = "valid_extensions";
    
    
    /**
     *  Class Constructor
     *
     */
    public ValidExtensionsRelation(String dbType, String dbServer, String dbName)
        throws InvalidValueException
    {
        try
        {
            // The query prepends this string directly to the relation name, so "db" produces
            // "db..valid_extensions".
            databaseName = dbName + "..";
            con = connect(dbType, dbServer, dbName);  // open DB connection
            // This must run before storeAdditionalExtensions, which needs the container that
            // readDbInfo creates.
            readDbInfo();
            storeAdditionalExtensions();
        }
        catch( Exception e)          // catch any exceptions
        {
            System.out.println(e.toString());
            String errMsg = "ERROR reading valid_extensions relation";
            System.out.println(errMsg);
            // Any failure becomes an InvalidValueException, and the original cause is only
            // printed.
            throw new InvalidValueException(errMsg);
        }  
    }

    /**
     *      Function to read relation contents from the database.
     */
    public void readDbInfo()
        throws InvalidValueException
    {                   
        // The container is replaced on every call, so calling this again drops the ASN entries
        // added by storeAdditionalExtensions.
        validExtensionsInfoContainer = new HashMap();
        // Only rows with type 'R' or 'O' are loaded, so a data id with no such rows is later
        // reported as not found.
        String query = "SELECT vae_data_id,vae_extension from " + databaseName + 
            VALID_EXTENSIONS_RELATION +
            " WHERE vae_valid_type = 'R' OR vae_valid_type = 'O'";   

        ResultSet rs;
                                    
        try
        {                   
            rs = select(con,query);
                      
            while(rs.next())
            {       
                // prepare data to be added to object
                String data_id = rs.getString("vae_data_id");
                String ext = rs.getString("vae_extension");
                // search for data_id in container, if not there, create new object
                if (validExtensionsInfoContainer.containsKey(data_id) == false) {
                    ValidExtensionsInfo validExtensionsInfoObj = new ValidExtensionsInfo(data_id);
                    validExtensionsInfoObj.addExtension(ext);
                    addValidExtensionsInfoObj(validExtensionsInfoObj);
                } else {
                    // get objectRef from container for existing data id 
                    ValidExtensionsInfo obj = getValidExtensionsInfoObj(data_id);
                    // add the extension to the extension list
                    obj.addExtension(ext);
                }
                
            }
        }
        catch( Exception e)                 // catch any exceptions
        {
            System.out.println(e.toString());
            String errMsg = "Database " + "ERROR encountered loading data from relation: "
                + VALID_EXTENSIONS_RELATION;
            throw new InvalidValueException(errMsg);
        }
        finally
        {
            try
            {
                // The connection is closed after every read, whether or not it succeeded, so a
                // second call reuses the closed connection.
                close(con);                                         // close DB connection
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
                String errMsg = "ERROR closing DB connecion for: " + VALID_EXTENSIONS_RELATION;
                System.out.println(errMsg);
                // An exception thrown here replaces any exception already thrown by the read.
                throw new InvalidValueException(errMsg);
            }
        }
    }

    /**
     *      Method to add ValidExtensionsInfo object ref to container.
     */
    public void addValidExtensionsInfoObj(ValidExtensionsInfo objRef)
    {
        // add the object ref this data_id as key to the container
        validExtensionsInfoContainer.put(objRef.getDataId(), objRef);
    }

    /**
     *      Function to look up objRef in hash table for given dataId as key.
     */
    public ValidExtensionsInfo getValidExtensionsInfoObj(String dataId)
    {
        // do look up in container
        return (ValidExtensionsInfo)validExtensionsInfoContainer.get(dataId);
    }

    /**
     *      Checks whether the extension is valid for the given data id.
     */
    public boolean isExtensionValid(String dataId, String extension)
        throws InvalidValueException
    {
        boolean result = false;
        ValidExtensionsInfo validExtensionsInfoObj;

        // do look up in container
        validExtensionsInfoObj = getValidExtensionsInfoObj(dataId);

        // if obj not null then do lookup in extensions list for extension
        if (validExtensionsInfoObj == null) {
            System.out.println("Data Id: " + dataId + " not found in " + 
                   VALID_EXTENSIONS_RELATION + " relation");
            // An unknown data id throws instead of returning false, and the detail is only
            // printed.
            throw new InvalidValueException("");
        } else {
            Iterator iter = validExtensionsInfoObj.getExtensionsIterator();
            String ext;
            while (iter.hasNext())
            {
                ext = (String)iter.next();
                // "*" accepts any extension. Only the argument is upper-cased, so stored
                // extensions match only in upper case. A null extension throws unless a "*" entry
                // is reached first.
                if (ext.equals("*") || ext.equals(extension.toUpperCase())) {
                    result = true;
                    break;
                }
            }
        }       
        return result;
    }


    /**
     *      Function to add the ASN extension as valid for the "aca", "coa",
     *      "nas", "sas" and "w3a" data ids, in lower and capitalised form.
     */
    private void storeAdditionalExtensions()
    {
        // Data id lookups are case-sensitive, so each id is listed in both lower and capitalised
        // form.
        String dataIdList[] = {"aca", "Aca", "coa", "Coa", "nas", "Nas", "sas", "Sas", "w3a", "W3a"};
        for (int listIndex=0; listIndex < dataIdList.length; listIndex++) {
            String dataId = dataIdList[listIndex];
            if (validExtensionsInfoContainer.containsKey(dataId) == false) {
                ValidExtensionsInfo validExtensionsInfoObj = new ValidExtensionsInfo(dataId);
                validExtensionsInfoObj.addExtension("ASN");
                addValidExtensionsInfoObj(validExtensionsInfoObj);
            } else {
                // get objectRef from container for existing data id 
                ValidExtensionsInfo obj = getValidExtensionsInfoObj(dataId);
                // add the extension to the extension list
                obj.addExtension("ASN");
            }
        }
    }

    /**
     *      Method to display all entries in the container
     */
    public void printContainerContents()
    {
        String dataId;
        Iterator iter = validExtensionsInfoContainer.keySet().iterator();
        System.out.println("--- Valid Extensions Info Container Contents ---\n");
        while (iter.hasNext())
        {
            dataId = (String)iter.next();
            getValidExtensionsInfoObj(dataId).printContents();
        }
    }

}
