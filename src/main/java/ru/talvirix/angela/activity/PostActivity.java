/*
 * Shows one FeedPost in detail: title, description, an image slider, and counters and buttons that
 * resource flags can hide. The post arrives as a Parcelable under the post key, from the launching
 * intent on first creation or from the saved state afterwards, and onSaveInstanceState stores it
 * again. The slider gets one slide per image URL and cycles on its own only when there are
 * several. Buttons open the post URL or share its text, and tapping a slide can open PhotoActivity
 * at the current position.
 */
package ru.talvirix.angela.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.BaseTransformer;

import ru.talvirix.angela.Constructor;
import ru.talvirix.angela.R;
import ru.talvirix.angela.Showman;
import ru.talvirix.angela.model.FeedPost;

public class PostActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener {

    @BindView(R.id.custom_indicator)
    PagerIndicator indicator;
    @BindView(R.id.image_slider)
    SliderLayout sliderView;

    @BindView(R.id.item_des)
    TextView des;

    @BindView(R.id.layout_views)
    LinearLayout layoutViews;
    @BindView(R.id.item_views_img)
    ImageView itemViewsImg;
    @BindView(R.id.item_views)
    TextView itemViews;

    @BindView(R.id.item_likes)
    TextView itemLikes;
    @BindView(R.id.item_likes_img)
    ImageView itemLikesImg;

    @BindView(R.id.layout_comments)
    LinearLayout layoutComments;
    @BindView(R.id.item_comments)
    TextView itemComments;
    @BindView(R.id.item_comments_img)
    ImageView itemCommentsImg;

    @BindView(R.id.btnOpen)
    Button btnOpen;
    @BindView(R.id.btnShare)
    Button btnShare;

    /**
     * The post being shown. It is set in onCreate and read by the click handlers and
     * onSaveInstanceState.
     */
    FeedPost post;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("post", post);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post);

        ButterKnife.bind(this);
        // Enables the up arrow, which onOptionsItemSelected maps to back.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Saved state takes priority over the intent, so a recreated screen keeps its post. On
        // first creation getIntent().getExtras() must be non-null.
        if (savedInstanceState != null) {
            post = savedInstanceState.getParcelable("post");
        } else if (getIntent() != null) {
            post = getIntent().getExtras().getParcelable("post");
        }

        if(!getResources().getBoolean(R.bool.btn_open_url)) btnOpen.setVisibility(View.GONE);
        if(!getResources().getBoolean(R.bool.btn_share)) btnShare.setVisibility(View.GONE);

        // post must be set by now, because it is used from here on without a null check.
        setTitle(post.getTitle());
        des.setText(post.getDes());

        Showman.log(post.getImages().size());
        // One DefaultSliderView is added per image URL, each center-cropped and reporting taps to
        // onSliderClick.
        for (String url : post.getImages()) {
            DefaultSliderView sliderElementView = new DefaultSliderView(this);
            sliderElementView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
            sliderElementView.image(url);
            sliderElementView.setOnSliderClickListener(this);

            sliderView.addSlider(sliderElementView);
        }

        sliderView.setPresetTransformer(SliderLayout.Transformer.Default);
        sliderView.setCustomIndicator(indicator);

        // Several images get the indicator and an auto-cycle timed by the images_cycle_delay and
        // images_cycle_duration resources, starting at slide 0.
        if (post.getImages().size() > 1) {
            sliderView.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Visible);
            sliderView.setCurrentPosition(0);
            sliderView.startAutoCycle(getResources().getInteger(R.integer.images_cycle_delay), getResources().getInteger(R.integer.images_cycle_duration), true);
            sliderView.setEnabled(true);

        } else {
            // A single image gets no cycling, a hidden indicator and a transformer whose
            // onTransform does nothing, so no page transform effect is applied.
            sliderView.stopAutoCycle();
            sliderView.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            sliderView.setPagerTransformer(false, new BaseTransformer() {
                @Override
                protected void onTransform(View view, float v) {

                }
            });
        }

        // Likes and comments each follow their own flag. They are either hidden together with
        // their icon, or filled with the count formatted by Constructor.intDefine.
        if (!getResources().getBoolean(R.bool.post_likes)) {
            itemLikes.setVisibility(View.GONE);
            itemLikesImg.setVisibility(View.GONE);
        } else itemLikes.setText(Constructor.intDefine(post.getLikes()));

        if (!getResources().getBoolean(R.bool.post_comments)) {
            itemComments.setVisibility(View.GONE);
            itemCommentsImg.setVisibility(View.GONE);
        } else itemComments.setText(Constructor.intDefine(post.getComments()));

        // The views row follows the post_views flag, and is also hidden when the view count is 0.
        if (!getResources().getBoolean(R.bool.post_views))
            layoutViews.setVisibility(View.GONE);
        else {
            if (post.getViews() != 0) itemViews.setText(Constructor.intDefine(post.getViews()));
            else layoutViews.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consume;

        switch(item.getItemId()) {
            // The up arrow acts like the back button; other items get the default handling.
            case android.R.id.home:
                onBackPressed();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }

        return consume;
    }

    @OnClick({R.id.btnOpen, R.id.btnShare})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnOpen:
                // Opens the post URL in whatever app handles ACTION_VIEW for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getUrl()));
                startActivity(browserIntent);
                break;
            case R.id.btnShare:
                // Sends the title and description, separated by a newline, as plain text to any
                // app that accepts ACTION_SEND of text/plain.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, post.getTitle()+"\n"+post.getDes());
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
                break;
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Runs only when the photo_view flag is set. The image list and the current slide index go
        // under the keys PhotoActivity reads.
        if(getResources().getBoolean(R.bool.photo_view)) {
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putStringArrayListExtra("images", post.getImages());
            intent.putExtra("item", sliderView.getCurrentPosition());
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // The auto-cycle timer holds the slider and this activity until it is stopped.
        sliderView.stopAutoCycle();
        super.onDestroy();
    }
}
