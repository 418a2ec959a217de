package ru.talvirix.angela;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: a server at the settings' address (api_url's host and port, where
 * vk_api_url points too), the app launched as a launcher launches it, the main looper turned while
 * the server answers, and each activity that the app starts started in turn.
 */
public class Host extends ExternalResource {

    public final MockWebServer server = new MockWebServer();
    private final Map<String, Deque<MockResponse>> answers = new HashMap<>();

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * Answers the requests for path with these answers in turn; the last one answers all after it.
     */
    public void answer(String path, MockResponse... responses) {
        answers.put(path, new ArrayDeque<>(Arrays.asList(responses)));
    }

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Deque<MockResponse> queue = answers.get(request.getRequestUrl().encodedPath());
                if (queue == null) return new MockResponse().setResponseCode(404);
                return queue.size() > 1 ? queue.poll() : queue.peek();
            }
        });
        int port = Uri.parse(context().getString(R.string.api_url)).getPort();
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the activity of the package's launch intent, through its whole start.
     */
    public static Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /**
     * Starts the activity that from started last, as the host would; fails when it started none.
     */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Turns the main looper until condition holds, for ten seconds at the most.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
