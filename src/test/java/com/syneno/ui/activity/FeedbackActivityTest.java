/*
 * Checks the feedback screen's rules. Submit is enabled only while a type label is selected and
 * the description is non-empty. Choosing a type without sub-types hides the sub-type panel without
 * leaving the screen, even if a sub-type is tapped mid-close. Submit sends an ACTION_SEND_MULTIPLE
 * mail holding the labels, the text, device details and up to three gallery pictures. The last
 * test reaches the screen through SettingsActivityTest's helpers, so it also covers the settings
 * entry.
 */
package com.syneno.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import android.widget.EditText;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.utils.Feedback;
import com.syneno.ui.view.LabelsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void submitNeedsATypeAndADescription() {
        // AppContext is initialised by hand because these tests build FeedbackActivity directly
        // rather than through home.
        AppContext.init(RuntimeEnvironment.getApplication());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        LabelsView types = activity.findViewById(R.id.lv_feedback_type);
        EditText desc = activity.findViewById(R.id.et_feedback_desc);
        TextView submit = activity.findViewById(R.id.bt_submit);

        // Selecting a type alone leaves submit disabled, since the description is still empty.
        types.getChildAt(2).performClick();
        assertFalse(submit.isEnabled());
        desc.setText("crashes on save");
        assertTrue(submit.isEnabled());
        // Tapping the same label again deselects it, which disables submit even though the text
        // remains.
        types.getChildAt(2).performClick();
        assertFalse(submit.isEnabled());
    }

    @Test
    public void tappingASubTypeWhileItsPanelClosesKeepsTheScreen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        LabelsView types = activity.findViewById(R.id.lv_feedback_type);
        LabelsView subTypes = activity.findViewById(R.id.lv_feedback_type_sub);

        // The first type has sub-types, so its panel opens; idling lets the opening finish.
        types.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Crash" has no sub-types: the ads panel starts closing and the tap lands on it meanwhile.
        types.getChildAt(2).performClick();
        // Lands on a panel child while the panel is closing; the assertions require this not to
        // finish the activity.
        subTypes.getChildAt(1).performClick();
        // One second is enough for the close to end and leave the panel GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, subTypes.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void submitMailsTheLabelsTextDeviceAndUpToThreePictures() throws Exception {
        SettingsActivity settings = SettingsActivityTest.openSettings();
        settings.findViewById(R.id.setting_feedback).performClick();
        // next() builds the feedback screen from the Intent that settings started.
        FeedbackActivity feedback = (FeedbackActivity) SettingsActivityTest.next(settings);
        ((LabelsView) feedback.findViewById(R.id.lv_feedback_type)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((LabelsView) feedback.findViewById(R.id.lv_feedback_type_sub)).getChildAt(1).performClick();
        ((EditText) feedback.findViewById(R.id.et_feedback_desc)).setText("ads stay open");

        List<Uri> pictures = new ArrayList<>();
        // Each round opens the gallery in GET_CONTENT mode and returns one file Uri, so three
        // rounds reach the limit.
        for (int i = 0; i < 3; i++) {
            feedback.findViewById(R.id.iv_feedback_annex).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
            assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            pictures.add(Uri.parse("file:///sdcard/DCIM/" + i + ".jpg"));
            shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pictures.get(i)));
        }
        // A fourth tap is refused with a toast instead of starting the picker.
        feedback.findViewById(R.id.iv_feedback_annex).performClick();
        assertEquals("At most 3 pictures", ShadowToast.getTextOfLatestToast());

        feedback.findViewById(R.id.bt_submit).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{Feedback.getFeedbackEmail()}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The text starts with the type and sub-type joined by a slash, then a blank line, the
        // description and a newline before the device details, e.g. "Ads/Ads cannot be
        // closed\n\nads stay open\n".
        assertTrue(text, text.startsWith("Ads/Ads cannot be closed\n\nads stay open\n"));
        assertTrue(text, text.contains("Package Name: com.syneno"));
        // The streamed Uris must equal the picked ones, in pick order.
        assertEquals(pictures, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
