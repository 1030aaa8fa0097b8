/*
 * Checks ValidExtensionsRelation against valid_extensions rows of server VALIDEXT. It covers which
 * lookups count as valid, that an unknown data id is refused, and that an unsupported database
 * type is refused at construction.
 */
package EVNETIX;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ValidExtensionsRelationTest {

    @Test
    void extensionIsValidWhenListedInUpperCaseOrStarred () throws Exception {

        // The rows cover flags R, N and O for cal, a * extension for acs, and a single RAW row for
        // aca.
        new TestDb (TestDb.dbDir (), "VALIDEXT").sql ("opusdev1",
            "INSERT INTO valid_extensions VALUES ('cal', 'RAW', 'R'), ('cal', 'SPT', 'N'), ('cal', 'jit', 'O'),"
                + " ('acs', '*', 'O'), ('aca', 'RAW', 'O')");
        ValidExtensionsRelation relation = new ValidExtensionsRelation ("MSSQL", "VALIDEXT", "opusdev1");

        // The extension is passed in lower case. RAW with R is valid, SPT with N is not, and jit,
        // stored in lower case with O, is not.
        assertTrue (relation.isExtensionValid ("cal", "raw"));
        assertFalse (relation.isExtensionValid ("cal", "spt"));
        assertFalse (relation.isExtensionValid ("cal", "jit"));
        // The * row accepts any extension for acs, and for aca asn is accepted though only RAW is
        // listed.
        assertTrue (relation.isExtensionValid ("acs", "anything"));
        assertTrue (relation.isExtensionValid ("aca", "asn"));
        // A data id with no rows throws.
        assertThrows (InvalidValueException.class, () -> relation.isExtensionValid ("xyz", "raw"));
        assertThrows (InvalidValueException.class, () -> new ValidExtensionsRelation ("ORACLE", "VALIDEXT", "opusdev1"));
    }
}
