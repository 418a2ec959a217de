/*
 * Opens the post screen the way a user does, by tapping the feed's first row and starting what
 * that tap started. It then checks what the screen shows, what its buttons and slides start, the
 * photo viewer, Showman's dialogs, toast and log lines, and FeedPost on its own. openPost serves
 * post 12345 first on a page of ten, so the tapped row is that post.
 */
package ru.talvirix.angela;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ru.talvirix.angela.activity.FeedActivity;
import ru.talvirix.angela.activity.PhotoActivity;
import ru.talvirix.angela.activity.PostActivity;
import ru.talvirix.angela.model.FeedPost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @Rule
    public final Host host = new Host();

    /**
     * Each \\n is a JSON escape, so the post's text holds real line breaks; the share check
     * replaces them the same way.
     */
    private static final String TEXT = "Заголовок записи\\nПервая строка описания\\nВторая строка";

    /**
     * Opens the post screen by a tap on the feed's first row: a post of one photo, or of three.
     */
    private ActivityController<? extends Activity> openPost(boolean threePhotos) throws Exception {
        String item = Host.item(12345, TEXT, 0);
        // The extra photos go before the post's own, so its images are 2, 3 and 12345 in that
        // order.
        if (threePhotos) item = item.replace("\"attachments\":[", "\"attachments\":[" + Host.photo(2) + "," + Host.photo(3) + ",");
        List<String> items = Host.page(100, 9);
        items.add(0, item);
        host.answer("/method/wall.get", Host.wall(items));
        final Activity feed = Host.start(new Intent(Host.context(), FeedActivity.class)).get();
        final RecyclerView list = feed.findViewById(R.id.recycler_view);
        // Waits until the first row has a holder, so the tap reaches a laid-out row.
        Host.until(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return Host.next(feed);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view.isShown() ? view.getText().toString() : "hidden";
    }

    @Test
    public void postScreenShowsTheTappedPostAndKeepsItWhenRecreated() throws Exception {
        ActivityController<? extends Activity> controller = openPost(false);
        PostActivity post = (PostActivity) controller.get();
        assertEquals("Заголовок записи", post.getSupportActionBar().getTitle().toString());
        // The description is everything after the first line; likes 12345 and comments 1234 are
        // grouped, and views 0 hide their field.
        assertEquals(Arrays.asList("Первая строка описания\nВторая строка", "12 345", "1 234", "hidden"), Arrays.asList(
                text(post, R.id.item_des), text(post, R.id.item_likes), text(post, R.id.item_comments), text(post, R.id.item_views)));
        // One photo gives one slide and leaves the page indicator invisible.
        assertEquals(1, slides(post));
        assertEquals(View.INVISIBLE, post.findViewById(R.id.custom_indicator).getVisibility());
        assertTrue(post.findViewById(R.id.btnOpen).isShown() && post.findViewById(R.id.btnShare).isShown());

        // The recreated screen still has its title, so the post survives recreation, and the home
        // button finishes it.
        AppCompatActivity recreated = (AppCompatActivity) controller.recreate().get();
        assertEquals("Заголовок записи", recreated.getSupportActionBar().getTitle().toString());
        shadowOf(recreated).clickMenuItem(android.R.id.home);
        assertTrue(recreated.isFinishing());
    }

    private static int slides(Activity post) {
        ViewPagerEx pager = post.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // The real count, not the infinite adapter's repeated pages.
        return ((InfinitePagerAdapter) pager.getAdapter()).getRealCount();
    }

    @Test
    public void openAndShareButtonsSendThePost() throws Exception {
        Activity post = openPost(false).get();
        post.findViewById(R.id.btnOpen).performClick();
        Host.tick(1);
        post.findViewById(R.id.btnShare).performClick();
        List<Intent> started = Host.started(post);
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        // The post link is built from owner -1 and id 12345.
        assertEquals("https://vk.com/wall-1_12345", started.get(0).getDataString());
        assertEquals(Intent.ACTION_SEND, started.get(1).getAction());
        assertEquals("text/plain", started.get(1).getType());
        assertEquals(TEXT.replace("\\n", "\n"), started.get(1).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tapOnASlideOpensEveryPhotoOnThatOne() throws Exception {
        // Threads alive before, so the slider's timer threads can be told apart afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<? extends Activity> postController = openPost(true);
        PostActivity post = (PostActivity) postController.get();
        assertEquals(3, slides(post));
        SliderLayout slider = post.findViewById(R.id.image_slider);
        assertEquals(View.VISIBLE, post.findViewById(R.id.custom_indicator).getVisibility());
        // The third slide is tapped; the viewer intent carries every address in slide order.
        slider.setCurrentPosition(2);
        slider.getCurrentSlider().getView().performClick();
        Intent photos = Host.started(post).get(0);
        assertEquals(Arrays.asList("http://127.0.0.1:8765/2.png", "http://127.0.0.1:8765/3.png", "http://127.0.0.1:8765/12345.png"),
                photos.getStringArrayListExtra("images"));

        ActivityController<? extends Activity> controller = Host.start(photos);
        // The viewer opens on the tapped photo, position 2 of 3, and keeps it when recreated.
        for (Activity viewer : new Activity[] {controller.get(), controller.recreate().get()}) {
            ViewPager pager = viewer.findViewById(R.id.view_pager);
            assertEquals(PhotoActivity.class, viewer.getClass());
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(2, pager.getCurrentItem());
        }

        // After the post screen is destroyed, each timer thread it started has two seconds to end.
        postController.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                thread.join(2000);
                assertFalse("the slider's cycle timer outlives the post screen", thread.isAlive());
            }
        }
    }

    @Test
    public void showmanAlertsToastsAndLogs() throws Exception {
        Activity post = openPost(false).get();
        // An alert shows its title, message and OK; the exception form is titled Ошибка! and shows
        // the exception's message. Each of the three calls also logs its text at INFO under the
        // tag DEV, and the toast is long.
        Showman.alert(post, "Заголовок", "Сообщение");
        assertEquals(Arrays.asList("Заголовок", "Сообщение", "OK"), dialogTexts(android.R.id.message, android.R.id.button1));
        Showman.alert(post, new Exception("Сбой сети"));
        assertEquals(Arrays.asList("Ошибка!", "Сбой сети"), dialogTexts(android.R.id.message));
        Showman.toast(post, "Готово");
        assertEquals("Готово", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DEV")) if (item.type == Log.INFO) logged.add(item.msg);
        assertTrue(logged.containsAll(Arrays.asList("Сообщение", "Сбой сети", "Готово")));
    }

    private static List<String> dialogTexts(int... ids) {
        List<String> texts = new ArrayList<>();
        // Dialog titles are read from appcompat's title view.
        texts.add(((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        for (int id : ids) texts.add(((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString());
        return texts;
    }

    @Test
    public void postSplitsTitleFromDescriptionAndSurvivesAParcel() {
        FeedPost post = new FeedPost();
        post.setText("Одна строка");
        // With one line, the whole text is the title and the description is empty.
        assertEquals(Arrays.asList("Одна строка", ""), Arrays.asList(post.getTitle(), post.getDes()));
        post.setText("Первая\nВторая\nТретья");
        post.setImages(new ArrayList<>(Arrays.asList("a", "b")));
        post.setLikes(3);
        Parcel parcel = Parcel.obtain();
        post.writeToParcel(parcel, 0);
        // Reading starts back at 0, where writeToParcel began.
        parcel.setDataPosition(0);
        FeedPost copy = FeedPost.CREATOR.createFromParcel(parcel);
        // The copy splits its text the same way and keeps the images and likes.
        assertEquals(Arrays.asList("Первая", "Вторая\nТретья", "b", 3), Arrays.asList(copy.getTitle(), copy.getDes(), copy.getImages().get(1), copy.getLikes()));
    }
}
