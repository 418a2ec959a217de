package ru.talvirix.angela;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertFalse;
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
     * A wall.get answer holding these items.
     */
    public static MockResponse wall(List<String> items) {
        return json("{\"response\":{\"count\":100,\"items\":[" + String.join(",", items) + "]}}");
    }

    /**
     * A wall item of the group's with one photo, likes id, comments id / 10 and these views.
     */
    public static String item(int id, String text, int views) {
        return "{\"id\":" + id + ",\"owner_id\":-1,\"text\":\"" + text + "\",\"attachments\":[" + photo(id)
                + "],\"likes\":{\"count\":" + id + "},\"comments\":{\"count\":" + id / 10 + "},\"views\":{\"count\":" + views + "}}";
    }

    public static String photo(int id) {
        return "{\"type\":\"photo\",\"photo\":{\"photo_604\":\"http://127.0.0.1:8765/" + id + ".png\"}}";
    }

    /**
     * Items first to first + count - 1, every one kept by the feed.
     */
    public static List<String> page(int first, int count) {
        List<String> items = new ArrayList<>();
        for (int id = first; id < first + count; id++) items.add(item(id, "Запись номер " + id + " этой группы", id));
        return items;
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
    public static ActivityController<? extends Activity> launch() {
        return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
    }

    /**
     * Starts the activity that from started first, as the host would; fails when it started none.
     */
    public static ActivityController<? extends Activity> next(Activity from) {
        List<Intent> started = started(from);
        assertFalse("no activity started", started.isEmpty());
        return start(started.get(0));
    }

    /**
     * The intents that activity started since the last look, in order.
     */
    public static List<Intent> started(Activity activity) {
        List<Intent> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, intent);
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lets the main looper's clock run on by that many seconds, a second at a time, so that what
     * a second's task posts for the next second runs too.
     */
    public static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Turns the main looper until condition holds, for ten seconds at the most.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
