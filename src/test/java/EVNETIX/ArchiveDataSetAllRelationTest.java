/*
 * Checks how ArchiveDataSetAllRelation picks a generation date and a receipt time from
 * archive_data_set_all in fresh H2 databases of server ADSALL. It covers the association and
 * orphan lookups, and shows that a missing row or a null value raises InvalidValueException.
 */
package EVNETIX;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ArchiveDataSetAllRelationTest {

    ArchiveDataSetAllRelation relation;

    @BeforeEach
    void setUp () throws Exception {

        // The folder comes from TestDb.dbDir so that the relation, which opens its connection
        // through DB_DIR, reads these same files. The column list is needed because the table has
        // more than these five columns.
        new TestDb (TestDb.dbDir (), "ADSALL").sql ("dadsdev1",
            "INSERT INTO archive_data_set_all (ads_data_set_name, ads_mission, ads_archive_class, ads_generation_date,"
                + " ads_data_receipt_time) VALUES"
                + " ('O8X101010', 'HST', 'ASN', '2026-01-02 03:04:05', NULL),"
                + " ('O8X101010', 'HST', 'CAL', '2025-01-01 00:00:00', NULL),"
                + " ('O8X101011', 'HST', 'CAL', '2025-06-07 08:09:10', '2026-01-05 01:02:03'),"
                + " ('O8XB0101Q', 'HST', 'OMS', '2025-06-07 08:09:10', '2026-11-20 12:30:45')",
            "INSERT INTO assoc_orphan VALUES ('O8XB01010', 'O8XB0101Q')");
        relation = new ArchiveDataSetAllRelation ("SYBASE", "ADSALL", "dadsdev1");
    }

    @Test
    void generationDateOfCalNameEndingInZeroIsThatOfTheAssociation () throws Exception {

        // Lower-case arguments still find the upper-case rows. The CAL name ends in 0, so the
        // expected date is that of the ASN row, not the CAL row's own 2025 date.
        relation.readGenerationDate ("o8x101010", "hst", "cal");
        assertEquals ("2026-01-02 03:04:05", relation.getGenerationDate ());
        relation.readGenerationDate ("O8X101011", "HST", "CAL");
        assertEquals ("2025-06-07 08:09:10", relation.getGenerationDate ());
        // No row exists for O8X101012.
        assertThrows (InvalidValueException.class, () -> relation.readGenerationDate ("O8X101012", "HST", "CAL"));
    }

    @Test
    void receiptTimeIsZeroPaddedAndAnOmsAssociationTakesItsOrphan () throws Exception {

        relation.readReceiptTime ("O8X101011", "HST", "CAL");
        // The receipt time is the year, the zero-padded day of year and the time, so 2026-01-05
        // 01:02:03 becomes 2026 005 010203.
        assertEquals ("2026005010203", relation.getReceiptTime ());
        // O8XB01010 has no row of its own; assoc_orphan maps it to O8XB0101Q, whose 2026-11-20 is
        // day 324 (304 days through October plus 20).
        relation.readReceiptTime ("O8XB01010", "HST", "OMS");
        assertEquals ("2026324123045", relation.getReceiptTime ());
        // A null ads_data_receipt_time is refused.
        assertThrows (InvalidValueException.class, () -> relation.readReceiptTime ("O8X101010", "HST", "CAL"));
    }
}
