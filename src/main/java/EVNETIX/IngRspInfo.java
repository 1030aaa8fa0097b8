package EVNETIX;

/**
 * Class holding ingest response settings for a data id
 */

public class IngRspInfo {

    /**
     * dataId is fixed at construction. Every other field has a setter.
     */
    private String dataId;
    private String updateOpusFlg;
    private String virtualFilesFlg;
    private String translateLongExtFlg;
    private String datasetDir;
    private String datasetFilter;

    /**
     * Construct ingest info object for passed in data id
     */
    public IngRspInfo (String dataId) {

        // Only dataId comes from the caller. Every other field starts at a default, so an object
        // with no setter calls still prints non-null values.
        this.dataId              = dataId;
	// Flags default to "N" and the directory and filter to "NONE" until set. Setters store values
	// as given without checking them, including null.
	updateOpusFlg      = "N";
	virtualFilesFlg    = "N";
	translateLongExtFlg = "N";
	datasetDir         = "NONE";
	datasetFilter      = "NONE";
    }

    /**
     * Get the data id in this ingest information record
     */
    public String getDataId () {

        return dataId;
    }

    /**
     * Set the update OPUS flag 
     */
    public void setUpdateOpusFlg (String updateOpus) {

       updateOpusFlg = updateOpus;
    }

    /**
     * Get the update OPUS flag 
     */
    public String getUpdateOpusFlg () {

        return updateOpusFlg;
    }

    /**
     * Set the virtual archive files flag 
     */
    public void setVirtualFilesFlg (String virtualFiles) {

       virtualFilesFlg = virtualFiles;
    }

    /**
     * Get the virtual archive files flag 
     */
    public String getVirtualFilesFlg () {

        return virtualFilesFlg;
    }

    /**
     * Set the translate long extension flag 
     */
    public void setTranslateLongExtFlg (String translateLongExt) {

       translateLongExtFlg = translateLongExt;
    }

    /**
     * Get the translate long extension files flag 
     */
    public String getTranslateLongExtFlg () {

        return translateLongExtFlg;
    }

    /**
     * Set the dataset directory name 
     */
    public void setDatasetDir (String dataSetDir) {

       datasetDir = dataSetDir;
    }

    /**
     * Get the dataset directory name 
     */
    public String getDatasetDir () {

        return datasetDir;
    }

    /**
     * Set the dataset filter 
     */
    public void setDatasetFilter (String dataSetFilter) {

       datasetFilter = dataSetFilter;
    }

    /**
     * Get the dataset filter 
     */
    public String getDatasetFilter () {

        return datasetFilter;
    }

    /**
     * Print the member values of this ingest info object
     */
    public void printMemberValues () {

        // Prints to standard output: a header line, then one labelled line per field.
        System.out.println ("--- Ingest Info Contents ---");
        System.out.println ("dataId = " + getDataId ());
        System.out.println ("update OPUS flag = " + getUpdateOpusFlg ());
        System.out.println ("virtual files flag = " + getVirtualFilesFlg ());
        System.out.println ("translate long ext flag = " + getTranslateLongExtFlg ());
        System.out.println ("dataset directory = " + getDatasetDir ());
        System.out.println ("dataset filter = " + getDatasetFilter ());
    }
}
