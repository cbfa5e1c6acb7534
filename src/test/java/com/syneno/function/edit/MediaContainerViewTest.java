/*
 * Drives MediaContainerView with touch events sent straight to onTouchEvent on a 400×400 layout.
 * It checks that a sticker follows a drag and springs back when dragged out of bounds, that an
 * applied erase survives a cancelled second edit, and that text is drawn in black. Native graphics
 * mode makes bitmap pixels and canvas drawing real, so pixel reads show what was actually erased
 * or drawn.
 */
package com.syneno.function.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.bean.EditEmojiBean;
import com.syneno.bean.EmojiBean;
import com.syneno.function.edit.ui.MediaContainerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaContainerViewTest {
    private MediaContainerView view;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        // The bound rect and layout both cover 400×400, so touch coordinates equal view
        // coordinates.
        view = new MediaContainerView(context);
        view.setBoundRect(new RectF(0, 0, 400, 400));
        view.layout(0, 0, 400, 400);
    }

    @Test
    public void emojiStickerFollowsTheFinger() {
        // A 200×200 emoji is centred in the 400×400 bounds, which gives the rect (100, 100, 300,
        // 300) checked below.
        view.addEmoji(new EmojiBean("pack", R.drawable.face_cloud_50, "cloud", 200, 200, "cloud"));
        Sticker emoji = view.getCurrentBean();
        assertEquals(new RectF(100, 100, 300, 300), emoji.getRect());

        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 250, 230);
        // The finger moves by (50, 30), and the rect moves by the same amount.
        touch(MotionEvent.ACTION_UP, 250, 230);

        assertEquals(new RectF(150, 130, 350, 330), emoji.getRect());
    }

    @Test
    public void emojiDraggedStraightOutOfTheBoundsComesBack() {
        view.addEmoji(new EmojiBean("pack", R.drawable.face_cloud_50, "cloud", 200, 200, "cloud"));
        Sticker emoji = view.getCurrentBean();

        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // The drag moves 400 pixels down, well past the bounds; 500 ms of looper time lets the
        // return finish before the rect is checked.
        touch(MotionEvent.ACTION_MOVE, 200, 600);
        touch(MotionEvent.ACTION_UP, 200, 600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(new RectF(100, 100, 300, 300), emoji.getRect());
    }

    @Test
    public void cancellingAnEmojiEditKeepsTheAppliedErasing() {
        view.addEmoji(new EmojiBean("pack", R.drawable.face_cloud_50, "cloud", 200, 200, "cloud"));
        EditEmojiBean emoji = (EditEmojiBean) view.getCurrentBean();
        // The centre pixel of the emoji bitmap, which the horizontal stroke below crosses.
        int x = emoji.getBitmap().getWidth() / 2;
        int y = emoji.getBitmap().getHeight() / 2;

        // Opens the editor through the setting icon, erases across the middle and applies it.
        tap(105, 295);
        view.setPaintMode(0);
        touch(MotionEvent.ACTION_DOWN, 170, 200);
        // The stroke runs along y=200 from x=170 to x=230, across the centre of the emoji rect.
        touch(MotionEvent.ACTION_MOVE, 230, 200);
        touch(MotionEvent.ACTION_UP, 230, 200);
        // Hiding the editor applies the erase to the bitmap, so the centre becomes transparent.
        view.hide();
        assertEquals(0, Color.alpha(emoji.getBitmap().getPixel(x, y)));

        // Opens it again, takes every stroke back and cancels.
        tap(105, 295);
        view.redo();
        // Taking the strokes back shows the centre opaque again while the editor is open.
        assertTrue(Color.alpha(emoji.getBitmap().getPixel(x, y)) > 0);
        view.refresh();

        // After refresh the earlier applied erase must still be there.
        assertEquals(0, Color.alpha(emoji.getBitmap().getPixel(x, y)));
    }

    @Test
    public void textStickerIsDrawnInItsColour() {
        view.setDefaultTextColor(true);
        view.setTextMode(true, true);
        RectF rect = view.getCurrentBean().getRect();

        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int black = 0;
        // Counts black pixels only inside the text sticker's rect; one is enough to pass.
        for (int x = (int) rect.left; x < rect.right; x++) {
            for (int y = (int) rect.top; y < rect.bottom; y++) {
                if (shot.getPixel(x, y) == Color.BLACK) black++;
            }
        }
        assertTrue(black > 0);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * Down time and event time are both now and the meta state is 0; the event is recycled once
     * the view has handled it.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
