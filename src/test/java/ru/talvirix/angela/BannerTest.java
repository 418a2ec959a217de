package ru.talvirix.angela;

import android.app.Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.talvirix.angela.activity.FeedActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void hiddenBannerGoesStraightToTheFeed() throws Exception {
        host.answer("/banner.json", Host.json("{\"visible\":false}"));
        final Activity banner = Host.launch();
        Host.until(banner::isFinishing);
        assertEquals(FeedActivity.class.getName(),
                shadowOf(banner).getNextStartedActivity().getComponent().getClassName());
    }
}
