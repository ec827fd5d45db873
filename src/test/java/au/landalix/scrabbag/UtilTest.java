/*
 * Checks two Util helpers directly: trade-in validation against a bag built by hand, and the game
 * number taken from the clock.
 */
package au.landalix.scrabbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class UtilTest extends AppTestBase {

    @Test
    public void validateTradeAcceptsOnlyTilesThePlayerCanHold() {
        Util util = new Util(null);
        // A bag of ten E, one J, one A and one blank; validateTrade judges the tiles asked for
        // against what this bag holds.
        MainActivity.theBag = new ArrayList<>(Collections.nCopies(10, "E"));
        MainActivity.theBag.addAll(Arrays.asList("J", "A", "*"));

        // Input is upper-cased and spaces are dropped, so "a b *" becomes "AB*".
        assertEquals("AB*", util.validateTrade("a b *"));
        assertEquals("EE", util.validateTrade("EE"));
        assertEquals("K", util.validateTrade("K"));
        assertEquals("", util.validateTrade(""));
        // Refused input gives "": more than seven letters, a digit, or more copies of a tile than
        // this bag leaves possible, such as J with the bag's only J present.
        assertEquals("", util.validateTrade("ABCDEFGH"));
        assertEquals("", util.validateTrade("A1"));
        assertEquals("", util.validateTrade("***"));
        assertEquals("", util.validateTrade("J"));
        assertEquals("", util.validateTrade("EEE"));
        assertEquals("", util.validateTrade("**"));
    }

    @Test
    public void newGameNumberHoldsDayHourMinuteAndSecond() {
        SimpleDateFormat clock = new SimpleDateFormat("ddHHmmss");
        // The clock is read before and after, so the test still passes if the second changes
        // during the call.
        String before = clock.format(new Date());
        String number = new Util(null).newGameNumber();
        String after = clock.format(new Date());
        assertTrue(number, number.equals(before) || number.equals(after));
    }
}
