/*
 * Runs the app from its launcher activity against Host's server, which answers banner.json with
 * the banner to show and banner.png with a picture, and checks where each kind of banner leads.
 * Every case ends with FeedActivity first among the intents the banner started and the banner
 * finishing. Time for countdowns passes only through Host.tick, one second of the main looper's
 * clock at a time.
 */
package ru.talvirix.angela;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import ru.talvirix.angela.activity.FeedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Rule
    public final Host host = new Host();

    /**
     * Serves a visible banner with these close and autoClose seconds; an empty webview makes it an
     * image banner. It waits until the banner is ready in either form and returns the controller,
     * so a test can also stop and resume the screen.
     */
    private ActivityController<? extends Activity> show(int close, int autoClose, String webview) throws Exception {
        host.answer("/banner.json", Host.json("{\"visible\":true,\"close\":" + close + ",\"autoClose\":" + autoClose
                + ",\"webview\":\"" + webview + "\",\"image\":\"http://127.0.0.1:8765/banner.png\",\"url\":\"https://example.com/promo\"}"));
        host.answer("/banner.png", new MockResponse().setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/banner.png")))));
        ActivityController<? extends Activity> controller = Host.launch();
        final View banner = controller.get().findViewById(R.id.banner);
        final WebView web = controller.get().findViewById(R.id.web_view);
        // Ready means the picture is set as the banner view's background, or a client is set on
        // the web view.
        Host.until(() -> banner.getBackground() instanceof BitmapDrawable || shadowOf(web).getWebViewClient() != null);
        return controller;
    }

    private static void assertFeedStarted(Intent intent, Activity banner) {
        assertEquals(FeedActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(banner.isFinishing());
    }

    /**
     * While the countdown text is shown it gives that text, afterwards "cancel " plus the close
     * button's visibility, so "cancel " + View.VISIBLE means the button is up.
     */
    private static String countdown(Activity banner) {
        TextView text = banner.findViewById(R.id.banner_text);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "cancel " + banner.findViewById(R.id.button_cancel).getVisibility();
    }

    @Test
    public void hiddenFailedOrErrorBannerGoesStraightToTheFeed() throws Exception {
        // A hidden banner, a 500 answer and a connection dropped at once each skip the banner.
        for (MockResponse answer : new MockResponse[] {Host.json("{\"visible\":false}"),
                new MockResponse().setResponseCode(500), new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)}) {
            host.answer("/banner.json", answer);
            Activity banner = Host.launch().get();
            Host.until(banner::isFinishing);
            assertFeedStarted(Host.started(banner).get(0), banner);
        }
    }

    @Test
    public void imageBannerCountsDownThenItsCloseButtonGoesToTheFeed() throws Exception {
        // With close 2 the text goes 2, then 1, then gives way to the button; back does not leave
        // the banner, only the button does.
        Activity banner = show(2, 0, "").get();
        assertEquals("2", countdown(banner));
        Host.tick(1);
        assertEquals("1", countdown(banner));
        Host.tick(1);
        assertEquals("cancel " + View.VISIBLE, countdown(banner));
        banner.onBackPressed();
        assertFalse(banner.isFinishing());
        banner.findViewById(R.id.button_cancel).performClick();
        assertFeedStarted(Host.started(banner).get(0), banner);
    }

    @Test
    public void tapOnImageBannerOpensItsUrlAndTheFeed() throws Exception {
        // With close 0 the button is shown at once; the tap starts the feed first, then a view
        // intent for the banner's url.
        Activity banner = show(0, 0, "").get();
        assertEquals("cancel " + View.VISIBLE, countdown(banner));
        banner.findViewById(R.id.banner).performClick();
        List<Intent> started = Host.started(banner);
        assertFeedStarted(started.get(0), banner);
        assertEquals(Intent.ACTION_VIEW, started.get(1).getAction());
        assertEquals("https://example.com/promo", started.get(1).getDataString());
    }

    @Test
    public void webBannerShowsOnPageFinishedAndSendsMarkedLinksOutside() throws Exception {
        Activity banner = show(5, 0, "http://127.0.0.1:8765/page.html").get();
        WebView web = banner.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertEquals("http://127.0.0.1:8765/page.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, web.getVisibility());
        // The page stays invisible until it has loaded; a second finish for the same page leaves
        // it shown.
        client.onPageFinished(web, "http://127.0.0.1:8765/page.html");
        client.onPageFinished(web, "http://127.0.0.1:8765/page.html");
        assertEquals(View.VISIBLE, web.getVisibility());
        // One second takes the countdown from 5 to 4.
        Host.tick(1);
        assertEquals("4", countdown(banner));

        // An ordinary link loads inside the web view and starts nothing. One prefixed with open:
        // is taken over, starting the feed and then a view intent for the address after the
        // prefix, with no package set.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:8765/next.html"));
        assertTrue(Host.started(banner).isEmpty());
        assertTrue(client.shouldOverrideUrlLoading(web, "open:https://example.com/out"));
        List<Intent> started = Host.started(banner);
        assertFeedStarted(started.get(0), banner);
        assertEquals("https://example.com/out", started.get(1).getDataString());
        assertNull(started.get(1).getPackage());

        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        chrome.applicationInfo = new ApplicationInfo();
        chrome.applicationInfo.packageName = chrome.packageName;
        // Once that browser package is installed, the same link is sent to it.
        shadowOf(banner.getPackageManager()).installPackage(chrome);
        client.shouldOverrideUrlLoading(web, "open:https://example.com/out");
        assertEquals("com.android.chrome", Host.started(banner).get(1).getPackage());
    }

    @Test
    public void autoCloseGoesToTheFeedAfterItsTicksAndTheCountdownPausesWhileStopped() throws Exception {
        // Each pair is close and autoClose, with auto close coming before and after the close
        // countdown ends; {5, 3} stays open after two ticks and goes to the feed on the third.
        for (int[] closeAutoClose : new int[][] {{5, 3}, {2, 4}}) {
            Activity banner = show(closeAutoClose[0], closeAutoClose[1], "").get();
            Host.tick(closeAutoClose[1] - 1);
            assertFalse(banner.isFinishing());
            Host.tick(1);
            assertFeedStarted(Host.started(banner).get(0), banner);
        }
        ActivityController<? extends Activity> controller = show(5, 0, "");
        Host.tick(1);
        // Five seconds while stopped leave the count at 4, and one second after resuming gives 3;
        // with autoClose 0, ten more seconds still do not close it.
        controller.pause().stop();
        Host.tick(5);
        assertEquals("4", countdown(controller.get()));
        controller.start().resume();
        Host.tick(1);
        assertEquals("3", countdown(controller.get()));
        Host.tick(10);
        assertFalse(controller.get().isFinishing());
    }
}
