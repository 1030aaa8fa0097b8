/*
 * Runs InteractiveIngestResponse as a child process with options naming association O8X101010, a
 * data id, both database servers and the input folder. It checks how the program records and
 * copies the virtual files of each cal member listed in request_members. setUp gives the
 * association three members: two with out as their ingest folder, and a third that already has
 * size 7 and two files. Refusals end with status 99.
 */
package EVNETIX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs of EVNETIX.InteractiveIngestResponse, run as the README runs it.
 */
class InteractiveIngestResponseTest extends ProgramTest {

    @BeforeEach
    void setUp () throws Exception {

        // RAW is a valid cal extension, so a raw member file is not recorded as virtual.
        db.sql ("opusdev1",
            "INSERT INTO archive_class_map VALUES ('cal', 'CAL', ' '), ('oms', 'OMS', ' ')",
            "INSERT INTO valid_extensions VALUES ('cal', 'RAW', 'R')",
            "INSERT INTO request_members VALUES ('O8X101010', 'cal', 'O8X101011'), ('O8X101010', 'cal', 'O8X101021'),"
                + " ('O8X101010', 'cal', 'O8X101031')");
        db.sql ("dadsdev1",
            "INSERT INTO archive_data_set_all VALUES ('O8X101011', 'HST', 'CAL', " + GEN + ", NULL, NULL, 0),"
                + " ('O8X101021', 'HST', 'CAL', " + GEN + ", NULL, NULL, 0), ('O8X101031', 'HST', 'CAL', " + GEN + ", NULL, 7, 2)",
            "INSERT INTO ingest_data_set_info VALUES ('O8X101011', 'HST', 'CAL', " + GEN + ", '" + out + "'),"
                + " ('O8X101021', 'HST', 'CAL', " + GEN + ", '" + out + "')",
            "INSERT INTO ingest_long_ext VALUES ('HST', 'trailer', 'trl')");
    }

    private TestDb.Result run (String dataId) throws Exception {

        // Only DB_DIR is set; both servers come from -oDbServ and -aDbServ, here SRV.
        return TestDb.run (Map.of ("DB_DIR", tmp.resolve ("db").toString ()), "InteractiveIngestResponse",
                           "-dsName", "O8X101010", "-dataId", dataId, "-oDbServ", "SRV", "-aDbServ", "SRV", "-dsDir", in.toString ());
    }

    @Test
    void calDataSetRecordsAndCopiesTheVirtualFilesOfItsMembers () throws Exception {

        // O8X101011 gets a raw file and a trailer file, O8X101021 a spt file, and O8X101031
        // nothing.
        Files.write (in.resolve ("O8X101011_raw.fits"), new byte[1]);
        Files.write (in.resolve ("O8X101011_trailer.fits"), new byte[3]);
        Files.write (in.resolve ("O8X101021_spt.fits"), new byte[4]);

        TestDb.Result result = run ("cal");

        assertEquals (0, result.status (), result.output ());
        // trailer is recorded as TRL with no resource file involved, and the raw file is left out.
        assertEquals (List.of ("O8X101011|HST|CAL|TRL|o8x101011_trailer.fits|Y", "O8X101021|HST|CAL|SPT|o8x101021_spt.fits|Y"),
                      db.rows ("dadsdev1", "SELECT afi_data_set_name, afi_mission, afi_archive_class, afi_file_extension,"
                               + " afi_file_name, afi_virtual FROM archive_files ORDER BY 1"));
        // The member without files is reported with the folder, given with a trailing slash.
        assertTrue (result.output ().contains ("No files found for dataset in: " + in + "/"));
        // Size and count come only from the recorded virtual files: 3 over one file for O8X101011.
        // O8X101031 keeps its 7 and 2.
        assertEquals (List.of ("O8X101011|3.0|1", "O8X101021|4.0|1", "O8X101031|7.0|2"),
                      db.rows ("dadsdev1", "SELECT ads_data_set_name, ads_data_set_size, ads_file_count FROM archive_data_set_all ORDER BY 1"));
        assertTrue (Files.exists (out.resolve ("O8X101011_trailer.fits")));
        assertTrue (Files.exists (out.resolve ("O8X101021_spt.fits")));
    }

    @Test
    void refusesWithStatus99 () throws Exception {

        // oms maps to OMS, not CAL, and xyz has no archive_class_map row.
        TestDb.Result notCal = run ("oms");
        assertEquals (99, notCal.status ());
        assertTrue (notCal.output ().contains ("Archive Class for Data Id: oms is not 'CAL'"));

        TestDb.Result unknown = run ("xyz");
        assertEquals (99, unknown.status ());
        assertTrue (unknown.output ().contains ("No info in archive_class_map relation for Data Id: xyz"));
    }
}
