package com.syneno.function.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syneno.bean.DateBean;
import com.syneno.bean.SectionItem;
import com.syneno.bean.ThumbnailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivitySectionsTest {

    @Test
    public void todaysPhotosShareOneSectionAndOlderOnesStartAnother() {
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).get();
        ArrayList<ThumbnailBean> thumbs = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (long date : new long[]{now, now - 1000L, now - 60L * 86400000L}) {
            ThumbnailBean bean = new ThumbnailBean();
            bean.setDate(date);
            thumbs.add(bean);
        }
        ArrayList<Object> items = activity.buildSections(thumbs, new LinkedHashMap<>(), new DateBean(), 4);

        assertEquals(4, items.size());
        assertTrue(items.get(0) instanceof SectionItem);
        assertEquals(2, ((ArrayList<?>) items.get(1)).size());
        assertTrue(items.get(2) instanceof SectionItem);
        assertEquals(1, ((ArrayList<?>) items.get(3)).size());
    }
}
