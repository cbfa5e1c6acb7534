/*
 * Checks that AdRuleList.parse trims items, counts singles and "a:b" pairs separately, skips items
 * it can't read, and gives an empty list for an empty rule.
 */
package com.syneno.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRuleListTest {

    @Test
    public void parsesSinglesAndPairsAndSkipsBadItems() {
        // Here 5 and 3 are singles, 2:1 is a pair and x is dropped, so three rules remain. The
        // pair stays at index 1 because input order is kept.
        AdRuleList list = AdRuleList.parse(" 5 , 2:1, x, 3 ");
        assertEquals(3, list.rules.size());
        assertEquals(2, list.singleCount);
        assertEquals(1, list.pairCount);
        assertEquals(2, list.rules.get(1).getFirst());
        assertEquals(1, list.rules.get(1).getSecond());
    }

    @Test
    public void emptyRuleGivesEmptyList() {
        assertEquals(0, AdRuleList.parse("").rules.size());
    }
}
