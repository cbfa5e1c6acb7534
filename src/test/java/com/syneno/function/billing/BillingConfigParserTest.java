/*
 * Tests the two billing config parsers on JSON arrays: what each yields when keys are missing, how
 * it reads switch, style and SKU entries, and how scene items are grouped by scene name.
 */
package com.syneno.function.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.absbase.AppContext;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingConfigParserTest {

    @Before
    public void setUp() {
        // The parsers need AppContext set up before parse runs.
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void missingKeysKeepDefaults() {
        // An empty array still yields a Config, filled entirely with defaults: switch on, style
        // and bannerBy -1, cba 100, sss 3, and no SKUs.
        BillingConfigParser.Config config = (BillingConfigParser.Config) new BillingConfigParser().parse(new JSONArray());
        assertTrue(config.isSwitchOn());
        assertEquals(-1, config.getStyle());
        assertEquals(-1, config.getBannerBy());
        assertEquals(100, config.getCba());
        assertEquals(3, config.getSss());
        assertTrue(config.getSkuMap().isEmpty());
    }

    @Test
    public void readsSwitchStyleAndSkusSkippingNonObjects() throws Exception {
        // "bad" maps to a string, not an object, so it is skipped and the SKU map has one entry.
        // The year entry has no price, so getPrice gives an empty string.
        JSONArray array = new JSONArray("[{\"switch\":0,\"style\":2,\"bi\":\"img\",\"cba\":50,"
                + "\"skus\":{\"com.billing.year\":{\"rsku\":\"com.billing.year20off\",\"title\":\"T\"},\"bad\":\"x\"}}]");
        BillingConfigParser.Config config = (BillingConfigParser.Config) new BillingConfigParser().parse(array);
        assertFalse(config.isSwitchOn());
        assertEquals(2, config.getStyle());
        assertEquals("img", config.getBiText());
        assertEquals(50, config.getCba());
        assertEquals(1, config.getSkuMap().size());
        BillingConfigParser.SkuConfig sku = config.getSkuMap().get("com.billing.year");
        assertEquals("com.billing.year20off", sku.getReplaceSku());
        assertEquals("T", sku.getTitle());
        assertEquals("", sku.getPrice());
    }

    @Test
    public void groupsSceneItemsWithTheirDefaults() throws Exception {
        // Both items land under the scene "introduce". The second sets only switch to 0, so it
        // shows the defaults: sku "", ab 1. The first item has no dest, so getDest is null.
        JSONArray array = new JSONArray("[{\"sbis\":{\"introduce\":["
                + "{\"sku\":\"s1\",\"title\":\"t\",\"abv\":2,\"tag\":\"a\"},{\"switch\":0}]}}]");
        BillingConfigParser2.SceneBillingConfig config =
                (BillingConfigParser2.SceneBillingConfig) new BillingConfigParser2().parse(array);
        List<BillingConfigParser2.SingleBillingInfo> items = config.getBillingInfos("introduce");
        assertEquals(2, items.size());
        assertEquals("s1", items.get(0).getSku());
        assertEquals("t", items.get(0).getTitle());
        assertNull(items.get(0).getDest());
        assertEquals(2, items.get(0).getAb());
        assertTrue(items.get(0).isSwitchOn());
        assertFalse(items.get(1).isSwitchOn());
        assertEquals("", items.get(1).getSku());
        assertEquals(1, items.get(1).getAb());
        // A scene that is absent gives null, not an empty list.
        assertNull(config.getBillingInfos("other"));
    }
}
