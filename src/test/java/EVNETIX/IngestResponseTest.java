/*
 * Runs IngestResponse as a child process against the H2 OPUS and archive databases of server SRV,
 * and checks what each job leaves behind. That covers virtual-file rows and copies, answered
 * dads_archive rows, deleted request members, and refusals that change nothing. setUp fills both
 * databases after ProgramTest has made them and the in and out folders. run writes the resource
 * lines to a file and passes the request, the data id and that file's path as arguments, while the
 * mission and LOG_DIR come from the environment that env builds.
 */
package EVNETIX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of EVNETIX.IngestResponse, run as the README runs it.
 */
class IngestResponseTest extends ProgramTest {

    @BeforeEach
    void setUp () throws Exception {

        // Gives REQA two cal members and one oms member, so the tests can see which rows a cal job
        // touches; RAW is a valid cal extension.
        db.sql ("opusdev1",
            "INSERT INTO archive_class_map VALUES ('cal', 'CAL', ' '), ('oms', 'OMS', ' '), ('kep', 'SCI', ' ')",
            "INSERT INTO valid_extensions VALUES ('cal', 'RAW', 'R')",
            "INSERT INTO request_members VALUES ('REQA', 'cal', 'O8X101011'), ('REQA', 'cal', 'O8X101021'),"
                + " ('REQA', 'oms', 'O8X101031'), ('REQB', 'cal', 'O8X101041')",
            "INSERT INTO dads_archive VALUES ('REQA', 'CAL', 'PENDING', NULL), ('REQA', 'OMS', 'PENDING', NULL),"
                + " ('O8XA01010', 'OMS', 'PENDING', NULL), ('KPLR1', 'SCI', 'PENDING', NULL)");
        // Both cal members record out as their ingest folder, where virtual files are copied.
        // O8XA01010 has a PROD-TARGET and an EXP-TARGET member, but only the PROD-TARGET one has a
        // row with a receipt time.
        db.sql ("dadsdev1",
            "INSERT INTO archive_data_set_all VALUES ('REQA', 'HST', 'CAL', " + GEN + ", '2026-02-03 04:05:06', NULL, 0),"
                + " ('O8X101011', 'HST', 'CAL', " + GEN + ", NULL, NULL, 0), ('O8X101021', 'HST', 'CAL', " + GEN + ", NULL, NULL, 0),"
                + " ('O8XA01010', 'HST', 'OMS', " + GEN + ", '2026-01-01 00:00:00', NULL, 0),"
                + " ('O8XA01011', 'HST', 'OMS', " + GEN + ", '2026-03-04 05:06:07', NULL, 0),"
                + " ('KPLR1', 'KEPLER', 'SCI', " + GEN + ", '2026-02-03 04:05:06', NULL, 0)",
            "INSERT INTO ingest_data_set_info VALUES ('O8X101011', 'HST', 'CAL', " + GEN + ", '" + out + "'),"
                + " ('O8X101021', 'HST', 'CAL', " + GEN + ", '" + out + "')",
            "INSERT INTO ingest_long_ext VALUES ('HST', 'trailer', 'trl')",
            "INSERT INTO assoc_member VALUES ('O8XA01010', 'O8XA01011', 'PROD-TARGET'), ('O8XA01010', 'O8XA01009', 'EXP-TARGET')");
    }

    private void file (String name, int size) throws Exception {

        // The file holds size zero bytes, so its size on disk is the given count.
        Files.write (in.resolve (name), new byte[size]);
    }

    private Map<String, String> env (String mission) {

        // The map is mutable so a test can put null, which TestDb.run treats as unsetting the
        // variable. DB_DIR points the child at the databases that ProgramTest made.
        return new HashMap<> (Map.of ("DB_DIR", tmp.resolve ("db").toString (), "DB_TYPE", "SYBASE",
            "OPUS_SERVER", "SRV", "OPUS_DB", "opusdev1", "ARCH_SERVER", "SRV", "ARCH_DB", "dadsdev1",
            "PROCESS_NAME", "ingrsp", "MISSION", mission, "LOG_DIR", tmp.toString ()));
    }

    private TestDb.Result run (String mission, String request, String dataId, String... resource) throws Exception {

        return run (env (mission), request, dataId, resource);
    }

    private TestDb.Result run (Map<String, String> env, String request, String dataId, String... resource) throws Exception {

        // Each run overwrites the same resource file with one line per setting.
        Path resFile = tmp.resolve ("ingrsp.resource");
        Files.write (resFile, List.of (resource));
        return TestDb.run (env, "IngestResponse", request, dataId, resFile.toString ());
    }

    private TestDb.Result runVirtual (String translate) throws Exception {

        // A virtual-files job for REQA's cal members reading from the input folder, with
        // long-extension translation set by the argument.
        return run ("HST", "REQA", "cal", "UPDATE_OPUS.cal = Y", "VIRTUAL_FILES.cal = Y", "TRANSLATE_LONG_EXT.cal = " + translate,
                    "DATASET_DIR.cal = " + in, "DATASET_FILTER.cal = o8x101011_raw.fits");
    }

    private List<String> dadsArchive () throws Exception {

        // Rows are sorted by name and class so that the assertions can compare whole lists.
        return db.rows ("opusdev1", "SELECT dataset_name, archclass, response, disk_date FROM dads_archive ORDER BY 1, 2");
    }

    @Test
    void virtualFilesOfEachMemberReplaceItsRowsAndAreCopied () throws Exception {

        // O8X101011 already has a virtual OLD row and a non-virtual RAW row of size 10.
        db.sql ("dadsdev1", "INSERT INTO archive_files VALUES"
            + " ('O8X101011', 'HST', " + GEN + ", 'CAL', 'OLD', 'o8x101011_old.fits', 'FITS', 9, 0, 0, 'N/A', 'Y'),"
            + " ('O8X101011', 'HST', " + GEN + ", 'CAL', 'RAW', 'o8x101011_raw.fits', 'FITS', 10, 0, 0, 'N/A', 'N')");
        file ("O8X101011_raw.fits", 1);
        file ("O8X101011_spt.fits", 4);
        file ("O8X101011_spt.txt", 2);
        file ("O8X101021_jit.fits", 5);

        // Expected: the virtual OLD row is gone and the RAW row stays, while SPT and JIT become
        // virtual rows with their file sizes. Neither the .txt file nor the raw file, whose
        // extension is valid for cal, is recorded as virtual.
        TestDb.Result result = runVirtual ("N");

        assertEquals (0, result.status (), result.output ());
        assertEquals (List.of ("O8X101011|HST|CAL|RAW|o8x101011_raw.fits|10.0|N", "O8X101011|HST|CAL|SPT|o8x101011_spt.fits|4.0|Y",
                               "O8X101021|HST|CAL|JIT|o8x101021_jit.fits|5.0|Y"),
                      db.rows ("dadsdev1", "SELECT afi_data_set_name, afi_mission, afi_archive_class, afi_file_extension,"
                               + " afi_file_name, afi_pre_compress_size, afi_virtual FROM archive_files ORDER BY 1, 4"), result.output ());
        // Sizes sum the remaining rows: 10 for RAW plus 4 for SPT gives 14 over two files.
        assertEquals (List.of ("O8X101011|14.0|2", "O8X101021|5.0|1"),
                      db.rows ("dadsdev1", "SELECT ads_data_set_name, ads_data_set_size, ads_file_count FROM archive_data_set_all"
                               + " WHERE ads_data_set_name LIKE 'O8X1%' ORDER BY 1"));
        assertTrue (Files.exists (out.resolve ("O8X101011_spt.fits")));
        assertTrue (Files.exists (out.resolve ("O8X101021_jit.fits")));
        // Only virtual files are copied to out.
        assertFalse (Files.exists (out.resolve ("O8X101011_raw.fits")));
    }

    @Test
    void listedLongExtensionIsRecordedUnderItsShortOne () throws Exception {

        // With translation on, the trailer extension listed in ingest_long_ext is stored as TRL.
        file ("O8X101011_trailer.fits", 3);
        file ("O8X101011_spt.fits", 4);

        TestDb.Result result = runVirtual ("Y");

        assertEquals (List.of ("SPT", "TRL"),
                      db.rows ("dadsdev1", "SELECT afi_file_extension FROM archive_files ORDER BY 1"), result.output ());
    }

    @Test
    void hstResponseAnswersThePendingRowOfItsClassWithTheReceiptTime () throws Exception {

        // No files are written, so these jobs only answer dads_archive.
        run ("HST", "REQA", "cal", "UPDATE_OPUS.cal = N");
        run ("HST", "O8XA01010", "oms", "UPDATE_OPUS.oms = N");

        // REQA/CAL gets its own 2026-02-03 04:05:06 as 2026, day 034, 040506. O8XA01010/OMS gets
        // its PROD-TARGET member's 2026-03-04 05:06:07 (day 063), not its own 2026-01-01. REQA/OMS
        // and KPLR1 stay pending.
        assertEquals (List.of ("KPLR1|SCI|PENDING|null", "O8XA01010|OMS|OK|2026063050607",
                               "REQA|CAL|OK|2026034040506", "REQA|OMS|PENDING|null"), dadsArchive ());
    }

    @Test
    void keplerResponseAnswersDadsArchiveOnlyWithUpdateOpus () throws Exception {

        // For KEPLER, UPDATE_OPUS N leaves the row pending.
        run ("KEPLER", "KPLR1", "kep", "UPDATE_OPUS.kep = N");
        assertEquals ("KPLR1|SCI|PENDING|null", dadsArchive ().get (0));

        run ("KEPLER", "KPLR1", "kep", "UPDATE_OPUS.kep = Y");
        // With Y the response is OK, and the disk date is the receipt time as stored, not the HST
        // day-of-year form.
        assertEquals ("KPLR1|SCI|OK|2026-02-03 04:05:06", dadsArchive ().get (0));
    }

    @Test
    void requestMembersOfTheRequestAndDataIdAreDeleted () throws Exception {

        // Only the REQA rows with data id cal are removed; REQA's oms row and REQB's row stay.
        TestDb.Result result = run ("HST", "REQA", "cal", "UPDATE_OPUS.cal = Y");

        assertEquals (List.of ("REQA|oms|O8X101031", "REQB|cal|O8X101041"),
                      db.rows ("opusdev1", "SELECT * FROM request_members ORDER BY 1, 2"), result.output ());
    }

    private static void refused (TestDb.Result result, String message) {

        // A refusal exits with status 1 and prints the given message.
        assertEquals (1, result.status (), result.output ());
        assertTrue (result.output ().contains (message), result.output ());
    }

    @Test
    void refusals () throws Exception {

        // The job is refused for an unknown data id, a data id missing from the resource file, a
        // flag other than Y or N, and an unset LOG_DIR.
        refused (run ("HST", "REQA", "xyz", "UPDATE_OPUS.xyz = Y"), "ERROR getting Archive Class for Data Set Id: xyz");
        refused (run ("HST", "REQA", "oms", "UPDATE_OPUS.cal = Y"), "Info not found in Resource File for data Id: oms");
        refused (run ("HST", "REQA", "cal", "UPDATE_OPUS.cal = maybe"), "ERROR reading Resource File or Database");

        Map<String, String> noLogDir = env ("HST");
        noLogDir.put ("LOG_DIR", null);
        refused (run (noLogDir, "REQA", "cal", "UPDATE_OPUS.cal = Y"), "ERROR reading Resource File or Database");

        // No refusal deletes request members or answers any dads_archive row.
        assertEquals (4, db.rows ("opusdev1", "SELECT * FROM request_members").size ());
        assertTrue (dadsArchive ().stream ().allMatch (row -> row.contains ("PENDING")));
    }
}
