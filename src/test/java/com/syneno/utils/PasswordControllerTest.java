/*
 * Robolectric tests of PasswordController's keypad flow. Each test sets a stored code or starts
 * new-code mode, types digits by touching the NumberKeyboard at computed screen points, and then
 * checks two things: whether the listener reported an unlock, and what AppConfigStore holds. setUp
 * builds a fresh controller on the main looper before any typing.
 */
package com.syneno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.function.gallery.common.NumberKeyboard;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordControllerTest {
    private PasswordController controller;
    /**
     * Set only by the listener. JUnit makes a new instance for each test, so this starts false
     * every time.
     */
    private boolean unlocked;

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        controller = new PasswordController(new Handler(Looper.getMainLooper()),
                new PasswordController.PasswordListener() {
                    @Override
                    public void onUnlocked() {
                        unlocked = true;
                    }
                });
        controller.setupViews();
    }

    /** Taps each digit on the keypad under root where NumberKeyboard draws it, then lets the delays run. */
    public static void type(View root, String code) {
        NumberKeyboard keyboard = root.findViewById(R.id.keyboard_view);
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        int step = dm.widthPixels / 4;
        int originY = (dm.heightPixels - dm.heightPixels / 3) / 2;
        for (char c : code.toCharArray()) {
            int digit = c - '0';
            // Digits 1 to 9 fill three columns and three rows, left to right and top to bottom,
            // and 0 sits in the middle column of a fourth row. On a 720x1280 screen, step is 180
            // and originY is 427, so 5 lands in column 2, row 1, at the point (360, 607).
            float x = step * (digit == 0 ? 2 : (digit - 1) % 3 + 1);
            float y = originY + step * (digit == 0 ? 3 : (digit - 1) / 3);
            keyboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Idling the main looper for a second runs the controller's posted and delayed work, so
        // the asserts see the outcome.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void type(String code) {
        type(controller.getRootView(), code);
    }

    @Test
    public void wrongCodeIsRefused() {
        AppConfigStore.INSTANCE.setStoredText("1234");
        controller.updateState(2);
        type("1235");
        assertFalse(unlocked);
        type("1234");
        assertTrue(unlocked);
    }

    @Test
    public void confirmMismatchIsRefused() {
        controller.startNewPasswordMode();
        type("1111");
        type("2222");
        assertFalse(unlocked);
        assertEquals("", AppConfigStore.INSTANCE.getStoredText());
        // The test expects the first entry to be kept after a mismatch, so a single matching entry
        // confirms it, stores it and unlocks.
        type("1111");
        assertTrue(unlocked);
        assertEquals("1111", AppConfigStore.INSTANCE.getStoredText());
    }
}
