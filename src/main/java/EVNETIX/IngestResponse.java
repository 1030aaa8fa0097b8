package EVNETIX;

import java.io.File;
import java.util.Iterator;

/*************************************************************************
 *
 * Top level class that is run when an archive request for a dataset
 * (main FITS file and all its virtual files) is completed.  The data set
 * Id is passed in to identify the type of data set that was archived,
 * and the Resource File supplies the configuration for it.  For
 * successful HST requests with virtual files, it updates the
 * archive_files and archive_data_set_all relations.  For HST requests,
 * and for KEPLER requests with the update opus flag set, it updates the
 * dads_archive relation.  Finally it deletes the row(s) from the
 * request_members relation.
 *
 *************************************************************************/
public class IngestResponse {

    // trigger keyword names for successful and failed archive requests
    final static String ARCHIVE_SUCCESS_TRIGGER = "OSF_TRIGGER1";
    /**
     * Neither trigger name is read in this program.
     */
    final static String ARCHIVE_ERROR_TRIGGER =   "OSF_TRIGGER2";

    // stores all of the values read from the Resource File
    private static IngRspResFileVal resFileValues;

    // for retrieval of the archive_class_map relation info
    private static ArchiveClassMapRelation archClassMapRel;

    // for retrieval of the valid_extensions relation info
    private static ValidExtensionsRelation validExtensionsRel;

    // for retrieval of the ingest_long_extensions relation info
    private static IngestLongExtRelation ingestLongExtRel;

/*************************************************************************
 *
 * Read in the Resource File information and set up shared connections
 * used to access the OPUS and DADS/ARCHIVE relations that will need
 * to be accessed for each data set ingest.
 *
 * @param  resFileName - name (with path) of the application Resource
 *                        File with all the needed configuration info
 *
 *************************************************************************/
    private static void initializeProcess(String resFileName) {
        // All four are cleared first, so a relation whose resource file flag is false stays null
        // rather than keeping an earlier value.
        resFileValues = null;
        archClassMapRel = null;
        validExtensionsRel = null;
        ingestLongExtRel = null;
 
        // read and store the resource file info and create an 
        // ArchiveClassMapRelation, ValidExtensionsRelation if the virtual 
        // files exist flag is true, and IngestLongExtRelation if the 
        // translate long extensions flag is true, so the relations are open, 
        // for the duration of the ingest process, to load info
        try {
            System.out.println("----- Start Process Initialization -----");
	    System.out.println("resource"+resFileName);
            // The resource file must be read before anything else, because the two flags checked
            // below come from it.
            resFileValues = new IngRspResFileVal(resFileName);
	    // This relation takes its connection settings from the DB_TYPE, OPUS_SERVER and OPUS_DB
	    // environment variables, not from the resource file, and it is always created. An unset
	    // variable reaches the constructor as null.
	    archClassMapRel = new ArchiveClassMapRelation(
                                                     System.getenv("DB_TYPE"),
    						     System.getenv("OPUS_SERVER"),
  	 				     System.getenv("OPUS_DB"));
	    System.out.println("111");
		// When this flag is false the relation stays null. processSuccessResponse calls
		// isExtensionValid on it for every HST response whose virtual files flag is "Y", so the
		// flag must be true whenever any such response is configured.
		if (resFileValues.getVirtualFilesExistFlg()==true)
  	              validExtensionsRel = new ValidExtensionsRelation(
                                                     resFileValues.getDbType(),
  						     resFileValues.getOpusDbServer(),
						     resFileValues.getOpusDbName());
		 System.out.println("222");
		// When this flag is false the relation stays null. processSuccessResponse uses it for any
		// response whose translate long extensions flag is "Y", so the two settings must agree.
		if (resFileValues.getTranslateLongExtFlg()==true)
                       ingestLongExtRel = 
                                     new IngestLongExtRelation(
                                                resFileValues.getDbType(),
                                                resFileValues.getArchDbServer(),
                                                resFileValues.getArchDbName());
            System.out.println("----- End Process Initialization -----");
        } catch(Exception catchExcept) {
            System.out.println(
                     "ERROR reading Resource File or Database; process Exiting");
            // Any failure reading the resource file or opening a relation ends the whole process
            // here, with exit status 1.
            System.exit(1);
        }
    }
 
/*************************************************************************
 *
 * For SUCCESSFUL archive requests, look up the response info for the
 * dataId in the Resource File.  Read the members of the request from the
 * request_members relation.  For HST datasets with virtual files, for
 * each member remove its rows from the archive_files relation, then read
 * the list of files in the dataset directory, and for each file whose
 * extension is not listed in the valid_extensions relation for this
 * dataId, insert a record into the archive_files relation (translating
 * the extension to a short one if requested) and copy the file to the
 * destination archive directory; then update the archive_data_set_all
 * relation for the member.  If needed, update the dads_archive relation
 * using the receipt time found in the archive_data_set_all relation.
 * Finally, delete the rows from the request_members relation that have
 * the archive request name and dataId for this response.
 *
 * @param  requestName - The name of the archive request
 * @param  dataId - The dataId for this data set
 *
 *************************************************************************/
    private static void processSuccessResponse(String requestName,
                                               String dataId)
                                                      throws Exception {

	System.out.println("-- Processing Archive Success Response --");

            // read info from request_members relation needed to update
            // archive_files relation and accordingly remove rows from it
        RequestMembersRelation requestMembersRel =
                    new RequestMembersRelation(
                                            resFileValues.getDbType(), 
                                            resFileValues.getOpusDbServer(),
                                            resFileValues.getOpusDbName());
        // readDbInfo stores the request name as the only member when no rows match. The member
        // loop below therefore always runs at least once, and getFirstMember is never null here.
        requestMembersRel.readDbInfo(requestName, dataId);
	System.out.println("Done readDb");

        IngRspInfo responseInfoObj;
        // A dataId that has no entry in the resource file closes the connection and fails the
        // response; see the else branch at the end.
        if ( (responseInfoObj =
                      resFileValues.getResponseInfoObj(dataId))!=null) {
		System.out.println("Got info obj");
		String mission = resFileValues.getMission();
		System.out.println("mission is "+mission);
                // Virtual file handling happens only for HST responses whose virtual files flag is
                // exactly "Y".
                if (mission.equals("HST")==true &&
                    responseInfoObj.getVirtualFilesFlg().equals("Y")) {
                    ArchiveClassMapInfo archClassMapInfoObj =
                                       archClassMapRel.getArchClassMapInfoObj(
                                                                    dataId);
                    if (archClassMapInfoObj!=null) {
                        String archiveClass =
                            archClassMapInfoObj.getArchiveClass();
                        ArchiveDataSetAllRelation archiveDataSetRel = 
                                      new ArchiveDataSetAllRelation(
                                                resFileValues.getDbType(),
                                                resFileValues.getArchDbServer(),
                                                resFileValues.getArchDbName());
                        // The generation date is read once, from the first member, and is then
                        // used for the delete, insert, lookup and update of every member.
                        archiveDataSetRel.readGenerationDate(
                                                     requestMembersRel.getFirstMember(), mission, archiveClass);
                        String generationDate = archiveDataSetRel.getGenerationDate();
                        ArchiveFilesRelation archiveFilesRel = 
                                             new ArchiveFilesRelation(
                                                            resFileValues);
                        Iterator members =
                                requestMembersRel.getMembersIterator();
                        while(members.hasNext()) {
                            String member = (String)members.next();
                            // each member represents a main file that has been
                            // archived with possibly some virtual files being
                            // added to this member at ingest; so first remove
                            // all rows in archive_files relation that have 
                            // files with this member value
                            archiveFilesRel.deleteRecords(archiveClass, 
                                                          mission,
                                                          generationDate, 
                                                          member);
                            File directory = null; 
                            String[] list = null; 
                            // now read the list of all files that are
                            // in the directory and were just archived; 
                            // we read only those files that start with
                            // the current member, and end with the
                            // file extension of the dataset filter
                            int suffixIndex = 
                         responseInfoObj.getDatasetFilter().lastIndexOf('.');
                            // The suffix keeps the dot, so a filter ending in ".fits" gives
                            // ".fits". A filter with no '.' makes suffixIndex -1, and substring then
                            // throws before the try below.
                            String fileSuffix = responseInfoObj.getDatasetFilter().substring(suffixIndex);
                            String datasetDir = responseInfoObj.getDatasetDir();
                            try {
                                 IngRspFileFilter filter = 
                                          new IngRspFileFilter(member, fileSuffix);
                                 directory = new File(datasetDir);
                                 // File.list returns null when datasetDir is missing or is not a
                                 // directory. The list.length below then throws, and the catch at
                                 // the end of this try reports the failure.
                                 list = directory.list(filter); 
   
                            // Each extension is the text between the member name plus one
                            // separator character and the suffix. For example, member "abc123" and
                            // file "abc123_raw.fits" (15 characters) give substring(7, 10), which
                            // is "raw". If a name passed by the filter is shorter than member + 1
                            // + suffix, substring throws.
                            for (int i=0; i < list.length; i++) {
                                // strip off the filenameBase and store only the
                                // file extension   
                                String fileEx = 
                                       list[i].substring(member.length() + 1,
                                                         (list[i].length()-fileSuffix.length()));
                                // if this extension is not valid for this
    				// dataset, add the file, and its size, to
				// the respective relations
    				if (validExtensionsRel.isExtensionValid(
                                                                dataId, fileEx)==false) {
                                    try {
					// The path is a plain concatenation, so datasetDir from the resource file must
					// end with a separator.
					File file = new File(datasetDir + list[i]);
					// if translate long extensions flag is set to true,
                                        // translate this extension to a short one
					if (responseInfoObj.getTranslateLongExtFlg().equals("Y")==true) {
                                            // The lookup key is the mission followed by the
                                            // extension, for example "HST" + "raw" = "HSTraw".
                                            // When no entry is found, the long extension is
                                            // inserted unchanged.
                                            IngestLongExtInfo ingestLongExtInfoObj = 
                                              ingestLongExtRel.getIngestLongExtInfoObj(mission + fileEx);
                                            if (ingestLongExtInfoObj!=null)
                                                fileEx = ingestLongExtInfoObj.getShortExt();
					}
                                        // File.length returns 0 for a file that cannot be read.
                                        // Casting to float keeps sizes exact only up to 16,777,216
                                        // bytes; larger sizes are rounded.
                                        archiveFilesRel.insertRecords(
                                                        member,
                                                        archiveClass, 
                                                        generationDate, 
                                                        mission, 
                                                        fileEx,
                                                        list[i],
                                                        (float)file.length());
                                     } catch(Exception catchExcept) {
                                         System.out.println("Error inserting record into the archive_files relation for virtual file: " + 
							    list[i]);
                                         // One failed insert ends the whole response, not just
                                         // this file. The underlying exception text is printed
                                         // nowhere.
                                         throw new InvalidValueException("");
                                     }

                                     // copy the virtual file to the destination archive directory
    				     String destinationDir = null;
    				     // The destination depends on the generation date, archive class, member
    				     // and mission, so it is looked up again for every virtual file copied.
    				     try {
        				// get the destination of this data set for the copy
        		    		destinationDir = (new IngestDataSetInfoRelation(
                                                                  resFileValues.getDbType(),
								  resFileValues.getArchDbServer(),
    				 				  resFileValues.getArchDbName(),
                                                                  generationDate,
                                                                  archiveClass,
                                                                  member,
                                                                  mission)).getPathName();
    				    } catch(Exception catchExcept) {
						System.out.println("Error getting directory from the ingest_data_set_info relation for copying virtual file: " + list[i]);
						throw new InvalidValueException("");
					}
					Process proc = null;
					// build copy cmd using the full path of the virtual file and the dest dir
					String copyCmd = "/bin/cp " + datasetDir + list[i] + " " + 
								  	      destinationDir;
					// Runtime.exec(String) splits the command on whitespace, so a space in
					// datasetDir, in a file name or in destinationDir would break the command into
					// the wrong arguments.
					try {
                                            System.out.println("performing copy for virtual file: " + copyCmd);
                                            proc = Runtime.getRuntime().exec(copyCmd);
                                            // waitFor blocks until cp ends, so the file is in
                                            // place before the next file or member is handled. A
                                            // non-zero cp exit status counts as a failed copy.
                                            proc.waitFor();                    
                                            if (proc.exitValue() != 0)
                                                throw (new InvalidValueException(""));
                                        } catch(Exception e) {                                         
                                            System.out.println("Error performing copy cmd: " + 
											   copyCmd);
                                            throw (new InvalidValueException(""));
                                        } finally {                                                            
                                            try {
                                                if (proc != null)
                                                    proc.destroy();
                                            } catch (Exception e) {                                    
	                                        System.out.println(e.toString());
                                                System.out.println("ERROR killing sub process that executed the fitsverify tool");
                                                throw (e);
                                            }
                                        }
                                    }
                            }
                            } catch(Exception catchExcept) {
                                 System.out.println(
                                   "Error processing list of files in directory: " +
                                                 datasetDir);
                                 archiveFilesRel.closeConnection();
                                 archiveDataSetRel.closeConnection();
                                 requestMembersRel.closeConnection();
                                 throw new InvalidValueException("");
                            }
                            // The archive_data_set_all update for a member comes only after all of
                            // that member's files were inserted and copied.
                            try {
                                 archiveDataSetRel.updateDb(archiveClass, 
                                                            mission,
                                                            generationDate, 
                                                            member);
                            } catch(Exception catchExcept) {
                                System.out.println(
                    "ERROR updating archive_data_set_all relation with file stats");
                                archiveFilesRel.closeConnection();
                                requestMembersRel.closeConnection();
                                throw new InvalidValueException("");
                            }
                        }
                        archiveFilesRel.closeConnection();
                        archiveDataSetRel.closeConnection();
                    } else {
                        String errMsg = "Info not found in archive_class_map relation for data Id: "+ dataId;
                        System.out.println(errMsg);
                        throw new InvalidValueException(errMsg);
                    }
                }
                // && binds tighter than ||, so every HST response enters this block whatever its
                // update opus flag is, while KEPLER enters only with the flag set to "Y". Other
                // missions skip it.
                if (mission.equals("HST") || mission.equals("KEPLER") &&
                    responseInfoObj.getUpdateOpusFlg().equals("Y")) {
                    ArchiveClassMapInfo archClassMapInfoObj =
                                     archClassMapRel.getArchClassMapInfoObj(dataId);
                    if (archClassMapInfoObj!=null) {
                        // update the dads_archive relation with information 
                        // from the archive_data_set_all relation for this dataset
                        String archiveClass =
                             archClassMapInfoObj.getArchiveClass();
                        String asnClass =
                             archClassMapInfoObj.getAsnClass();
                        // An association class of a single space means there is none, and the
                        // archive class is used in its place.
                        if (asnClass.equals(" "))
                            asnClass = archiveClass;
                        ArchiveDataSetAllRelation archiveDataSetRel = 
                                  new ArchiveDataSetAllRelation(resFileValues);
                        // The receipt time is looked up by request name, not by member.
                        archiveDataSetRel.readReceiptTime(
                                                     requestName, mission, asnClass);
                        String receiptTime = archiveDataSetRel.getReceiptTime();
                        archiveDataSetRel.closeConnection();
                        try {
                            // Only the construction is needed here; the reference is not used
                            // afterwards.
                            DadsArchiveRelation dadsArchiveRel = 
                                   new DadsArchiveRelation(
                                       asnClass,
                                       requestName, dataId, "OK", 
                                       receiptTime,
                                       resFileValues);
                        } catch(Exception catchExcept) {
                            System.out.println(
				    "ERROR updating the dads_archive relation "+
                                    "response and/or disk_date field for dataset: " + 
                                     requestName);
                            throw new InvalidValueException("");
                        }
                    } else {
			String errMsg = "Info not found in archive_class_map relation for data Id: "+
				 dataId;
                        System.out.println(errMsg);
			throw new InvalidValueException(errMsg);
                    }
                }
                // remove any member rows from the request_members relation
                // that have name fields that match the request name for this response
                if (requestMembersRel.deleteDbInfo(requestName, dataId) == 0 && 
                         requestMembersRel.getNumberOfMembers()>1) {
		    String errMsg =
                             "No records deleted from the request_members relation when there should be";
                    System.out.println(errMsg);
                    throw new InvalidValueException(errMsg);
                }
                requestMembersRel.closeConnection();
            } else {
		String errMsg = "Info not found in Resource File for data Id: "+
                                 dataId;
                System.out.println(errMsg);
                // The connection is closed before the exception is thrown, because the caller has
                // no access to it.
                requestMembersRel.closeConnection();
		throw new InvalidValueException(errMsg);
            }
    }
 
/*************************************************************************
 *
 * For ERROR archive requests, look up the response info for the dataId
 * and, if the update opus flag is set, update the dads_archive relation
 * response field to 'ERROR'.
 *
 * @param  requestName - The name of the archive request
 * @param  dataId - The dataId for this data set
 *
 *************************************************************************/
    private static void processErrorResponse(String requestName,
                                              String dataId)
                                              throws Exception {
		System.out.println("-- Processing Archive ERROR Response --");
		IngRspInfo responseInfoObj;
		if ( (responseInfoObj = 
                         resFileValues.getResponseInfoObj(dataId))!=null) {
                    // When the update opus flag is anything other than "Y", an error response
                    // changes nothing.
                    if (responseInfoObj.getUpdateOpusFlg().equals("Y")) {
			ArchiveClassMapInfo archClassMapInfoObj =
                              archClassMapRel.getArchClassMapInfoObj(dataId);
                        if (archClassMapInfoObj!=null) {
                            String asnClass =
                                 archClassMapInfoObj.getAsnClass();
                            // A single space means no association class, as in the success path.
                            if (asnClass.equals(" "))
                                asnClass =
                                archClassMapInfoObj.getArchiveClass();
                            // now update the dads_archive relation response field(ERROR)
                            DadsArchiveRelation dadsArchiveRel = 
                                        new DadsArchiveRelation(
                                               asnClass,
                                               requestName, dataId, 
                                               "ERROR", " ", 
                                               resFileValues);
                        } else {                            
                            String errMsg = "Info not found in archive_class_map relation for data Id: " + dataId;
                            System.out.println(errMsg);                            
                            throw new InvalidValueException(errMsg);
                        }
                    }
                } else {
		    String errMsg = "Info not found in Resource File for data Id: "+dataId;
                    System.out.println(errMsg);            
                    throw new InvalidValueException(errMsg);
                }
    }
  
/*************************************************************************
 *
 * RUN MODE: main function
 *
 * @param  args - request name, data Id and Resource File name
 *
 *************************************************************************/
    public static void main(String args[]) {
        String dataId;
        int status = 1;
        String logFile=" ";
        String errMsg = null;

                // read the command line arguments
	String requestName = args[0];
        // Exactly three positional arguments are expected: request name, data Id and resource
        // file. Fewer throws ArrayIndexOutOfBoundsException before initialization.
        dataId = args[1];
        String resFileName = args[2];
        
                // read in the Resource File and set up DB connections
        initializeProcess(resFileName);

                // determine which archive log file we should be appending to
		
        try {
            ArchiveClassMapInfo archClassMapInfoObj =
                             archClassMapRel.getArchClassMapInfoObj(dataId);
            if (archClassMapInfoObj!=null) {
                String archiveClass =
                    archClassMapInfoObj.getArchiveClass();
                // For example, log dir "/logs/", request "req1" and class "CAL" give
                // "/logs/req1_cal.log". The log dir must end with a separator. logFile is only
                // printed in the error message below.
                logFile = resFileValues.getDatasetLogDir() + 
                              requestName + "_" + 
                              archiveClass.toLowerCase() + ".log";
            } else {
                // Status 0 means failure here; processing is skipped and only the error message is
                // printed.
                status = 0;
                errMsg = "ERROR getting Archive Class for Data Set Id: " + dataId;
            }
        } catch(Exception catchExcept) {
            status = 0;
	}

	System.out.println("----- Response Processing started for: " + 
				  requestName + " -----");
	// Only the success path is run from here; processErrorResponse is not called from main.
	if (status != 0) {
            try {
                // process the response as a successful archive request
                processSuccessResponse(requestName, dataId);   
            } catch(Exception catchExcept) {
                System.out.println(catchExcept.toString());
                System.out.println("Error processing response");
                // A failed response is reported and ends the process with exit status 1.
                status = 0;
            }
	} else {
            if (errMsg!=null)
                System.out.println(errMsg);
	    System.out.println("ERROR getting archive response " +
                               "log file " + logFile + " to append to;"+
                               " can't process this archive response");
	}
        System.out.println("----- Response Processing completed for: " + 
					  requestName + " -----");
        if (status == 0)
            System.exit(1);
    }
}
