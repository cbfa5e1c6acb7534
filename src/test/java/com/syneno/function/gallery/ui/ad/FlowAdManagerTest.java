/*
 * Checks that GalleryActivity.buildSectionsWithAds mixes ads from a FlowAdManager into the
 * date-sectioned list of thumbnails.
 */
package com.syneno.function.gallery.ui.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syneno.bean.DateBean;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.ui.flow.ad.FlowAdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowAdManagerTest {

    @Test
    public void rulesPlaceAFullRowAdAboveTodayAndAnInRowAdAfterItsSecondPhoto() {
        FlowAdManager manager = FlowAdManager.create("galleryflow", "ad4", "1, 1:2", 0);
        assertTrue(manager.isReady());
        List<FlowAdItem> ads = manager.getAds();
        ArrayList<ThumbnailBean> thumbs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ThumbnailBean bean = new ThumbnailBean();
            bean.setDate(System.currentTimeMillis() - i * 1000L);
            thumbs.add(bean);
        }

        // The activity is only built, not set up, because the test calls buildSectionsWithAds
        // directly.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).get();
        // Three photos from today with 4 columns give three items: the first ad, a SectionItem
        // header, then one row list.
        ArrayList<Object> items = activity.buildSectionsWithAds(thumbs, new LinkedHashMap<>(), new DateBean(), 4, ads);

        assertEquals(3, items.size());
        assertSame(ads.get(0), items.get(0));
        assertTrue(items.get(1) instanceof SectionItem);
        // The row keeps the photos in order and holds the second ad between the second and third
        // photo.
        assertEquals(Arrays.asList(thumbs.get(0), thumbs.get(1), ads.get(1), thumbs.get(2)), items.get(2));
    }
}
