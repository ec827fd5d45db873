package au.landalix.scrabbag;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class UtilTest extends AppTestBase {

    @Test
    public void validateTradeAcceptsOnlyTilesThePlayerCanHold() {
        Util util = new Util(null);
        MainActivity.theBag = new ArrayList<>(Collections.nCopies(10, "E"));
        MainActivity.theBag.addAll(Arrays.asList("J", "A", "*"));

        assertEquals("AB*", util.validateTrade("a b *"));
        assertEquals("EE", util.validateTrade("EE"));
        assertEquals("K", util.validateTrade("K"));
        assertEquals("", util.validateTrade(""));
        assertEquals("", util.validateTrade("ABCDEFGH"));
        assertEquals("", util.validateTrade("A1"));
        assertEquals("", util.validateTrade("***"));
        assertEquals("", util.validateTrade("J"));
        assertEquals("", util.validateTrade("EEE"));
        assertEquals("", util.validateTrade("**"));
    }
}
