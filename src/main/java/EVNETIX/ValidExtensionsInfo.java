package EVNETIX;

import java.util.ArrayList;
import java.util.ListIterator;

/*************************************************************************
 *
 * Valid Extensions Info object holding the valid file extensions for a
 * data Id.  It is used to determine whether a file (where the extension
 * is assumed to be virtual) should be recorded in the archive_files
 * relation.
 *
 *************************************************************************/
public class ValidExtensionsInfo {

    private String dataId;
    private ArrayList validExtensions;

/*************************************************************************
 *
 * Constructor
 *
 * @param  dataId - The data Id that this info is associated with
 *
 *************************************************************************/
    public ValidExtensionsInfo(String dataId) {
        this.dataId = dataId;
        validExtensions = new ArrayList();
    }

    public String getDataId() {
        return(dataId);
    }

    /**
     * Duplicates are stored as given; they do not change the result of isValidExtension.
     */
    public void addExtension(String extension) {
        this.validExtensions.add(extension);
    }

    /**
     * The match uses String.equals, so it is exact and case-sensitive; for example, "RAW" does not
     * match "raw".
     */
    public boolean isValidExtension(String extension) {
        return(this.validExtensions.contains(extension));
    }

    public ListIterator getExtensionsIterator() {
        return(validExtensions.listIterator());
    }

    public void printContents() {
	System.out.println("--- Valid Extensions Info Contents ---");
	System.out.println("dataId = " + getDataId());
	ListIterator extensions = getExtensionsIterator();
	while (extensions.hasNext()) {
		String extension = (String)extensions.next();
		System.out.println("Valid Extension is: " + extension);
	}
    }
}
