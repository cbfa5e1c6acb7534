/*
 * Checks that ShareHelper finds the activities accepting an image ACTION_SEND and that shareTo
 * sends an image's content Uri to the chosen one. Two fake apps are registered in Robolectric's
 * package manager. The listed item's name and path are then fed back into shareTo, as a share
 * screen would do.
 */
package com.syneno.function.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.syneno.bean.BitmapBean;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.media.MediaChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {

    @Test
    public void listsTheAppsTakingImagesAndSendsTheFileToTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.SendActivity");
        ComponentName photos = new ComponentName("org.example.photos", "org.example.photos.UploadActivity");
        for (ComponentName target : new ComponentName[]{chat, photos}) {
            packageManager.addActivityIfNotPresent(target);
            packageManager.addIntentFilterForActivity(target, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        }

        // With arguments 2, true and true, both registered apps come back, in registration order.
        List<ShareImageItem.ItemData> items = ShareHelper.getShareItems(app, 2, true, true);
        assertEquals(2, items.size());
        // An item's path holds the target activity's class name, which shareTo needs to address
        // one exact component.
        assertEquals(photos.getClassName(), items.get(1).getPath());

        BitmapBean bean = new BitmapBean();
        bean.uri = Uri.parse("content://media/external/images/media/7");
        bean.mediaType = MediaChecker.TYPE_IMAGE;
        // The name and path come straight from the listed item, so a change in what getShareItems
        // stores there breaks sharing too.
        assertTrue(ShareHelper.shareTo(app, items.get(1).getName(), items.get(1).getPath(), bean));
        // The send intent is started on the application passed to shareTo, so it is read from the
        // application's shadow.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(photos, sent.getComponent());
        assertEquals("image/*", sent.getType());
        assertEquals(bean.uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
