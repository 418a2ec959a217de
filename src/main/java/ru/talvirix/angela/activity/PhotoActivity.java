/*
 * Shows full-screen images in a ViewPager, starting at a chosen index. The image list and start
 * index come from the saved state when the activity is recreated, and from the launching intent
 * otherwise, under the images and item keys that PostActivity writes. onSaveInstanceState writes
 * both back under the same keys.
 */
package ru.talvirix.angela.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

import ru.talvirix.angela.HackyViewPager;
import ru.talvirix.angela.R;

public class PhotoActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    private static final String ISLOCKED_ARG = "isLocked";
    private ArrayList<String> images;
    private int item;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        if (savedInstanceState != null) {
            item = savedInstanceState.getInt("item", 0);
            images = savedInstanceState.getStringArrayList("images");
        } else if (getIntent() != null) {
            item = getIntent().getIntExtra("item", 0);
            images = getIntent().getStringArrayListExtra("images");
        }

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new ViewPagerAdapter(this, images));

        mViewPager.setCurrentItem(item);

    }

    /**
     * True only when the view_pager view is a HackyViewPager, the type whose lock state is saved.
     */
    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof HackyViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPagerActive()) {
            outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
        }
        outState.putInt("item",item);
        outState.putStringArrayList("images", images);
        super.onSaveInstanceState(outState);
    }
}
