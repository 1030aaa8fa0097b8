/*
 * Reads and deletes the request_members rows matching one request name and data Id, over a single
 * connection opened in the constructor. readDbInfo fills the member list that IngestResponse and
 * InteractiveIngestResponse walk. getFirstMember supplies the member used to look up the
 * generation date. deleteDbInfo's row count is checked against getNumberOfMembers. The caller owns
 * the connection and must call closeConnection, but readDbInfo and deleteDbInfo close it
 * themselves before throwing on a database error. Both queries pass their values through quote
 * before placing them inside SQL string literals.
 */
package EVNETIX;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.ListIterator;

public class RequestMembersRelation extends IngRspDbInteractor {

    private Connection con;
    private String databaseName;

    private ArrayList members;

    private static final String REQUEST_MEMBERS_RELATION = "request_members";

/*************************************************************************
 *
 * Connect to the database holding the request_members relation.  The
 * members read from the relation are stored in an ArrayList.
 *
 *************************************************************************/
    public RequestMembersRelation(String dbType,
                                  String server,
                                  String dbName)
                                     throws InvalidValueException {

        System.out.println("RequestMembersRelation:"+dbType+","+server+","+dbName);
        try {
            // The trailing ".." joins the database and relation names in the queries, so
            // "opusdev1" gives "opusdev1..request_members".
            databaseName = dbName+"..";
            members = new ArrayList();
            con = connect(dbType, server, dbName);
        } catch(Exception catchExcept) {
            System.out.println(catchExcept.toString());
            String errMsg = "ERROR connecting to " + REQUEST_MEMBERS_RELATION + " relation";
            System.out.println(errMsg);
            throw new InvalidValueException(errMsg);
        }
    }

    // double any single quotes so a value stays inside its SQL literal
    private static String quote(String value) {
        // For example, O'Neil becomes O''Neil; a null value stays null and is then concatenated as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

/*************************************************************************
 *
 * Read the member names for the request and data Id.
 *
 *************************************************************************/
    public void readDbInfo(String requestName, String dataId)
                              throws InvalidValueException {
        // The request name is matched against rqm_group_name, so every row of the group for this
        // data Id is read.
        String query =
                "SELECT rqm_member_name from " +
                 databaseName +
                 REQUEST_MEMBERS_RELATION +
		" WHERE rqm_data_id = "+ "'" + quote(dataId)+ "' AND " +
		"rqm_group_name = "+ "'" +
                quote(requestName)+ "'";

	 System.out.println("Query is " + query);

        try {
            ResultSet result = select(con, query);
            while(result.next()) {
                addMember(result.getString("rqm_member_name"));
            }
            // The statement is reached through the result set so it is released once all rows have
            // been read.
            result.getStatement().close();
            // if no member rows were found, the request name is
            // retained as the only member
            if (members.isEmpty()) { 
                // For example, request "abc" with no matching rows leaves members as ["abc"], so
                // getNumberOfMembers returns 1 and the caller's zero-deleted check does not raise
                // an error.
                addMember(requestName);
            }
        } catch(Exception catchExcept) {
            System.out.println(catchExcept.toString());
            String errMsg = "Database ERROR encountered loading data from relation: " +
                            REQUEST_MEMBERS_RELATION;
            System.out.println(errMsg);
            // The connection is closed here so a caller that catches the exception holds no open
            // connection.
            closeConnection();
            throw new InvalidValueException(errMsg);
        }

    }

/*************************************************************************
 *
 * Delete the rows for the request and data Id; returns the number of
 * rows deleted.
 *
 *************************************************************************/
    public int deleteDbInfo(String requestName, String dataId)
                              throws InvalidValueException {
        int status = 0;

        String query =
                "DELETE " +
                databaseName +
                REQUEST_MEMBERS_RELATION +
		" WHERE rqm_data_id = "+ "'" + quote(dataId)+ "' AND " +
		"rqm_group_name = "+ "'" +
                quote(requestName)+ "'";

	 System.out.println("Query is " + query);

        try {
            // The returned count reaches IngestResponse, which treats zero as an error only when
            // more than one member was read.
            status = update(con, query);
        } catch(Exception catchExcept) {
            System.out.println(catchExcept.toString());
            String errMsg = "Database ERROR deleting data from relation: " +
                            REQUEST_MEMBERS_RELATION;
            System.out.println(errMsg);
            closeConnection();
            throw new InvalidValueException(errMsg);
        }
        return(status);
    }

    public void addMember(String member) {
        members.add(member);
    }

    /**
     * Returns null only while the list is empty, which means readDbInfo has not yet completed
     * successfully.
     */
    public String getFirstMember() {
        String member = null;
        if (!members.isEmpty())
            member = (String)members.get(0);
        return(member);
    }

    /**
     * The iterator is over the stored list itself, so removing through it changes the members
     * later reads see.
     */
    public ListIterator getMembersIterator() {
        return(members.listIterator());
    }

    public int getNumberOfMembers() {
        return(members.size());
    }

    public void closeConnection() throws InvalidValueException {
        try {
            // Any close failure is rethrown as InvalidValueException, so callers handle a single
            // exception type.
            close(con);
        } catch(Exception catchExcept) {
            System.out.println(catchExcept.toString());
            String errMsg = "ERROR closing DB connecion for: " +
                            REQUEST_MEMBERS_RELATION;
            System.out.println(errMsg);
            throw new InvalidValueException(errMsg);
        }
    }
    
 /*************************************************************************
 * Print the stored members
 *************************************************************************/
    public void printMembers(){
	System.out.println("--- Archive Request Members ---");
	// This local iterator hides the members field for the rest of the method.
	ListIterator members = getMembersIterator();
	while (members.hasNext()) {
		String member = (String)members.next();
		System.out.println("Member is: " + member);
	}
    }
    
}
