/*
 * Starts FeedActivity straight from an intent, skipping the banner, with Host answering wall.get.
 * It checks the rows the feed shows, paging, pull to refresh, the error layout and the exit
 * dialog, and two tests call Constructor directly. Requests are read back from the server in the
 * order they came, so successive offsetAsked calls see the feed's wall.get requests one after
 * another.
 */
package ru.talvirix.angela;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import ru.talvirix.angela.activity.FeedActivity;
import ru.talvirix.angela.model.FeedPost;
import ru.talvirix.angela.model.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Rule
    public final Host host = new Host();

    private static FeedActivity feed() {
        return (FeedActivity) Host.start(new Intent(Host.context(), FeedActivity.class)).get();
    }

    private static RecyclerView list(FeedActivity feed) {
        return feed.findViewById(R.id.recycler_view);
    }

    /**
     * Text of a view in the row at that adapter position, or "hidden" when it is not on screen;
     * the row must already be laid out.
     */
    private static String row(FeedActivity feed, int position, int id) {
        View row = list(feed).findViewHolderForAdapterPosition(position).itemView;
        TextView text = row.findViewById(id);
        return text.isShown() ? text.getText().toString() : "hidden";
    }

    private String offsetAsked() throws InterruptedException {
        RecordedRequest request;
        // Skips any other request the server recorded until the next wall.get.
        do request = host.server.takeRequest(); while (!request.getPath().startsWith("/method/wall.get"));
        return request.getRequestUrl().queryParameter("offset");
    }

    @Test
    public void feedShowsThePostsThatDefineKeeps() throws Exception {
        // Eleven items: three put first, then ids 100 to 107. The second is turned into an ad by
        // adding marked_as_ads after its opening brace, and the \\n in the first text is a JSON
        // escape, so that post's text holds a real line break.
        List<String> items = Host.page(100, 8);
        items.addAll(0, Arrays.asList(Host.item(12345, "Первая запись группы\\nЕё описание", 1234567),
                "{\"marked_as_ads\":1," + Host.item(2, "Реклама, которую лента пропускает", 1).substring(1),
                Host.item(7, "Вторая запись без просмотров", 0)));
        host.answer("/method/wall.get", Host.wall(items));
        final FeedActivity feed = feed();
        Host.until(() -> list(feed).getChildCount() > 1);
        assertEquals(10, list(feed).getAdapter().getItemCount());
        // The first page asks offset 0, count 10, owner -1, filter owner and version 5.69, in this
        // exact query order.
        assertEquals("/method/wall.get?owner_id=-1&offset=0&count=10&filter=owner&access_token=YOUR_VK_ACCESS_TOKEN&v=5.69",
                host.server.takeRequest().getPath());
        // Item 12345 gives likes 12345, comments 12345 / 10 = 1234 and views 1234567, shown
        // grouped and shortened.
        assertEquals(Arrays.asList("Первая запись группы", "Её описание", "12 345", "1 234", "1,23M"), Arrays.asList(
                row(feed, 0, R.id.item_title), row(feed, 0, R.id.item_des), row(feed, 0, R.id.item_likes),
                row(feed, 0, R.id.item_comments), row(feed, 0, R.id.item_views)));
        assertTrue(list(feed).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img).isShown());
        // Post 7 has views 0, so its views field is hidden.
        assertEquals(Arrays.asList("Вторая запись без просмотров", "7", "hidden"),
                Arrays.asList(row(feed, 1, R.id.item_title), row(feed, 1, R.id.item_likes), row(feed, 1, R.id.item_views)));
        Adapter adapter = (Adapter) list(feed).getAdapter();
        // Binding post 0 into row 1's holder must show the views again, so a reused row keeps no
        // hidden state.
        adapter.onBindViewHolder(list(feed).findViewHolderForAdapterPosition(1), 0);
        assertEquals("1,23M", row(feed, 1, R.id.item_views));
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPageFromTheItemsReceived() throws Exception {
        List<String> second = Host.page(11, 9);
        // Pages are 1 to 10, then 11 to 19 with 11 pinned and a 300 ms delay, then 21 to 30 for
        // every later call.
        second.set(0, "{\"is_pinned\":1," + second.get(0).substring(1));
        host.answer("/method/wall.get", Host.wall(Host.page(1, 10)),
                Host.wall(second).setHeadersDelay(300, java.util.concurrent.TimeUnit.MILLISECONDS), Host.wall(Host.page(21, 10)));
        final FeedActivity feed = feed();
        final RecyclerView.Adapter adapter = list(feed).getAdapter();
        Host.until(() -> adapter.getItemCount() == 10);
        list(feed).scrollToPosition(9);
        // Scrolling to the last row adds a loading row with no post while the delayed page is on
        // its way.
        Host.until(() -> adapter.getItemCount() == 11);
        assertNull(((Adapter) adapter).getItem(10));
        // 10 + 9 - the pinned one = 18 rows, and row 17 is item 19.
        Host.until(() -> adapter.getItemCount() == 18);
        assertEquals("Запись номер 19 этой группы", ((Adapter) adapter).getItem(17).getTitle());
        list(feed).scrollToPosition(17);
        Host.until(() -> adapter.getItemCount() == 28);
        // The next offset counts items received, not rows kept: 10 after the first page, then 10 +
        // 9 = 19 after the second, though only 18 rows show.
        assertEquals(Arrays.asList("0", "10", "19"), Arrays.asList(offsetAsked(), offsetAsked(), offsetAsked()));
    }

    @Test
    public void pullToRefreshReplacesTheListWithTheFirstPage() throws Exception {
        host.answer("/method/wall.get", Host.wall(Host.page(1, 10)), Host.wall(Host.page(50, 10)));
        final FeedActivity feed = feed();
        Host.until(() -> list(feed).getAdapter().getItemCount() == 10);
        feed.onRefresh();
        Host.until(() -> ((Adapter) list(feed).getAdapter()).getItem(0).getTitle().equals("Запись номер 50 этой группы"));
        assertEquals(10, list(feed).getAdapter().getItemCount());
        // The first wall.get is the start's; the second, the refresh's, asks offset 0 again.
        offsetAsked();
        assertEquals("0", offsetAsked());
    }

    @Test
    public void errorOrFailureShowsTheErrorLayoutUntilTheNextSuccess() throws Exception {
        // A 500, then a page, then a dropped connection for every later call.
        host.answer("/method/wall.get", new MockResponse().setResponseCode(500), Host.wall(Host.page(1, 10)),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        final FeedActivity feed = feed();
        final View error = feed.findViewById(R.id.layout_error);
        Host.until(error::isShown);
        assertEquals(View.GONE, list(feed).getVisibility());
        feed.onRefresh();
        Host.until(() -> list(feed).isShown());
        assertEquals(View.GONE, error.getVisibility());
        feed.onRefresh();
        Host.until(error::isShown);
        assertEquals(View.GONE, list(feed).getVisibility());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        host.answer("/method/wall.get", Host.wall(Host.page(1, 1)));
        FeedActivity feed = feed();
        // The dialog asks whether to leave and cannot be cancelled. The negative button keeps the
        // feed, and the next round's positive one finishes it; the tick lets the click's posted
        // work run.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            feed.onBackPressed();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Выйти из приложения?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertFalse(shadowOf((Dialog) dialog).isCancelable());
            assertFalse(feed.isFinishing());
            dialog.getButton(button).performClick();
            Host.tick(1);
        }
        assertTrue(feed.isFinishing());
    }

    @Test
    public void intDefineGroupsThousandsAndShortensMillions() {
        // Each number is checked against its expected text: below a thousand unchanged, up to six
        // digits grouped by spaces (negatives too), 1234567 as 1,23M and 12345678 as plain digits.
        int[] numbers = {999, 1234, 12345, 123456, 1234567, 12345678, -1234};
        String[] shown = {"999", "1 234", "12 345", "123 456", "1,23M", "12345678", "-1 234"};
        for (int i = 0; i < numbers.length; i++) assertEquals(shown[i], Constructor.intDefine(numbers[i]));
    }

    @Test
    public void defineDropsWhatTheFeedSkipsAndTakesTheLargestPhoto() {
        String photo = "{\"type\":\"photo\",\"photo\":{\"photo_604\":\"a604\",\"photo_807\":\"a807\"}}";
        // Five attachments: a photo with sizes 604 and 807, a photo with none, a link, a photo
        // with all three sizes, and one with only 604. The expected list keeps each sized photo's
        // largest address in order and drops the other two.
        String sizes = "[" + photo + ",{\"type\":\"photo\",\"photo\":{}},{\"type\":\"link\"},"
                + photo.replace("a807\"", "a807\",\"photo_1280\":\"b1280\"") + "," + photo.replace(",\"photo_807\":\"a807\"", "") + "]";
        String kept = "{\"id\":5,\"owner_id\":-9,\"text\":\"Запись достаточной длины\",\"attachments\":" + sizes
                + ",\"likes\":{\"count\":1},\"comments\":{\"count\":2}}";
        String body = kept.substring(1);
        // Six copies of one post: an ad, a pinned one, a repost with an empty copy_history, one
        // whose text is only Коротко, one without attachments, and the plain one, which alone is
        // expected to survive.
        List<Item> items = new Gson().fromJson("[{\"marked_as_ads\":1," + body + ",{\"is_pinned\":1," + body
                + ",{\"copy_history\":[]," + body + "," + kept.replace("Запись достаточной длины", "Коротко")
                + "," + kept.replace(sizes, "[]") + "," + kept + "]", new TypeToken<ArrayList<Item>>() {}.getType());
        List<FeedPost> posts = Constructor.define(Host.context(), items);
        assertEquals(1, posts.size());
        assertEquals(Arrays.asList("a807", "b1280", "a604"), posts.get(0).getImages());
        // The link is built from owner -9 and id 5; views are absent from the JSON, hence 0.
        assertEquals("https://vk.com/wall-9_5", posts.get(0).getUrl());
        assertEquals(0, posts.get(0).getViews());
    }
}
