/*
 * Robolectric tests with native graphics that drive a CollageActivity through its editing tools:
 * emoji and text stickers, text colour and font, the doodle view with undo, saving, and the
 * sticker settings panel. Each test opens the activity through the shared helpers, performs clicks
 * or synthetic touches, and then calls idle so that work posted to the main looper has run before
 * anything is asserted. addEmoji and confirmText are shared steps: one polls for a loaded emoji
 * and taps it, the other finds the text input window and confirms it.
 */
package com.syneno.function.collage.ui;

import static com.syneno.function.collage.ui.CollageActivityTest.open;
import static com.syneno.function.collage.ui.CollageActivityTest.shot;
import static com.syneno.function.collage.ui.CollageActivityTest.tap;
import static com.syneno.function.collage.ui.CollageActivityTest.tapItem;
import static com.syneno.function.collage.ui.CollageActivityTest.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.syneno.R;
import com.syneno.config.AppPaths;
import com.syneno.bean.EditEmojiBean;
import com.syneno.function.edit.Sticker;
import com.syneno.function.edit.TextSticker;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.function.store.EffectStore;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.ui.view.CustomNumSeekBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditToolsTest {

    /**
     * Runs every task queued on the main looper. Without this, work the views post in reply to a
     * click or touch would not yet have run when a test checks the result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on view at view-local (x, y), given in window coordinates as the window does. */
    private static void touch(View view, int action, float x, float y) {
        // Adds the view's window offset to the local point, so a view at (0, 120) touched at (60,
        // 40) gets an event at (60, 160).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
        // Dispatching from the root view sends the event through the whole hierarchy, as a real
        // touch would, so parents can still intercept it.
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * Depth-first search that returns the first shown EmojiItem, or null if there is none. The
     * isShown check skips items on pages that are not visible.
     */
    private static EmojiItem findEmoji(View view) {
        if (view instanceof EmojiItem && view.isShown()) return (EmojiItem) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EmojiItem found = findEmoji(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the emoji tool, waits for the emoji worker's load and taps the first emoji. */
    static Sticker addEmoji(CollageActivity activity) throws Exception {
        tool(activity, 6);
        View bar = activity.findViewById(R.id.emoji_bar);
        EmojiItem emoji = null;
        // Polls up to 100 times at 20 ms, about two seconds. The sleep gives the worker thread
        // time to load, and idle delivers its result to the main thread. If nothing appears, emoji
        // stays null and the next line throws.
        for (int i = 0; i < 100 && emoji == null; i++) {
            Thread.sleep(20);
            idle();
            emoji = findEmoji(bar);
        }
        // Clicks through the AdapterView with the item's own position, so its item-click listener
        // runs as it would for a real tap.
        AdapterView<?> page = (AdapterView<?>) emoji.getParent();
        int position = page.getPositionForView(emoji);
        page.performItemClick(emoji, position, position);
        idle();
        return ((MediaContainerView) activity.findViewById(R.id.media_container)).getCurrentBean();
    }

    @Test
    public void emojiFromThePanelBecomesAStickerThatFollowsTheFinger() throws Exception {
        CollageActivity activity = open(2);
        Sticker sticker = addEmoji(activity);
        MediaContainerView canvas = activity.findViewById(R.id.media_container);
        RectF before = new RectF(sticker.getRect());
        int[] at = new int[2];
        canvas.getLocationOnScreen(at);
        // Subtracts the canvas's screen position to get a canvas-local point at the sticker's
        // centre, which touch then turns into window coordinates.
        float x = before.centerX() - at[0], y = before.centerY() - at[1];

        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(canvas, MotionEvent.ACTION_UP, x + 30, y + 10);

        // The drag moved the finger by (30, 10), so a left edge at 100 must now be at 130, within
        // 1 pixel.
        assertEquals(before.left + 30, sticker.getRect().left, 1);
        assertEquals(before.top + 10, sticker.getRect().top, 1);
    }

    /** Types text into the text tool's input overlay and confirms it. */
    private static MediaContainerView confirmText(CollageActivity activity, String text) {
        // The text input sits in its own window rather than in the activity's view tree, so every
        // window the shadow window manager holds is searched for one containing edit_text. If
        // several match, the last one wins.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View shade = null;
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.edit_text) != null) shade = window;
        }
        ((EditText) shade.findViewById(R.id.edit_text)).setText(text);
        shade.findViewById(R.id.confirm).performClick();
        idle();
        return activity.findViewById(R.id.media_container);
    }

    @Test
    public void confirmedTextBecomesATextStickerInTheTappedColour() throws Exception {
        CollageActivity activity = open(1);
        tool(activity, 7);
        TextBarView bar = activity.findViewById(R.id.text_bar);
        assertTrue(bar.isShowing());
        tap(bar.findViewById(R.id.tab_layout), 1);
        tapItem(activity.findViewById(R.id.graffito_popup_brushes_colors), 3);
        // The expected colour is entry 3 of R.array.colors, the same index that was tapped in the
        // colour list.
        int colour = activity.getResources().getIntArray(R.array.colors)[3];

        MediaContainerView canvas = confirmText(activity, "Hello");
        assertEquals("Hello", ((TextSticker) canvas.getCurrentBean()).getText());
        Bitmap shot = shot(canvas);
        // Counts pixels exactly equal to the colour. Anti-aliased edges blend with the background,
        // so the test only requires at least one match.
        int inColour = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                if (shot.getPixel(x, y) == colour) inColour++;
            }
        }
        assertTrue(inColour > 0);
    }

    /** A store font installed earlier (its file unpacked under the name FontManager gives), tapped in the font tab. */
    @Test
    public void tappedFontRedrawsTheTextStickerInIt() throws Exception {
        EffectStore.getInstance().refreshEffects(); // as MainActivity does before the editor opens
        CollageActivity activity = open(1);
        // Places the font file from src/test/fonts into the font unpack directory, replacing any
        // earlier copy. mkdirs makes sure the copy cannot fail for lack of a directory.
        File font = new File(AppPaths.FONT_UNPACK_DIR, "com.syneno.plugins.font.store.mono.ttf");
        font.getParentFile().mkdirs();
        Files.copy(Paths.get("src/test/fonts", font.getName()), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        tool(activity, 7);
        MediaContainerView canvas = confirmText(activity, "Hello");
        Bitmap before = shot(canvas);

        tap(activity.findViewById(R.id.text_bar).findViewById(R.id.tab_layout), 0);
        tapItem(activity.findViewById(R.id.fontlistview), 1);
        // sameAs compares pixels, so a different screenshot after the font tap shows that the
        // sticker was drawn again in another face.
        assertFalse(before.sameAs(shot(canvas)));
    }

    @Test
    public void doodleStrokePaintsOverThePictureAndUndoTakesItBack() throws Exception {
        CollageActivity activity = open(1);
        tool(activity, 8);
        GraffitoView doodle = activity.findViewById(R.id.graffito_view);
        // The stroke runs horizontally at mid-height, from x 60 to 180, in three touch steps.
        float y = doodle.getHeight() / 2f;
        // A separate copy of the pixels from before the stroke, kept for comparison after painting
        // and again after undo.
        Bitmap unpainted = doodle.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        touch(doodle, MotionEvent.ACTION_DOWN, 60, y);
        touch(doodle, MotionEvent.ACTION_MOVE, 120, y);
        touch(doodle, MotionEvent.ACTION_MOVE, 180, y);
        touch(doodle, MotionEvent.ACTION_UP, 180, y);
        // A single down-move-up sequence must record exactly one step. Undo must bring the count
        // back to 0 and restore the earlier pixels exactly.
        assertEquals(1, doodle.getStepCount());
        assertFalse(unpainted.sameAs(doodle.getBitmap()));

        activity.findViewById(R.id.sticker_undo).performClick();
        idle();
        assertEquals(0, doodle.getStepCount());
        assertTrue(unpainted.sameAs(doodle.getBitmap()));
    }

    @Test
    public void savedImageCarriesTheStickerOverTheCollage() throws Exception {
        CollageActivity activity = open(1);
        Sticker sticker = addEmoji(activity);
        CollageRelativeLayout canvas = activity.findViewById(R.id.collage_layout);
        Bitmap plain = canvas.renderCollageNoVideo(true).copy(Bitmap.Config.ARGB_8888, false);
        // The media container's bounds are used to map the sticker's coordinates into pixels of
        // the saved image.
        RectF bounds = ((MediaContainerView) activity.findViewById(R.id.media_container)).getBoundRect();

        activity.findViewById(R.id.collage_save).performClick();
        idle();

        // The saved file is found through the share_uri extra of the activity that the save click
        // starts next.
        Uri uri = shadowOf(activity).getNextStartedActivity().getParcelableExtra("share_uri");
        Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
        // For example, bounds 540 wide and a saved image 1080 wide give a scale of 2. A sticker
        // centre at 300 with bounds.left 30 then maps to x = (300 - 30) * 2 = 540.
        float scale = saved.getWidth() / bounds.width();
        int x = (int) ((sticker.getRect().centerX() - bounds.left) * scale);
        int y = (int) ((sticker.getRect().centerY() - bounds.top) * scale);
        // At the sticker's centre, the saved image must differ from the reference render taken
        // through the layout's own renderer.
        assertNotEquals(plain.getPixel(x, y), saved.getPixel(x, y));
    }

    @Test
    public void settingHandleOpensStickerSettingsWhoseSliderSetsTheStickersSaturation() throws Exception {
        CollageActivity activity = open(1);
        EditEmojiBean sticker = (EditEmojiBean) addEmoji(activity);
        MediaContainerView canvas = activity.findViewById(R.id.media_container);
        int[] at = new int[2];
        canvas.getLocationOnScreen(at);
        // Taps the bottom-left corner of the sticker's rect, converted to canvas-local
        // coordinates. The test expects this tap to open the settings panel.
        float x = sticker.getRect().left - at[0], y = sticker.getRect().bottom - at[1];
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_UP, x, y);

        View settings = activity.findViewById(R.id.sticker_setting);
        assertEquals(View.VISIBLE, settings.getVisibility());
        ((CustomNumSeekBar) settings.findViewById(R.id.seekbar_saturation)).setProgress(0);
        // Setting the saturation slider to 0 must set the sticker's saturation to 0 directly, with
        // no idle in between.
        assertEquals(0f, sticker.getSaturation(), 0.001f);
    }
}
