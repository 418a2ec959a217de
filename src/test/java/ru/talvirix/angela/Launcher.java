package ru.talvirix.angela;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.Socket;
import java.time.Duration;

import ru.talvirix.angela.activity.FeedActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), not a test: starts stubs/StubServer.java, launches the app as a
 * launcher would, turns the main looper while the stand-ins answer, starts each activity that the
 * app starts, as the host does, and prints each activity reached with its visible texts; stops the
 * server when the feed shows its posts, or after a minute. The server logs to
 * target/stub-server.log; a tall screen shows the whole first page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class Launcher {

    @Test
    public void start() throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/StubServer.java").redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log")).start();
        try {
            Host.until(() -> {
                try (Socket socket = new Socket("127.0.0.1", 8765)) {
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            Activity activity = Host.launch().get();
            String shown = "";
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                if (shadowOf(activity).peekNextStartedActivity() != null) activity = Host.next(activity).get();
                String texts = texts(activity.getWindow().getDecorView());
                if (!texts.equals(shown)) System.out.println(activity.getClass().getSimpleName() + ":" + texts);
                shown = texts;
                if (activity instanceof FeedActivity
                        && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() > 0) break;
            }
        } finally {
            server.destroy();
        }
    }

    private static String texts(View view) {
        if (!view.isShown()) return "";
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? "\n    " + text.toString().replace("\n", " / ") : "";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof RecyclerView) texts.append("\n  --");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
