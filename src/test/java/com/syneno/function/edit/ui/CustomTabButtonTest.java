/*
 * Builds a CustomTabButton from its layout, gives it an icon with no checked image, and reads the
 * icon's colour filter before and after a click to check that each state tints the icon with its
 * own colour.
 */
package com.syneno.function.edit.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

import com.android.absbase.AppContext;
import com.syneno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomTabButtonTest {

    @Test
    public void iconWithoutACheckedImageTakesTheColourOfEachState() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        CustomTabButton button = new CustomTabButton(context, R.layout.custom_radio_tab_button_layout);
        ImageView icon = button.findViewById(R.id.image);
        // -1 stands for the missing checked image, so the two colours are used for the unchecked
        // and checked states.
        button.setIcons(R.drawable.gird_icon_back, -1, Color.GRAY, Color.RED);
        // A SRC_ATOP filter tints only the opaque pixels of the icon; the equality check compares
        // the colour and the mode.
        assertEquals(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());

        // Clicking checks the button, which switches the filter to the second colour.
        button.performClick();
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }
}
