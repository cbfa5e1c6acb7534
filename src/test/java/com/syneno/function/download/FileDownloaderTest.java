/*
 * Runs FileDownloader against a local HttpServer and records each callback in a Recorder. The
 * /file.bin handler writes the first 10000 bytes of a fixed random body and then waits on a latch.
 * Tests that only need a finished download open the latch at once; the cancel test opens it only
 * after cancelling, so the cancel arrives mid-transfer. idleUntil polls while running the main
 * looper, which lets callbacks posted there arrive. The last test goes through the home screen's
 * guide instead: the first tutorial's video address is served by the same handler, and the test
 * waits until the VideoView plays the downloaded file.
 */
package com.syneno.function.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.AppContext;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syneno.R;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.download2.DownloadCallback;
import com.syneno.function.download2.DownloadManager;
import com.syneno.function.download2.TaskInfo;
import com.syneno.function.tutorial.TutorialManager;
import com.syneno.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    /**
     * Static and 50000 bytes long; setUp refills it from seed 7, so the content is the same in
     * every test and can be compared byte for byte.
     */
    private static final byte[] BODY = new byte[50000];

    /**
     * A new latch is made for each test instance; one count is enough to let the handler send the
     * other 40000 bytes.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    /** Serves BODY: the rest follows once the test lets it (at once, unless the test waits). */
    private final HttpHandler video = exchange -> {
        exchange.sendResponseHeaders(200, BODY.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(BODY, 0, 10000);
            out.flush();
            // The wait gives up after 10 seconds, so a test that never counts down still lets the
            // response end.
            release.await(10, TimeUnit.SECONDS);
            out.write(BODY, 10000, BODY.length - 10000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    };
    private String dir;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        new Random(7).nextBytes(BODY);
        // Downloads go to a "dl" folder in the app cache, which the assertions read back.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl").getPath();
        // On the port the effects data's addresses name (this machine).
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 48230), 0);
        // Only this path has a handler, so any other path gets the server's 404 reply.
        server.createContext("/file.bin", video);
        server.start();
    }

    @After
    public void tearDown() {
        // The latch is opened again before stopping, so a handler still waiting does not hold the
        // server for its full timeout.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadWritesTheFileAndReportsProgressAndCompletion() throws Exception {
        // Opened before the request, so the whole body is sent without a pause.
        release.countDown();
        Recorder recorder = new Recorder();
        TaskInfo task = FileDownloader.INSTANCE.download(url("/file.bin"), "file.bin", dir, recorder);
        // Every terminal callback sets ended, so this wait also covers error and cancel.
        idleUntil(() -> recorder.ended);

        assertSame(task, recorder.completed);
        assertTrue(task.isSuccess());
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "file.bin").toPath()));
        // The last progress report must give the full length as both current and total.
        assertEquals(BODY.length, recorder.current);
        assertEquals(BODY.length, recorder.total);
    }

    @Test
    public void aMissingFileReportsAnError() throws Exception {
        Recorder recorder = new Recorder();
        // No context matches /missing.bin, so the server replies 404, and the error message has to
        // carry that code.
        FileDownloader.INSTANCE.download(url("/missing.bin"), "missing.bin", dir, recorder);
        idleUntil(() -> recorder.ended);

        assertTrue(recorder.error.getMessage().contains("404"));
        assertNull(recorder.completed);
        // A failed download must leave no file behind.
        assertFalse(new File(dir, "missing.bin").exists());
    }

    @Test
    public void aCancelledDownloadReportsCancelAndLeavesNoFile() throws Exception {
        Recorder recorder = new Recorder();
        TaskInfo task = FileDownloader.INSTANCE.download(url("/file.bin"), "cancelled.bin", dir, recorder);
        // Progress above zero means the first 10000 bytes arrived while the handler is still
        // waiting on the latch, so the cancel lands in the middle of the transfer.
        idleUntil(() -> recorder.current > 0);
        DownloadManager.getInstance().cancel(task);
        // The latch opens only after the cancel, so that the server's thread can finish its
        // response.
        release.countDown();
        idleUntil(() -> recorder.ended);

        assertSame(task, recorder.cancelled);
        assertNull(recorder.completed);
        // A cancelled download must leave no partial file.
        assertFalse(new File(dir, "cancelled.bin").exists());
    }

    @Test
    public void aTutorialVideoOnHomesGuideIsDownloadedThenPlayed() throws Exception {
        release.countDown();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.start(app, true);
        // The home screen is built from the Intent that start() fired, so its extras are the same
        // ones a real launch would have.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Two seconds after launch the app reads the effects data; the guide's first row then
        // downloads its tutorial's video from the address given there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TutorialLocalDataBean tutorial = TutorialManager.INSTANCE.getTutorials().get(0);
        // The tutorial's remote path is registered on the running server, so the video download
        // gets BODY in full.
        server.createContext(new URL(tutorial.getUrl()).getPath(), video);
        home.findViewById(R.id.iv_guide).performClick();
        RecyclerView list = home.findViewById(R.id.recycler_video_view);
        // The list binds its first row only after layout and the looper pass, so the view holder
        // is polled for.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        VideoView view = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.guide_video_view);
        idleUntil(() -> shadowOf(view).getVideoPath() != null);

        assertEquals(tutorial.getPath(), shadowOf(view).getVideoPath());
        // The shadow reports START once playback was started on the path that was set.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertArrayEquals(BODY, Files.readAllBytes(new File(tutorial.getPath()).toPath()));
    }

    private String url(String path) {
        // The port comes from the running server, not from a constant.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Polls for up to 10 seconds, sleeping 10 ms and then running the main looper each round; the
     * final assert fails the test if the condition never held.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Keeps the last value from each callback; ended turns true on complete, error or cancel, and
     * the tests wait on it.
     */
    private static class Recorder implements DownloadCallback {
        long current;
        long total;
        TaskInfo completed;
        TaskInfo cancelled;
        Exception error;
        boolean ended;

        @Override
        public void onProgress(long current, long total) {
            this.current = current;
            this.total = total;
        }

        @Override
        public void onComplete(TaskInfo taskInfo) {
            completed = taskInfo;
            ended = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            ended = true;
        }

        @Override
        public void onCancel(TaskInfo taskInfo) {
            cancelled = taskInfo;
            ended = true;
        }
    }
}
