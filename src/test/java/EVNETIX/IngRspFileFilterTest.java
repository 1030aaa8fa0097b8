/*
 * Checks that IngRspFileFilter accepts a name only when it starts with the data set name and an
 * underscore and ends in the suffix, with case matched exactly.
 */
package EVNETIX;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class IngRspFileFilterTest {

    @Test
    void acceptsTheDataSetFollowedByAnUnderscoreAndEndingInTheSuffix () {

        IngRspFileFilter filter = new IngRspFileFilter ("o8x", ".fits");

        // The directory argument is null because only the name decides. o8xa_ and o8x.fits lack
        // the underscore after o8x, and O8X_raw fails on case.
        assertEquals (List.of ("o8x_raw.fits"),
                      List.of ("o8x_raw.fits", "o8xa_raw.fits", "o8x.fits", "o8x_raw.txt", "O8X_raw.fits").stream ()
                          .filter (name -> filter.accept (null, name)).collect (Collectors.toList ()));
    }
}
