package EVNETIX;

/**
 * IngestLongExtInfo is a holder for the ingest_long_ext Info for 
 * a particular mission and extension.
 * 
 */
public class IngestLongExtInfo
{
    /**
     * Set only by the constructor. There are no setters, so an object never changes after
     * creation.
     */
    private String mission;
    private String longExt;
    private String shortExt;

    /**
     * Constructor for the IngestLongExtInfo class.
     * 
     */
    public IngestLongExtInfo(String mission, String longExt, String shortExt)
    {
        // Arguments are stored as given, with no null or format checks.
        this.mission = mission;
        this.longExt = longExt;
        this.shortExt = shortExt;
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
     * Get the name of the Long Extension.
     *
     * @return String value for the name of the Long Extension.
     */
    public String getLongExt()
    {
        return longExt;
    }

    /**
     * Get the name of the Short Extension.
     *
     * @return String value for the name of the Short Extension.
     */
    public String getShortExt()
    {
        return shortExt;
    }

    /**
     * Print this IngestLongExtInfo objects contents.
     */
    public void printMemberValues () {
        System.out.println("--- IngestLongExt Info Contents ---");
        System.out.println("mission = " + this.getMission());
        System.out.println("Long Ext = " + this.getLongExt());
        System.out.println("Short Ext = " + this.getShortExt());
    }
}
