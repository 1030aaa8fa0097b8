package EVNETIX;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Class to accept file names matching a specific dataset name and file suffix.
 */

public class IngRspFileFilter implements FilenameFilter {

    private String datasetName;
    private String fileSuffix;

    /**
     * Construct a ingrsp filename object with passed in value
     */
    public IngRspFileFilter (String datasetName, String fileSuffix) {

        this.datasetName = datasetName;
        this.fileSuffix = fileSuffix;
    }

    /**
     * Determine if the file name given in the argument matches the dataset name.
     */ 
    public boolean accept (File dir, String fileName) {

        // file name must begin with the dataset name followed by an underscore
        String datasetPrefix = datasetName + "_";

        // Matching is case-sensitive and dir is ignored. With dataset "ab" and suffix ".fits",
        // "ab_x.fits" passes, while "abc_x.fits" and "ab.fits" fail.
        if (fileName.startsWith (datasetPrefix) &&
	    fileName.endsWith (fileSuffix)) {

	    return true;
        }
        return false;
    }
}
