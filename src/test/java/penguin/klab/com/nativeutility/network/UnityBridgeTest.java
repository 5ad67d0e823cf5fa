/*
 * Checks UnityBridge's download and postJson against a MockWebServer on loopback, which is started
 * fresh for each test and shut down after it. download runs on the calling thread and returns a
 * file size, while postJson answers later through the main looper, which awaitCallbacks pumps.
 * Recorder is the NetworkListener: it logs send and receive events by task id and turns each
 * postJson result into one line of text. The tests compare that line whole, including whether the
 * callback ran on the main looper.
 */
package penguin.klab.com.nativeutility.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private MockWebServer mServer;
    private final Recorder mRecorder = new Recorder();

    @Before
    public void startServer() throws Exception {
        mServer = new MockWebServer();
        // Port 0 lets the system pick a free port, so runs do not collide; url() then reports the
        // port it chose.
        mServer.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void stopServer() throws Exception {
        mServer.shutdown();
    }

    /**
     * Fills a pattern in which a byte at the wrong offset shows up: byte i is i*31 cut to eight
     * bits, so i=9 gives 279, stored as 23.
     */
    private static byte[] bytes(int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31);
        }
        return data;
    }

    /**
     * Fixes the task id "dl", which both the listener events and getCurrentFileSize key on;
     * expectedSize is what the resume test varies.
     */
    private long download(File file, long expectedSize) {
        return UnityBridge.download(mRecorder, "dl", mServer.url("/file").toString(), file.getPath(), null, 0, expectedSize, 5000, 5000);
    }

    @Test
    public void downloadWritesWholeBodyIntoNewFolders() throws Exception {
        byte[] body = bytes(1000);
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        // Neither a nor b exists yet, so the download has to create the parent folders.
        File file = new File(mFolder.getRoot(), "a/b/data.bin");

        assertEquals(1000, download(file, 1000));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList("send dl", "receive dl"), mRecorder.mEvents);
        // No partial file existed, so no Range header is sent.
        assertNull(mServer.takeRequest().getHeader("Range"));
    }

    @Test
    public void downloadResumesRestartsAndKeepsFileOnError() throws Exception {
        byte[] body = bytes(1000);
        // Leaves the first 400 of the 1000 bytes on disk as a partial download.
        File file = mFolder.newFile("part.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(body, 0, 400);
        out.close();

        // A 206 carrying the missing 600 bytes; the 400 kept plus the 600 received make the 1000
        // asserted below.
        mServer.enqueue(new MockResponse().setResponseCode(206).setBody(new Buffer().write(Arrays.copyOfRange(body, 400, 1000))));
        assertEquals(1000, download(file, 1000));
        // The range starts at the stored length, 400, and is open at the end.
        assertEquals("bytes=400-", mServer.takeRequest().getHeader("Range"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // a stored file at the expected size starts over
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(bytes(700))));
        // The return is the new length, 700, not expectedSize.
        assertEquals(700, download(file, 1000));
        assertNull(mServer.takeRequest().getHeader("Range"));

        mServer.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        // A 404 leaves the 700-byte file as it was and returns its length, and the events gain a
        // send with no receive.
        assertEquals(700, download(file, 1000));
        assertArrayEquals(bytes(700), Files.readAllBytes(file.toPath()));
        assertEquals(Arrays.asList("send dl", "receive dl", "send dl", "receive dl", "send dl"), mRecorder.mEvents);

        // a server that ignores the range answers 200 with the whole file, which replaces the part
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        assertEquals(1000, download(file, 1000));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void currentFileSizeGrowsDuringDownload() throws Exception {
        final int size = 64 * 1024;
        // At 8192 bytes per 100 ms, the 65536-byte body takes about eight periods, near 0.8 s, so
        // the 20 ms poll below sees many partial sizes.
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(bytes(size))).throttleBody(8192, 100, TimeUnit.MILLISECONDS));
        final File file = new File(mFolder.getRoot(), "slow.bin");
        // An array, because the anonymous Runnable can only capture final locals; once isAlive
        // returns false, the thread's write is visible here.
        final long[] result = new long[1];
        Thread downloading = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = download(file, size);
            }
        });
        downloading.start();

        long seenBetween = 0;
        while (downloading.isAlive()) {
            long current = UnityBridge.getCurrentFileSize("dl");
            // Only a size strictly between 0 and the full length proves growth; a 0 before the
            // file exists or the full size at the end would not.
            if (current > 0 && current < size) {
                seenBetween = current;
            }
            Thread.sleep(20);
        }
        assertTrue(seenBetween > 0);
        assertEquals(size, result[0]);
        assertEquals(0, UnityBridge.getCurrentFileSize("dl"));
    }

    /**
     * Robolectric runs main-looper work only when the looper is idled, so this pumps it every 10
     * ms until count results arrive or 10 s pass; the final assert turns a stall into a failure
     * instead of a hang.
     */
    private void awaitCallbacks(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (mRecorder.mResults.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, mRecorder.mResults.size());
    }

    private void postJson(String taskId, String url, int timeout) {
        // The body {"a":1} is 7 bytes, which the Content-Length check below expects.
        UnityBridge.postJson(mRecorder, taskId, url, "{\"a\":1}".getBytes(), null, 0, timeout);
    }

    @Test
    public void postJsonSendsExactBytesAndReportsStatus() throws Exception {
        mServer.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        mServer.enqueue(new MockResponse().setResponseCode(404).setBody("nope"));
        postJson("p1", mServer.url("/api").toString(), 5);
        // Waiting between the posts keeps p1's result first and gives p1 the first queued
        // response.
        awaitCallbacks(1);
        postJson("p2", mServer.url("/api").toString(), 5);
        awaitCallbacks(2);

        RecordedRequest request = mServer.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertEquals("7", request.getHeader("Content-Length"));
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));

        // For an HTTP answer, the error text repeats the status code.
        assertEquals("p1 200 {\"ok\":true} timeout=false network=false 200 main=true", mRecorder.mResults.get(0));
        assertEquals("p2 404 nope timeout=false network=false 404 main=true", mRecorder.mResults.get(1));
    }

    @Test
    public void postJsonReportsRefusedConnectionAndTimeout() throws Exception {
        MockWebServer closed = new MockWebServer();
        closed.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The second server is shut down before use, so its URL points at a port with nothing
        // listening.
        String refusedUrl = closed.url("/api").toString();
        closed.shutdown();
        postJson("refused", refusedUrl, 5);
        awaitCallbacks(1);
        // The two spaces come from a failed call's empty result array, which prints as nothing; a
        // refused connection counts as a network error, not a timeout.
        assertEquals("refused 0  timeout=false network=true 1009 main=true", mRecorder.mResults.get(0));

        // NO_RESPONSE reads the request and never answers, so only the shorter timeout argument
        // can end the call.
        mServer.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        postJson("slow", mServer.url("/api").toString(), 1);
        awaitCallbacks(2);
        assertEquals("slow 0  timeout=true network=false 1001 main=true", mRecorder.mResults.get(1));
    }

    @Test
    public void cancelEndsPostInFlightThroughFailure() throws Exception {
        // An id with no call in flight has to be ignored without throwing.
        UnityBridge.cancel("unknown");
        // The headers wait 3 s, which keeps the call open; takeRequest returns once the server has
        // the request, so cancel lands mid-flight.
        mServer.enqueue(new MockResponse().setBody("late answer").setHeadersDelay(3, TimeUnit.SECONDS));
        postJson("held", mServer.url("/api").toString(), 10);
        mServer.takeRequest();
        UnityBridge.cancel("held");
        awaitCallbacks(1);

        String result = mRecorder.mResults.get(0);
        // Only the prefix is checked, since the error value after it is not fixed; passing result
        // as the message prints it on a mismatch.
        assertTrue(result, result.startsWith("held 0  timeout=false network=true "));
        assertFalse(result.contains("late answer"));
    }

    /**
     * mResults is filled by postJsonCallback, which the tests require to run on the main looper,
     * the one awaitCallbacks idles.
     */
    private static class Recorder implements NetworkListener {
        final List<String> mEvents = new ArrayList<String>();
        final List<String> mResults = new ArrayList<String>();

        @Override
        public void notifySendDelegate(String taskId) {
            mEvents.add("send " + taskId);
        }

        @Override
        public void notifyReceiveDelegate(String taskId) {
            mEvents.add("receive " + taskId);
        }

        @Override
        public void postJsonCallback(String taskId, int statusCode, PostJson.ResultData resultData, boolean isTimeout, boolean isNetworkError, String errorMessage) {
            mResults.add(taskId + " " + statusCode + " " + new String(resultData.result) + " timeout=" + isTimeout
                    + " network=" + isNetworkError + " " + errorMessage + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }
}
