package EVNETIX;

/**
 * Class holding information used from a record in the archive_class_map relation
 */

public class ArchiveClassMapInfo {

    /**
     * All three fields are set once in the constructor and never change. Any of them may be null
     * when the column read for it is null.
     */
    private String dataId;
    private String archiveClass;
    private String asnClass;

    /**
     * Construct archive class map info object for passed in data id
     */
    public ArchiveClassMapInfo ( String dataId, String archiveClass, String asnClass) {

        this.dataId        = dataId;
        this.archiveClass  = archiveClass;
        this.asnClass      = asnClass;
    }

    /**
     * Get the data id in this archive class map info record
     */
    public String getDataId () {

        return dataId;
    }

    /**
     * Get the archive class in this archive class map info record
     */
    public String getArchiveClass () {

        return archiveClass;
    }

    /**
     * Get the association class in this archive class map info record
     */
    public String getAsnClass () {

        return asnClass;
    }

    /**
     * Print the member values of this archive class map info object
     */
    public void printMemberValues () {

        // Output goes to standard output: a header line, then one labelled line per field.
        System.out.println ("--- Archive Class Map Info Contents ---");
        System.out.println ("dataId = " + getDataId ());
        System.out.println ("Archive Class = " + getArchiveClass ());
        System.out.println ("Association Class = " + getAsnClass ());
    }
}
