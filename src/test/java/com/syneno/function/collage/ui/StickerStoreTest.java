/*
 * Checks a store sticker pack end to end, from its tab in the collage emoji bar to a sticker drawn
 * on the canvas, and checks that its detail page labels depend on whether anything has been
 * bought. setUp starts a local HTTP server on loopback that returns the pack's package for paths
 * ending in .apk and its icon image for any other path under /stickers/; tearDown stops it after
 * each test. waitFor polls while running main-looper work and sleeping for background downloads.
 * findShown finds the first visible view of a type that passes a test. Setting the purchase flag
 * to 1 is what moves a page from buy to download.
 */
package com.syneno.function.collage.ui;

import static com.syneno.function.collage.ui.CollageActivityTest.open;
import static com.syneno.function.collage.ui.CollageActivityTest.tap;
import static com.syneno.function.collage.ui.CollageActivityTest.tool;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.sun.net.httpserver.HttpServer;
import com.syneno.R;
import com.syneno.app.AppConfigStore;
import com.syneno.bean.EditEmojiBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.sticker.StickerDetailView;
import com.syneno.function.sticker.emoji.EmojiManager;
import com.syneno.function.sticker.emoji.ui.EmojiItem;
import com.syneno.function.store.EffectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerStoreTest {

    /**
     * Pack id used both to find the pack's tab among the emoji manager's keys and to match emoji
     * items that came from it.
     */
    private static final String PACK = "com.syneno.plugins.sticker.store.shapes";
    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server on the same
     * port.
     */
    private HttpServer server;

    /** Serves the store pack of effects.json (built from src/test/sticker-pack) on the port its URLs name. */
    @Before
    public void setUp() throws Exception {
        // Loopback only, on the fixed port the pack's URLs name; a backlog of 0 lets the system
        // pick its default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 48230), 0);
        // Every request under /stickers/ is answered 200: a path ending in .apk gets the package
        // file, any other gets the icon PNG.
        server.createContext("/stickers/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get(exchange.getRequestURI().getPath().endsWith(".apk")
                    ? "src/test/sticker-pack/shapes.apk" : "src/test/sticker-pack/res/drawable/shape_icon.png"));
            // The content length is set to the exact body size before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body completes the exchange, so the client's read ends.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops at once instead of waiting for open exchanges, freeing the port for
        // the next test.
        server.stop(0);
    }

    /**
     * Polls up to 500 times; each round sleeps 20 ms so download threads can run, then runs
     * pending main-looper work before asking again. It fails unless a non-null value turns up and
     * returns that value.
     */
    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        T value = null;
        for (int i = 0; i < 500 && value == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            value = found.get();
        }
        assertNotNull(value);
        return value;
    }

    /**
     * Depth-first search that checks a view before its children, so a matching parent is returned
     * ahead of matching descendants; isShown also requires every ancestor to be visible.
     */
    private static <T extends View> T findShown(View view, Class<T> type, Predicate<T> matches) {
        if (type.isInstance(view) && view.isShown() && matches.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findShown(((ViewGroup) view).getChildAt(i), type, matches);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void storePackTabShowsItsPageWhoseBuyOpensThePaywallAndWhoseDownloadPutsItsEmojiOnTheCanvas() throws Exception {
        // Opens the collage screen through the shared helper used by the collage activity tests.
        CollageActivity activity = open(1);
        // As the app's start does; an editor left open by an earlier test is closed.
        EffectStore.getInstance().refreshEffects();
        EmojiManager.getInstance().clearAll();
        // The shared helper picks tool 6, which the next lines expect to show the emoji bar.
        tool(activity, 6);
        View bar = activity.findViewById(R.id.emoji_bar);
        // Waiting for any visible emoji item makes sure the bar's pages and tabs exist before a
        // tab is tapped.
        waitFor(() -> findShown(bar, EmojiItem.class, item -> true));
        // The tab position is taken as the pack's index in the manager's key list, so tabs are
        // assumed to follow key order.
        tap(bar.findViewById(R.id.tab_layout), EmojiManager.getInstance().getKeys().indexOf(PACK));
        StickerDetailView detail = waitFor(() -> findShown(bar, StickerDetailView.class, item -> true));

        // Nothing is bought yet, so this click must start the billing screen instead of
        // downloading.
        detail.findViewById(R.id.btn_download).performClick();
        // getNextStartedActivity also removes that intent from the application's queue.
        assertEquals(BillingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // With the flag at 1 the same button downloads the pack from the local server.
        AppConfigStore.INSTANCE.setPssValue(1);
        detail.findViewById(R.id.btn_download).performClick();
        // Only an item whose pack id is PACK counts, so emoji from other packs already on the bar
        // cannot satisfy the wait.
        EmojiItem emoji = waitFor(() -> findShown(bar, EmojiItem.class, item -> PACK.equals(item.getItemData().getPackId())));
        AdapterView<?> page = (AdapterView<?>) emoji.getParent();
        // The position comes from the page itself and the id is 0, as a real tap on that item
        // would be reported.
        page.performItemClick(emoji, page.getPositionForView(emoji), 0);
        // Runs the main-thread work the click posted, so the sticker is on the canvas before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        EditEmojiBean sticker = (EditEmojiBean) ((MediaContainerView) activity.findViewById(R.id.media_container)).getCurrentBean();
        // One pixel of the placed sticker is compared to a fixed colour, showing the pack's own
        // image was decoded onto the canvas.
        assertEquals(Color.rgb(220, 30, 30), sticker.getBitmap().getPixel(10, 10));
    }

    /**
     * Builds the detail view directly, with no activity, so only the labels it shows at
     * construction are checked.
     */
    @Test
    public void premiumPackPageOffersBuyWithACrownUntilSomethingIsPurchased() {
        Application app = RuntimeEnvironment.getApplication();
        // Without an activity, the shared context is set here before any view is built.
        AppContext.init(app);
        // Refreshing the effects makes the store pack known before its page is built.
        EffectStore.getInstance().refreshEffects();
        StickerDetailView unpaid = new StickerDetailView(PACK, null, app);
        assertEquals(app.getString(R.string.sticker_panel_btn_buy_text), ((TextView) unpaid.findViewById(R.id.btn_download)).getText());
        assertEquals(View.VISIBLE, unpaid.findViewById(R.id.iv_crown).getVisibility());

        // A new view is built after the flag changes, since the test reads each view's state as
        // built.
        AppConfigStore.INSTANCE.setPssValue(1);
        StickerDetailView paid = new StickerDetailView(PACK, null, app);
        assertEquals(app.getString(R.string.sticker_panel_btn_free_text), ((TextView) paid.findViewById(R.id.btn_download)).getText());
        assertEquals(View.GONE, paid.findViewById(R.id.iv_crown).getVisibility());
    }
}
