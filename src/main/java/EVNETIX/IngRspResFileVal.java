package EVNETIX;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * IngRspResFileVal has the values from the process resource file.
 * Each Process Resource File is written in Java Properties File 
 * Mnemonic and Value format.  This class exists to make reading 
 * the values in the Process Resource File easier to use.  
 * Upon construction of this member object, the user can extract 
 * the needed data which will remain in memory for the duration 
 * of the program.  The Resource Container is simply a collection
 * of IngRspInfo objects.
 * 
 */
public class IngRspResFileVal {
	/**
	 * Each environment setting is null when its variable is unset, except datasetLogDir: an unset
	 * LOG_DIR makes construction fail.
	 */
	private String dbType;
	private String opusDbServer;
	private String opusDbName;
	private String archDbServer;
	private String archDbName;
	private String procName;
	private String mission;
	private String msgRptLvl;
	private String datasetLogDir;
	/**
	 * Maps each data_id to its single IngRspInfo, built from the resource-file mnemonics that end
	 * in that data_id.
	 */
	private HashMap responseInfoContainer;
	private boolean virtualFilesExistFlg;
	private boolean translateLongExtFlg;
	/**
	 * Holds every kept key=value line of the resource file, trimmed and without its '!' comment
	 * part. A repeated key keeps its last value.
	 */
	Map<String, String> resourceMap;
	final String UPDATE_OPUS_MNEMONIC = "UPDATE_OPUS.";
	final String VIRTUAL_FILES_MNEMONIC = "VIRTUAL_FILES.";
	final String TRANSLATE_LONG_EXT_MNEMONIC = "TRANSLATE_LONG_EXT.";
	final String DATASET_DIR_MNEMONIC = "DATASET_DIR.";
	final String DATASET_FILTER_MNEMONIC = "DATASET_FILTER.";
	final String DATASET_MNEMONICS_DEFAULT_VALUE = "NONE";


	/**
	 * Constructor for the IngRspResFileVal class.
	 * This fetches values from the environment and the resource 
	 * files, including general values that pertain to the 
	 * Ingest Response OWL performed, and data_id-specific 
	 * information like Update Opus flag, Virtual Files flag, 
	 * Translate Long Ext flag, Dataset Directory and Dataset 
	 * Filter.
	 *
	 * @throws a InvalidValueException if there is a data integrity problem.
	 */
	public IngRspResFileVal(String resFileName) throws InvalidValueException {
	try
	{
		System.out.println("got to ingrspresfileval");
		dbType = System.getenv("DB_TYPE");
		opusDbServer = System.getenv("OPUS_SERVER");
		opusDbName = System.getenv("OPUS_DB");
		archDbServer = System.getenv("ARCH_SERVER");
		archDbName = System.getenv("ARCH_DB");
		procName = System.getenv("PROCESS_NAME");
		mission = System.getenv("MISSION");
		datasetLogDir = System.getenv("LOG_DIR");
		// A null LOG_DIR throws here, and the catch below turns that into InvalidValueException. A
		// trailing '/' is added when missing, e.g. "/logs" becomes "/logs/".
		if (datasetLogDir.endsWith("/") == false)
		{
			datasetLogDir += "/";
		}
		resourceMap = new HashMap();
		System.out.println("gonna read resource file " + resFileName);
		// Read the Resource File.
		FileInputStream fstream = new FileInputStream(resFileName);
		// Convert our input stream to a DataInputStream.
		DataInputStream in = new DataInputStream(fstream);
		// Read the Resource File to fill the Resource Map.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		// Read File Line By Line.
		String strLine;
		while ((strLine = br.readLine()) != null)  {
			// Only lines with exactly one '=' are kept. Lines without '=' are skipped silently,
			// and so are values that themselves contain '='. "KEY=" is skipped too, because split
			// drops the trailing empty field.
			String [] str = strLine.split("=");
			if (str.length == 2)
			{
				String key = str[0].trim();
				// Text after the first '!' is a comment, e.g. "VIRTUAL_FILES.ABC = Y ! note"
				// stores key VIRTUAL_FILES.ABC with value Y.
				String [] subStr = str[1].split("!");
				String value;
				if (subStr.length > 0)
				{
					value = subStr[0].trim();
				}
				else
				{
					// split returns an empty array only when the value is all '!' characters, e.g.
					// "!!". That text is then kept as the value.
					value = str[1].trim();
				}
				// Add the mnemonic and value to the Resource Map.
				resourceMap.put(key,value);
			}
		}
		//Close the input stream.
		in.close();
		// Both summary flags start false and only ever switch to true, so one data_id set to Y is
		// enough to raise each.
		virtualFilesExistFlg = false;
		translateLongExtFlg = false;
		responseInfoContainer = new HashMap();
		// Get the Infos for the Response Container.
		// Read Resource Map to format the Response Container.
		Set set = resourceMap.entrySet();
		Iterator i = set.iterator();
		while(i.hasNext()) {
			Map.Entry me = (Map.Entry)i.next();
			String mnemonic = (String) me.getKey();
			String value = (String) me.getValue();
			// Matching is by prefix, and the data_id is whatever follows the last '.'.
			// DATASET_DIR.ABC gives ABC, and so does DATASET_DIR.X.ABC. Keys with other prefixes
			// stay only in resourceMap.
			if (mnemonic.startsWith(UPDATE_OPUS_MNEMONIC) || 
				mnemonic.startsWith(VIRTUAL_FILES_MNEMONIC) ||
				mnemonic.startsWith(TRANSLATE_LONG_EXT_MNEMONIC) ||
				mnemonic.startsWith(DATASET_DIR_MNEMONIC) ||
				mnemonic.startsWith(DATASET_FILTER_MNEMONIC))
			{
				// Parse the data_id from the mnemonic.
				int lastDotIndex = mnemonic.lastIndexOf('.');
				String dataId = mnemonic.substring(lastDotIndex+1);
				IngRspInfo responseInfoObj = null;
				// All five mnemonics of one data_id share one IngRspInfo; whichever line is met
				// first creates it.
				if (responseInfoContainer.containsKey(dataId) == false)
				{
					// Create a new IngRspInfo object and 
					// add it to the Response Container.
					responseInfoObj = new IngRspInfo(dataId);
					addResponseInfoObj(responseInfoObj);
				}
				else
				{
					responseInfoObj = getResponseInfoObj(dataId);
				}
				if (mnemonic.startsWith(UPDATE_OPUS_MNEMONIC))
				{
					responseInfoObj.setUpdateOpusFlg(value);
				}
				else if (mnemonic.startsWith(VIRTUAL_FILES_MNEMONIC))
				{
					responseInfoObj.setVirtualFilesFlg(value);
					// The comparison is exact and case-sensitive. "y" is stored on the data_id but
					// does not raise the summary flag, and validResponseInfo then rejects it.
					if (value.equals("Y"))
					{
						virtualFilesExistFlg = true;
					}
				}
				else if (mnemonic.startsWith(TRANSLATE_LONG_EXT_MNEMONIC))
				{
					responseInfoObj.setTranslateLongExtFlg(value);
					if (value.equals("Y"))
					{
						translateLongExtFlg = true;
					}
				}
				else if (mnemonic.startsWith(DATASET_DIR_MNEMONIC))
				{
					// NONE is stored unchanged, without a '/', so validResponseInfo can still
					// recognise it. Any other directory gets a trailing '/', e.g. "/data" becomes
					// "/data/".
					if (value.equals(DATASET_MNEMONICS_DEFAULT_VALUE) == false)
					{
						// Make sure the Dataset Directory ends with a '/' character.
						if (value.endsWith("/") == false)
						{
							value += "/";
						}
					}
					responseInfoObj.setDatasetDir(value);
				}
				else // it must be a dataset filter mnemonic
				{
					responseInfoObj.setDatasetFilter(value);
				}    
			}
		}
		System.out.println("Done with process resource");
		// Validation runs only after every entry is collected, because the HashMap yields the
		// mnemonics of one data_id in no fixed order.
		if (!validResponseInfo())
		{
			throw new InvalidValueException("Error in Process Resource File");
		}
	} 
	catch (Exception e)
	{
		// This also catches the InvalidValueException thrown just above. Every failure, including
		// a missing file or failed validation, therefore reaches the caller with this same
		// message; the detail is only printed.
		System.out.println(e.toString());
		throw new InvalidValueException ("Problem Reading from Resource File");
	}
	}

	/**
	 * Get the Database Type.
	 *
	 * @return String value for the Database Type.
	 */
	public String getDbType()
	{
		return dbType;
	}

	/**
	 * Get the Opus Database Server.
	 *
	 * @return String value for the Opus Database Server.
	 */
	public String getOpusDbServer()
	{
		return opusDbServer;
	}

	/**
	 * Get the Opus Database Name.
	 *
	 * @return String value for the Opus Database Name.
	 */
	public String getOpusDbName()
	{
		return opusDbName;
	}

	/**
	 * Get the Archive Database Server.
	 *
	 * @return String value for the Archive Database Server.
	 */
	public String getArchDbServer()
	{
		return archDbServer;
	}

	/**
	 * Get the Archive Database Name.
	 *
	 * @return String value for the Archive Database Name.
	 */
	public String getArchDbName()
	{
		return archDbName;
	}

	/**
	 * Get the name of this process.
	 *
	 * @return String value for the name of this process.
	 */
	public String getProcName()
	{
		return procName;
	}

	/**
	 * Get the name of the mission.
	 *
	 * @return String value for the name of the mission.
	 */
	public String getMission()
	{
		return mission;
	}

	/**
	 * Get the name of the Dataset Log Directory.
	 *
	 * @return String value for the name of the Dataset Log Directory.
	 */
	public String getDatasetLogDir()
	{
		return datasetLogDir;
	}

	/**
	 * Add IngRspInfo object to the Response Container.
	 *
	 * @param ingRspInfoObj IngRspInfo object to add.
	 */
	public void addResponseInfoObj(IngRspInfo ingRspInfoObj)
	{
		// A second object with the same data_id replaces the first.
		responseInfoContainer.put(ingRspInfoObj.getDataId(),ingRspInfoObj);
	}

	/**
	 * Get a IngRspInfo object from the Response Container for the
	 * passed in dataId.  If the data_id element does not exist,  
	 * the returned object will be null.
	 *
	 * @param dataId the dataId value for the desired IngRspInfo object.
	 */
	public IngRspInfo getResponseInfoObj(String dataId)
	{
		return (IngRspInfo)responseInfoContainer.get(dataId);
	}

	/**
	 * Validate Response Container Info that was pulled from the Resource File.
	 *
	 * @return true if the info is valid, false if it isn't.
	 */
	public boolean validResponseInfo()
	{
		// Checking stops at the first data_id that fails, and an empty container counts as valid.
		// Data_ids are visited in HashMap order, not file order.
		boolean returnValue = true;
		Set set = responseInfoContainer.keySet();
		Iterator i = set.iterator();
		while (i.hasNext())
		{
			String hmKey = (String)i.next();
			IngRspInfo responseInfoObj = getResponseInfoObj(hmKey);
			String dataId = responseInfoObj.getDataId();
			String updateOpusFlg = responseInfoObj.getUpdateOpusFlg();
			// Each flag must be exactly "Y" or "N", in upper case.
			if (updateOpusFlg.equals("Y") == false && 
				updateOpusFlg.equals("N") == false)
			{
				returnValue = false;
				System.out.println(" '" + updateOpusFlg + 
					"' is an invalid value for the OPUS_UPDATE " +
					"mnemonic for data_id: " + dataId);
				break;
			}
			String translateLongExtFlg = responseInfoObj.getTranslateLongExtFlg();
			if (translateLongExtFlg.equals("Y") == false && 
				translateLongExtFlg.equals("N") == false)
			{
				returnValue = false;
				System.out.println(" '" + translateLongExtFlg + 
					"' is an invalid value for the TRANSLATE_LONG_EXT " +
					"mnemonic for data_id: " + dataId);
				break;
			}
			String virtualFilesFlg = responseInfoObj.getVirtualFilesFlg();
			if (virtualFilesFlg.equals("Y") == false && 
				virtualFilesFlg.equals("N") == false)
			{
				returnValue = false;
				System.out.println(" '" + virtualFilesFlg + 
					"' is an invalid value for the VIRTUAL_FILES " +
					"mnemonic for data_id: " + dataId);
				break;
			}
			// TRANSLATE_LONG_EXT=Y requires VIRTUAL_FILES=Y for the same data_id.
			if (translateLongExtFlg.equals("Y") == true && 
				virtualFilesFlg.equals("Y") == false)
			{
				returnValue = false;
				System.out.println("The TRANSLATE_LONG_EXT mnemonic " +
					"cannot be Y unless the VIRTUAL_FILES mnemonic " +
					"is also Y for data_id: " + dataId);
				break;
			}
			// Only data_ids with virtual files need a real directory and filter; the others may
			// keep NONE.
			if (virtualFilesFlg.equals("Y"))
			{
				String datasetDir = responseInfoObj.getDatasetDir();
				if (datasetDir.equals(DATASET_MNEMONICS_DEFAULT_VALUE))
				{
					returnValue = false;
					System.out.println("Resource File DATASET_DIR mnemonic " +
						"is missing or incorrectly  set to 'NONE' for data_id: " +
						dataId);
					break;
				}
				String datasetFilter = responseInfoObj.getDatasetFilter();
				if (datasetFilter.equals(DATASET_MNEMONICS_DEFAULT_VALUE))
				{
					returnValue = false;
					System.out.println("Resource File DATASET_FILTER mnemonic " +
						"is missing or incorrectly  set to 'NONE' for data_id: " +
						dataId);
					break;
				}
				// A filter passes only if it contains both '_' and '.', e.g. "ab_c.d" passes and
				// "abc.d" fails.
				if (datasetFilter.indexOf('_') <0 ||
					datasetFilter.indexOf('.') < 0 )
				{
					returnValue = false;
					System.out.println("Resource File DATASET_FILTER mnemonic " +
						"incorrect for data_id: " + dataId);
					break;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Get the flag on whether or not Virtual Files exist for any of the
	 * data_ids.
	 *
	 * @return boolean value on whether or not Virtual Files exist for any
	 * of the data_ids.
	 */
	public boolean getVirtualFilesExistFlg()
	{
		return virtualFilesExistFlg;
	}

	/**
	 * Get the flag on whether or not at least one of the data_ids has the
	 * Translate Long Ext flag set.
	 *
	 * @return boolean value on whether or not at least one of the data_ids has the
	 * Translate Long Ext flag set.
	 */
	public boolean getTranslateLongExtFlg()
	{
		return translateLongExtFlg;
	}

	/**
	 * Print the contents of the IngRspResFileVal object.
	 *
	 */
	public void printContents()
	{
		System.out.println("--- Response Info Container Member Values ---\n");
		System.out.println("Process name is: " + getProcName());
		System.out.println("Mission is: " + getMission());
		System.out.println("Dataset Log Dir is: " + getDatasetLogDir());
		System.out.println("Database Type is: " + getDbType());
		System.out.println("Opus Db Server is: " + getOpusDbServer());
		System.out.println("Opus Db Name is: " + getOpusDbName());
		System.out.println("Arch Db Server is: " + getArchDbServer());
		System.out.println("Arch Db Name is: " + getArchDbName());
		System.out.println("Virtual Files Exist Flag is: " + 
			getVirtualFilesExistFlg());
		System.out.println("Translate Long Ext Flag is: " + 
			getTranslateLongExtFlg());
		Iterator i = responseInfoContainer.keySet().iterator();
		System.out.println("--- Response Info Container Hashmap Contents ---\n");
		while (i.hasNext())
		{
			getResponseInfoObj((String)i.next()).printMemberValues();
		}
	}
}
