/*
 * Checks that IngRspResFileVal parses KEY.dataId = value lines into one IngRspInfo per data id,
 * filling defaults and normalizing values. It also checks that flag values other than Y or N, and
 * inconsistent virtual-file settings, raise InvalidValueException.
 */
package EVNETIX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Parsing and validation of the resource file; LOG_DIR is set for the tests by the pom.
 */
class IngRspResFileValTest {

    @TempDir
    Path tmp;

    private IngRspResFileVal read (String text) throws Exception {

        // Each call overwrites the same file in the per-test temporary folder before the
        // constructor parses it.
        Path file = tmp.resolve ("ingrsp.resource");
        Files.writeString (file, text);
        return new IngRspResFileVal (file.toString ());
    }

    @Test
    void readsEachDataIdAfterTheLastDotWithoutComments () throws Exception {

        // A key's data id is the text after its last dot, so UPDATE_OPUS.X.cal belongs to cal.
        // Text after '!' is a comment, and the line without '=' is skipped without error.
        IngRspResFileVal values = read (String.join ("\n", List.of (
            "! settings of the cal data id",
            "UPDATE_OPUS.X.cal = Y   ! update dads_archive",
            "VIRTUAL_FILES.cal=Y",
            "DATASET_DIR.cal = /data",
            "DATASET_FILTER.cal = o8x_raw.fits",
            "UPDATE_OPUS.oms = N",
            "NO VALUE HERE")));

        IngRspInfo cal = values.getResponseInfoObj ("cal");
        // TRANSLATE_LONG_EXT, absent for cal, reads as N, and the directory gains a trailing
        // slash: /data becomes /data/.
        assertEquals (List.of ("Y", "Y", "N", "/data/", "o8x_raw.fits"),
                      List.of (cal.getUpdateOpusFlg (), cal.getVirtualFilesFlg (), cal.getTranslateLongExtFlg (),
                               cal.getDatasetDir (), cal.getDatasetFilter ()));
        // A data id with no DATASET_DIR line reports NONE.
        assertEquals ("NONE", values.getResponseInfoObj ("oms").getDatasetDir ());
        // cal sets virtual files, so the file-wide flag is true; no data id turns on
        // long-extension translation.
        assertTrue (values.getVirtualFilesExistFlg ());
        assertFalse (values.getTranslateLongExtFlg ());
        // The log folder also comes back ending in a slash.
        assertTrue (values.getDatasetLogDir ().endsWith ("/"));
    }

    /**
     * From these cases: flags must be exactly Y or N, and translation needs virtual files. Virtual
     * files need both a directory and a filter, and the filter needs an underscore and a dot
     * extension, as o8x_raw.fits has.
     */
    @ParameterizedTest
    @ValueSource (strings = {
        "UPDATE_OPUS.cal = y",
        "TRANSLATE_LONG_EXT.cal = yes",
        "VIRTUAL_FILES.cal = 1",
        "TRANSLATE_LONG_EXT.cal = Y\nVIRTUAL_FILES.cal = N",
        "VIRTUAL_FILES.cal = Y\nDATASET_FILTER.cal = o8x_raw.fits",
        "VIRTUAL_FILES.cal = Y\nDATASET_DIR.cal = /data",
        "VIRTUAL_FILES.cal = Y\nDATASET_DIR.cal = /data\nDATASET_FILTER.cal = raw.fits",
        "VIRTUAL_FILES.cal = Y\nDATASET_DIR.cal = /data\nDATASET_FILTER.cal = o8x_raw"})
    void refusesInvalidSettings (String text) {

        assertThrows (InvalidValueException.class, () -> read (text));
    }
}
