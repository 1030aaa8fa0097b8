package EVNETIX;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the program tests: the databases of server SRV, an input and an output folder, all
 * under a temporary folder.
 */
abstract class ProgramTest {

    static final String GEN = "'2026-01-02 03:04:05'";

    @TempDir
    Path tmp;
    TestDb db;
    Path in;
    Path out;

    @BeforeEach
    void makeDatabasesAndFolders () throws Exception {

        db = new TestDb (tmp.resolve ("db"), "SRV");
        in = Files.createDirectory (tmp.resolve ("in"));
        out = Files.createDirectory (tmp.resolve ("out"));
    }
}
