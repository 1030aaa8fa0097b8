package EVNETIX;

import java.io.File;
import java.util.Iterator;

/*************************************************************************
 *
 * Interactive ingest response for CAL data sets.  It updates the
 * "archive_files" and "archive_data_set_all" relations in the ARCHIVE DB.
 * For each file of a request member listed in the directory specified by
 * datasetDir, if the file extension is not listed in the valid_extensions
 * relation for the data Id, then a record is inserted into the
 * archive_files relation and the file is copied to the destination
 * directory that is provided by the ingest_data_set_info relation.  The
 * archive_data_set_all relation is then updated for each member that had
 * files in the directory.
 *
 *************************************************************************/
public class InteractiveIngestResponse {

    /**
     * These hold the command line values; initializeProcess fills in a default for every one of
     * them before parsing.
     */
    private static String dataset;
    private static String dataId;
    private static String dbType;
    private static String archClass;
    private static String opusDbServer;
    private static String opusDbName;
    private static String archDbServer;
    private static String archDbName;
    private static String datasetDir;

    private final static int errorExitStatus = 99;
    private final static int successExitStatus = 0;

    // for retrieval of the archive_class_map relation info
    private static ArchiveClassMapRelation archClassMapRel;

    // for retrieval of the valid_extensions relation info
    private static ValidExtensionsRelation validExtensionsRel;

    // for retrieval of the ingest_long_extensions relation info
    private static IngestLongExtRelation ingestLongExtRel;
    
    
/*************************************************************************
 *
 * Read in the Command Line arguments and connect to the appropriate
 * relations so they stay opened during the ingestion process.
 *
 * @param  args - Command Line arguments for this script
 *
 *************************************************************************/
    private static void initializeProcess(String [] args) {

        System.out.println("----- Starting Interactive Ingest Response Initialization -----");

        // initialize command line arguments values to defaults
        dataset = "noneProvided";
        dataId = "noneProvided";
        dbType = "SYBASE";
        opusDbServer = "ROBBIE";
        opusDbName = "opusdev1";
        archDbServer = "ROBBIE";
        archDbName = "dadsdev1";
        datasetDir = "./";

        // read in the command line arguments, which are those values
        // that can change from ingest request to ingest request
        for (int j=0; j < args.length; j++) {
            if (args[j].equals("-dsName")) {
                j++;
                dataset = args[j];
            } else if (args[j].equals("-dataId")) {
                j++;
                dataId = args[j];
            } else if (args[j].equals("-dbType")) {
                j++;
                dbType = args[j];
            } else if (args[j].equals("-oDbServ")) {
                j++;
                opusDbServer = args[j];
            } else if (args[j].equals("-oDbName")) {
                j++;
                opusDbName = args[j];
            } else if (args[j].equals("-aDbServ")) {
                j++;
                archDbServer = args[j];
            } else if (args[j].equals("-aDbName")) {
                j++;
                archDbName = args[j];
            } else if (args[j].equals("-dsDir")) {
                j++;
                datasetDir = args[j];
                // The trailing slash is added because file paths below are built as datasetDir +
                // file name.
                if (datasetDir.endsWith("/")==false)
                    datasetDir = datasetDir + "/";
            }
        }

	// Unlike IngestResponse, all three relations are always opened here, since every extension is
	// checked and translated.
	try {
            archClassMapRel = new ArchiveClassMapRelation(dbType,
                                                          opusDbServer,
                                                          opusDbName);

            validExtensionsRel = new ValidExtensionsRelation(dbType,
                                                             opusDbServer,
                                                             opusDbName);

            ingestLongExtRel = new IngestLongExtRelation (dbType,
                                                          archDbServer,
                                                          archDbName);

        } catch(Exception catchExcept) {
            // A failure to open any relation exits with status 99 and prints nothing about the
            // cause.
            System.exit(errorExitStatus);
        }    
        System.out.println("----- Ending Interactive Ingest Response initialization -----");
    }


/*************************************************************************
 *
 * Update the archive_files and archive_data_set_all relations after an
 * ingest has succeeded.
 *
 * @param  requestName - The name of the ingest request
 * @param  dataId - The dataId for this data set
 * @param  archiveClass - The archive class for this data set
 *
 *************************************************************************/
    private static void processResponse(String requestName,
                                        String dataId,
                                        String archiveClass)
                                           throws Exception {

	System.out.println("got to process response");

        // set when any file of the member is found in the directory
        boolean processFlg = false;
        // set when any virtual file of the member is found
        boolean virtualFlg = false;

        // read info from request_members relation needed to update
        // archive_files relation and accordingly remove rows from it
        RequestMembersRelation requestMembersRel =
        new RequestMembersRelation(dbType,
                                   opusDbServer,
                                   opusDbName);
        // With no matching rows, the request name becomes the only member, so getFirstMember below
        // is never null.
        requestMembersRel.readDbInfo(requestName, dataId);

	System.out.println("got reqMem");

        ArchiveDataSetAllRelation archiveDataSetRel = 
                new ArchiveDataSetAllRelation(dbType,
                                              archDbServer,
                                              archDbName);
                
    // The mission is always "HST" here. The generation date of the first member is used for all
    // members.
    archiveDataSetRel.readGenerationDate(requestMembersRel.getFirstMember(), "HST", archiveClass);
    String generationDate = archiveDataSetRel.getGenerationDate();
	System.out.println("got genDate");
		
    ArchiveFilesRelation archiveFilesRel =
    new ArchiveFilesRelation(dbType,
                             archDbServer,
                             archDbName);

    Iterator members = requestMembersRel.getMembersIterator();
    while(members.hasNext()) {
        String member = (String)members.next();
        processFlg = false;
        virtualFlg = false;

        // This member's archive_files rows are removed first, so a repeated run inserts the
        // current virtual files instead of adding to the old ones.
        archiveFilesRel.deleteRecords(archiveClass, 
                                      "HST",
                                      generationDate, 
                                      member);
        
        File directory = null; 
        String[] list = null; 
        
	    System.out.println("file is " + member + ".fits");
	        
        try {
            IngRspFileFilter filter = 
                new IngRspFileFilter(member, ".fits");
            directory = new File(datasetDir);
            // File.list returns null for a missing or non-directory datasetDir. The loop below
            // then throws, and the catch reports it as a directory error.
            list = directory.list(filter);
	
        
        	for (int i=0; i < list.length; i++) {
                // processFlg is set for any matching file, including files with valid extensions;
                // it decides whether archive_data_set_all is updated.
                processFlg = true;
	    		// strip off the filenameBase in the list
        		String fileEx = 
        		    list[i].substring(member.length() + 1,
        				     (list[i].length()-".fits".length()));
                // if this extension is not valid for this
				// dataset, add the file, and its size, to
				// the respective relations
				if (validExtensionsRel.isExtensionValid(
									dataId, fileEx)==false) {
                    try {
                        virtualFlg = true;
						File file = new File(datasetDir + list[i]);
						// translate this extension to a short one, if one is listed
        				IngestLongExtInfo ingestLongExtInfoObj = 
        					ingestLongExtRel.getIngestLongExtInfoObj("HST" + fileEx);
        				if (ingestLongExtInfoObj!=null) {
        					String longExt = fileEx;
        					fileEx = ingestLongExtInfoObj.getShortExt();
        					System.out.println("Translation of long file ext '" + 
        							   longExt + "' to short file ext '" + fileEx + 
        							   "' for archive files insert");
        				}
                     	archiveFilesRel.insertRecords(member,
                                  	        archiveClass, 
                                        	generationDate, 
                                        	"HST",
                                        	fileEx,
                                        	list[i],
                                        	(float)file.length());
				System.out.println("para "+member+","+
					archiveClass+","+
					generationDate+","+
										fileEx+","+
					list[i]+","+(float)file.length());
                    } catch(Exception catchExcept) {
                        System.out.println("Error inserting record into the archive_files relation for virtual file: " + 
					    list[i]);
                        throw new InvalidValueException("");
                    }

					// copy the virtual file to the destination archive directory
					String destinationDir = null;
					try {
						// get the destination of this data set for the copy
				    	destinationDir = (new IngestDataSetInfoRelation(dbType,
															  archDbServer,
															  archDbName,
                                                              generationDate,
															  archiveClass,
															  member,
			   												  "HST")).getPathName();

				System.out.println("dest "+destinationDir);
				    } catch(Exception catchExcept) {
						System.out.println("Error getting directory from the " +
										   "ingest_data_set_info relation for " + 
										   "copying virtual file: " + list[i]);
						throw new InvalidValueException("");
					}

					Process proc = null;
					// build copy cmd using the full path of the virtual file and the dest dir
					String copyCmd = "/bin/cp " + datasetDir + list[i] + " " + 
								    	       destinationDir;
					try {
                        System.out.println("performing copy for virtual file: " + copyCmd);
                        // Runtime.exec(String) splits on whitespace, so paths containing spaces
                        // would break the copy command.
                        proc = Runtime.getRuntime().exec(copyCmd);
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
                            System.out.println("ERROR killing sub process that executed the copy command");
                            throw (e);
                        }
					}
				}
			}
			if (virtualFlg == false) {
				System.out.println("No virtual files found for dataset in: " + 
					  			   datasetDir);
			}
	   	} catch(Exception catchExcept) {
        	System.out.println("Error processing list of files in directory: " +
	        	               datasetDir);
        	archiveFilesRel.closeConnection();
        	archiveDataSetRel.closeConnection();
        	requestMembersRel.closeConnection();
        	throw new InvalidValueException("");
		}

        try {

	        // Member stats are updated only when processFlg is set by a listed file.
	        if (processFlg != false) {		
    	      	archiveDataSetRel.updateDb(archiveClass, 
                                  	          "HST",
                                  	           generationDate, 
                                        	   member);
            }
             else {
                System.out.println("No files found for dataset in: " + 
								   datasetDir);
            }
		  	 
        } catch(Exception catchExcept) {
            System.out.println("ERROR updating archive_data_set_all relation with file stats");
            archiveFilesRel.closeConnection();
            requestMembersRel.closeConnection();
            throw new InvalidValueException("");
        }
    }
	
    // The connections are closed here after every member succeeds, and in the catch blocks above
    // when a member fails.
    archiveFilesRel.closeConnection();
    archiveDataSetRel.closeConnection();
    requestMembersRel.closeConnection();
}

/*************************************************************************
 *
 * Process the response for a CAL data set and exit with the status.
 *
 * @param  args - Command Line arguments for this script
 *
 *************************************************************************/
    public static void main(String args[]) {
        // The process always ends through System.exit, with 0 on success and 99 on any failure.
        int status = successExitStatus;
              
        // read in the Command Line arguments, which are those values
        // that can change from ingest request to ingest request
        initializeProcess(args);

        System.out.println("----- Interactive Response Processing started for: " +
                dataset + " -----");
	ArchiveClassMapInfo archClassMapInfoObj =
                             archClassMapRel.getArchClassMapInfoObj(dataId);
        if (archClassMapInfoObj!=null) {
        	archClass = archClassMapInfoObj.getArchiveClass();
        	// Only data Ids whose archive class is exactly "CAL" are processed; any other class
        	// exits with 99.
        	if (archClass.equals("CAL")) {
	            try {
        		   	processResponse(dataset, dataId, archClass); 
        	    } catch(Exception catchExcept) {
               	 	System.out.println(catchExcept.toString());
               	 	System.out.println("Error processing response");
                	status = errorExitStatus;
            	}

			} else {
                System.out.println("  ERROR: Archive Class for Data Id: " + 
                                    dataId + " is not 'CAL'");
                status = errorExitStatus;
            }
        } else {
			System.out.println("  ERROR: No info in archive_class_map relation " +
                          	   "for Data Id: " + dataId);  
           status = errorExitStatus;
        }

        System.out.println("----- Interactive Response Processing completed for: " +
                dataset + " -----");

		if (status==successExitStatus)
         	System.exit(successExitStatus);
		else
			System.exit(errorExitStatus);

	}
}
