package com.syneno.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.ui.view.LabelsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void submitNeedsATypeAndADescription() {
        AppContext.init(RuntimeEnvironment.getApplication());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        LabelsView types = activity.findViewById(R.id.lv_feedback_type);
        EditText desc = activity.findViewById(R.id.et_feedback_desc);
        TextView submit = activity.findViewById(R.id.bt_submit);

        types.getChildAt(2).performClick();
        assertFalse(submit.isEnabled());
        desc.setText("crashes on save");
        assertTrue(submit.isEnabled());
        types.getChildAt(2).performClick();
        assertFalse(submit.isEnabled());
    }
}
